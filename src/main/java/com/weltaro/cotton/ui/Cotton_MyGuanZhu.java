/*
 * Lists the member's followed products in a paged, pull-to-refresh XListView. updatelist starts a
 * loadThread that takes the current pageIndex, fetches that page for the user through
 * ProductDao.getFavList and advances pageIndex. It posts the rows and the page number to
 * loadHandler, which clears on page 1, appends the rows and turns load-more on or off depending on
 * whether a full page came back. Tapping a star flips it at once and sends an "ms" request.
 * Opening a row or its detail remembers currentPro and imgFav, so onActivityResult can apply the
 * star status a child returns and pass it on with result code 100001.
 */
package com.weltaro.cotton.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jaldano.view.KDialog;
import com.jaldano.view.XListView;
import com.weltaro.cotton.adapter.ProductListAdapter;
import com.weltaro.cotton.base.BaseTitleActivity;
import com.weltaro.cotton.core.BaseApplication;
import com.weltaro.cotton.core.CommonManager;
import com.weltaro.cotton.core.SettingsManager;
import com.weltaro.cotton.dao.ProductDao;
import com.weltaro.cotton.domain.JsonModel;
import com.weltaro.cotton.domain.Product;
import com.weltaro.cotton.util.AsynHelper;
import com.weltaro.cotton.util.LD;
import com.weltaro.cotton.util.MKAppHelper;
import com.weltaro.cotton.util.StringHelper;
import com.weltaro.cottonphone.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("ValidFragment")
public class Cotton_MyGuanZhu extends BaseTitleActivity implements XListView.IXListViewListener {

	private Activity Instance;
	private ButtonClickListener listener;

	private CommonManager comManager;

	private SettingsManager settingsManager;

	private RelativeLayout rellayContent;
	private TableRow Tabrows;

	private TextView TvNoData;

	private BaseApplication mApplication;

	private MKAppHelper mkAppHelper;

	private KDialog kDialog;

	private XListView LvList;

	private ArrayList<Product> list;
	private ProductListAdapter productListAdapter;

	private ProductDao productDao;

	private String keyword;

	private String year;
	private String start;
	private String end;
	private String searchTypeID;
	private boolean isDown = false;

	private String sort = " CreateDate desc ";
	private ImageView imgSort;

	private AsynHelper asynHelper;

	/**
	 * Set when a row or its detail is opened, together with imgFav. onActivityResult updates this
	 * product and that icon; both stay null until the first open.
	 */
	private Product currentPro;

	private ImageView imgFav;

	/**
	 * Set by loadHandler to false when the last page came back shorter than pageSize, and to true
	 * otherwise.
	 */
	private boolean refreshable = true;
	// 分页页码与每次数据请求的数据量
	private int pageIndex = 1;
	/**
	 * Page size and the end-of-data test at once. With 20, a page of 20 rows keeps load-more on,
	 * while a page of 7 turns it off.
	 */
	private int pageSize = 20;

	// 列表项按钮回调
	private ProductListAdapter.ItemViewOnClick itemViewOnClick = new ProductListAdapter.ItemViewOnClick() {

		@Override
		public void OnItemBtnFavClick(View view, Product product) {
			ImageView imgFav = (ImageView) view;
			// The star flips locally and the icon changes before the request. A failed request
			// shows a dialog and flips state and icon back.
			if (product.getStarStatus() == 0) {
				product.setStarStatus(1);
				imgFav.setImageDrawable(Instance.getResources().getDrawable(
						R.drawable.cotton_star_on));
			} else {
				product.setStarStatus(0);
				imgFav.setImageDrawable(Instance.getResources().getDrawable(
						R.drawable.cotton_star_off));
			}
			
			// IsStar carries the state after the flip, so turning a star on sends 1 and turning it
			// off sends 0.
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("APIName", "ms");

			paramMap.put("UserID",
					String.valueOf(mApplication.mXiaoQu.getUserId()));
			paramMap.put("ProID", String.valueOf(product.getID()));
			paramMap.put("IsStar", String.valueOf(product.getStarStatus()));
			paramMap.put("Action", "post");

			asynHelper.QueryApi(paramMap, new AsynHelper.AsynCallBack() {
				@Override
				public void QueryDo(String msg) {
					// asynCallback parses the same message and shows the dialog. The check below
					// repeats its error != 0 test, so the dialog and the revert always happen
					// together.
					asynCallback.QueryDo(msg);
					if (mkAppHelper.getJsonModelByStr(msg).getError() != 0) {
						product.setStarStatus(product.getStarStatus() == 0 ? 1 : 0);
						imgFav.setImageDrawable(Instance.getResources().getDrawable(product.getStarStatus() == 0
								? R.drawable.cotton_star_off : R.drawable.cotton_star_on));
					}
				}
			});

		}

		@Override
		public void OnItemBtnDetailClick(Product product, ImageView img) {
			currentPro = product;
			imgFav = img;
			Intent intent = new Intent();
			intent.putExtra("product", product);
			intent.setClass(Instance, Cotton_ProductDetailAct.class);
			Cotton_MyGuanZhu.this.startActivityForResult(intent, 0);

		}

	};

