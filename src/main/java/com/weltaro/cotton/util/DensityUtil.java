/*
 * Converts dp values to pixels with the display density.
 */
package com.weltaro.cotton.util;

import android.content.Context;

/**
 * dp 与像素换算
 */
public class DensityUtil {

	/**
	 * dp 转为像素
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 5 dp at density 1.5 is 7.5,
		// which becomes 8.
		return (int) (dpValue * scale + 0.5f);
	}
}
