/*
 * Persists one int flag in the "hint_config" preferences file and caches it in mHintMain, which
 * defaults to 1 when nothing is stored. storeSettings writes the value and then caches it, while
 * setmHintMain changes only the field.
 */
package com.weltaro.cotton.core;

import android.content.Context;
import android.content.SharedPreferences;

public class HintManager {

	private static final String CONFIG = "hint_config";

	private Context mContext;

	private static final String HINT_MAIN = "hint_main";
	private int mHintMain = 1;

	public int getmHintMain() {
		return mHintMain;
	}

	public void setmHintMain(int mHintMain) {
		this.mHintMain = mHintMain;
	}

	public HintManager(Context context) {
		mContext = context;
		initSettings();
	}

	private void initSettings() {
		if (mContext != null) {
			SharedPreferences sp = mContext.getSharedPreferences(CONFIG,
					Context.MODE_PRIVATE);
			mHintMain = sp.getInt(HINT_MAIN, 1);// 第一次加载时，默认主页提示信息要显示
		}
	}

	public void storeSettings(int hintMain) {
		SharedPreferences sp = mContext.getSharedPreferences(CONFIG,
				Context.MODE_PRIVATE);
		sp.edit().putInt(HINT_MAIN, hintMain).commit();
		mHintMain = hintMain;
	}

	/**
	 * Removes only the stored key. mHintMain keeps its current value until a new HintManager is
	 * constructed, which then reads the default 1.
	 */
	public void clearSettings() {
		SharedPreferences sp = mContext.getSharedPreferences(CONFIG,
				Context.MODE_PRIVATE);
		sp
				.edit()
				.remove(HINT_MAIN)
				.commit();
	}
}
