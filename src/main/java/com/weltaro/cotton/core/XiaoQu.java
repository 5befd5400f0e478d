/*
 * Gives one access point to stored login data and global settings by holding an AccessTokenManager
 * and a SettingsManager in static fields. Both are created by the first XiaoQu that is
 * constructed. Later instances reuse them and ignore their own context, so every instance reads
 * and writes the same cached values. The methods only delegate, except isShowWelcome, which turns
 * the stored int into a boolean.
 */
package com.weltaro.cotton.core;

import android.content.Context;

/**
 * 小区
 * 
 */
public class XiaoQu {

	/**
	 * Serves as the "already initialised" marker for both static fields, because mSettingsManager
	 * is created inside the same null check.
	 */
	private static AccessTokenManager mAccessTokenManager;// 授权信息Token存储类
	/**
	 * Public and static, so other code can read or replace it directly, and the methods below use
	 * whatever instance it holds at the time of the call.
	 */
	public static SettingsManager mSettingsManager;// 全局设置存储类

	public XiaoQu(Context context) {
		// The statics start null, so these methods need at least one XiaoQu to have been
		// constructed first.
		if (mAccessTokenManager == null) {
			mAccessTokenManager = new AccessTokenManager(context);// 初始化授权信息存储类
			mSettingsManager = new SettingsManager(context);// 初始化全局参数存储类
		}
	}

	// /////////////////////////////////////////////////////////////
	// 授权管理工具方法
	// /////////////////////////////////////////////////////////////
	public String getAccessToken() {
		return mAccessTokenManager.getmAccessToken();
	}

	public String getUserName() {
		return mAccessTokenManager.getmName();
	}

	public int getUserId() {
		return mAccessTokenManager.getmUid();
	}

	public String getUserHeadUrl() {
		return mAccessTokenManager.getmHeadurl();
	}

	public String getUserHeadUrl_Tiny() {
		return mAccessTokenManager.getmHeadurl_Tiny();
	}

	public String getUserHeadUrl_Main() {
		return mAccessTokenManager.getmHeadurl_Main();
	}

	public long getExpires_date() {
		return mAccessTokenManager.getmExpriesTime();
	}

	public String getUserHeadUrl_Large() {
		return mAccessTokenManager.getMheadurl_Large();
	}

	// 判断当前用户是否已经授权登录
	public boolean isAccessTokenExist() {
		return mAccessTokenManager.isAccessTokenExist();
	}

	public void storeAccessToken(String accessToken, String refreshToken,
			long expriesTime, int uid, String name, String headurl,
			String headurl_tiny, String headurl_main, String headurl_large,
			String memberInfoJson) {
		mAccessTokenManager.storeAccessToken(accessToken, refreshToken,
				expriesTime, uid, name, headurl, headurl_tiny, headurl_main,
				headurl_large, memberInfoJson);
	}

	public void clearAccessToken() {
		mAccessTokenManager.clearAccessToken();// 清除授权登录信息
	}

	// /////////////////////////////////////////////////////////////
	// 全局设置管理工具方法
	// /////////////////////////////////////////////////////////////
	public int getDistrictID() {
		return mSettingsManager.getmDistrictId();
	}

	public boolean isShowWelcome() {
		// Any positive stored value counts, so a stored 2 gives true here, while
		// SettingsManager.isSettingsExist needs exactly 1.
		return mSettingsManager.getmIsShowWelcome() > 0;
	}

	public String getRememberUserName() {
		return mSettingsManager.getmRememberUserName();
	}

	public void storeRememberUserName(String username) {
		// Writes only the user-name key through SettingsManager and leaves the other stored
		// settings as they are.
		mSettingsManager.storeRememberUserName(username);
	}

	// /////////////////////////////////////////////////////////////
	// 个人信息记录方法
	// /////////////////////////////////////////////////////////////
	public String getMemberInfoJson() {
		return mAccessTokenManager.getmMemberInfoJson();
	}

	public void setMemberInfoJson(String json) {
		mAccessTokenManager.setmMemberInfoJson(json);
	}
}
