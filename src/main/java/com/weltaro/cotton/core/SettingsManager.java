/*
 * Loads five settings from the "settings_config" preferences file at construction and caches them
 * in fields. The defaults are image loading 1, district 0, welcome 0, remembered user name null
 * and sid "0". storeSettings writes four of them at once. The sid and the user name also have
 * their own single-key store methods, so storeSettings leaves the stored sid untouched. The store
 * methods commit to disk and refresh the matching cached fields.
 */
package com.weltaro.cotton.core;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsManager {

	private static final String CONFIG = "settings_config";
	
	private static final String CONFIG_ISLOADIMG = "config_isloadimg";
	private static final String CONFIG_DISTRICTID = "config_districtid";
	private static final String CONFIG_ISSHOWWELCOME = "config_isshowwelcome";
	private static final String CONFIG_SID = "config_sid";
	private static final String CONFIG_REMEMBER_USERNAME = "config_remember_username";
	
	private int mIsLoadImg = 1;//默认加载图片
	private int mDistrictId;//默认地区id
	private int mIsShowWelcome = 0;//默认不显示欢迎页面
	private String mRememberUserName;
	/**
	 * With a null context this stays null, not the "0" that initSettings would read.
	 */
	private String mSid;
	
	private Context mContext;//数据存储环境

	public int getmIsLoadImg() {
		return mIsLoadImg;
	}

	public int getmDistrictId() {
		return mDistrictId;
	}
	
	public int getmIsShowWelcome() {
		return mIsShowWelcome;
	}
	
	public String getmRememberUserName() {
		return mRememberUserName;
	}
	
	public String getmSid() {
		return mSid;
	}

	public SettingsManager(Context context) {
		mContext = context;
		initSettings();
	}

	/**
	 * 从磁盘读取设置参数
	 */
	private void initSettings(){
		if(mContext != null){
			SharedPreferences sp = mContext.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
			mIsLoadImg = sp.getInt(CONFIG_ISLOADIMG, 1);//默认加载图片
			mDistrictId = sp.getInt(CONFIG_DISTRICTID, 0);//默认地区id为0
			mIsShowWelcome = sp.getInt(CONFIG_ISSHOWWELCOME, 0);
			mRememberUserName = sp.getString(CONFIG_REMEMBER_USERNAME, null);
			mSid = sp.getString(CONFIG_SID, "0");
		}
	}
	
	/**
	 * 判断设置值是否为空
	 * @return
	 */
	public boolean isSettingsExist(){
		// Returns true only for exactly 1, so a stored 2 gives false here even though
		// XiaoQu.isShowWelcome treats any positive value as true.
		if(mIsShowWelcome == 1){//判断设置是否存在
			return true;
		}
		return false;
	}
	
	/**
	 * 设置设置参数
	 * @param isLoadImg
	 * @param districtId
	 * @param isShowWelComd
	 * @param userName
	 */
	public void storeSettings(int isLoadImg,int districtId,int isShowWelComd,String userName){
		
		mIsLoadImg = isLoadImg;//保存设置参数

		// The user name goes under the same key that storeRememberUserName writes, so whichever
		// call runs later decides the stored name.
		SharedPreferences sp = mContext.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
		//存储设置参数
		sp.edit().putInt(CONFIG_ISLOADIMG, mIsLoadImg)
						.putInt(CONFIG_DISTRICTID, districtId)
						.putInt(CONFIG_ISSHOWWELCOME, isShowWelComd)
						.putString(CONFIG_REMEMBER_USERNAME, userName)
						.commit();
		
		
		mIsLoadImg = isLoadImg;
		mDistrictId = districtId;
		mIsShowWelcome = isShowWelComd;
		mRememberUserName = userName;
	}
	
	/**
	 * Writes only the sid key, because storeSettings never touches it.
	 */
	public void storeSID(String sId){
		SharedPreferences sp = mContext.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
		sp.edit().putString(CONFIG_SID, sId).commit();
		
		mSid = sId;
	}
	
	public void storeRememberUserName(String userName){
		SharedPreferences sp = mContext.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
		sp.edit().putString(CONFIG_REMEMBER_USERNAME, userName)
		.commit();
		
		mRememberUserName = userName;
	}
	
	/**
	 * Removes three keys and leaves the sid and user name stored. In memory, mIsLoadImg becomes -1
	 * while the other fields keep their values.
	 */
	private void clearSettings(){
		SharedPreferences sp = mContext.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
		//清除设置参数
		sp.edit().remove(CONFIG_ISLOADIMG).remove(CONFIG_DISTRICTID).remove(CONFIG_ISSHOWWELCOME).commit();
		
		mIsLoadImg = -1;
	}
}
