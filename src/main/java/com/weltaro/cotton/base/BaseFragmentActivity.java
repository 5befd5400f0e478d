/*
 * Common base for fragment activities. On creation it registers the activity with AppManager,
 * reads the session id from SettingsManager into SID for subclasses, and looks up the top search
 * button; getScreenWidth reports the default display's width in pixels.
 */
package com.weltaro.cotton.base;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.widget.Button;

import com.weltaro.cotton.AppManager;
import com.weltaro.cotton.core.SettingsManager;
import com.weltaro.cotton.util.LD;
import com.weltaro.cottonphone.R;

public class BaseFragmentActivity extends FragmentActivity {

	private static final String TAG = "BaseFragmentActivity";
	private Resources res;

	protected String SID;
	protected Button BtnTopSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LD.d(TAG, getClass().getSimpleName() + " onCreate() invoked!!");

		res = this.getResources();

		AppManager.getInstance().addActivity(this);
		SID = new SettingsManager(BaseFragmentActivity.this).getmSid();

		// The lookup searches the content view set at this moment, so the field is non-null only
		// if a layout holding BtnTopSearch is already installed.
		BtnTopSearch=(Button) findViewById(R.id.BtnTopSearch);
	}

	/**
	 * 获取屏幕宽度
	 */
	protected int getScreenWidth(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Width in physical pixels of the default display, as filled into the metrics object by
		// the window manager.
		return dm.widthPixels;
	}
}
