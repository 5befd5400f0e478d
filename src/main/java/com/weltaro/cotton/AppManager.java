/*
 * Process-wide singleton that records registered Activities in a static stack, so
 * finishAllActivity can close them all at once. The instance is created eagerly and the
 * constructor is private, so getInstance always returns the same object.
 */
package com.weltaro.cotton;

import android.app.Activity;

import java.util.Stack;

/**
 * 应用的Activity栈，用于退出和返回登录时关闭所有页面
 */
public class AppManager {

	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance = new AppManager();

	private AppManager() {
	}

	public static AppManager getInstance() {
		return instance;
	}

	/**
	 * 添加Activity到栈，同一个Activity只记录一次
	 */
	public void addActivity(Activity activity) {
		// contains compares with equals, so registering the same Activity twice adds nothing.
		if (!activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	/**
	 * 结束所有Activity
	 */
	public void finishAllActivity() {
		for (Activity activity : activityStack) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Cleared after the loop rather than inside it, since removing from the Stack while
		// iterating would throw. Nothing else removes entries, so every Activity stays recorded
		// until this call.
		activityStack.clear();
	}
}
