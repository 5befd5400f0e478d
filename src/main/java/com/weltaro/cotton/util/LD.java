/*
 * Debug logging that reaches Logcat only in debug builds, under the cotton tag unless the caller
 * gives another tag.
 */
package com.weltaro.cotton.util;

import android.util.Log;

import com.weltaro.cottonphone.BuildConfig;

/**
 * 调试日志，只在 DEBUG 版本输出
 */
public class LD {

	private static final String TAG = "cotton";

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			// String.valueOf turns a null message into the text null.
			Log.d(tag, String.valueOf(msg));
		}
	}
}
