/*
 * Shows server-supplied HTML for either the About or the Contact page, chosen by the int extra
 * "pageType". The title is picked from that type. The content is then fetched in the background
 * with typeid set to pageType and rendered through Html.fromHtml.
 */
package com.weltaro.cotton.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.weltaro.cotton.api.ApiTool;
import com.weltaro.cotton.base.BaseTitleActivity;
import com.weltaro.cotton.core.BaseApplication;
import com.weltaro.cotton.util.AsynHelper;
import com.weltaro.cotton.util.MKAppHelper;
import com.weltaro.cottonphone.R;

import java.util.HashMap;
import java.util.Map;

public class Cotton_SimplePageAct extends BaseTitleActivity  {
	private TextView tvContent,TvNoData;
	private AsynHelper asynHelper;
	private MKAppHelper mkAppHelper;
	public BaseApplication mApplication;
	private int pageType;
	public class PageType{
		/**
		 * These values are sent unchanged as the typeid request parameter, not only used to choose
		 * the title.
		 */
		public static final int About=1390;
		public static final int Contact=1394;	
	}
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentLayout(R.layout.cotton_act_simplepage);
		init();		
	}	
	private void init(){
		Intent intent =  getIntent();
		// The intent must have extras. A pageType matching neither constant leaves the title
		// unchanged but is still requested.
		pageType=intent.getExtras().getInt("pageType"); 
		tvContent = (TextView) findViewById(R.id.tvContent);
		TvNoData = (TextView) findViewById(R.id.TvNoData);
		asynHelper=new AsynHelper(this);
		mApplication=(BaseApplication) getApplication();
		mkAppHelper=new MKAppHelper(this);
		if (pageType== PageType.About){
			TvTitleText.setText("关于我们");		
		}else if(pageType==PageType.Contact){
			TvTitleText.setText("联系我们");
		}
		TvTitleLeftBtn.setVisibility(View.VISIBLE);
		asynHelper.Query(new AsynHelper.AsynRun(){
			@Override
			public Object run() {
				Map<String,String> paramMap = new HashMap<String,String>();
				paramMap.put("apiname","gsc");
				paramMap.put("typeid",String.valueOf(pageType));
				String result=ApiTool.requestApi(paramMap);
				return result;
			}},new AsynHelper.AsynCallBackObj(){					
			@Override
			public void QueryDo(Object obj) {
				tvContent.setText(Html.fromHtml(obj.toString()));
				// The no-data label is hidden only once a response has arrived and been rendered.
				TvNoData.setVisibility(View.GONE);				
			}});		
	}
}