	/**
	 * Success is silent; only a non-zero error opens a KDialog, with its OK button hidden.
	 */
	private AsynHelper.AsynCallBack asynCallback = new AsynHelper.AsynCallBack() {

		@Override
		public void QueryDo(String msg) {
			JsonModel jm = mkAppHelper.getJsonModelByStr(msg);
			LD.d("msg -------------->" + msg);
			if (jm.getError() != 0) {
				kDialog = new KDialog(Instance);
				kDialog.setTitle("添加关注");
				kDialog.setContent("添加关注失败");
				kDialog.getBtnOk().setVisibility(View.GONE);
				kDialog.show();
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long arg3) {
			// List positions are one ahead of list indices here: the row at position 1 is
			// list.get(0).
			currentPro = list.get(position - 1);
			imgFav = (ImageView) view.findViewById(R.id.imgFav);

			Intent intent = new Intent();
			intent.putExtra("product", list.get(position - 1));
			intent.setClass(Instance, Cotton_SupplyInfo.class);
			// Started with request code 0; onActivityResult tells outcomes apart by result code,
			// not request code.
			Cotton_MyGuanZhu.this.Instance.startActivityForResult(intent, 0);
		}
	};

	private AbsListView.OnScrollListener lvOnScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentLayout(R.layout.cotton_my_guanzhu_list);
		init();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void onLoad() {
		LvList.stopRefresh();
		LvList.stopLoadMore();
		LvList.setRefreshTime(StringHelper.getDate("MM月dd日 HH:mm:ss"));
	}

	/**
	 * Resets paging and empties the rows before reloading page 1. loadHandler clears again when a
	 * page-1 answer arrives.
	 */
	@Override
	public void onRefresh() {
		pageIndex = 1;
		list.clear();
		productListAdapter.notifyDataSetChanged();
		updatelist();
	}

	@Override
	public void onXListViewTouchEvent(MotionEvent ev) {

	}

	/**
	 * Loads whatever page pageIndex points at, which the previous load advanced.
	 */
	@Override
	public void onLoadMore() {
		updatelist();
	}

	/**
	 * Instance is assigned first because every later step uses it. list and productListAdapter
	 * exist before updatelist, since loadHandler appends to list and notifies the adapter.
	 */
	@SuppressLint("NewApi")
	private void init() {
		Instance = this;
		productDao = new ProductDao();

		list = new ArrayList<Product>();

		// 按钮事件
		listener = new ButtonClickListener();
		asynHelper = new AsynHelper(Instance);

		TvTitleText.setText("我的关注");
		TvTitleLeftBtn.setVisibility(View.VISIBLE);

		imgSort = new ImageView(Instance);
		imgSort.setImageDrawable(Instance.getResources().getDrawable(
				R.drawable.cotton_sort_down));
		imgSort.setVisibility(View.GONE);
		// The sort icon sits 55 pixels down inside rellayContent and starts hidden.
		imgSort.setY(55);

		rellayContent = (RelativeLayout) Instance
				.findViewById(R.id.rellayContent);
		rellayContent.addView(imgSort);

		mApplication = (BaseApplication) Instance.getApplication();
		mApplication.addActivity(Instance);

		comManager = new CommonManager(Instance);
		settingsManager = new SettingsManager(Instance);
		mkAppHelper = new MKAppHelper(Instance);

		LvList = (XListView) Instance.findViewById(R.id.product_list);
		LvList.setPullLoadEnable(true);
		LvList.setXListViewListener(this);

		TvNoData = (TextView) Instance.findViewById(R.id.TvNoData);

		Tabrows = (TableRow) Instance.findViewById(R.id.Tabrows);

		keyword = Instance.getIntent().getStringExtra("keyword");

		productListAdapter = new ProductListAdapter(Instance, list,
				itemViewOnClick);
		LvList.setAdapter(productListAdapter);

		LvList.setOnItemClickListener(onItemClickListener);

		updatelist();
	}

	@SuppressLint("NewApi")
	public void tabClick(View view) {
	}

	public void search(String _typeid, String _start, String _end,
			String _year) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 100001 is handled, and it requires data with an int "result" extra and
		// a prior open that set currentPro and imgFav. For example, result 1 sets the star status
		// to 1, shows cotton_star_on and passes 1 back with 100001; result 0 shows
		// cotton_star_off.
		switch (resultCode) {
		case 100001:
			int result = data.getExtras().getInt("result");

			currentPro.setStarStatus(result);
			if (result > 0) {
				imgFav.setImageDrawable(Instance.getResources().getDrawable(
						R.drawable.cotton_star_on));
			} else {
				imgFav.setImageDrawable(Instance.getResources().getDrawable(
						R.drawable.cotton_star_off));
			}
			Intent in = new Intent();
			in.putExtra("result", currentPro.getStarStatus());
			this.setResult(100001, in);
			break;
		}
	}

