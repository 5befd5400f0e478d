/*
 * A settings screen whose three buttons are tagged 1 to 3 in init. myBtnClick dispatches on that
 * tag. Tags 1 and 2 open the profile and password screens for a result, and onActivityResult shows
 * the returned "result" string as a toast. Tag 3 logs out.
 */
package com.weltaro.cotton.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.weltaro.cotton.base.BaseTitleActivity;
import com.weltaro.cotton.core.BaseApplication;
import com.weltaro.cotton.util.AsynHelper;
import com.weltaro.cotton.util.MKAppHelper;
import com.weltaro.cottonphone.R;

public class Cotton_SettingAct extends BaseTitleActivity implements Cotton_CallBack_Interface {
	private Activity Instance;
	private AsynHelper asynHelper;
	private MKAppHelper mkAppHelper;
	
	public BaseApplication mApplication;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentLayout(R.layout.cotton_act_setting);
		init();
	}	
	private void init(){
		Instance=this;
		asynHelper=new AsynHelper(this);
		mApplication=(BaseApplication) getApplication();
		mApplication.addActivity(this);
		mkAppHelper=new MKAppHelper(this);
		// These tags are the case keys in myBtnClick, so changing a tag requires changing the
		// matching case.
		Instance.findViewById(R.id.btnUserInfo).setTag(1);
		Instance.findViewById(R.id.btnModifyPassword).setTag(2);
		Instance.findViewById(R.id.BtnOk).setTag(3);
		TvTitleText.setText("设置");
		TvTitleLeftBtn.setVisibility(View.VISIBLE);
	}
	
	public void myBtnClick(View view){			
			// The tag is read through toString() and Integer.valueOf, so any clicked view must
			// carry a numeric tag.
			switch (Integer.valueOf(view.getTag().toString())) {
			case 1:
				Intent intent = new Intent(Instance,Cotton_ModifyUserInfoAct.class);
				Instance.startActivityForResult(intent, 0);
				break;
			case 2:
				Instance.startActivityForResult(new Intent(Instance,Cotton_ModifyPassWordAct.class), 0);
				break;
			case 3:
				//退出	
				mApplication.mXiaoQu.clearAccessToken();
				xQAppHelper.gotoLogin();
				CookieSyncManager.createInstance(getApplicationContext());   
                CookieSyncManager.getInstance().startSync();  
                CookieManager.getInstance().removeAllCookie();
			}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, and data must then carry a "result" string extra.
		switch (resultCode) {
			case RESULT_OK:
				String result = data.getExtras().getString("result");
				mkAppHelper.showToast(result);
		}
	}
	
	@Override
	public void handlerOk() {
	}

}
