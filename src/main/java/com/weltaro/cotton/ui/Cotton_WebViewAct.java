/*
 * Opens a page in a full-size in-app WebView, taking the title and url from the starting intent's
 * extras, and shows the base loading indicator until the page reports full progress.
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

import com.weltaro.cotton.base.BaseTitleActivity;
import com.weltaro.cotton.domain.Product;
import com.weltaro.cotton.util.LD;
import com.weltaro.cottonphone.R;

public class Cotton_WebViewAct extends BaseTitleActivity{
	
	private Product product;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		init();
	}
	private void init()
	{
		Intent intent=this.getIntent();
		// getExtras is null when the intent carries none, and getString returns null for a missing
		// key.
		Bundle bl=intent.getExtras();  
		String title=bl.getString("title");
		String url=bl.getString("url");
		TvTitleText.setText(title);
		TvTitleLeftBtn.setVisibility(View.VISIBLE);
		WebView WvDesc=new WebView(this);
		LD.d(url);
		WvDesc.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT
		));
		WvDesc.getSettings().setSupportZoom(true);
		WvDesc.getSettings().setBuiltInZoomControls(true);
		// A wide viewport with overview mode lays the page out at its own width and zooms out to
		// fit the screen.
		WvDesc.getSettings().setUseWideViewPort(true);
		WvDesc.getSettings().setLoadWithOverviewMode(true);
		WvDesc.getSettings().setJavaScriptEnabled(true);
		// With no cache, each load goes to the network, and clearCache below also drops anything
		// already stored.
		WvDesc.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);	
		
		WvDesc.setBackgroundColor(getResources().getColor(R.color.content_bg));
		WvDesc.clearCache(true);
		WvDesc.getSettings().setDefaultTextEncodingName("UTF-8");
		// Redirects and links open in this view, not in an outside browser.
		WvDesc.setWebViewClient(new WebViewClient());
 		WvDesc.loadUrl(url);
 		// Shown as the load begins; the chrome client hides it once progress reaches 100.
 		super.setBaseLoadingVisible(View.VISIBLE);
		WvDesc.setWebChromeClient(new WebChromeClient() {
 
			@Override
			public void onProgressChanged(WebView view, int progress) {
				Cotton_WebViewAct.this.setTitle("Loading...");
				// The activity's progress runs from 0 to 10000, so the 0 to 100 page progress is
				// scaled by 100; 45 becomes 4500.
				Cotton_WebViewAct.this.setProgress(progress * 100);
				if(progress==100)
				{
					
					
					Cotton_WebViewAct.this.setBaseLoadingVisible(View.GONE);
					
				}
			}
		 
		});
 		super.addChild(WvDesc); 
 		
	}
}
