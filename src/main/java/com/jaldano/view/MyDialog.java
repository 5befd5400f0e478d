/*
 * Builds a dialog with no title bar whose only content is a vertical LinearLayout made in code.
 * Callers put views into it with addView and size the window with setDialogSize.
 */
package com.jaldano.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

/**
 * 带主题的对话框。内容视图放进一个在代码中建立的容器里，
 * 窗口的宽高由 setDialogSize 指定。
 */
public class MyDialog extends Dialog {

	private LinearLayout container;

	public MyDialog(Context context, int theme) {
		super(context, theme);
		// requestWindowFeature has to run before setContentView, so it comes first in the
		// constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		setContentView(container, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 把视图放入对话框的内容容器，铺满容器。视图若已有父容器，先从原父容器移除。
	 */
	public void addView(View view) {
		// A view can have only one parent, and adding one that is still attached elsewhere throws,
		// so detaching first lets an existing view be moved into this dialog.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		container.addView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 设置对话框窗口的宽和高（像素）
	 */
	public void setDialogSize(int width, int height) {
		// The values go straight to the window, so MATCH_PARENT and WRAP_CONTENT can be passed as
		// well as pixel sizes.
		getWindow().setLayout(width, height);
	}
}
