/*
 * Application subclass that creates the shared XiaoQu store at startup and forwards login checks
 * to it and Activity registration to AppManager. mXiaoQu is null until onCreate runs.
 */
package com.weltaro.cotton.core;

import android.app.Activity;
import android.app.Application;

import com.weltaro.cotton.AppManager;

/**
 * 全局应用对象
 */
public class BaseApplication extends Application {

	public XiaoQu mXiaoQu;// 登录与设置存储
	public boolean isGoToLogin = false;// 正在返回登录页面

	@Override
	public void onCreate() {
		super.onCreate();
		mXiaoQu = new XiaoQu(this);
	}

	/**
	 * 是否有已保存的登录信息
	 */
	public boolean isLogin() {
		return mXiaoQu.isAccessTokenExist();
	}

	public void addActivity(Activity activity) {
		AppManager.getInstance().addActivity(activity);
	}
}
