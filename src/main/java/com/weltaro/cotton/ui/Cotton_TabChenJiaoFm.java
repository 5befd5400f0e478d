/*
 * Shows the signed-in user's deals in a paged XListView with pull-to-refresh and load-more. Rows
 * come from ChenJiaoDao a page at a time. Each load runs on its own plain thread, which reads
 * pageIndex, fetches that page, advances pageIndex and posts the rows to loadHandler. loadHandler
 * then updates the shared list, the load-more switch and the empty view on the thread that created
 * the handler. Tapping a row opens Cotton_ChenJiaoInfo with the row attached. getInfo, showResult
 * and showHeTong fetch a deal's details into a dialog and request its contract through ApiTool.
 * The list and paging fields are shared between the loader threads and the handler.
 */
package com.weltaro.cotton.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jaldano.view.KDialog;
import com.jaldano.view.MyDialog;
import com.jaldano.view.XListView;
import com.weltaro.cotton.adapter.ChenJiaoListAdapter;
import com.weltaro.cotton.api.ApiTool;
import com.weltaro.cotton.core.BaseApplication;
import com.weltaro.cotton.core.CommonManager;
import com.weltaro.cotton.core.SettingsManager;
import com.weltaro.cotton.dao.ChenJiaoDao;
import com.weltaro.cotton.domain.ChenJiao;
import com.weltaro.cotton.domain.JsonModel;
import com.weltaro.cotton.util.AsynHelper;
import com.weltaro.cotton.util.DensityUtil;
import com.weltaro.cotton.util.LD;
import com.weltaro.cotton.util.MKAppHelper;
import com.weltaro.cotton.util.StringHelper;
import com.weltaro.cottonphone.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Cotton_TabChenJiaoFm extends Fragment implements XListView.IXListViewListener {

	private Activity Instance;

	private BaseApplication mApplication;

	private AsynHelper asynHelper;

	private CommonManager comManager;

	private SettingsManager settingsManager;

	private KDialog kDialog;

	private ChenJiaoDao dao; // dao

	private boolean isDown = false;

	private ButtonClickListener listener;

	private MKAppHelper mkAppHelper;

	private int sortAct = -1;

	private String keyword;

	/**
	 * Guards getInfo: set when a detail request starts and cleared in its callback, so overlapping
	 * requests are dropped.
	 */
	private boolean isLoading = false;

	/**
	 * 加载
	 */
	private Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// 初始化列表
			if (list == null) {
				list = new ArrayList<ChenJiao>();
			}
			// An answer for page 1 replaces the rows, whichever reload it answers.
			if (msg.arg1 == 1)
				list.clear();
			@SuppressWarnings("unchecked")
			ArrayList<ChenJiao> listTemp = (ArrayList<ChenJiao>) msg.obj;
			// what is 1 only when the page has at least one row, as set in loadThread.
			if (msg.what == 1) {
				// A page shorter than pageSize is taken as the last page. With pageSize 20, a page
				// of 13 rows turns load-more off, while a full page of 20 leaves it on.
				if (listTemp != null && listTemp.size() < pageSize) {
					LvList.setPullLoadEnable(false); // 禁用加载下一页
				} else {
					LvList.setPullLoadEnable(true); // 设置为能使用下一页
				}
				if (list != null && listTemp != null) {
					list.addAll(listTemp); // 添加从线程中更新 到 主线程界面中来
					listAdapter.notifyDataSetChanged(); // 加载更新列表
				}
				// 如果该页小于页面设置的大小，设置为最后页了，后面不能显示刷新
				if (listTemp != null && listTemp.size() < pageSize) {
					refreshable = false;
				} else {
					refreshable = true;
				}
				TvNoData.setVisibility(View.GONE);
				LvList.setVisibility(View.VISIBLE);
			} else {
				// An empty or null page adds nothing; the adapter is refreshed only so a list
				// cleared by onRefresh shows as empty.
				listAdapter.notifyDataSetChanged();
			}
			// 显示无数据显示信息
			if (list.size() == 0) {
				TvNoData.setVisibility(View.VISIBLE);
				LvList.setVisibility(View.GONE);
			}
			// 停止刷新或加载更多动作
			onLoad();
		};
	};

	/**
	 * ListView组件
	 */
	private XListView LvList;

	/**
	 * 列表适配器
	 */
	private ChenJiaoListAdapter listAdapter;

	/**
	 * 分页数据源
	 */
	private ArrayList<ChenJiao> list;

	/**
	 * 页面索引
	 */
	private int pageIndex = 1;

	/**
	 * 每页条数
	 */
	private int pageSize = 20;

	/**
	 * 是否可刷新
	 */
	private boolean refreshable = true;

	/**
	 * Loading组件
	 */
	private ProgressBar PbChenjiaoLoading;

	/**
	 * 无数据
	 */
	private TextView TvNoData;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.cotton_my_chenjiao_act, container, false);
	}

	private TableRow Tabrows;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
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

	/**
	 * Ends both pull animations and stamps the header with the current time in month-day
	 * hour:minute:second form.
	 */
	private void onLoad() {
		LvList.stopRefresh();
		LvList.stopLoadMore();
		LvList.setRefreshTime(StringHelper.getDate("MM月dd日 HH:mm:ss"));
	}

	/**
	 * Clears the rows right away so old data disappears before the first page arrives, then starts
	 * the load from page 1.
	 */
	@Override
	public void onRefresh() {
		pageIndex = 1;
		list.clear();
		listAdapter.notifyDataSetChanged();
		updatelist();
	}

	@Override
	public void onLoadMore() {
		updatelist();
	}

	@Override
	public void onXListViewTouchEvent(MotionEvent ev) {

	}

	/**
	 * All views are looked up through the host activity, so this must run after the fragment's
	 * layout is attached, which is why onActivityCreated calls it.
	 */
	private void init() {

		Instance = getActivity();
		dao = new ChenJiaoDao();
		list = new ArrayList<ChenJiao>();
		listener = new ButtonClickListener();
		asynHelper = new AsynHelper(Instance);
		mApplication = (BaseApplication) Instance.getApplication();
		mApplication.addActivity(Instance);
		comManager = new CommonManager(Instance);
		settingsManager = new SettingsManager(Instance);
		mkAppHelper = new MKAppHelper(Instance);
		PbChenjiaoLoading = (ProgressBar) Instance.findViewById(R.id.PbChenjiaoLoading);
		LvList = (XListView) Instance.findViewById(R.id.xChaoJiaolistView);
		LvList.setPullLoadEnable(true);// 设置页加载
		LvList.setXListViewListener(this);
		TvNoData = (TextView) Instance.findViewById(R.id.TvChenJiaoNoData);
		// The adapter is given this same list object. Later changes show only after
		// notifyDataSetChanged, so the list must be changed in place, never replaced.
		listAdapter = new ChenJiaoListAdapter(Instance, list, null);
		LvList.setAdapter(listAdapter);

		LvList.setOnItemClickListener(onItemClickListener);

		// Starts the first page load as soon as the views are ready.
		onRefresh();
	}

	private void initSortBtnListener() {

	}

	// 列表单击事件
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			// Subtracts one from the click position, so a click at position 1 opens the first
			// element of list.
			mBundle.putSerializable("chenjiao", list.get(position - 1));
			intent.putExtras(mBundle);
			intent.setClass(Instance, Cotton_ChenJiaoInfo.class);
			Instance.startActivity(intent);
		}
	};

	/**
	 * Reads the product id from the view's tag, which showResult sets to the deal's PID. It sends
	 * a contract request with the user id and toasts any non-empty content returned. It also hides
	 * the progress bar that the dialog button showed.
	 */
	public void showHeTong(View view) {
		final String proId = view.getTag().toString();
		asynHelper.Query(new AsynHelper.AsynRun() {

			@Override
			public Object run() {
				Map<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("apiname", "contract");
				paramMap.put("ProID", proId);
				paramMap.put("UserID", String.valueOf(mApplication.mXiaoQu.getUserId()));
				String json = ApiTool.requestApi(paramMap);
				return json;
			}
		}, new AsynHelper.AsynCallBackObj() {

			@Override
			public void QueryDo(Object object) {
				String json = object.toString();
				Gson gson = new Gson();

				JsonModel jm = gson.fromJson(json, JsonModel.class);
				String msg = jm.getContent().toString();
				if (!(msg == null || msg.equals(""))) {
					mkAppHelper.showToast(msg);
				}
				PbChenjiaoLoading.setVisibility(View.GONE);
			}
		});
	}

	@SuppressLint("NewApi")
	private void showResult(LinkedHashMap map, ChenJiao chenJiao) {
		// The detail map must hold Weight, ArrivePrice, TotalPrice and ShipTime; each value is
		// read with toString to fill the HTML text.
		final MyDialog dialog = new MyDialog(Instance, R.style.cotton_dialog);
		View rootView = Instance.getLayoutInflater().inflate(R.layout.cotton_chenjiao_info, null);
		Button btnHt = (Button) rootView.findViewById(R.id.btnHeTong);
		btnHt.setTag(chenJiao.getPID());
		btnHt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Shows the progress bar and closes the dialog before the request, and showHeTong
				// hides the bar when the answer arrives.
				PbChenjiaoLoading.setVisibility(View.VISIBLE);
				dialog.cancel();
				showHeTong(view);
			}
		});
		TextView tv = (TextView) rootView.findViewById(R.id.tvChenJiaoContent);
		Spanned html = Html.fromHtml("<p>● 磅数:" + map.get("Weight").toString() + "磅</p> "
				+ "<p>● 到岸价($):" + map.get("ArrivePrice").toString() + "(美元/磅)</p> " + "<p>● 总价($):"
				+ map.get("TotalPrice").toString() + "</p>" + "<p>● 船期(月份):" + map.get("ShipTime").toString() + "</p>");
		tv.setText(html);

		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setWindowAnimations(R.style.dialogShowAndExitStyle);
		// The content view is added and the size set only after show. The size is 300 by 260 dp,
		// converted to pixels through DensityUtil.
		dialog.show();
		dialog.addView(rootView);
		dialog.setDialogSize(DensityUtil.dip2px(Instance, 300),
				DensityUtil.dip2px(Instance, 260));
	}

	/**
	 * 获取详细信息的
	 * 
	 * @param chenJiao
	 */
	private void getInfo(final ChenJiao chenJiao) {

		// A call made while a detail request is still running is ignored rather than queued.
		if (!isLoading) {
			this.isLoading = true;
			PbChenjiaoLoading.setVisibility(View.VISIBLE);
			asynHelper.Query(new AsynHelper.AsynRun() {

				@Override
				public Object run() {
					Map<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("apiname", "qti");
					paramMap.put("UserID", String.valueOf(mApplication.mXiaoQu.getUserId()));
					paramMap.put("ProductID", String.valueOf(chenJiao.getPID()));

					String json = ApiTool.requestApi(paramMap);
					return json;
				}
			}, new AsynHelper.AsynCallBackObj() {

				@Override
				public void QueryDo(Object object) {
					String json = object.toString();
					Gson gson = new Gson();

					JsonModel jm = gson.fromJson(json, JsonModel.class);
					// An error code of 0 is treated as success; the content is then cast to a
					// LinkedHashMap and shown in the dialog.
					if (jm.getError() == 0) {
						LinkedHashMap map = (LinkedHashMap) jm.getContent();
						showResult(map, chenJiao);
					} else {
						mkAppHelper.showToast("获取详细信息失败");
					}
					// Runs on both success and failure, so the progress bar and the guard flag are
					// always reset once an answer arrives.
					PbChenjiaoLoading.setVisibility(View.GONE);
					isLoading = false;
				}
			});

		}
	}

	/**
	 * 更换表头排序按钮
	 */
	private class ButtonClickListener implements View.OnClickListener {
		public ButtonClickListener() {
		}

		@Override
		public void onClick(View v) {
			// The tag must be numeric text, or valueOf throws NumberFormatException.
			int btnTag = Integer.valueOf(v.getTag().toString());
			if (btnTag == sortAct && btnTag != 9) { // 如果再次点击为当前排序的按钮时属性全部变更
			}

		}
	}

	/**
	 * 更新列表数据
	 */
	public void updatelist() {
		// Each call starts a fresh thread, so refresh and load-more can run at the same time.
		Thread thread = new Thread(new loadThread());
		thread.start();
	}

	/**
	 * 加载
	 */
	public class loadThread implements Runnable {
		public void run() {
			// Copies pageIndex first, so the page fetched, the page reported in arg1 and the next
			// index all come from one value. For example, page 3 is loaded and pageIndex becomes
			// 4.
			int page = pageIndex;
			ArrayList<ChenJiao> listTemp = getList(page, pageSize);
			pageIndex = page + 1;
			try {
				// Pauses 200 ms before posting the result; an interruption is only logged, and the
				// result is still sent.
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
				// A null or empty page is reported as what 2, so the handler skips the paging
				// changes.
				msg.what = 2;
			}
			loadHandler.sendMessage(msg); // 执行Handler
		}
	}

	/**
	 * 数据集合
	 * 
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	private ArrayList<ChenJiao> getList(int pageIndex, int pageSize) {
		// Always passes the signed-in user's id from the application, so only that user's deals
		// are listed.
		return dao.getList(pageIndex, pageSize, mApplication.mXiaoQu.getUserId());
	}
}
