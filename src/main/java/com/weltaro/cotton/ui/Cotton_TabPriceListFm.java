/*
 * Shows a paged list of price records for the logged-in user, filtered by one of three status
 * tabs, and opens a supply detail screen for a tapped row. onActivityCreated runs init, which
 * wires the views and adapter and ends by calling onRefresh; onRefresh resets pageIndex to 1,
 * clears the rows and starts a loadThread, and onLoadMore starts another for the next page. Each
 * loadThread fetches through PriceObjDao off the UI thread and posts its rows to loadHandler.
 * loadHandler appends them on the UI thread to the list shared with PriceListAdapter, then toggles
 * the empty view and pull-to-load. A tab click sets status before it refreshes, so the new fetch
 * uses the new filter.
 */
package com.weltaro.cotton.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TableRow;
import android.widget.TextView;

import com.jaldano.view.KDialog;
import com.jaldano.view.XListView;
import com.weltaro.cotton.adapter.PriceListAdapter;
import com.weltaro.cotton.core.BaseApplication;
import com.weltaro.cotton.core.CommonManager;
import com.weltaro.cotton.core.SettingsManager;
import com.weltaro.cotton.dao.PriceObjDao;
import com.weltaro.cotton.domain.PriceObj;
import com.weltaro.cotton.domain.Product;
import com.weltaro.cotton.util.LD;
import com.weltaro.cotton.util.MKAppHelper;
import com.weltaro.cotton.util.StringHelper;
import com.weltaro.cotton.util.ToastHelper;
import com.weltaro.cottonphone.R;

import java.util.ArrayList;

public class Cotton_TabPriceListFm extends Fragment implements XListView.IXListViewListener {

