/*
 * Shows a paged product list in an XListView and keeps it in step with the server. onRefresh and
 * search reset pageIndex to 1, empty the list and call updatelist, which runs loadThread on a new
 * thread; loadThread fetches one page through getList and posts it to loadHandler, which merges it
 * into the shared list and ends the pull indicators. pageIndex, filterMap and totalStr are shared
 * between those threads. Star taps change a product at once, send the change to the server, and
 * undo it if the reply carries an error. init must run, from onActivityCreated, before any load,
 * since it builds the list, adapter and helpers.
 */
package com.weltaro.cotton.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldano.view.KDialog;
import com.jaldano.view.XListView;
import com.weltaro.cotton.adapter.ProductListAdapter;
import com.weltaro.cotton.core.BaseApplication;
import com.weltaro.cotton.core.CommonManager;
import com.weltaro.cotton.core.SettingsManager;
import com.weltaro.cotton.dao.ProductDao;
import com.weltaro.cotton.domain.JsonList;
import com.weltaro.cotton.domain.JsonModel;
import com.weltaro.cotton.domain.Product;
import com.weltaro.cotton.util.AsynHelper;
import com.weltaro.cotton.util.LD;
import com.weltaro.cotton.util.MKAppHelper;
import com.weltaro.cotton.util.StringHelper;
import com.weltaro.cottonphone.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

@SuppressLint({ "ValidFragment", "NewApi" })
public class Cotton_TabListFm extends Fragment implements	XListView.IXListViewListener {
	private TableRow Tabrows;
	private TextView tvTitleLeft;// 清单总数
	private String totalStr="";

	// Filter set by search and passed with every page request; until search is called it stays
	// null and getList passes null on.
	private Map<String, String> filterMap;
	private RelativeLayout rellayContent;
	private Activity Instance;// fragment 所在的Activity
	private ArrayList<Product> list;// 数据源
	private ProductDao productDao;

	private ProductListAdapter productListAdapter;// 数据适配器
	private XListView LvList;// Android 开源下拉刷新列表

	// Set by loadHandler: false after a page shorter than pageSize, true after a full one.
	private boolean refreshable = true;
	// Next page to fetch, starting at 1; loadThread advances it only after a fetch whose filter is
	// still current.
	private int pageIndex = 1;
	// Sent as the page size and used as the threshold for load-more: a page with fewer rows means
	// no more pages.
	private int pageSize = 20;

	private TextView TvNoData;
	private ImageView imgFav;// 收藏按钮
	// Set together with imgFav when a detail or info screen is opened, so onActivityResult can
	// update that product and its star icon.
	private Product currentPro;// 当前选中的产品

	private ButtonClickListener listener;
	private BaseApplication mApplication; // 全局应用对象
	private CommonManager comManager; // 通用帮助类
	private SettingsManager settingsManager; // 配置帮助类
	private MKAppHelper mkAppHelper; // Json帮助类
	private AsynHelper asynHelper; // 网络异步通信帮助类
	private KDialog kDialog;// 自定义对话框对象
	private Button btnRightMenu;// 右侧按钮
	private ShowRightListener srListener;// 开关右侧按钮接口
	private String keyword;// 关键字

	// 用于滑动排版效果
	private float moveStartX;
	private float moveCurrentX;

	public interface ShowRightListener {
		public void toggleRight();

		public void touchMove(float moveToRight);
	}

	// Keeps the given listener; onAttach then leaves it in place.
	public Cotton_TabListFm(ShowRightListener srListener) {
		this.srListener = srListener;
	}

	// 系统重建时用：onAttach 取所在的 Activity 作为 srListener
	public Cotton_TabListFm() {
	}

