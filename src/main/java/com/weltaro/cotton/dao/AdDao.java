/*
 * Requests advertisement data from the remote API through the inherited BaseDao helpers.
 * getIndexAd sends apiname qbl with a Gson list type and copies the result into an ArrayList.
 * getWeilcomeAd sends mod ad, act welcome and hands back the raw JsonModel.
 */
package com.weltaro.cotton.dao;

import com.google.gson.reflect.TypeToken;
import com.weltaro.cotton.core.BaseDao;
import com.weltaro.cotton.domain.JsonModel;
import com.weltaro.cotton.domain.MKAd;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class AdDao extends BaseDao<MKAd> {

	private Type listType = new TypeToken<LinkedList<MKAd>>() {
	}.getType();

	public ArrayList<MKAd> getIndexAd() {
		ArrayList<MKAd> list = new ArrayList<MKAd>();

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("apiname", "qbl");

		LinkedList<MKAd> listAll = super.getList(paramMap, listType,30);
		// A null result leaves the list empty, so callers always get a list and never null.
		if (listAll != null) {
			for (MKAd ad : listAll) {
				list.add(ad);
			}
			;
		}
		return list;
	}
	
	public JsonModel getWeilcomeAd() {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("mod", "ad");
		paramMap.put("act", "welcome");

		JsonModel model = super.runApi(paramMap);
		return model;
	}
}
