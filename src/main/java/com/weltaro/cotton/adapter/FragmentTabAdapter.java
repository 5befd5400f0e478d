/*
 * Links a RadioGroup to Fragments shown in one container. The constructor commits an add of
 * fragment 0, checks the first button, then registers itself as listener. Each later check change
 * maps the button's child index to a fragment index, and showTab hides the current fragment and
 * shows or adds the chosen one in one transaction. currentTab and the added flags reflect only
 * transactions made here.
 */
package com.weltaro.cotton.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

/**
 * 底部 RadioGroup 与 Fragment 的切换适配器。
 * 第 i 个单选按钮对应 fragments 中第 i 个 Fragment，显示在 fragmentContentId 容器中。
 * 构造时加入并显示第一个 Fragment；切换时隐藏当前的，显示（首次则加入）选中的。
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {

	private List<Fragment> fragments;
	private RadioGroup rgs;
	private FragmentActivity fragmentActivity;
	private int fragmentContentId;
	/** 当前显示的 Fragment 下标 */
	private int currentTab;
	/** 各 Fragment 是否已加入容器（事务异步执行，不能依赖 isAdded） */
	private boolean[] added;
	private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;

	public FragmentTabAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments,
			int fragmentContentId, RadioGroup rgs) {
		this.fragments = fragments;
		this.rgs = rgs;
		this.fragmentActivity = fragmentActivity;
		this.fragmentContentId = fragmentContentId;
		this.currentTab = 0;
		// One flag per fragment, index-aligned with fragments. The list must not be empty, since
		// fragment 0 is added right away.
		this.added = new boolean[fragments.size()];

		// 默认显示第一个页面，并让第一个按钮处于选中状态（在设置监听之前，不会重复触发）
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
		ft.add(fragmentContentId, fragments.get(0));
		ft.commit();
		added[0] = true;
		if (rgs.getChildCount() > 0 && rgs.getChildAt(0) instanceof RadioButton) {
			((RadioButton) rgs.getChildAt(0)).setChecked(true);
		}

		rgs.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		// Buttons match fragments by child position, not by id: button i shows fragment i. The
		// loop stops at the shorter of the two, so extra buttons are ignored.
		for (int i = 0; i < rgs.getChildCount() && i < fragments.size(); i++) {
			if (rgs.getChildAt(i).getId() == checkedId) {
				showTab(i);
				if (onRgsExtraCheckedChangedListener != null) {
					// Fires after showTab even when the index was already current and nothing
					// changed.
					onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(radioGroup, checkedId, i);
				}
				break;
			}
		}
	}

	/**
	 * 隐藏当前页面，显示第 index 个页面（尚未加入时先加入容器）
	 */
	private void showTab(int index) {
		// Re-selecting the current tab does nothing.
		if (index == currentTab) {
			return;
		}
		Fragment target = fragments.get(index);
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
		// Hiding instead of removing keeps each fragment's views and state while another tab is
		// shown.
		ft.hide(fragments.get(currentTab));
		if (added[index]) {
			ft.show(target);
		} else {
			ft.add(fragmentContentId, target);
			added[index] = true;
		}
		// 切换可能发生在保存状态之后（如静态 setFragment 调用），不因此崩溃
		ft.commitAllowingStateLoss();
		// The commit runs later, so currentTab records the requested tab rather than the executed
		// one.
		currentTab = index;
	}

	public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
		this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
	}

	/**
	 * 切换页面后的额外回调
	 */
	public interface OnRgsExtraCheckedChangedListener {
		public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index);
	}
}
