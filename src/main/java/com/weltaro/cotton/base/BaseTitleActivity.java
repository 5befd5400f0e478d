/*
 * Base activity that wraps subclass screens in the act_base_title frame, which holds a title, left
 * and right buttons, a loading view and a content container. onCreate sets that frame and looks
 * the views up, so subclasses call super.onCreate before using them. The left button finishes the
 * activity. setContentLayout and addChild append views to the container, and setBaseLoadingVisible
 * toggles the loading view.
 */
package com.weltaro.cotton.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.weltaro.cotton.util.MKAppHelper;
import com.weltaro.cottonphone.R;

public class BaseTitleActivity extends BaseAct {

	private Context context;

	protected TextView TvTitleText;
	protected Button TvTitleRightBtn;
	protected Button TvTitleLeftBtn;

	private View contentView;
	private LinearLayout ly_content;

	protected MKAppHelper xQAppHelper;
	protected View superLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_base_title);
		init();
	}

	@SuppressWarnings("deprecation")
	private void init() {
		context = BaseTitleActivity.this;
		xQAppHelper = new MKAppHelper(context);

		TvTitleText = (TextView) this.findViewById(R.id.TvTitleText);
		// The right button is the view with id BtnTopSearch.
		TvTitleRightBtn = (Button) this.findViewById(R.id.BtnTopSearch);
		TvTitleLeftBtn = (Button) this.findViewById(R.id.BtnTopBack);
		ly_content = (LinearLayout) this.findViewById(R.id.content);
		superLoading = findViewById(R.id.superLoading);
		
		 final Activity activity=BaseTitleActivity.this;  
		// The left button closes this screen, returning to whatever activity lies below it in the
		// task.
		TvTitleLeftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}
	
	/**
	 * 设置加载状态的显示与隐藏
	 */
	public void setBaseLoadingVisible(int v){
		// v is a View visibility constant such as View.VISIBLE or View.GONE; if the frame has no
		// superLoading view, this call throws a NullPointerException.
		superLoading.setVisibility(v);
	}


	public void setContentLayout(int resId) {
		LayoutInflater mInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the root's layout parameters are lost; fill-parent
		// parameters are set next, and the view's own background is cleared.
		contentView = mInflater.inflate(resId, null);
		LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		contentView.setLayoutParams(layoutParams);
		contentView.setBackgroundDrawable(null);
		if (ly_content != null) {
			ly_content.addView(contentView);
		}
	}

	public void setContentLayout(View view) {
		if (ly_content != null) {
			ly_content.addView(view);
		}
	}

	public View getLyContentView() {
		return contentView;
	}
	
	/**
	 * 增加视图
	 */
	public void addChild(View view) {
		// Appends after anything already in the container; the view gets the container's default
		// layout parameters unless it carries its own.
		ly_content.addView(view);
	}
}
