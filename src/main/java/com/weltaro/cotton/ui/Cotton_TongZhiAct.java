/*
 * Shows a paged, pull-to-refresh list of TongZhi rows for the current user, sorted by a column the
 * user picks, and opens a row's HTML content in a dialog when tapped. updatelist starts a
 * loadThread on a new thread. That thread fetches pageIndex under the current sort string,
 * advances pageIndex and posts the page number and rows to loadHandler on the main thread. The
 * handler clears the rows for page 1, appends non-empty pages, sets load-more by whether the page
 * was full, and switches between the list and the no-data text. tabClick changes the sort, moves
 * an arrow image over the chosen column and reloads from page 1.
 */
package com.weltaro.cotton.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jaldano.view.KDialog;
import com.jaldano.view.MyDialog;
import com.jaldano.view.XListView;
import com.weltaro.cotton.adapter.TongZhiListAdapter;
import com.weltaro.cotton.base.BaseTitleActivity;
import com.weltaro.cotton.core.BaseApplication;
import com.weltaro.cotton.core.CommonManager;
import com.weltaro.cotton.core.SettingsManager;
import com.weltaro.cotton.dao.TongZhiDao;
import com.weltaro.cotton.domain.Product;
import com.weltaro.cotton.domain.TongZhi;
import com.weltaro.cotton.util.AsynHelper;
import com.weltaro.cotton.util.DensityUtil;
import com.weltaro.cotton.util.LD;
import com.weltaro.cotton.util.MKAppHelper;
import com.weltaro.cotton.util.StringHelper;
import com.weltaro.cottonphone.R;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class Cotton_TongZhiAct extends BaseTitleActivity implements
 XListView.IXListViewListener{

 
	 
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
	private TableRow Tabrows;
	private XListView LvList;  
	
	/**
	 * Next 1-based page to request; loadThread advances it and onRefresh and tabClick reset it to
	 * 1.
	 */
	private int pageIndex=1;	 
	/**
	 * Rows asked per page; a shorter page is taken as the last one.
	 */
	private int pageSize=20;
	
	private String keyword;
	private ArrayList<TongZhi> list;  
	
	private TongZhiDao dao;
    private String year;	 
    private String start;
    private String end;
    private String searchTypeID;
	private boolean isDown=false;
	/**
	 * Order-by text passed through getList to the DAO; it starts as newest CreateDate first, and
	 * tabClick rebuilds it from a checkbox tag and state.
	 */
	private String sort = " CreateDate desc ";
	/**
	 * Follows the load-more switch: false after a short page, true after a full one.
	 */
	private boolean refreshable=true;

	private TongZhiListAdapter tongZhiListAdapter;
	private TongZhiListAdapter.ItemViewOnClick itemViewOnClick=new TongZhiListAdapter.ItemViewOnClick(){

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
		super.setContentLayout(R.layout.cotton_tongzhi_act);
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

	@Override
	public void onRefresh() {
		 
		// Empties the rows at once, so the list stays blank until the new first page arrives.
		pageIndex=1;
		list.clear();
		tongZhiListAdapter.notifyDataSetChanged();
		this.updatelist();
	}  
	
	@Override
	public void onLoadMore() { 
		this.updatelist();
	}
	
	@Override
	public void onXListViewTouchEvent(MotionEvent ev) {
		
	} 

	@SuppressLint("NewApi")
	private void init(){ 
		Instance = this; 
		dao=new TongZhiDao();
		list = new ArrayList<TongZhi>();
		listener = new ButtonClickListener();  
		asynHelper=new AsynHelper(Instance); 
		TvTitleText.setText("实时通知");
		TvTitleLeftBtn.setVisibility(View.VISIBLE);
		mApplication = (BaseApplication) Instance.getApplication();	
		mApplication.addActivity(Instance);		
		comManager = new CommonManager(Instance);
		settingsManager=new SettingsManager(Instance);
		mkAppHelper = new MKAppHelper(Instance);	
		
		// Arrow image laid over the content layout and hidden until a column is tapped; its y
		// stays at 55 pixels and tabClick sets its x.
		imgSort = new ImageView(Instance);
		imgSort.setImageDrawable(Instance.getResources().getDrawable(
				R.drawable.cotton_sort_down));
		imgSort.setVisibility(View.GONE);
		imgSort.setY(55);
		rellayContent = (RelativeLayout) Instance
				.findViewById(R.id.rellayContent);
		rellayContent.addView(imgSort);
		
		LvList =(XListView)  Instance.findViewById(R.id.product_list);	
		LvList.setPullLoadEnable(true);
		LvList.setXListViewListener(this);		
		TvNoData=(TextView) Instance.findViewById(R.id.TvNoData);
		Tabrows=(TableRow) Instance.findViewById(R.id.Tabrows);
		// Null when the starting intent has no keyword extra.
		keyword=Instance.getIntent().getStringExtra("keyword");
		
		tongZhiListAdapter=new TongZhiListAdapter(Instance, list,itemViewOnClick);
		LvList.setAdapter(tongZhiListAdapter);
		LvList.setOnItemClickListener(onItemClickListener);
		this.updatelist(); 
		
	}   
	@SuppressLint("NewApi")
	public void tabClick(View view) {
		 
		// The tapped view must be a CheckBox whose tag is a column name; checked means descending,
		// so a checked tag CreateDate gives "CreateDate desc ".
		CheckBox btn = (CheckBox) view;
		String tag = btn.getTag().toString();
		boolean isCheck = btn.isChecked();
		sort = tag + (isCheck ? " desc " : " asc ");			 		
		
	    imgSort.setVisibility(View.VISIBLE);
		// Puts the arrow 13 pixels in from the checkbox's right edge; a checkbox at x 200 and 100
		// wide puts it at 287.
		imgSort.setX(btn.getX() + btn.getWidth() - 13);
		if (btn.isChecked())
			imgSort.setImageDrawable(Instance.getResources()
					.getDrawable(R.drawable.cotton_sort_down));
		else
			imgSort.setImageDrawable(Instance.getResources()
					.getDrawable(R.drawable.cotton_sort_up)); 
		 // Restarts from page 1 with the rows cleared, so the new order is not appended after rows
		 // in the old one.
		 pageIndex = 1;
		 list.clear();
		 tongZhiListAdapter.notifyDataSetChanged();
		 this.updatelist();
		 LD.d(isCheck+"---------"+sort);
	}	
	
	public void search(String _typeid,String _start,String _end,String _year){
	 	 
			 
	}

	@SuppressLint("NewApi")
	private void showResult(View view,TongZhi model){
		TextView tv=new TextView(Instance);
		// Html.fromHtml turns the content's markup into styled text for a plain TextView.
		tv.setText(Html.fromHtml(model.getContent()));
		tv.setPadding(10, 10, 10, 10);
		tv.setTextColor(Color.DKGRAY);
		tv.setGravity(Gravity.CENTER);
		MyDialog dialog = new MyDialog(this, R.style.cotton_dialog);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.dialogShowAndExitStyle);
		
		// After show, the window is first laid out at full screen width by 230 pixels, then
		// setDialogSize gives it full width by 230 dp converted to pixels.
		dialog.show();
		dialog.getWindow().setLayout( getWindowManager().getDefaultDisplay().getWidth(), 230);
		dialog.addView(tv);
		dialog.setDialogSize(getWindowManager().getDefaultDisplay().getWidth(),DensityUtil.dip2px(this, 230));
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
			TongZhi model=list.get(position-1);
			showResult(view,model);
		}
	};
	public void updatelist(){ 		 
		// Each call starts its own thread; an earlier load is neither awaited nor cancelled.
		new Thread(new loadThread()).start();
	}
	public class loadThread implements Runnable { 
			public void run(){ 				
				// The page index goes up even on an empty page, so the next load-more asks for the
				// following page. A load fetched under an older sort sends nothing and leaves it alone.
				int page=pageIndex;
				String order=sort;
				ArrayList<TongZhi> listTemp=getList(page,pageSize,order);			
				// Compares text, so only an actual change of the order string drops this result.
				if(!order.equals(sort))
					return;
				pageIndex=page+1;
				try{
					// Short pause before posting; an interruption is only logged and the result
					// still goes out.
					Thread.sleep(200);
					}catch(Exception ex){
						LD.d("ex--->"+ex.toString());
				} 
				Message msg=new Message(); 
				// Each load hands its own rows and page, so that loads under way at once keep apart.
				msg.arg1=page;
				msg.obj=listTemp;
				// what 1 means rows arrived; what 2 covers an empty page or a null result.
				if(listTemp!=null && listTemp.size()>0){
					msg.what=1;
				}else{
					msg.what=2;	
				}				 
				loadHandler.sendMessage(msg);  
			}			
		}
	private ArrayList<TongZhi> getList(int pageIndex,int pageSize,String sort){
			// Runs on the loader thread, fetching for the user id held by mApplication.mXiaoQu.
			return dao.getList(mApplication.mXiaoQu.getUserId(),pageIndex,pageSize,sort);			
	} 
		
	/**
	 * Built with the no-argument constructor while the activity is created, so messages are
	 * handled on the main thread, where views may be changed.
	 */
	private Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			if(list==null){
				list=new ArrayList<TongZhi>();
			}		
			// An answer for page 1 replaces the rows, whichever reload it answers.
			if(msg.arg1==1)
				list.clear();
			@SuppressWarnings("unchecked")
			ArrayList<TongZhi> listTemp=(ArrayList<TongZhi>) msg.obj;
			if(msg.what==1){   
					// A short page, such as 7 rows against a pageSize of 20, is the last one and
					// turns load-more off; a full page keeps it on.
					if(listTemp!=null &&  listTemp.size()<pageSize){
						LvList.setPullLoadEnable(false); 
					}else{
						LvList.setPullLoadEnable(true); 
					}
					list.addAll(listTemp); 
					tongZhiListAdapter.notifyDataSetChanged();	
					if(listTemp!=null &&  listTemp.size()<pageSize){
						refreshable=false;
					}else{
						refreshable=true;
					}
					 
			}else{ 
				// An empty page adds nothing, but notifying still redraws after a refresh or tab
				// change cleared the rows.
				tongZhiListAdapter.notifyDataSetChanged();
			}
			
			// The list shows when it has rows; with no rows at all, the no-data text replaces it.
			TvNoData.setVisibility(View.GONE);
			LvList.setVisibility(View.VISIBLE);
			if(list.size()==0){
          		TvNoData.setVisibility(View.VISIBLE);
          		LvList.setVisibility(View.GONE);
           } 					
			// Always ends both pull indicators and stamps the refresh time, whichever branch ran.
			onLoad();
		}
	};  
	private class ButtonClickListener implements View.OnClickListener {
		public ButtonClickListener() {
		}

		public void onClick(View view) {
			// The clicked view's tag must be an integer string, or Integer.valueOf throws.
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