	public Button getRightMenu() {
		return btnRightMenu;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// With the no-argument constructor the host activity must implement ShowRightListener,
		// otherwise this cast throws ClassCastException.
		if (srListener == null)
			srListener = (ShowRightListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the view to container itself.
		View view = inflater.inflate(R.layout.cotton_tab_list, container, false);
		return view;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init looks up its views through Instance.findViewById, so they must already be in the
		// activity's hierarchy here.
		init();
		initSortBtnListener();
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
	public void onDestroyView() {
		// 销毁视图
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	// Ends both the pull-to-refresh and load-more indicators and stamps the current time as the
	// last refresh.
	private void onLoad() {
		LvList.stopRefresh();
		LvList.stopLoadMore();
		LvList.setRefreshTime(StringHelper.getDate("MM月dd日 HH:mm:ss"));
	}

	// 刷新
	@Override
	public void onRefresh() {
		// Resets paging and empties the rows at once, so the list shows nothing until page 1
		// arrives.
		pageIndex = 1;
		list.clear();
		productListAdapter.notifyDataSetChanged();
		updatelist();
	}

	// 加载
	@Override
	public void onLoadMore() {
		// Fetches the page at pageIndex without clearing, so its rows are appended.
		updatelist();
	}

	@Override
	public void onXListViewTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			moveStartX = ev.getRawX();
			break;
		case MotionEvent.ACTION_MOVE:
			moveCurrentX = ev.getRawX();
			// Example: down at 300 and a move to 250 give 50, positive for a leftward drag.
			srListener.touchMove(moveStartX - moveCurrentX);
			break;
		}
	}

	private ProductListAdapter.ItemViewOnClick itemViewOnClick = new ProductListAdapter.ItemViewOnClick() {
		public void OnItemBtnFavClick(View view, Product product) {
			ImageView imgFav = (ImageView) view;
			// 更新星星状态
			if (product.getStarStatus() == 0) {
				// 原来是未收藏样式
				product.setStarStatus(1);
				imgFav.setSelected(true);
			} else {
				// 原来是已收藏样式
				product.setStarStatus(0);
				imgFav.setSelected(false);
			}
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("APIName", "ms");
			paramMap.put("UserID",
					String.valueOf(mApplication.mXiaoQu.getUserId()));
			paramMap.put("ProID", String.valueOf(product.getID()));
			paramMap.put("IsStar", String.valueOf(product.getStarStatus()));
			paramMap.put("Action", "post");
			// Read after the toggle: if the star went from 0 to 1, isStar is 1 and a failed reply
			// sets it back to 1 - 1 = 0.
			final int isStar = product.getStarStatus();
			asynHelper.QueryApi(paramMap, new AsynHelper.AsynCallBack() {
				@Override
				public void QueryDo(String msg) {
					// Shows the shared error dialog before the toggle is undone.
					asynCallback.QueryDo(msg);
					// 服务器拒绝时星星翻回原来的状态
					if (mkAppHelper.getJsonModelByStr(msg).getError() != 0) {
						product.setStarStatus(1 - isStar);
						productListAdapter.notifyDataSetChanged();
					}
				}
			});// 异步调用接口
		}

		// Remembers the product and its star icon so the result from the detail screen can update
		// them; request code 0.
		public void OnItemBtnDetailClick(Product product,ImageView img) {
			currentPro = product;
			imgFav = img;
			Intent intent = new Intent();
			intent.putExtra("product", product);
			intent.setClass(Instance, Cotton_ProductDetailAct.class);
			startActivityForResult(intent, 0);
		}
	};
	private AsynHelper.AsynCallBack asynCallback = new AsynHelper.AsynCallBack() {
		@Override
		public void QueryDo(String msg) {
			// Used by each star request; only a non-zero error in the reply leads to the dialog.
			JsonModel jsonModel = mkAppHelper.getJsonModelByStr(msg);
			LD.d("msg -------------->" + msg);
			// A non-zero error shows a dialog; the click's own callback flips the star back.
			if (jsonModel.getError() != 0) {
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
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			// Position 0 opens nothing; position n maps to list index n - 1, so position 1 is the
			// first product.
			if (position > 0) {
				currentPro = list.get(position - 1);
				imgFav=(ImageView)view.findViewById(R.id.imgFav);
				intent.putExtra("product", currentPro);
				intent.setClass(Instance, Cotton_SupplyInfo.class);
				startActivityForResult(intent, 0);
			}
		}

	};
	private AbsListView.OnScrollListener lvOnScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	@SuppressLint("NewApi")
	private void init() {
		// Every helper, the list and the adapter are built here, before onRefresh issues the first
		// load.
		Instance = getActivity();
		productDao = new ProductDao();
		list = new ArrayList<Product>();

		listener = new ButtonClickListener();
		asynHelper = new AsynHelper(Instance);
		tvTitleLeft =(TextView) Instance.findViewById(R.id.tvTitleLeft);//总个数
		mApplication = (BaseApplication) Instance.getApplication();
		mApplication.addActivity(Instance);
		comManager = new CommonManager(Instance);
		settingsManager = new SettingsManager(Instance);
		mkAppHelper = new MKAppHelper(Instance);
		btnRightMenu = (Button) Instance.findViewById(R.id.btnRightMenu);
		btnRightMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				srListener.toggleRight();
			}
		});
		LvList =(XListView) Instance.findViewById(R.id.xProductListView);// Android
																		// 开源下拉刷新列表控件
		LvList.setPullLoadEnable(true);// 设为可加载更多
		LvList.setXListViewListener(this);

