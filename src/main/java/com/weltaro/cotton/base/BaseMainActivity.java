/*
 * Base activity that installs the act_base_main frame, whose title text and content container
 * subclasses then fill in. A subclass calls super.onCreate first and then adds its own screen with
 * setContentLayout, which appends to the container, so two calls stack two views. It also supplies
 * a six-item options menu in which only the exit entry is acted on, through MKAppHelper.exit, plus
 * a screen-width helper.
 */
package com.weltaro.cotton.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.weltaro.cotton.util.MKAppHelper;
import com.weltaro.cottonphone.R;

public class BaseMainActivity extends BaseAct {

	private Context context;

	protected TextView TvTitleText;

	private View contentView;
	private LinearLayout ly_content;

	protected MKAppHelper xQAppHelper;

	protected int currentTag=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_base_main);
		init();

		

}

	/**
	 * Runs after setContentView, so the lookups can find the frame's views.
	 */
	private void init() {
		context = BaseMainActivity.this;
		xQAppHelper = new MKAppHelper(context);  
		ly_content = (LinearLayout) this.findViewById(R.id.content);

		TvTitleText = (TextView) this.findViewById(R.id.TvTitleText);
		
	 
	}


	/**
	 * Inflating without a parent drops the layout root's own parameters, so fill-parent parameters
	 * are set by hand; the view's own background is removed so the frame's background shows
	 * through.
	 */
	public void setContentLayout(int resId) {
		LayoutInflater mInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = mInflater.inflate(resId, null);
		LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		contentView.setLayoutParams(layoutParams);
		contentView.setBackgroundDrawable(null);
		if (ly_content != null) {
			ly_content.addView(contentView);
		}
	}

	/**
	 * Unlike the resource version, this does not record the view, so getLyContentView keeps
	 * returning the last view inflated from a resource id, or null if there was none.
	 */
	public void setContentLayout(View view) {
		if (ly_content != null) {
			ly_content.addView(view);
		}
	}

	public View getLyContentView() {
		return contentView;
	}

	// 创建Menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Items get ids FIRST+1 to FIRST+6 and order 1 to 6 in the listed sequence; the ids are
		// what onOptionsItemSelected switches on.
		menu.add(Menu.NONE, Menu.FIRST + 1, 1, getString(R.string.menu_settings))
				.setIcon(android.R.drawable.ic_menu_preferences);

		menu.add(Menu.NONE, Menu.FIRST + 2, 2, getString(R.string.menu_about))
				.setIcon(android.R.drawable.ic_menu_edit);

		menu.add(Menu.NONE, Menu.FIRST + 3, 3, getString(R.string.menu_help))
				.setIcon(android.R.drawable.ic_menu_help);

		menu.add(Menu.NONE, Menu.FIRST + 4, 4, getString(R.string.menu_history))
				.setIcon(android.R.drawable.ic_menu_recent_history);

		menu.add(Menu.NONE, Menu.FIRST + 5, 5, getString(R.string.menu_feedback))
				.setIcon(android.R.drawable.ic_dialog_email);

		menu.add(Menu.NONE, Menu.FIRST + 6, 6, getString(R.string.menu_exit))
				.setIcon(android.R.drawable.ic_lock_power_off);

		return true;
	}

	// 处理Menu点击事件
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent();
		// Only FIRST+6, the exit item, is handled; every path returns false, which leaves the
		// selection unconsumed so other handlers still receive it.
		switch (item.getItemId()) {
		
		// 菜单选项：退出
		case (Menu.FIRST + 6): {
			xQAppHelper.exit(this);
		}
			break;

		}
		return false;
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning true lets the menu be shown each time it is opened.
		return true;
	}
	
	/**
	 * 获取屏幕宽度
	 */
	protected int getScreenWidth(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
}
