/*
 * Drives an ad carousel. initViewPager builds one ImageView page and one indicator dot per ad,
 * fills each page from the image loader, and installs an adapter that hands out those prebuilt
 * views. Page changes call selectDot, which repaints every dot so that only the current one is
 * highlighted. pageViews and dotViews are index-aligned: page i and dot i both belong to ad i, and
 * the adapter's count is the size of the page list.
 */
package com.jaldano.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.weltaro.cotton.domain.MKAd;
import com.weltaro.cotton.util.AsyncImageLoader;
import com.weltaro.cotton.util.CallbackImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告轮播：每条广告一页，显示其图片；指示圆点容器里每条广告一个圆点，当前页的圆点高亮。
 */
public class ViewPagerAd {

	/** 圆点直径（dp） */
	private static final int DOT_SIZE_DP = 7;
	/** 圆点间距（dp） */
	private static final int DOT_MARGIN_DP = 4;
	private static final int DOT_COLOR_NORMAL = Color.parseColor("#80FFFFFF");
	private static final int DOT_COLOR_SELECTED = Color.parseColor("#FFFF8800");
	/** 图片未加载出来时的底色 */
	private static final int PAGE_BG_COLOR = Color.parseColor("#FFEEEEEE");

	private Context context;
	private ViewPager pager;
	private ViewGroup group;
	private List<MKAd> adList;

	private AsyncImageLoader imageLoader;
	/**
	 * Filled once per initViewPager call and returned as-is by the adapter, so each ad has exactly
	 * one view instance.
	 */
	private ArrayList<ImageView> pageViews = new ArrayList<ImageView>();
	private ArrayList<View> dotViews = new ArrayList<View>();

	public ViewPagerAd(Context context, ViewPager pager, ViewGroup group, List<MKAd> adList) {
		this.context = context;
		this.pager = pager;
		this.group = group;
		this.adList = adList;
		this.imageLoader = new AsyncImageLoader(context);
	}

	/**
	 * 建立每条广告的图片页和圆点，装上适配器并选中第一页。
	 * 没有广告时隐藏轮播区和圆点。须在主线程调用。
	 */
	public void initViewPager() {
		// Clearing first lets initViewPager run again after adList changes without doubling the
		// pages or dots.
		pageViews.clear();
		dotViews.clear();
		group.removeAllViews();

		if (adList == null || adList.isEmpty()) {
			// An adapter over the now-empty page list is still installed, so the pager drops any
			// pages left from an earlier call.
			pager.setAdapter(new AdPagerAdapter());
			pager.setVisibility(View.GONE);
			group.setVisibility(View.GONE);
			return;
		}
		pager.setVisibility(View.VISIBLE);
		group.setVisibility(View.VISIBLE);

		int dotSize = dip2px(DOT_SIZE_DP);
		int dotMargin = dip2px(DOT_MARGIN_DP);
		for (MKAd ad : adList) {
			// 广告图片
			ImageView iv = new ImageView(context);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setBackgroundColor(PAGE_BG_COLOR);
			String url = ad.getImgUrl();
			// Ads with a null or empty URL keep only PAGE_BG_COLOR.
			if (url != null && url.length() > 0) {
				// 缓存命中时直接返回图片，否则稍后由回调设置
				Drawable cached = imageLoader.loadDrawable(url, new CallbackImpl(iv));
				if (cached != null) {
					iv.setImageDrawable(cached);
				}
			}
			pageViews.add(iv);

			// 指示圆点
			View dot = new View(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSize, dotSize);
			lp.leftMargin = dotMargin;
			lp.rightMargin = dotMargin;
			group.addView(dot, lp);
			dotViews.add(dot);
		}

		pager.setAdapter(new AdPagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// setCurrentItem does not fire onPageSelected when the pager is already on page 0, so dot
		// 0 is highlighted directly.
		pager.setCurrentItem(0);
		selectDot(0);
	}

	/**
	 * 高亮第 index 个圆点，其余恢复普通颜色
	 */
	private void selectDot(int index) {
		for (int i = 0; i < dotViews.size(); i++) {
			View dot = dotViews.get(i);
			// Each dot gets its own new oval drawable, because one shared drawable would give
			// every dot the same colour.
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			shape.setColor(i == index ? DOT_COLOR_SELECTED : DOT_COLOR_NORMAL);
			dot.setBackground(shape);
			dot.setSelected(i == index);
		}
	}

	private int dip2px(int dp) {
		// Rounds to the nearest pixel. For example, 7 dp at density 1.5 gives 10.5 + 0.5, which
		// becomes 11 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 每页就是对应广告的 ImageView
	 */
	private class AdPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are the views themselves, so identity is the match.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Hands back the stored view instead of creating one. destroyItem only detaches it, so
			// an image already loaded survives the page being scrolled away.
			ImageView iv = pageViews.get(position);
			container.addView(iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
