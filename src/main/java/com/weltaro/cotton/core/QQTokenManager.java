/*
 * Holds six token strings that are read from the "qq_token" preferences file at construction and
 * rewritten together by storeSettings. isSettingsExist looks only at access_token, so the other
 * five values can be null or set without changing its answer. Every value, including expires_in,
 * is kept as a string, and nothing here compares it with the current time.
 */
package com.weltaro.cotton.core;

import android.content.Context;
import android.content.SharedPreferences;

public class QQTokenManager {

	public static final String CONFIG = "qq_token";
	
	public static final String CONFIG_ACCESS_TOKEN = "access_token";
	public static final String CONFIG_PAY_TOKEN = "pay_token";
	public static final String CONFIG_OPENID = "openid";
	public static final String CONFIG_EXPIRES_IN = "expires_in";
	public static final String CONFIG_PF = "pf";
	public static final String CONFIG_PFKEY = "pfkey";
	
	private Context mContext;// 数据存储环境

	private String access_token;// Access Token
	private String pay_token;// 支付Token
	private String openid;// QQ号openid
	private String expires_in;// Access Token的有效时间
	private String pf;// pf参数
	private String pfkey;// pfkey参数

	public Context getmContext() {
		return mContext;
	}

	public String getAccess_token() {
		return access_token;
	}

	public String getPay_token() {
		return pay_token;
	}

	public String getOpenid() {
		return openid;
	}

	public String getExpires_in() {
		return expires_in;
	}

	public String getPf() {
		return pf;
	}

	public String getPfkey() {
		return pfkey;
	}

	public QQTokenManager(Context context) {
		mContext = context;
		initSettings();
	}

	/**
	 * 从磁盘读取QQ访问返回参数
	 */
	private void initSettings() {
		if (mContext != null) {
			SharedPreferences sp = mContext.getSharedPreferences(CONFIG,
					Context.MODE_PRIVATE);
			// Each key defaults to null, so with no stored data or a null context every field
			// stays null and isSettingsExist returns false.
			access_token = sp.getString(CONFIG_ACCESS_TOKEN, null);
			pay_token = sp.getString(CONFIG_PAY_TOKEN, null);
			openid = sp.getString(CONFIG_OPENID, null);
			expires_in = sp.getString(CONFIG_EXPIRES_IN, null);
			pf = sp.getString(CONFIG_PF, null);
			pfkey = sp.getString(CONFIG_PFKEY, null);
		}
	}

	/**
	 * 判断权限token值是否为空
	 * @return
	 */
	public boolean isSettingsExist() {
		// An empty string counts as present; only a missing key, read as null, gives false.
		if (access_token != null) {// 判断token是否存在
			return true;
		}
		return false;
	}

	/**
	 * 设置QQ访问token值
	 * @param access_token
	 * @param pay_token
	 * @param openid
	 * @param expires_in
	 * @param pf
	 * @param pfkey
	 */
	public void storeSettings(String access_token, String pay_token,
			String openid, String expires_in, String pf, String pfkey) {

		// The fields are assigned before the preferences are fetched and written, so they hold the
		// new values even if the write does not complete.
		this.access_token = access_token;// 记录Access Token
		this.pay_token = pay_token;
		this.openid = openid;
		this.expires_in = expires_in;
		this.pf = pf;
		this.pfkey = pfkey;

		SharedPreferences sp = mContext.getSharedPreferences(CONFIG,
				Context.MODE_PRIVATE);
		// In SharedPreferences, putString with a null value has the same effect as removing the
		// key, so a null argument reads back as null.
		sp.edit()
			.putString(CONFIG_ACCESS_TOKEN, this.access_token)
			.putString(CONFIG_PAY_TOKEN, pay_token)
			.putString(CONFIG_OPENID, openid)
			.putString(CONFIG_EXPIRES_IN, expires_in)
			.putString(CONFIG_PF, pf)
			.putString(CONFIG_PFKEY, pfkey)
			.commit();// 记录QQ访问参数
	}

	private void clearSettings() {
		// 清除Access Token
		SharedPreferences sp = mContext.getSharedPreferences(CONFIG,
		Context.MODE_PRIVATE);
		sp.edit()
			.remove(CONFIG_ACCESS_TOKEN)
			.remove(CONFIG_PAY_TOKEN)
			.remove(CONFIG_OPENID)
			.remove(CONFIG_EXPIRES_IN)
			.remove(CONFIG_PF)
			.remove(CONFIG_PFKEY)
			.commit();
		// Only access_token is reset in memory, which is enough for isSettingsExist to return
		// false.
		access_token = null;
	}
}
