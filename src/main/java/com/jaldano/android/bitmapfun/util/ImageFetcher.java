/*
 * Holds a target edge length and decodes a drawable resource as the loading placeholder, shrinking
 * it by a power-of-two sample size chosen so that both sides stay at or above that length. Only
 * setLoadingImage reads the size.
 */
package com.jaldano.android.bitmapfun.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片获取器。保存目标图片尺寸和加载中显示的占位图。
 */
public class ImageFetcher {

	private Context mContext;
	/** 目标图片边长（像素），解码时按此缩小 */
	private int mImageSize;
	/** 加载中占位图 */
	private Bitmap mLoadingBitmap;

	public ImageFetcher(Context context, int imageSize) {
		mContext = context;
		mImageSize = imageSize;
	}

	/**
	 * 把资源图片解码为加载中占位图，较大的图片按 imageSize 缩小采样
	 */
	public void setLoadingImage(int resId) {
		Resources res = mContext.getResources();

		// 先只读尺寸，算出缩小倍数，再真正解码
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, the first decode only fills outWidth and outHeight and
		// returns no bitmap, so the sample size is chosen before any pixels are allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		int inSampleSize = 1;
		if (mImageSize > 0) {
			// Doubles while one more halving would still leave both sides at least mImageSize. For
			// example, 800x600 with size 100 gives 2, then 4, and stops before 8 because 600/8 =
			// 75 < 100. A size of zero or less keeps 1.
			while (options.outWidth / (inSampleSize * 2) >= mImageSize
					&& options.outHeight / (inSampleSize * 2) >= mImageSize) {
				inSampleSize *= 2;
			}
		}
		options.inSampleSize = inSampleSize;
		// Must be cleared again, or the second decode would also return no bitmap.
		options.inJustDecodeBounds = false;
		mLoadingBitmap = BitmapFactory.decodeResource(res, resId, options);
	}
}
