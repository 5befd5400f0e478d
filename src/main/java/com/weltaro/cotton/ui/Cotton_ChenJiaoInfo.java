/*
 * Shows the details of one deal, passed in the launching Intent under the key "chenjiao". At
 * creation it builds a turnover-info request from the user id and product id and hands it to
 * AsynHelper. The callback parses the JSON reply with Gson into a JsonModel. On success it fills
 * an HTML template from the assets with HTML-encoded values and loads the result into the WebView.
 * The isLoading flag is set by getInfo and cleared by its callback, so only one request is pending
 * at a time, and the progress bar is shown while it is. Two click handlers open the contract and
 * detail pages in Cotton_WebViewAct.
 */
package com.weltaro.cotton.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.weltaro.cotton.api.ApiTool;
import com.weltaro.cotton.base.BaseTitleActivity;
import com.weltaro.cotton.core.BaseApplication;
import com.weltaro.cotton.core.CommonManager;
import com.weltaro.cotton.core.SettingsManager;
import com.weltaro.cotton.dao.ChenJiaoDao;
import com.weltaro.cotton.domain.ChenJiao;
import com.weltaro.cotton.domain.JsonModel;
import com.weltaro.cotton.util.AsynHelper;
import com.weltaro.cotton.util.MKAppHelper;
import com.weltaro.cottonphone.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 成交 信息
 * 
 */
public class Cotton_ChenJiaoInfo extends BaseTitleActivity {
	private Activity Instance;
	
	private WebView webView;  
	private ChenJiao chenjiao;
	
	private AsynHelper asynHelper;
	
	private ChenJiaoDao dao;
	
	private BaseApplication mApplication;
	private CommonManager comManager;
	private SettingsManager settingsManager;
	
	private MKAppHelper mkAppHelper;
	
	private ProgressBar PbChenjiaoLoading;
	
	private boolean isLoading  = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init runs, because init looks up the title views, the
		// WebView and the progress bar.
		super.setContentLayout(R.layout.cotton_chenjiao_info_v2);
		
