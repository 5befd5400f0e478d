/*
 * Shows a paged, pull-to-refresh list of TiaoKuan rows for the current user, and opens a row's
 * HTML content in a dialog when it is tapped. Each load runs on a new background thread. That
 * thread reads pageIndex, fetches that page through the DAO, advances pageIndex and posts the page
 * number and rows to loadHandler on the main thread. The handler clears the rows when page 1
 * answers, appends non-empty pages, turns load-more off after a short page and stops the list's
 * indicators. onRefresh resets pageIndex to 1 before reloading, while onLoadMore reloads from
 * wherever pageIndex already stands.
 */
package com.weltaro.cotton.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldano.view.KDialog;
import com.jaldano.view.MyDialog;
import com.jaldano.view.XListView;
import com.weltaro.cotton.adapter.TiaoKuanListAdapter;
import com.weltaro.cotton.base.BaseTitleActivity;
import com.weltaro.cotton.core.BaseApplication;
import com.weltaro.cotton.core.CommonManager;
import com.weltaro.cotton.core.SettingsManager;
import com.weltaro.cotton.dao.TiaoKuanDao;
import com.weltaro.cotton.domain.Product;
import com.weltaro.cotton.domain.TiaoKuan;
import com.weltaro.cotton.util.AsynHelper;
import com.weltaro.cotton.util.DensityUtil;
import com.weltaro.cotton.util.LD;
import com.weltaro.cotton.util.MKAppHelper;
import com.weltaro.cotton.util.StringHelper;
import com.weltaro.cottonphone.R;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class Cotton_TiaoKuanAct extends BaseTitleActivity implements
 com.jaldano.view.XListView.IXListViewListener{

	
	private TextView  TvNoData;  
	private ImageView imgSort;
	private RelativeLayout rellayContent;
	
	private Activity Instance;
	private BaseApplication mApplication;	
	private ButtonClickListener listener;
	private KDialog kDialog; 
	private CommonManager comManager;
	private SettingsManager settingsManager;
	private MKAppHelper mkAppHelper;
	private AsynHelper asynHelper;
	private XListView LvList;  
	
	/**
	 * Next 1-based page a load will request; each loadThread run advances it by one, whether or
	 * not the page had rows.
	 */
	private int pageIndex=1;	 
	/**
	 * Rows asked per page; a page that comes back shorter than this is taken as the last one.
	 */
	private int pageSize=20;
	
	/**
	 * Rows shown by the list; handleMessage and onRefresh change it and then call
	 * notifyDataSetChanged.
	 */
	private ArrayList<TiaoKuan> list;  
	
	private TiaoKuanDao dao;
	private TiaoKuanListAdapter tiaoKuanListAdapter;
	private TiaoKuanListAdapter.ItemViewOnClick itemViewOnClick=new TiaoKuanListAdapter.ItemViewOnClick(){

		@Override
		public void OnItemBtnFavClick(Product item) {
			 
		}

		@Override
		public void OnItemBtnDetailClick(Product item) {
			 
			 
		}		
	}; 
    private AsynHelper.AsynCallBack asynCallback = new AsynHelper.AsynCallBack() {
 		@Override
 		public void QueryDo( String msg) {  
 				mkAppHelper.getJsonModelByStr(msg);
 				LD.d("msg -------------->" + msg);  
 				 
 		} 		
 	}; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		// Puts the layout into the base title activity's content area; init must come after this,
		// since it looks up views inside that layout.
		super.setContentLayout(R.layout.cotton_tiaokuan_act);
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
	
	/**
	 * Ends both pull indicators and stamps the refresh time with the current month, day and time;
	 * handleMessage calls it after every load, with or without rows.
	 */
	private void onLoad() {
		LvList.stopRefresh();
		LvList.stopLoadMore();
		LvList.setRefreshTime(StringHelper.getDate("MM月dd日 HH:mm:ss"));
	}

	@Override
	public void onRefresh() {
		 
		// Empties the rows at once, so the list stays blank until the new first page arrives.
		pageIndex=1;
		list.clear();
		tiaoKuanListAdapter.notifyDataSetChanged();
		this.updatelist();
	}  
	
	@Override
	public void onXListViewTouchEvent(MotionEvent ev) {
		
	} 

	@Override
	public void onLoadMore() { 
		// Asks for the page pageIndex already points at, since the previous load advanced it.
		this.updatelist();
	}

	private AdapterView.OnItemClickListener onItemClickListener=
			new AdapterView.OnItemClickListener() { 
			@Override
			public void onItemClick(
				AdapterView<?> arg0,
				View view,
				int position, 
				long arg3
			) { 
				// the list view's header row occupies position 0
				TiaoKuan model=list.get(position-1);
				// With the header at 0, a tap at position 3 opens list.get(2), the third row.
				showResult(view,model);
			}
	};
	@SuppressLint("NewApi")
	private void init(){ 
		// The activity itself serves as the context for every helper and view lookup that follows.
		Instance = this; 
		dao=new TiaoKuanDao();
		list = new ArrayList<TiaoKuan>();
		listener = new ButtonClickListener();  
		asynHelper=new AsynHelper(Instance); 
		TvTitleText.setText("查看条款");
		TvTitleLeftBtn.setVisibility(View.VISIBLE);
		mApplication = (BaseApplication) Instance.getApplication();	
		mApplication.addActivity(Instance);		
		comManager = new CommonManager(Instance);
		settingsManager=new SettingsManager(Instance);
		mkAppHelper = new MKAppHelper(Instance);	
		
		
		LvList =(XListView)  Instance.findViewById(R.id.product_list);	
		// Load-more starts on; handleMessage turns it off once a page comes back short.
		LvList.setPullLoadEnable(true);
		LvList.setXListViewListener(this);		
		TvNoData=(TextView) Instance.findViewById(R.id.TvNoData);
		
		tiaoKuanListAdapter=new TiaoKuanListAdapter(Instance, list,itemViewOnClick);
		LvList.setAdapter(tiaoKuanListAdapter);
		LvList.setOnItemClickListener(onItemClickListener);
		// Starts the first load, for page 1, once the list and adapter are in place.
		this.updatelist(); 
		
	}   
	@SuppressLint("NewApi")
	public void tabClick(View view) {
		
	} 	
	
	@SuppressLint("NewApi")
	private void showResult(View view,TiaoKuan model){
		WebView wv=new WebView(this);
		wv.getSettings().setDefaultTextEncodingName("UTF-8");		 
		// The charset in the MIME type makes the HTML string be read as UTF-8.
		wv.loadData(model.getContent(), "text/html; charset=UTF-8", null);
		MyDialog dialog = new MyDialog(this, R.style.cotton_dialog);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.dialogShowAndExitStyle);
		
		// The dialog is shown first and then given the WebView and its size: screen width less 60
		// pixels, by 230 dp in pixels; on a 1080-pixel-wide screen it is 1020 pixels wide.
		dialog.show();
		dialog.addView(wv);
		dialog.setDialogSize(getWindowManager().getDefaultDisplay().getWidth()- 60,DensityUtil.dip2px(this, 230));
	}	
	
	public void updatelist(){ 		 
		// Each call starts its own thread; nothing waits for or cancels an earlier load.
		new Thread(new loadThread()).start();
	}
	public class loadThread implements Runnable { 
			public void run(){ 				
				// The page is read before the fetch and page+1 is written after, so fetching page
				// 3 leaves pageIndex at 4.
				int page=pageIndex;
				ArrayList<TiaoKuan> listTemp=getList(page,pageSize);			
				pageIndex=page+1;
				try{
					// Short pause before posting; an interruption is only logged, and the result
					// is still sent.
					Thread.sleep(200);
					}catch(Exception ex){
						LD.d("ex--->"+ex.toString());
				} 
				Message msg=new Message(); 
				// Each load hands its own rows and page, so that loads under way at once keep apart.
				msg.arg1=page;
				msg.obj=listTemp;
				// what 1 means rows arrived; what 2 covers both an empty page and a null result.
				if(listTemp!=null && listTemp.size()>0){
					msg.what=1;
				}else{
					msg.what=2;	
				}				 
				loadHandler.sendMessage(msg);  
			}			
		}
	private ArrayList<TiaoKuan> getList(int pageIndex,int pageSize){
			// Fetches for the user id held by mApplication.mXiaoQu, and runs on the loader thread.
			return dao.getList(mApplication.mXiaoQu.getUserId(),pageIndex,pageSize);			
	} 
		
	/**
	 * Built with the no-argument constructor while the activity is created, so messages are
	 * handled on the main thread, where the list and views may be changed.
	 */
	private Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			if(list==null){
				list=new ArrayList<TiaoKuan>();
			}		
			// An answer for page 1 replaces the rows, whichever reload it answers.
			if(msg.arg1==1)
				list.clear();
			@SuppressWarnings("unchecked")
			ArrayList<TiaoKuan> listTemp=(ArrayList<TiaoKuan>) msg.obj;
			if(msg.what==1){   
					// A full page keeps load-more on; a short one, such as 7 rows against a
					// pageSize of 20, is the last page, so load-more goes off.
					if(listTemp!=null &&  listTemp.size()<pageSize){
						LvList.setPullLoadEnable(false); 
					}else{
						LvList.setPullLoadEnable(true); 
					}
					list.addAll(listTemp); 
					tiaoKuanListAdapter.notifyDataSetChanged();	 
			}else{ 
				// An empty or null page adds nothing, but notifying still redraws the list after a
				// refresh has cleared it.
				tiaoKuanListAdapter.notifyDataSetChanged();
			}
			
			if(list.size()==0){
          		TvNoData.setVisibility(View.VISIBLE);
          		LvList.setVisibility(View.GONE);
           } 					
			onLoad();
		}
	};  
	private class ButtonClickListener implements View.OnClickListener {
		public ButtonClickListener() {
		}

		public void onClick(View view) {
			// The clicked view's tag must be an integer string; any other tag makes
			// Integer.valueOf throw.
			int viewId = Integer.valueOf(view.getTag().toString());  
			switch (viewId) { 
			case 9: {   
				break;
			}
			default:
				break;
			}
		} 
	}	
	
}