	private boolean isDown = false;
	private TextView tvWait;
	private TextView tvReject;
	private TextView tvTimeout;
	private Activity Instance;
	private PriceListAdapter priceListAdapter;
	private ArrayList<PriceObj> list;
	private ButtonClickListener listener;
	private PriceObjDao priceDao;
	private BaseApplication mApplication;
	private String keyword;
	private KDialog kDialog;
	/**
	 * Starts at -1 and is only compared against a button tag in ButtonClickListener.
	 */
	private int sortAct = -1;
	private TableRow Tabrows;
	/**
	 * Filter passed to the DAO: -1 at start and for tvWait, 1 for tvReject, 0 for tvTimeout.
	 */
	private int status;
	private TextView TvNoData;
	private XListView LvList;
	/**
	 * Set by loadHandler: true after a full page, false after one shorter than pageSize.
	 */
	private boolean refreshable = true;
	/**
	 * One-based number of the next page to fetch: loadThread advances it after each accepted fetch
	 * and onRefresh resets it to 1.
	 */
	private int pageIndex = 1;
	private int pageSize = 20;
	private CommonManager comManager;
	private SettingsManager settingsManager;
	private MKAppHelper mkAppHelper;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.cotton_tab_price_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		init();
		initSortBtnListener();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Refreshes only when exactly one page has been accepted since the last reset. Example:
		// after page 1 loads, pageIndex is 2 and resuming reloads it; after page 2 it is 3 and the
		// rows are kept.
		if(this.pageIndex == 2){
			this.onRefresh();
		}		
	}
	
	/**
	 * Called after every handler answer to end both the pull header and footer animations and
	 * stamp the time.
	 */
	private void onLoad() {
		LvList.stopRefresh();
		LvList.stopLoadMore();
		LvList.setRefreshTime(StringHelper.getDate("MM月dd日 HH:mm:ss"));
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		// Clearing and notifying before the fetch makes the old rows vanish at once instead of
		// when the answer arrives.
		list.clear();
		priceListAdapter.notifyDataSetChanged();
		this.updatelist();
	}

	@Override
	public void onLoadMore() {
		// No reset, so loadThread fetches the page after the last accepted one.
		this.updatelist();

	}

	@Override
	public void onXListViewTouchEvent(MotionEvent event) {

	}

	private View.OnClickListener priceTabClickListener = new View.OnClickListener(){

		@SuppressLint("NewApi")
		public void onClick(View v) {
			// All three tabs are cleared before the clicked one is highlighted, so only one ever
			// looks selected.
			tvWait.setBackground(Cotton_TabPriceListFm.this.Instance.getResources().getDrawable(R.color.transparent));
			tvReject.setBackground(Cotton_TabPriceListFm.this.Instance.getResources().getDrawable(R.color.transparent));
			tvTimeout.setBackground(Cotton_TabPriceListFm.this.Instance.getResources().getDrawable(R.color.transparent));
			v.setBackground(Cotton_TabPriceListFm.this.Instance.getResources().getDrawable(R.drawable.v_cotton_btn_bg_style1));			
			Log.d("tabdebug", "------------------------>");
			if (v == tvWait)
			{
				status = -1;
			}
			else if (v == tvReject)
			{
				status = 1;
			}
			else if (v == tvTimeout)
			{
				status = 0;
			}
			// The new status is used by the fetch that onRefresh starts again from page 1.
			onRefresh();
		}
	};
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			// List positions are one ahead of list indexes: position 1 maps to list.get(0).
			PriceObj obj = list.get(position - 1);
			// Rows whose check field is not the literal "正常" only toast that field's text; the
			// rest are copied into a Product for the detail screen.
			if (!obj.getCheckDel().equals("正常")) {
				new ToastHelper(Instance).showToast(obj.getCheckDel());
			} else {
				Product tmp = new Product();
				tmp.setID(obj.getID());
				tmp.setOrderID(obj.getOrderID());
				tmp.setOfferPrice(obj.getOfferPrice());
				tmp.setOfferPriceShow(obj.getOfferPriceShow());
				tmp.setTopBidPrice(obj.getBidPrice());
				tmp.setBales(obj.getBales());
				tmp.setCone(obj.getCone());
				tmp.setCtwo(obj.getCtwo());
				tmp.setLeaf(obj.getLeaf());
				tmp.setStp(obj.getStp());
				tmp.setMic(obj.getMic());
				tmp.setStr(obj.getStr());
				tmp.setLRR(obj.getLRR());
				// Integer.valueOf throws NumberFormatException if this field is not a whole-number
				// string.
				tmp.setBid(Integer.valueOf(obj.getWhir_U_Bargain_PID()));
				tmp.setRead(obj.getCgsIsRead());
				tmp.setStarStatus(obj.getStarStatus());
				tmp.setOrderID(obj.getOrderID());
				tmp.setReduced(obj.getReduced());
				tmp.setWareHouse(obj.getWareHouse());
				tmp.setCropYear(obj.getCropYear());
				tmp.setHasLine(obj.getHasLine());

				intent.putExtra("product", tmp);
				intent.setClass(Instance, Cotton_SupplyInfo.class);
				Instance.startActivity(intent);
				
			}
		}
	};

	private AbsListView.OnScrollListener lvOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}
	};
	
	@SuppressLint("NewApi")
	private void init() {
		// Views are looked up through the activity, so this must run after the activity's view
		// exists, as onActivityCreated ensures.
		Instance = getActivity();
		priceDao = new PriceObjDao();
		list = new ArrayList<PriceObj>();
		listener = new ButtonClickListener();
		status = -1;
		mApplication = (BaseApplication) Instance.getApplication();
		mApplication.addActivity(Instance);
		comManager = new CommonManager(Instance);
		settingsManager = new SettingsManager(Instance);
		mkAppHelper = new MKAppHelper(Instance);
		tvWait = (TextView) Instance.findViewById(R.id.tvWait);
		tvReject = (TextView) Instance.findViewById(R.id.tvReject);
		tvTimeout = (TextView) Instance.findViewById(R.id.tvTimeout);
		tvWait.setOnClickListener(priceTabClickListener);
		tvReject.setOnClickListener(priceTabClickListener);
		tvTimeout.setOnClickListener(priceTabClickListener);
		// Initial highlight matches the starting status of -1, the tvWait tab.
		tvWait.setBackground(Instance.getResources().getDrawable(R.drawable.v_cotton_btn_bg_style1));
		
		LvList = (XListView) Instance.findViewById(R.id.product_price_list);
		// Stays on until loadHandler sees a page shorter than pageSize.
		LvList.setPullLoadEnable(true);
		LvList.setXListViewListener(this);
		TvNoData = (TextView) Instance.findViewById(R.id.TvNoData);
		Tabrows = (TableRow) Instance.findViewById(R.id.Tabrows);
		keyword = Instance.getIntent().getStringExtra("keyword");
		priceListAdapter = new PriceListAdapter(Instance, list, null);
		LvList.setAdapter(priceListAdapter);
		LvList.setOnItemClickListener(onItemClickListener);
		// Starts the first fetch for page 1 with status -1.
		onRefresh();

	}

	private void initSortBtnListener() {
	}

	/**
	 * Runs off the UI thread. It fetches the page for the current pageIndex and status into
	 * listTemp and advances pageIndex even when that page is empty. It then posts 1 for a
	 * non-empty page or 2 for none, or nothing when a status tab has changed status meanwhile.
	 */
	public class loadThread implements Runnable {

		public void run() {
			// Page and status are copied before the slow fetch so the result can be checked
			// against a tab change made meanwhile.
			int page = pageIndex;
			int asked = status;
			ArrayList<PriceObj> listTemp = getList(page, pageSize);
			// If status changed during the fetch, the rows are dropped and pageIndex is left
			// alone, because the newer refresh owns it.
			if (asked != status)
				return;
			// Example: page 1 accepted gives pageIndex 2, even if that page held no rows.
			pageIndex = page + 1;

			try {
				Thread.sleep(200);
			} catch (Exception ex) {
				LD.d("ex--->" + ex.toString());
			}

			Message msg = new Message();
			// Each load hands its own rows and page, so that loads under way at once keep apart.
			msg.arg1 = page;
			msg.obj = listTemp;
			// A null result counts as empty and is posted with what 2.
			if (listTemp != null && listTemp.size() > 0) {
				msg.what = 1;
			} else {
				msg.what = 2;
			}
			loadHandler.sendMessage(msg);
		}
	}

	public void updatelist() {
		
		new Thread(new loadThread()).start();
	}

	/**
	 * Uses the no-argument Handler, so messages run on the thread that built the fragment, which
	 * is where list and the views are touched.
	 */
	private Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Guards against a null list before any rows are added.
			if (list == null) {
				list = new ArrayList<PriceObj>();
			}
			// An answer for page 1 replaces the rows, whichever reload it answers.
			if (msg.arg1 == 1)
				list.clear();
			@SuppressWarnings("unchecked")
			ArrayList<PriceObj> listTemp = (ArrayList<PriceObj>) msg.obj;
			// Example with pageSize 20: 20 rows keep pull-to-load on, while 7 rows mark the last
			// page and turn it off.
			if (msg.what == 1) {
				// 设置分页

				if (listTemp != null && listTemp.size() < pageSize)
					LvList.setPullLoadEnable(false);
				else
					LvList.setPullLoadEnable(true);

				if (listTemp != null) {
					list.addAll(listTemp);
					priceListAdapter.notifyDataSetChanged();
				}

				if (listTemp != null && listTemp.size() < pageSize)
					refreshable = false;
				else
					refreshable = true;

				TvNoData.setVisibility(View.GONE);
				LvList.setVisibility(View.VISIBLE);

			} else {
				// An empty page adds nothing and leaves pull-to-load as it was.
				priceListAdapter.notifyDataSetChanged();
			}
			// Checked after either answer. Example: an empty page 2 after 20 rows on page 1 keeps
			// the list shown; an empty page 1 shows TvNoData.
			if (list.size() == 0) {
				TvNoData.setVisibility(View.VISIBLE);
				LvList.setVisibility(View.GONE);
			}

			onLoad();
		}
	};

	/**
	 * The parameter hides the field of the same name. status is read live here, which is why
	 * loadThread compares its own copy afterwards.
	 */
	private ArrayList<PriceObj> getList(int pageIndex, int pageSize) {
		return priceDao.getList(pageIndex, pageSize, mApplication.mXiaoQu.getUserId(),
				status);
	}

	private class ButtonClickListener implements View.OnClickListener {

		public void onClick(View v) {
			// The tag must be the text of a whole number, or Integer.valueOf throws
			// NumberFormatException.
			int btnTag = Integer.valueOf(v.getTag().toString());
			if (btnTag == sortAct && btnTag != 9)
				return;
		}

	}

}