		init();
	}

	private void init(){
		// The extra must be present: getPID and getOfferedTime are later called on it without a
		// null check.
		chenjiao = (ChenJiao) getIntent().getSerializableExtra("chenjiao");
		TvTitleText.setText(super.getResources().getString(R.string.chenjiao_info_title));
		TvTitleLeftBtn.setVisibility(View.VISIBLE);
		
		Instance = this;
		dao = new ChenJiaoDao();
		asynHelper = new AsynHelper(Instance);
		mApplication = (BaseApplication) Instance.getApplication();
        mApplication.addActivity(Instance);
        comManager = new CommonManager(Instance);
		settingsManager = new SettingsManager(Instance);
		mkAppHelper = new MKAppHelper(Instance);
		
		webView = (WebView) findViewById(R.id.webView);
		PbChenjiaoLoading = (ProgressBar) findViewById(R.id.PbChenjiaoLoading);
		
		getInfo(chenjiao);
	}
	
	
	private void getInfo(final ChenJiao chenJiao){

		// While a request is pending, a further call returns without doing anything; the callback
		// clears the flag.
		if(!isLoading){
			isLoading = true;
			PbChenjiaoLoading.setVisibility(View.VISIBLE);
			asynHelper.Query(new AsynHelper.AsynRun() {
				
				
				@Override
				public Object run() {
					Map<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("apiname", "VQueryTurnoverInfo");
					// Appending "" turns the numeric ids into strings for the parameter map.
					paramMap.put("UserID", mApplication.mXiaoQu.getUserId()+"");
					paramMap.put("ProductID",chenJiao.getPID()+"");
					
					// The raw reply is returned as an Object, and the callback turns it back into
					// a string with toString.
					String result = ApiTool.requestApi(paramMap);
					return result;
				}
			}, new AsynHelper.AsynCallBackObj() {
				@Override
				public void QueryDo(Object obj) {
					String json = obj.toString();
					Gson gson = new Gson();
					JsonModel model = gson.fromJson(json, JsonModel.class);
					// An error value of 0 means success; the content is then read as a
					// key-to-value map of the deal's fields.
					if (model.getError() == 0) {
						LinkedHashMap map = (LinkedHashMap) model.getContent();
						showResult(map);
					} else {
						mkAppHelper.showToast("获取详细信息失败");
					}

					// The progress bar is hidden and the flag cleared on both branches, so a
					// failed request does not block the next call.
					PbChenjiaoLoading.setVisibility(View.GONE);
					isLoading = false;
				}
			});
		}
	}
	
	public void showResult(LinkedHashMap map){
		
		// Each value is read by an exact, case-sensitive key from the reply; "Bales" is read twice
		// and fills two placeholders.
		String orderId = map.get("OrderID").toString();
		String bales = map.get("Bales").toString();
		String bidPrice = map.get("BidPrice").toString();
		// Offered time comes from the ChenJiao passed in the Intent, not from the reply.
		String offeredTime = chenjiao.getOfferedTime();
		String weight = map.get("Weight").toString();
		String arrivePrice = map.get("ArrivePrice").toString();
		String totalPrice = map.get("TotalPrice").toString();
		String shippingTime = map.get("ShippingTime").toString();
		String port = map.get("MyPort").toString();
		String cottonGrade = map.get("Cone").toString();
		String colorGrade = map.get("Ctwo").toString();
		String leaf = map.get("Leaf").toString();
		String staple = map.get("Stp").toString();
		String mic = map.get("Mic").toString();
		String strength = map.get("Str").toString();
		String lrr = map.get("LRR").toString();
		String balesCount = map.get("Bales").toString();
		String reduced = map.get("Reduced").toString();
		String cropYear = map.get("CropYear").toString();
		String wareHouse = map.get("WareHouse").toString();
		
		String infoBody = mkAppHelper.readAssetsFileToString(this, "chenjiaoinfo.html");
		
		// Arguments fill the template's format specifiers in this exact order, so the template
		// needs twenty of them in the same sequence; fewer arguments than specifiers makes
		// String.format throw MissingFormatArgumentException.
		infoBody = String.format(infoBody, 
				htmlText(orderId),
				htmlText(bales),
				htmlText(bidPrice),
				htmlText(offeredTime),
				htmlText(weight),
				htmlText(arrivePrice),
				htmlText(totalPrice),
				htmlText(shippingTime),
				htmlText(port),
				htmlText(cottonGrade),
				htmlText(colorGrade),
				htmlText(leaf),
				htmlText(staple),
				htmlText(mic),
				htmlText(strength),
				htmlText(lrr),
				htmlText(balesCount),
				htmlText(reduced),
				htmlText(cropYear),
				htmlText(wareHouse)
				);
		webView.getSettings().setDefaultTextEncodingName("UTF-8"); 
		// The charset is given in the MIME type, and the null encoding means the data is not
		// base64.
		webView.loadData(infoBody, "text/html; charset=UTF-8", null);
	}
	
	/**
	 * Escapes markup characters so deal text shows as text, for example "A&B" becomes "A&amp;B";
	 * null passes through, and String.format then prints it as "null".
	 */
	private static String htmlText(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}
	
	
	
	/**
	 * Takes a View so that it can serve as a click handler; it passes a title and a page address,
	 * carrying the user id and the product id, to Cotton_WebViewAct.
	 */
	public void showHeTong(View view){
		Intent intent = new Intent();
		intent.putExtra("title", super.getResources().getString(R.string.chenjiao_title_hetong));
		intent.putExtra("url", "http://webapp.tradeportal.example/page/contract.aspx?uid="+mApplication.mXiaoQu.getUserId()+"&pid="+chenjiao.getPID());
		intent.setClass(Instance, Cotton_WebViewAct.class);
		Instance.startActivity(intent);
	}
	public void showMingXi(View view){
		Intent intent = new Intent();
		intent.putExtra("title",super.getResources().getString(R.string.chenjiao_title_mingxi));
		// Same as showHeTong, except that the detail page takes the product id under the name
		// "proid".
		intent.putExtra("url", "http://webapp.tradeportal.example/getDetail.aspx?uid="+mApplication.mXiaoQu.getUserId()+"&proid="+chenjiao.getPID());
		intent.setClass(Instance, Cotton_WebViewAct.class);
		Instance.startActivity(intent);
	}
	
}