		TvNoData =(TextView) Instance.findViewById(R.id.TvProductListNoData);
		keyword = Instance.getIntent().getStringExtra("keyword");
		productListAdapter = new ProductListAdapter(Instance, list,itemViewOnClick);
		LvList.setAdapter(productListAdapter);
		LvList.setOnItemClickListener(onItemClickListener);
		// Starts the first load with filterMap as it stands.
		onRefresh();
	}

	// 处理返回值
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode 100001 is handled; data must carry extras with an int "result", and
		// currentPro and imgFav must have been set by an earlier click.
		switch (resultCode) {
		// 更新收藏状态
		case 100001:
			int result = data.getExtras().getInt("result");
			currentPro.setStarStatus(result);
			if (result > 0) {
				imgFav.setSelected(true);
			} else {
				imgFav.setSelected(false);
			}
			break;

		}
	};


		
	// Same reset as onRefresh but first replaces filterMap; a load still running under the old
	// filter sees the change and drops its page.
	public void search(Map<String,String> map)
	{
		filterMap=map;
		pageIndex = 1;
		list.clear();
		productListAdapter.notifyDataSetChanged();
		updatelist();
	}
	// 排序按钮事件处理
	private void initSortBtnListener()
	{
	}

	private class ButtonClickListener implements View.OnClickListener {
		public ButtonClickListener() {
		}

		@Override
		public void onClick(View view) {
			// The tag must be a numeric string, otherwise parsing throws; a null tag throws as
			// well.
			String strBtnId = view.getTag().toString();
			int btnId = Integer.valueOf(strBtnId).intValue();
			if (btnId == 9) {
			}
		}
	}

	public void updatelist() {
		// Each call starts its own thread, so several loads can run at once; that is why every
		// message carries its page number.
		new Thread(new loadThread()).start();
	}

	// Created without a Looper, so handleMessage runs on the thread that constructs the fragment,
	// where the list and views are changed.
	private Handler loadHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (list == null) {
				list = new ArrayList<Product>();
			}
			// An answer for page 1 replaces the rows, whichever reload it answers.
			if (msg.arg1 == 1)
				list.clear();
			@SuppressWarnings("unchecked")
			ArrayList<Product> listTemp = (ArrayList<Product>) msg.obj;
			if (msg.what == 1) // 加载
			{
				// Fewer rows than pageSize, e.g. 7 of 20, turns off load-more; a full page keeps
				// it on.
				if (listTemp != null && listTemp.size() < pageSize) {
					LvList.setPullLoadEnable(false);
				} else {
					LvList.setPullLoadEnable(true);
				}
				if (listTemp != null && list != null) {
					list.addAll(listTemp);
					// notifyDataSetChanged不会马上执行刷新
					productListAdapter.notifyDataSetChanged();
					if (listTemp != null && listTemp.size() < pageSize) {
						refreshable = false;
					} else {
						refreshable = true;
					}
					TvNoData.setVisibility(View.GONE);
					LvList.setVisibility(View.VISIBLE);

				}
			} else {
				// An empty page (what 2) adds nothing but still refreshes the adapter.
				productListAdapter.notifyDataSetChanged();
			}

			// Swaps the list for the no-data text when no rows remain, including after a page-1
			// reply that came back empty.
			if (list.size() == 0) {
				TvNoData.setVisibility(View.VISIBLE);
				LvList.setVisibility(View.GONE);
			}
			// totalStr holds the message of the last non-null getList reply, written on a loading
			// thread.
			tvTitleLeft.setText(totalStr);
			onLoad();
		}
	};

	public class loadThread implements Runnable {
		public void run() {
			// Reads pageIndex once so the fetch, the message and the next index all use the same
			// page.
			int page = pageIndex;
			// A fetch made under a filter since changed by search sends nothing.
			String asked = String.valueOf(filterMap);
			ArrayList<Product> listTemp = getList(page, pageSize);
			if (!asked.equals(String.valueOf(filterMap)))
				return;
			// Example: page 3 fetched under an unchanged filter sets pageIndex to 4.
			pageIndex = page + 1;
			try {
				// Waits 200 ms before posting; an interruption is only logged and the message is
				// still sent.
				Thread.sleep(200);
			} catch (Exception ex) {
				LD.d("ex--->" + ex.toString());
			}

			Message msg = new Message();
			// Each load hands its own rows and page, so that loads under way at once keep apart.
			msg.arg1 = page;
			msg.obj = listTemp;
			// what 1 marks a page with rows, what 2 an empty or missing one; loadHandler branches
			// on it.
			if (listTemp != null && listTemp.size() > 0) {

				msg.what = 1;
			} else {

				msg.what = 2;
			}
			loadHandler.sendMessage(msg);
		}
	}

	// Fetches one page through productDao with the current filterMap and turns its content into
	// Product objects.
	private ArrayList<Product> getList(int pageIndex, int pageSize) {
		ArrayList<Product> proList = new ArrayList<Product>();
		JsonList jsonList = productDao.getNewJsonList(
				mApplication.mXiaoQu.getUserId(), pageIndex, pageSize,
				filterMap);
		// When the reply is null, totalStr keeps its earlier value.
		if (jsonList != null) {
			totalStr = jsonList.getMessage();
		}
		Gson gson = new Gson();
		// The anonymous subclass keeps the generic type, so Gson builds Product objects rather
		// than maps.
		Type listType = new TypeToken<LinkedList<Product>>() {
		}.getType();
		LinkedList<Product> linklist = null;
		try {
			// Content is written back to JSON and parsed as LinkedList<Product>; a null jsonList
			// throws here and is caught, leaving linklist null.
			if (jsonList.getContent() != null) {
				String jsonlist = gson.toJson(jsonList.getContent());
				linklist = gson.fromJson(jsonlist, listType);
			}
		} catch (Exception ex) {
			LD.d("BaseDao->getList()->Exception-d>" + ex.toString());
		}

		// Returns a new list in every case, empty when the content was null or parsing failed.
		if (linklist != null) {
			for (Product model : linklist) {
				proList.add(model);
			}
			return proList;
		} else {
			return proList;
		}
	}
}