	private void initSortBtnListener() {
	}

	public void updatelist() {
		// Every call starts a new thread. Concurrent loads share pageIndex; each hands its own rows
		// and page to loadHandler.
		new Thread(new loadThread()).start();
	}

	private Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (list == null)
				list = new ArrayList<Product>();
			// An answer for page 1 replaces the rows, whichever reload it answers.
			if (msg.arg1 == 1)
				list.clear();
			@SuppressWarnings("unchecked")
			ArrayList<Product> listTemp = (ArrayList<Product>) msg.obj;
			// what is 1 only when rows arrived. For what 2 (no rows or null), load-more is left as
			// it was and only the adapter is refreshed.
			if (msg.what == 1) {
				if (listTemp != null && listTemp.size() < pageSize) {
					LvList.setPullLoadEnable(false);
				} else {
					LvList.setPullLoadEnable(true);
				}
				list.addAll(listTemp);
				productListAdapter.notifyDataSetChanged();
				if (listTemp != null && listTemp.size() < pageSize) {
					refreshable = false;
				} else {
					refreshable = true;
				}

			} else {
				productListAdapter.notifyDataSetChanged();
			}

			// Once the list is empty, TvNoData replaces the list view.
			if (list.size() == 0) {
				TvNoData.setVisibility(View.VISIBLE);
				LvList.setVisibility(View.GONE);
			}
			// Runs after every answer, empty or not, so both spinners stop and the refresh time is
			// stamped.
			onLoad();
		}
	};

	public class loadThread implements Runnable {
		@Override
		public void run() {
			// pageIndex is read once into page, so the page fetched, the page posted in arg1 and
			// the increment all agree.
			int page = pageIndex;
			ArrayList<Product> listTemp = getList(page, pageSize);
			pageIndex = page + 1;
			try {
				// The 200 ms pause comes before the post; an interrupt is only logged, and the
				// message is still sent.
				Thread.sleep(200);
			} catch (Exception ex) {
				LD.d("ex--->" + ex.toString());
			}
			Message msg = new Message();
			// Each load hands its own rows and page, so that loads under way at once keep apart.
			msg.arg1 = page;
			msg.obj = listTemp;
			if (listTemp != null && listTemp.size() > 0) {
				msg.what = 1;
			} else {
				msg.what = 2;
			}
			loadHandler.sendMessage(msg);
		}
	}

	/**
	 * The parameters shadow the fields of the same names; the caller passes the values to use.
	 */
	private ArrayList<Product> getList(int pageIndex, int pageSize) {
		return productDao.getFavList(
				mApplication.mXiaoQu.getUserId() , pageIndex, pageSize);
	}

	private class ButtonClickListener implements View.OnClickListener {
		public ButtonClickListener() {
		}

		@Override
		public void onClick(View view) {
			// The clicked view's tag must parse as an integer, or Integer.valueOf throws
			// NumberFormatException. The switch has only a default case, so every id does nothing.
			int button_id = Integer.valueOf(view.getTag().toString());
			switch (button_id) {
			default:
				break;
			}
		}
	}
}
