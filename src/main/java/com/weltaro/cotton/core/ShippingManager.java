/*
 * Remembers the most recent delivery details and payment choice in the "shipping" preferences
 * file, mirrored in seven fields that are loaded once at construction. The seven-argument
 * storeShipping is the only method that writes. The four-argument overload and storePayMethod fill
 * their missing arguments from the cached fields, so every store rewrites all seven keys. Because
 * of this, a value changed through a plain setter reaches disk on the next store call. For
 * example, setPay_id(3) followed by the four-argument storeShipping persists pay_id 3.
 */
package com.weltaro.cotton.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 最近一次提交的收货信息
 * 
 */
public class ShippingManager {

	private static final String CONFIG = "shipping";

	private static final String SHIPPING_NAME = "shipping_name";
	private static final String MOBILE = "mobile";
	private static final String AREA_ID = "area_id";
	private static final String ADDRESS = "address";
	private static final String PAY_ID = "pay_id";
	private static final String PAY_NAME = "pay_name";
	private static final String SHIPPING_TYPE_NAME = "shipping_type_name";

	private Context mContext; // 数据存储环境

	private String shipping_name;
	private String mobile;
	private int area_id;
	private String address;
	private int pay_id;
	private String pay_name;
	private String shipping_type_name;

	public String getShipping_type_name() {
		return shipping_type_name;
	}

	public void setShipping_type_name(String shipping_type_name) {
		this.shipping_type_name = shipping_type_name;
	}

	public String getPay_name() {
		return pay_name;
	}

	public void setPay_name(String pay_name) {
		this.pay_name = pay_name;
	}

	public int getPay_id() {
		return pay_id;
	}

	public void setPay_id(int pay_id) {
		this.pay_id = pay_id;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getArea_id() {
		return area_id;
	}

	public void setArea_id(int area_id) {
		this.area_id = area_id;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getShipping_name() {
		return shipping_name;
	}

	public void setShipping_name(String shipping_name) {
		this.shipping_name = shipping_name;
	}

	public Context getmContext() {
		return mContext;
	}

	/**
	 * Replaces the context used by later store and clear calls; the fields are not reloaded from
	 * the new context.
	 */
	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	public ShippingManager(Context context) {
		mContext = context;
		initSettings();
	}

	/**
	 * 从磁盘读取收货信息
	 */
	private void initSettings() {
		// The defaults are "" for strings and 0 for ids, the same values clearSettings leaves in
		// the fields, so a cleared manager and one with nothing stored look alike.
		if (mContext != null) {
			SharedPreferences sp = mContext.getSharedPreferences(CONFIG,
					Context.MODE_PRIVATE);
			shipping_name = sp.getString(SHIPPING_NAME, "");
			mobile = sp.getString(MOBILE, "");
			area_id = sp.getInt(AREA_ID, 0);
			address = sp.getString(ADDRESS, "");
			pay_id = sp.getInt(PAY_ID, 0);
			pay_name = sp.getString(PAY_NAME, "");
			shipping_type_name = sp.getString(SHIPPING_TYPE_NAME, "");
		}
	}

	/**
	 * 保存收货信息及支付方式
	 * 
	 * @param _shipping_name
	 * @param _mobile
	 * @param _area_id
	 * @param _address
	 * @param _pay_id
	 * @param _pay_name
	 * @param _shipping_type_name
	 */
	public void storeShipping(String _shipping_name, String _mobile,
			int _area_id, String _address, int _pay_id,
			String _pay_name, String _shipping_type_name) {

		// Needs a non-null context, because the constructor's null check does not apply here.
		SharedPreferences sp = mContext.getSharedPreferences(CONFIG,
				Context.MODE_PRIVATE);
		sp
				.edit()
				.putString(SHIPPING_NAME, _shipping_name)
				.putString(MOBILE, _mobile)
				.putInt(AREA_ID, _area_id)
				.putString(ADDRESS, _address)
				.putInt(PAY_ID, _pay_id)
				.putString(PAY_NAME, _pay_name)
				.putString(SHIPPING_TYPE_NAME, _shipping_type_name)
				.commit();
		
		// The fields are updated after commit() returns, and its boolean result is ignored.
		shipping_name = _shipping_name;
		mobile = _mobile;
		area_id = _area_id;
		address = _address;
		pay_id = _pay_id;
		pay_name = _pay_name;
		shipping_type_name = _shipping_type_name;

	}

	public void storeShipping(String _shipping_name, String _mobile,
			int _area_id, String _address) {
		// The payment fields are passed through unchanged. For example, after storePayMethod(2,
		// "cash", "express"), storeShipping("A", "123", 5, "B") still stores 2, "cash" and
		// "express".
		storeShipping(_shipping_name, _mobile, _area_id, _address,
				pay_id, pay_name, shipping_type_name);
	}

	public void storePayMethod(int _pay_id, String _pay_name, String _shipping_type_name) {
		// The delivery fields come from the cache, including any value changed through a setter
		// since the last store.
		storeShipping(shipping_name, mobile, area_id, address, _pay_id,
				_pay_name, _shipping_type_name);
	}
	
	public void clearSettings(){
		// 清除收货信息
		SharedPreferences sp = mContext.getSharedPreferences(CONFIG,
				Context.MODE_PRIVATE);
		sp.edit()
		.remove(SHIPPING_NAME)
		.remove(MOBILE)
		.remove(AREA_ID)
		.remove(ADDRESS)
		.remove(PAY_ID)
		.remove(PAY_NAME)
		.remove(SHIPPING_TYPE_NAME)
		.commit();
		shipping_name = "";
		mobile = "";
		area_id = 0;
		address = "";
		pay_id = 0;
		pay_name = "";
		shipping_type_name = "";
		
	}
}
