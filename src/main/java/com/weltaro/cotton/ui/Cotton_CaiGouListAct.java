/*
 * Shows purchase tracking records for the application's user as a paged pull-to-refresh list, and
 * opens a details dialog when a row is tapped. updatelist starts a thread that reads pageIndex,
 * fetches that page from ContractTrackDao, advances pageIndex and posts the rows with their page
 * number to loadHandler. loadHandler merges the rows into list on the UI thread. A pull down
 * resets to page 1 through onRefresh, and a pull up loads the next page.
 */
package com.weltaro.cotton.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaldano.view.MyDialog;
import com.jaldano.view.XListView;
import com.weltaro.cotton.adapter.CaiGouListAdapter;
import com.weltaro.cotton.base.BaseTitleActivity;
import com.weltaro.cotton.core.BaseApplication;
import com.weltaro.cotton.dao.ContractTrackDao;
import com.weltaro.cotton.domain.CaiGou;
import com.weltaro.cotton.util.DensityUtil;
import com.weltaro.cotton.util.LD;
import com.weltaro.cotton.util.StringHelper;
import com.weltaro.cottonphone.R;

import java.util.ArrayList;

public class Cotton_CaiGouListAct extends BaseTitleActivity implements
		 XListView.IXListViewListener {
	
	//listview相关
	private XListView LvList ; 
	private CaiGouListAdapter listAdapter;
	/**
	 * Backing rows passed to listAdapter by reference, so edits show after notifyDataSetChanged.
	 */
	private ArrayList<CaiGou> list;
	private ContractTrackDao dao;
	private TextView TvNoData;
	private LinearLayout LinLayBottomLoading;
	private ProgressBar PbLoading;
	
	
	private boolean refreshable = true;
	private BaseApplication mApplication;
	//分页
	private int pageIndex = 1;
	/**
	 * A returned page shorter than this is taken as the last one.
	 */
	private int pageSize = 20;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	/**
	 * Runs after every load to end both pull animations and stamp the refresh time.
	 */
	private void onLoad() {
		LvList.stopRefresh();
		LvList.stopLoadMore();
		LvList.setRefreshTime(StringHelper.getDate("MM月dd日 HH:mm:ss"));
	}
	/**
	 * 下拉刷新事件
	 */
	@Override
	public void onRefresh() {
		// Resetting pageIndex makes the next load fetch page 1, whose answer also clears the rows
		// in loadHandler.
		pageIndex = 1;
		list.clear();
		listAdapter.notifyDataSetChanged();
		updatelist();
	}
	/**
	 * 下拉事实处理
	 */
	@Override
	public void onXListViewTouchEvent(MotionEvent ev) {
		
	}
	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		// Loads the page after the last requested one, since each load advances pageIndex.
		updatelist();
	}
	/**
	 * 初始化设置
	 */
	private void init() {
		super.setContentLayout(R.layout.cotton_my_caigou_act);
		TvTitleText.setText("采购跟踪");
		mApplication = (BaseApplication)getApplication();
		mApplication.addActivity(this);
		dao = new ContractTrackDao();
		list = new ArrayList<CaiGou>();
		LvList = (XListView) findViewById(R.id.xlistView);
		PbLoading = (ProgressBar) findViewById(R.id.PbLoading);
		TvNoData = (TextView) findViewById(R.id.TvNoData);
		LinLayBottomLoading = (LinearLayout) findViewById(R.id.LinLayBottomLoading);
		listAdapter = new CaiGouListAdapter(this, list,null);
		LvList.setAdapter(listAdapter);
		LvList.setPullLoadEnable(true);
		LvList.setPullRefreshEnable(true);
		LvList.setXListViewListener(this);
		LvList.setOnItemClickListener(onItemClickListener);
		
		// Requests the first page; its rows arrive later through loadHandler.
		updatelist();
		
		TvTitleLeftBtn.setVisibility(View.VISIBLE);
		
	}
	/**
	 * 列表点击事件
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				final int position, long id) {

			// Row p shows list item p-1, so position 1 opens the first record.
			CaiGou model = list.get(position-1);
			showResult(view, model);
		}
	};

	@SuppressLint("NewApi")
	private void showResult(View view,CaiGou model) {

		LD.d(view.getY() + "  " + model.getBillNumber());

		android.view.LayoutInflater inflater = getLayoutInflater();
		// Inflated without a parent and attached to the dialog only after it is shown.
		View layout_info = inflater.inflate(R.layout.cotton_list_caigou_info, null);
		
		TextView tvContrackNumber = (TextView) layout_info
				.findViewById(R.id.tvContrackNumber);
		TextView tvVisaDate = (TextView) layout_info
				.findViewById(R.id.tvVisaDate);
		TextView tvReceiveDate = (TextView) layout_info
				.findViewById(R.id.tvReceiveDate);
		TextView tvShippingDate = (TextView) layout_info
				.findViewById(R.id.tvShippingDate);
		TextView tvArriveDate = (TextView) layout_info
				.findViewById(R.id.tvArriveDate);
		TextView tvIsFinish = (TextView) layout_info
				.findViewById(R.id.tvIsFinish);
		TextView tvCottonLevel= (TextView) layout_info
				.findViewById(R.id.tvCottonLevel2);

		tvContrackNumber.setText(model.getContrackNumber());
		tvVisaDate.setText(model.getVisaDate());
		tvReceiveDate.setText(model.getReceiveDate());
		tvShippingDate.setText(model.getShippingDate());
		tvArriveDate.setText(model.getArriveDate());
		// A finished record shows "已完成" and an unfinished one "未完成".
		tvIsFinish.setText(model.isIsFinish()?"已完成":"未完成");	
		tvCottonLevel.setText(model.getCottonLevel());
		
		LD.d(String.valueOf(layout_info.getWidth()));
		MyDialog dialog = new MyDialog(this,R.style.cotton_dialog);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.dialogShowAndExitStyle);

		// Gravity and animation are set before show; the window then gets the screen width and 230
		// raw pixels, and setDialogSize resizes it to 230 dp converted by DensityUtil.
		dialog.show();
		dialog.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth(), 230);

		dialog.addView(layout_info);
		dialog.setDialogSize(getWindowManager().getDefaultDisplay().getWidth(), DensityUtil.dip2px(this, 230));
	}


	public void updatelist() {
		// Each call runs on a new thread, so a pull and a load-more can overlap.
		new Thread(new loadThread()).start();
	}

	public class loadThread implements Runnable {
		@Override
		public void run() {
			// Reads pageIndex before the DAO call and stores page+1 after it; what is 1 for a
			// non-empty page and 2 for a null or empty one.
			int page = pageIndex;
			ArrayList<CaiGou> listTemp = getList(page, pageSize);
			pageIndex = page + 1;
			try { Thread.sleep(200); } catch (Exception ex) { LD.d("ex--->" + ex.toString());}

			Message msg = new Message();	
			// Each load hands its own rows and page, so that loads under way at once keep apart.
			msg.arg1 = page;
			msg.obj = listTemp;
			if (listTemp != null && listTemp.size() > 0 ) 
				msg.what = 1;
			else
			 	msg.what = 2;
			loadHandler.sendMessage(msg);
		}
	}
	
	private Handler loadHandler =new Handler(){
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (list == null)
				list = new ArrayList<CaiGou>();
			// An answer for page 1 replaces the rows, whichever reload it answers.
			if (msg.arg1 == 1)
				list.clear();
			@SuppressWarnings("unchecked")
			ArrayList<CaiGou> listTemp = (ArrayList<CaiGou>) msg.obj;
			if (msg.what == 1) {
				list.addAll(listTemp);
				listAdapter.notifyDataSetChanged();

				if (listTemp != null)
				{
					// A page shorter than pageSize, for example 13 of 20, is the last page and
					// turns off pull-to-load; a full page turns it back on.
					if (listTemp.size() < pageSize) {
						refreshable = false;
						LvList.setPullLoadEnable(false);
					}
					else {
						refreshable = true;
						LvList.setPullLoadEnable(true);
					}
				}
			} else {
				listAdapter.notifyDataSetChanged();
			}
			// If no rows are held after this load, the no-data text replaces the list.
			if (list.size() == 0) {
				TvNoData.setVisibility(View.VISIBLE);
				LvList.setVisibility(View.GONE);
			}
			LinLayBottomLoading.setVisibility(View.GONE);
			PbLoading.setVisibility(View.GONE);
			onLoad();
		}
	};
	
	
	@SuppressWarnings("deprecation")
	private ArrayList<CaiGou> getList(int pageIndex, int pageSize) {
		// The parameters shadow the fields, so this fetches the page passed in for the
		// application's user id.
		return dao.getContractTrackList(pageIndex, pageSize, this.mApplication.mXiaoQu.getUserId());
	}
}
