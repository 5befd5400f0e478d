/*
 * Shows the current result for one Bargain record and lets the user submit it again. init fills
 * the offer fields from the Bargain passed in the intent, then starts two requests through
 * AsynHelper: updateStatus sends a cknr request with isread=false and ignores the reply, while
 * getData fetches the current result and picks a status icon. The submit button calls postData,
 * which sends the same parameters as getData but with action post, and hides the button on
 * success. Each request builds its parameter map inside run and handles the reply in its callback,
 * where the views are updated.
 */
package com.weltaro.cotton.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weltaro.cotton.api.ApiTool;
import com.weltaro.cotton.base.BaseTitleActivity;
import com.weltaro.cotton.core.BaseApplication;
import com.weltaro.cotton.domain.Bargain;
import com.weltaro.cotton.domain.JsonModel;
import com.weltaro.cotton.util.AsynHelper;
import com.weltaro.cotton.util.MKAppHelper;
import com.weltaro.cottonphone.R;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class Cotton_BargainDetailAct extends BaseTitleActivity {
	private BaseApplication mApplication;
	private AsynHelper asynHelper;
	private MKAppHelper mkAppHelper;
	/**
	 * Read from the bargain intent extra; getData, postData and updateStatus read its IDs, offer
	 * and bales inside their run blocks.
	 */
	private Bargain bargain;
	
	private ImageView imgStatus;
	private TextView tvResult;
	private TextView tvOffer;
	private TextView tvOfferPrice;
	private TextView tvBales;
	private TextView tvBidPrice;
	/**
	 * Overlay shown while getData or postData is waiting for a reply, and hidden in their
	 * callbacks.
	 */
	private RelativeLayout RelLayLoadingLayer;
	private Button btnSubmit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		super.setContentLayout(R.layout.cotton_bargain_detail_act);
		TvTitleText.setText("采购状态");
		TvTitleLeftBtn.setVisibility(View.VISIBLE);
		mApplication = (BaseApplication) getApplication();
		asynHelper = new AsynHelper(this);
		mApplication.addActivity(this);
		mkAppHelper = new MKAppHelper(this);
		bargain = (Bargain)getIntent().getSerializableExtra("bargain");
		
		RelLayLoadingLayer = (RelativeLayout)findViewById(R.id.RelLayLoadingLayer);
		tvOffer = (TextView)findViewById(R.id.tvOffer);
		tvOfferPrice = (TextView)findViewById(R.id.tvOfferPrice);
		tvBales = (TextView)findViewById(R.id.tvBales);
		tvBidPrice = (TextView)findViewById(R.id.tvBidPrice);
		imgStatus = (ImageView)findViewById(R.id.imgStatus);
		tvResult = (TextView)findViewById(R.id.tvResult);
		btnSubmit = (Button)findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				postData();
			}
		});
	  
		
		// The offer, offer price and bales texts are filled only when the extra was present.
		if(bargain!=null){
			tvOffer.setText(bargain.getOffer());
			tvOfferPrice.setText(bargain.getOfferPrice());
			tvBales.setText(bargain.getBales());
		}
		
		getData();
		updateStatus();
	}
	
	private void updateStatus(){
		
		asynHelper.Query(new AsynHelper.AsynRun() {
			@Override
			public Object run() {
				// The cknr reply is returned from run, but the callback below does nothing with
				// it.
				Map<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("apiname", "cknr");
				paramMap.put("isread", "false");
				paramMap.put("bid",String.valueOf(bargain.getWhir_U_Bargain_PID()));
				String result = ApiTool.requestApi(paramMap);
				return result;
			}
		}, new AsynHelper.AsynCallBackObj() {
			@Override
			public void QueryDo(Object obj) {

			}
		});
		
	}
	
	private void getData(){
		RelLayLoadingLayer.setVisibility(View.VISIBLE);
		asynHelper.Query(new AsynHelper.AsynRun() {
			@Override
			public Object run() {
				Map<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("apiname", "getpostnk");
				// getpostnk with action get; postData sends the same keys with action post, so any
				// change to these parameters has to be made in both places.
				paramMap.put("ProID", String.valueOf(bargain.getID()));
				paramMap.put("Offer", String.valueOf(bargain.getOffer()));
				paramMap.put("bargainid", String.valueOf(bargain.getWhir_U_Bargain_PID()));
				paramMap.put("bales", String.valueOf(bargain.getBales()));
				paramMap.put("action", "get");
				String result = ApiTool.requestApi(paramMap);
				return result;
			}
		}, new AsynHelper.AsynCallBackObj() {
			@Override
			public void QueryDo(Object obj) {
				String json = obj.toString();
				Gson gson = new Gson();  
	            Type type = new TypeToken<Map<String, Object>>(){}.getType();  
	            // Gson parses JSON numbers in an Object-valued map as Double, hence the Double
	            // round trip below: a Res of 0 arrives as 0.0 and becomes the int 0.
	            Map<Object, Object> resultMap = gson.fromJson(json, type);
				if(resultMap!=null){
					int Res = Double.valueOf(resultMap.get("Res").toString()).intValue();
					String msg = resultMap.get("Result").toString();
					// Res, Result and BidPrice are read without null checks, so the reply must
					// contain all three keys.
					String bidPrice = "BidPrice:"+resultMap.get("BidPrice").toString();
					tvBidPrice.setText(bidPrice);
				    tvResult.setText(msg);
					// Res 0 shows the ok icon, 1 and 2 the error icon, and -2, 3 and -3 the info
					// icon. Any other value, for example -1, shows the info icon and also reveals
					// the submit button; this is the only place in this class that makes the
					// button visible.
					if(Res == 0){
						imgStatus.setImageResource(R.drawable.cotton_ico_ok);
					}else if(Res == 1){
						imgStatus.setImageResource(R.drawable.cotton_ico_error);
					}else if(Res == 2){
						imgStatus.setImageResource(R.drawable.cotton_ico_error);
					}else if(Res == -2){
						imgStatus.setImageResource(R.drawable.info);
					}else if(Res == 3){
						imgStatus.setImageResource(R.drawable.info);
					}else if(Res == -3){
						imgStatus.setImageResource(R.drawable.info);
					}else{
						imgStatus.setImageResource(R.drawable.info);
						btnSubmit.setVisibility(View.VISIBLE);
					}
				 
				}else{
					// A null map means the reply was empty or parsed to nothing, so no fields are
					// touched.
					mkAppHelper.showToast("获取详细信息失败");
				}
				// The loading overlay is hidden on both branches, so the screen never stays
				// blocked after a reply.
				RelLayLoadingLayer.setVisibility(View.GONE);
			}
		});
	}
	
	private void postData(){
		RelLayLoadingLayer.setVisibility(View.VISIBLE);
		asynHelper.Query(new AsynHelper.AsynRun() {
			@Override
			public Object run() {
				Map<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("apiname", "getpostnk");
				paramMap.put("ProID", String.valueOf(bargain.getID()));
				paramMap.put("Offer", String.valueOf(bargain.getOffer()));
				paramMap.put("bargainid", String.valueOf(bargain.getWhir_U_Bargain_PID()));
				paramMap.put("bales", String.valueOf(bargain.getBales()));
				paramMap.put("action", "post");
				String result = ApiTool.requestApi(paramMap);
				return result;
			}
		}, new AsynHelper.AsynCallBackObj() {
			@Override
			public void QueryDo(Object obj) {
				String json = obj.toString();
				Gson gson = new Gson();
				JsonModel model = gson.fromJson(json, JsonModel.class);
				// Error 0 means success: the server message is shown both as a toast and as the
				// result text, and the button is hidden so the post is not sent again.
				if(model.getError()==0){
					mkAppHelper.showToast(model.getMessage());
					tvResult.setText(model.getMessage());
					btnSubmit.setVisibility(View.GONE);
				}else{
					// Any non-zero error shows the same fixed text as a failed fetch, not the
					// server's message.
					mkAppHelper.showToast("获取详细信息失败");
				}
				RelLayLoadingLayer.setVisibility(View.GONE);
			}
		});
	}
}
