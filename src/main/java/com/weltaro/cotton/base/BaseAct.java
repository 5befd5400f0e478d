/*
 * Base Activity that adds getStr, a shorthand for reading a string resource by id.
 */
package com.weltaro.cotton.base;

import android.app.Activity;

/**
 * 页面基类
 */
public class BaseAct extends Activity {

	/**
	 * 读取字符串资源
	 */
	public String getStr(int resId) {
		return getResources().getString(resId);
	}
}
