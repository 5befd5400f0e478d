package com.weltaro.cotton.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 提示信息帮助类
 */
public class ToastHelper {
	// [Toast对象]
	private Toast toast = null;
	// [上下文对象]
	private Context context;
	
	/**
	 * [构造函数1]
	 * @param context [上下文对象]
	 */
	public ToastHelper(Context context) {
		this.context = context;
	}
	
	/**
	 * 显示Toast消息提示
	 * @param text [需要显示的提示文本]
	 */
	public void showToast(String text) {
		// Each call cancels the previous toast of this helper, which may still be showing.
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
