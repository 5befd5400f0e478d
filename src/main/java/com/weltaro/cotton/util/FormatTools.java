/*
 * Shared single instance that paints a Drawable onto a new ARGB_8888 bitmap of the drawable's
 * intrinsic size.
 */
package com.weltaro.cotton.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * 图片格式转换
 */
public class FormatTools {

	private static FormatTools tools = new FormatTools();

	public static FormatTools getInstance() {
		return tools;
	}

	/**
	 * Drawable 画到同样大小的 Bitmap 上
	 */
	public Bitmap drawable2Bitmap(Drawable drawable) {
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		// A drawable with no intrinsic size reports -1, and createBitmap throws for a width or
		// height that is not above zero.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Setting the bounds to the full bitmap makes the drawable fill it exactly.
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
