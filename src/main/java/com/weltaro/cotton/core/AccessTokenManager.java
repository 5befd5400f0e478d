/*
 * Mirrors the stored login in memory. The constructor and every bulk write reload all fields from
 * the "access_token" SharedPreferences file through initSettings, so the getters return what was
 * last committed. storeAccessToken writes all ten values in one commit, clearAccessToken empties
 * the file, and setmMemberInfoJson updates only the member JSON. A missing key reads back as null,
 * or as 0 for the expiry and uid.
 */
package com.weltaro.cotton.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the login (token, expiry, member id and name, avatar urls, member JSON) in the
 * "access_token" preferences file; XiaoQu delegates to it.
 */
public class AccessTokenManager {

	/**
	 * Used as the preferences file name; the token key happens to be the same string.
	 */
	public static final String CONFIG = "access_token";

	public static final String CONFIG_ACCESS_TOKEN = "access_token";
	public static final String CONFIG_REFRESH_TOKEN = "refresh_token";
	public static final String CONFIG_EXPRIES_TIME = "expries_time";
	public static final String CONFIG_UID = "uid";
	public static final String CONFIG_NAME = "name";
	public static final String CONFIG_HEADURL = "headurl";
	public static final String CONFIG_HEADURL_TINY = "headurl_tiny";
	public static final String CONFIG_HEADURL_MAIN = "headurl_main";
	public static final String CONFIG_HEADURL_LARGE = "headurl_large";
	public static final String CONFIG_MEMBER_INFO_JSON = "member_info_json";

	private Context mContext;// 数据存储环境

	private String mAccessToken;// 授权Token
	private String mRefreshToken;// 刷新Token
	private long mExpriesTime;// 过期时间(毫秒)
	private int mUid;// 用户id
	private String mName;// 用户名
	private String mHeadurl;// 头像
	private String mHeadurl_Tiny;
	private String mHeadurl_Main;
	private String mheadurl_Large;
	private String mMemberInfoJson;// 会员信息

	public AccessTokenManager(Context context) {
		mContext = context;
		initSettings();
	}

	/**
	 * 从磁盘读取授权信息
	 */
	private void initSettings() {
		// MODE_PRIVATE keeps the file readable only by this app.
		SharedPreferences sp = mContext.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
		mAccessToken = sp.getString(CONFIG_ACCESS_TOKEN, null);
		mRefreshToken = sp.getString(CONFIG_REFRESH_TOKEN, null);
		// Absent values default to 0, so a cleared or never-written store looks like no login.
		mExpriesTime = sp.getLong(CONFIG_EXPRIES_TIME, 0);
		mUid = sp.getInt(CONFIG_UID, 0);
		mName = sp.getString(CONFIG_NAME, null);
		mHeadurl = sp.getString(CONFIG_HEADURL, null);
		mHeadurl_Tiny = sp.getString(CONFIG_HEADURL_TINY, null);
		mHeadurl_Main = sp.getString(CONFIG_HEADURL_MAIN, null);
		mheadurl_Large = sp.getString(CONFIG_HEADURL_LARGE, null);
		mMemberInfoJson = sp.getString(CONFIG_MEMBER_INFO_JSON, null);
	}

	public String getmAccessToken() {
		return mAccessToken;
	}

	public long getmExpriesTime() {
		return mExpriesTime;
	}

	public int getmUid() {
		return mUid;
	}

	public String getmName() {
		return mName;
	}

	public String getmHeadurl() {
		return mHeadurl;
	}

	public String getmHeadurl_Tiny() {
		return mHeadurl_Tiny;
	}

	public String getmHeadurl_Main() {
		return mHeadurl_Main;
	}

	public String getMheadurl_Large() {
		return mheadurl_Large;
	}

	public String getmMemberInfoJson() {
		return mMemberInfoJson;
	}

	public void setmMemberInfoJson(String json) {
		mMemberInfoJson = json;
		// The field is set first and then written. commit writes synchronously, so the value is on
		// disk when the method returns.
		mContext.getSharedPreferences(CONFIG, Context.MODE_PRIVATE).edit()
			.putString(CONFIG_MEMBER_INFO_JSON, json).commit();
	}

	/**
	 * 判断授权token是否存在
	 */
	public boolean isAccessTokenExist() {
		// Looks only at the token; the stored expiry is not compared with the clock here.
		return mAccessToken != null;
	}

	public void storeAccessToken(String accessToken, String refreshToken,
			long expriesTime, int uid, String name, String headurl,
			String headurl_tiny, String headurl_main, String headurl_large,
			String memberInfoJson) {
		// One editor and one commit, so all fields change together. A null string value removes
		// that key, and it reads back as null.
		mContext.getSharedPreferences(CONFIG, Context.MODE_PRIVATE).edit()
			.putString(CONFIG_ACCESS_TOKEN, accessToken)
			.putString(CONFIG_REFRESH_TOKEN, refreshToken)
			.putLong(CONFIG_EXPRIES_TIME, expriesTime)
			.putInt(CONFIG_UID, uid)
			.putString(CONFIG_NAME, name)
			.putString(CONFIG_HEADURL, headurl)
			.putString(CONFIG_HEADURL_TINY, headurl_tiny)
			.putString(CONFIG_HEADURL_MAIN, headurl_main)
			.putString(CONFIG_HEADURL_LARGE, headurl_large)
			.putString(CONFIG_MEMBER_INFO_JSON, memberInfoJson)
			.commit();
		// Reloads from the file instead of copying the arguments, so the fields match exactly what
		// was stored.
		initSettings();
	}

	/**
	 * 清除授权登录信息
	 */
	public void clearAccessToken() {
		// clear removes every key, including the member JSON. The reload then resets all fields,
		// so isAccessTokenExist returns false.
		mContext.getSharedPreferences(CONFIG, Context.MODE_PRIVATE).edit().clear().commit();
		initSettings();
	}
}
