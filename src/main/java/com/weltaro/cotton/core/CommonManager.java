/*
 * Keeps three small values, a credit count, a cart count and the last search text, in the "common"
 * preferences file and mirrors them in fields. The constructor loads them once. Every store method
 * goes through storeSettings, which writes all three keys in one commit and then updates the
 * fields, so after any store the fields match what is on disk. The plain setters change only the
 * fields, and their values are replaced on the next load.
 */
package com.weltaro.cotton.core;

import android.content.Context;
import android.content.SharedPreferences;

public class CommonManager {

	private static final String CONFIG = "common";

	private static final String NUM_CREDIT = "num_credit";
	private static final String NUM_CART = "num_cart";
	private static final String LAST_SEARCH = "last_search";

	private Context mContext;
	private int num_credit;
	private int num_cart;
	private String last_search_content;

	public int getNum_credit() {
		return num_credit;
	}

	public void setNum_credit(int num_credit) {
		this.num_credit = num_credit;
	}

	public int getNum_cart() {
		return num_cart;
	}

	public void setNum_cart(int num_cart) {
		this.num_cart = num_cart;
	}

	public CommonManager(Context context) {
		mContext = context;
		initSettings();
	}

	public String getLast_search_content() {
		return last_search_content;
	}

	/**
	 * With a null context nothing is read, so the counts stay 0 and the search text stays null
	 * rather than "".
	 */
	private void initSettings() {
		if (mContext != null) {
			SharedPreferences sp = mContext.getSharedPreferences(CONFIG,
					Context.MODE_PRIVATE);
			num_credit = sp.getInt(NUM_CREDIT,0);
			num_cart = sp.getInt(NUM_CART, 0);
			last_search_content = sp.getString(LAST_SEARCH, "");
		}
	}

	/**
	 * Writes all three keys together and needs a non-null context. commit() writes synchronously,
	 * but its boolean result is ignored, so the fields update whatever it returns.
	 */
	public void storeSettings(int num_credit,int num_cart,String lastSearchContent) {
		SharedPreferences sp = mContext.getSharedPreferences(CONFIG,
				Context.MODE_PRIVATE);
		sp.edit()
				.putInt(NUM_CREDIT, num_credit)
				.putInt(NUM_CART, num_cart)
				.putString(LAST_SEARCH, lastSearchContent)
				.commit();
		this.num_credit = num_credit;
		this.num_cart = num_cart;
		this.last_search_content = lastSearchContent;
	}
	
	public void storeCredit(int num_credit){
		// Reuses the cached cart and search values. For example, storeCredit(5) with cart 2 and
		// search "tea" rewrites 5, 2 and "tea".
		storeSettings(num_credit,num_cart,last_search_content);
	}
	
	public void storeCart(int num_cart){
		storeSettings(num_credit, num_cart, last_search_content);
	}
	
	public void storeLastSearchContent(String lastSearchContent){
		storeSettings(num_credit, num_cart, lastSearchContent);
	}
	
	/**
	 * Removes the keys, then resets the fields to the same defaults that initSettings would read
	 * back.
	 */
	public void clearSettings(){
		SharedPreferences sp = mContext.getSharedPreferences(CONFIG,
				Context.MODE_PRIVATE);
		sp.edit().
					remove(NUM_CREDIT)
					.remove(NUM_CART)
					.remove(LAST_SEARCH)
					.commit();
		num_cart = 0;
		num_credit = 0;
		last_search_content = "";
	}
}
