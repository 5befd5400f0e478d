/*
 * Shows a user's bargains as a paged pull-to-refresh list and polls the server for new ones.
 * updatelist starts a thread that reads pageIndex, asks BargainDao for that page, advances
 * pageIndex and posts the rows with their page number to loadHandler. loadHandler merges them into
 * list on the UI thread. A daemon Timer posts to myHandler every 10 seconds, and checkNew then
 * queries the "cknp" API. When that API reports new items, checkNew plays an alert and reloads
 * from page 1. onDestroy cancels the timer and releases the sound pool.
 */
package com.weltaro.cotton.ui;

import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldano.view.XListView;
import com.weltaro.cotton.adapter.BargainListAdapter;
import com.weltaro.cotton.api.ApiTool;
import com.weltaro.cotton.base.BaseTitleActivity;
import com.weltaro.cotton.core.BaseApplication;
import com.weltaro.cotton.dao.BargainDao;
import com.weltaro.cotton.domain.Bargain;
import com.weltaro.cotton.util.AsynHelper;
import com.weltaro.cotton.util.LD;
import com.weltaro.cotton.util.StringHelper;
import com.weltaro.cottonphone.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Cotton_BargainListAct extends BaseTitleActivity implements
		 XListView.IXListViewListener {
	
	//listview相关
	private XListView LvList ; 
	private BargainListAdapter listAdapter;
	/**
	 * Backing rows handed to listAdapter by reference, so changes here appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<Bargain> list;
	/**
	 * Pool of the last alert played; null until the first alert.
	 */
	private SoundPool soundPool;
	private BargainDao dao;
	private TextView TvNoData;
	private LinearLayout LinLayBottomLoading;
	private ProgressBar PbLoading;
	private AsynHelper asynHelper;
	
	/**
	 * Mirrors the list's pull-to-load switch: false after a short page, true after a full one.
	 */
	private boolean refreshable = true;
	private BaseApplication mApplication;
	//分页
	private int pageIndex = 1;
	private int pageSize = 20;
	/**
	 * Created by runCheck and cancelled in onDestroy.
	 */
	private Timer checkTimer;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	/**
	 * loadHandler calls this after every load, empty or not, to end both pull animations and stamp
	 * the header with the current time.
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
		// With pageIndex back at 1, the next load fetches page 1, and its answer clears the rows
		// again in loadHandler.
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
		// Fetches the page after the last one requested, since each load moves pageIndex on by
		// one.
		updatelist();
	}
	/**
	 * 初始化设置
	 */
	private void init() {
		super.setContentLayout(R.layout.cotton_bargain_act);
		TvTitleText.setText("内控");
		mApplication = (BaseApplication)getApplication();
		asynHelper = new AsynHelper(this);
		mApplication.addActivity(this);
		TvTitleLeftBtn.setVisibility(View.GONE);
		dao = new BargainDao();
		list = new ArrayList<Bargain>();
		LvList = (XListView) findViewById(R.id.xlistView);
		PbLoading = (ProgressBar) findViewById(R.id.PbLoading);
		TvNoData = (TextView) findViewById(R.id.TvNoData);
		LinLayBottomLoading = (LinearLayout) findViewById(R.id.LinLayBottomLoading);
		listAdapter = new BargainListAdapter(this, list,null);
		LvList.setAdapter(listAdapter);
		LvList.setPullLoadEnable(true);
		LvList.setPullRefreshEnable(true);
		LvList.setXListViewListener(this);
		LvList.setOnItemClickListener(onItemClickListener);
		// The first page is only requested here; its rows arrive later through loadHandler.
		updatelist();
		//退出登录
		TvTitleRightBtn.setVisibility(View.VISIBLE);
		TvTitleRightBtn.setText("退出");
		TvTitleRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logging out drops the access token, opens the login screen and removes every
				// WebView cookie; createInstance has to run before CookieSyncManager.getInstance
				// can be used.
				mApplication.mXiaoQu.clearAccessToken();
				xQAppHelper.gotoLogin();
								
				CookieSyncManager.createInstance(getApplicationContext());
				CookieSyncManager.getInstance().startSync();
				CookieManager.getInstance().removeAllCookie();
				
			} 
		});
		
		
		// Polling starts after asynHelper and the views exist, because the first check fires at
		// once.
		runCheck();
		
	}
	
	private void runCheck() {
		MyTimerTask timerTask = new MyTimerTask();
		// true makes the timer thread a daemon; delay 0 and period 10000 ms give checks at 0, 10,
		// 20 seconds and so on.
		checkTimer = new Timer(true);   
		checkTimer.schedule(timerTask, 0, 10000);  
	}
	
	@Override
	protected void onDestroy() {
		// The check stops with the screen, and the last sound's pool is released.
		checkTimer.cancel();
		if (soundPool != null) {
			soundPool.release();
		}
		super.onDestroy();
	}
	
	private void checkNew() {
		Log.d("check new ", "check new....");
		// The request runs through asynHelper with the application's user id, and the callback
		// parses the JSON reply as a map.
		asynHelper.Query(new AsynHelper.AsynRun() {	
			@Override
			public Object run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("apiname", "cknp");
				map.put("userID", String.valueOf(mApplication.mXiaoQu.getUserId()));
				String json = ApiTool.requestApi(map);
				return json;
			}
		}, new AsynHelper.AsynCallBackObj() {
			@Override
			public void QueryDo(Object obj) {
				String json = obj.toString();
				Gson gson = new Gson();
				 Type type = new TypeToken<Map<String, Object>>(){}.getType();
				 Map<Object, Object> mapRet = gson.fromJson(json, type);
				 if (mapRet != null) {
					// Both fields are read as numbers: error above 0 stops here, and with error 0
					// a message of "2" plays the alert and reloads from page 1, while "0" only
					// logs.
					float error = Float.valueOf(mapRet.get("error").toString());
					if (error > 0) {
						LD.d("error is no 0  ................................");
					} else {
						float message = Float.valueOf(mapRet.get("message").toString());
						if (message > 0) {
							playSound();	
							onRefresh();
						} else {
							LD.d("message==0 ---------------->");
							
						}
					}
						
				 }
			}
		});
	}
	
	private class MyTimerTask extends TimerTask {   
        public void run () {   
        	// The timer thread must not touch views, so it only posts a message to myHandler;
        	// myHandler does not read its what value of 2.
        	Message msg = new Message();
		  	msg.what =2;		  	
		  	myHandler.sendMessage(msg);
        }   
    } 
	
	/**
	 * Built on the UI thread with the activity, so each timer tick runs checkNew on that thread.
	 */
	Handler myHandler = new Handler() {
		  public void handleMessage(Message msg) {   
		  	checkNew();
		   super.handleMessage(msg);
		  }
	}; 
	
	private void playSound(){
		// Each call builds a new pool that holds only this one sound, and releases the last call's.
		if (soundPool != null) {
			soundPool.release();
		}
		// Allows up to 10 streams on the system stream; playback waits for the load-complete
		// callback because a sound cannot play before it has loaded.
		soundPool= new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		soundPool.load(this, R.raw.nkvoice, 1);
		
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				// Plays at full volume on both channels, priority 0, with no loop and at normal
				// rate.
				soundPool.play(1, 1f, 1f, 0, 0, 1f);
			}
		});
	}
	/**
	 * 列表点击事件
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				final int position, long id) {			
			
			// Row p shows list item p-1, so a tap at position 1 opens the first bargain; putExtra
			// needs Bargain to be Serializable or Parcelable.
			Bargain model = list.get(position-1);			
			
			Intent intent = new Intent();
			intent.putExtra("bargain", model);
			intent.setClass(Cotton_BargainListAct.this, Cotton_BargainDetailAct.class);
			startActivity(intent);
			
			
		}
	};

	public void updatelist() {
		// Each call starts its own thread, so a pull-to-refresh and a timer reload can run at the
		// same time.
		new Thread(new loadThread()).start();
	}

	public class loadThread implements Runnable {
		@Override
		public void run() {
			// pageIndex is read before the DAO call and set to page+1 after it; what becomes 1 for
			// a non-empty page and 2 for a null or empty one.
			int page = pageIndex;
			ArrayList<Bargain> listTemp = getList(page, pageSize);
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
				list = new ArrayList<Bargain>();
			// An answer for page 1 replaces the rows, whichever reload it answers.
			if (msg.arg1 == 1)
				list.clear();
			@SuppressWarnings("unchecked")
			ArrayList<Bargain> listTemp = (ArrayList<Bargain>) msg.obj;
			if (msg.what == 1) {
				list.addAll(listTemp);
				listAdapter.notifyDataSetChanged();

				if (listTemp != null)
				{
					// A short page means the last page: with pageSize 20, a page of 13 rows
					// disables pull-to-load; a full page enables it again.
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
			// The no-data text is hidden first so the list returns after an earlier empty result;
			// an empty list shows the text instead.
			TvNoData.setVisibility(View.GONE);
			LvList.setVisibility(View.VISIBLE);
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
	private ArrayList<Bargain> getList(int pageIndex, int pageSize) {
		// The parameters shadow the fields, so this fetches exactly the page and size passed in,
		// for the application's current user id.
		return dao.getList(pageIndex, pageSize, this.mApplication.mXiaoQu.getUserId());
	}
}
