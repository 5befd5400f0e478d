/*
 * Shows one product's detail page in a WebView built in code, and lets the user turn a star
 * (favourite) flag on and off with the title bar's right button. On creation it reads the Product
 * passed in the intent, sets up and loads the WebView, and fetches the current star state in the
 * background. That reply sets both product's starStatus and the button's selected state. Each tap
 * flips starStatus locally and then posts the new value. The left button returns the final
 * starStatus to the caller. Every listener reads the shared product field.
 */
package com.weltaro.cotton.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weltaro.cotton.api.ApiTool;
import com.weltaro.cotton.base.BaseTitleActivity;
import com.weltaro.cotton.core.BaseApplication;
import com.weltaro.cotton.domain.JsonModel;
import com.weltaro.cotton.domain.Product;
import com.weltaro.cotton.util.AsynHelper;
import com.weltaro.cotton.util.LD;
import com.weltaro.cotton.util.MKAppHelper;
import com.weltaro.cottonphone.R;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class Cotton_ProductDetailAct extends BaseTitleActivity  {
	
	private AsynHelper asynHelper;	
	private MKAppHelper mkAppHelper;
	private BaseApplication mApplication;
	
	private Product product;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
		
	private void init(){
		// The intent must carry a Serializable Product under "product"; the page address and every
		// listener dereference it, so a missing extra fails with a NullPointerException later.
		product =(Product) getIntent().getSerializableExtra("product");
				
		TvTitleText.setText("详细信息");
		TvTitleLeftBtn.setVisibility(View.VISIBLE);
				
		mApplication=(BaseApplication)getApplication();
		mApplication.addActivity(this);
		mkAppHelper=new MKAppHelper(this);
		asynHelper=new AsynHelper(this);
		// Blank text and zero minimum size leave the btn_fav background to define the button, and
		// its selected state picks which drawable state is shown.
		TvTitleRightBtn.setText("           ");
		TvTitleRightBtn.setMinHeight(0);
		TvTitleRightBtn.setMinWidth(0);
		TvTitleRightBtn.setVisibility(View.VISIBLE);
		TvTitleRightBtn.setBackgroundResource(R.drawable.btn_fav);
		TvTitleRightBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The state is flipped before sending: starStatus 0 becomes 1, the button is
				// selected, and IsStar "1" is posted. Nothing reverts this if the request fails;
				// asynCallback only shows a toast.
				if (product.getStarStatus()==0){
					product.setStarStatus(1);
					TvTitleRightBtn.setSelected(true);
				}else{
					product.setStarStatus(0);
					TvTitleRightBtn.setSelected(false);
				}
				
				Map<String,String> paramMap = new HashMap<String,String>();
				paramMap.put("APIName","ms");
				paramMap.put("UserID", String.valueOf(mApplication.mXiaoQu.getUserId()));
				paramMap.put("ProID",String.valueOf( product.getID()));
				paramMap.put("IsStar",String.valueOf( product.getStarStatus()));
				paramMap.put("Action", "post");
				asynHelper.QueryApi(paramMap,asynCallback);
			}});
		TvTitleLeftBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent =new Intent();
				// Only this button sets a result, with code 100001 and the star state in "result";
				// leaving the screen any other way sets none here.
				intent.putExtra("result", product.getStarStatus());
				setResult(100001, intent);				
				finish();}});		
		WebView WvDesc=new WebView(this);
		// The page address uses getOffer(), while both star requests identify the product by
		// getID().
		String url="http://webapp.shop.example/GetDetail.aspx?ProID=" +product.getOffer();
		LD.d(url);
		WvDesc.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		WvDesc.getSettings().setSupportZoom(true);
		WvDesc.getSettings().setBuiltInZoomControls(true);
		WvDesc.getSettings().setUseWideViewPort(true);
		WvDesc.getSettings().setLoadWithOverviewMode(true);
		WvDesc.getSettings().setJavaScriptEnabled(true);
		// Caching is disabled and the cache is cleared, so each visit loads the page fresh.
		WvDesc.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		WvDesc.setBackgroundColor(getResources().getColor(R.color.content_bg));
		WvDesc.clearCache(true);
		WvDesc.getSettings().setDefaultTextEncodingName("UTF-8"); 
		WvDesc.setWebViewClient(new WebViewClient());
		WvDesc.loadUrl(url);
		// The loading indicator is hidden only when progress reaches 100, so a page that never
		// finishes leaves it showing.
		this.setBaseLoadingVisible(View.VISIBLE);
		WvDesc.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                //设置进度值
                Cotton_ProductDetailAct.this.setTitle("Loading...");
                // Progress of 0–100 is scaled into the 0–10000 range that Activity.setProgress
                // takes; for example, 50 becomes 5000.
                Cotton_ProductDetailAct.this.setProgress(progress * 100);
                if (progress == 100) {
                	Cotton_ProductDetailAct.this.setBaseLoadingVisible(View.GONE);
                }
            }
         });
		
		super.addChild(WvDesc);
		
		// run builds the "get" request and returns the raw response string, which QueryDo then
		// parses.
		asynHelper.Query(new AsynHelper.AsynRun(){
			@Override
			public Object run() {
				Map<String,String> paramMap = new HashMap<String,String>();
				paramMap.put("apiname","ms");
				paramMap.put("UserID", String.valueOf(mApplication.mXiaoQu.getUserId()));
				paramMap.put("proid",String.valueOf(product.getID()));
				paramMap.put("Action","get");
				String result=ApiTool.requestApi(paramMap);
				return result;
			}},new AsynHelper.AsynCallBackObj(){				
			@Override
			public void QueryDo(Object obj) {
				String json =obj.toString(); 
				Gson gson = new Gson();  
				Type type = new TypeToken<Map<String, Object>>(){}.getType();  
				Map map = gson.fromJson(json, type); 	
				if(map!=null){
					// Gson reads untyped JSON numbers as Double, so a "Type" of 1 arrives as 1.0
					// and becomes 1 through intValue(). Any other value clears the star. The key
					// must be present.
					int typeValue=Double.valueOf(map.get("Type").toString()).intValue();
					if (typeValue==1){	
						product.setStarStatus(1);
						TvTitleRightBtn.setSelected(true);
					}else{
						product.setStarStatus(0);
						TvTitleRightBtn.setSelected(false);	
					}
				}
			}
		});		
	}
	
	/**
	 * Handles the reply to a toggle. Only a nonzero error code is reported, and by then the local
	 * star state has already changed.
	 */
	private AsynHelper.AsynCallBack asynCallback=new AsynHelper.AsynCallBack(){
		@Override
		public void QueryDo(String msg) {
			JsonModel jsonModel = mkAppHelper.getJsonModelByStr(msg);
			LD.d("msg -------------->"+msg);
			if (jsonModel.getError()!=0){
				mkAppHelper.showToast("添加关注失败");
			}
		}};

}
