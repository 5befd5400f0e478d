/*
 * Loads the area list by sending mod area, act list to the inherited getList and copying whatever
 * LinkedList comes back into a new ArrayList.
 */
package com.weltaro.cotton.dao;

import com.google.gson.reflect.TypeToken;
import com.weltaro.cotton.core.BaseDao;
import com.weltaro.cotton.domain.Area;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class AreaDao extends BaseDao<Area> {
	private Type listType = new TypeToken<LinkedList<Area>>() {
	}.getType();

	public ArrayList<Area> getlist() {
		ArrayList<Area> list = new ArrayList<Area>();

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("mod", "area");
		paramMap.put("act", "list");

		LinkedList<Area> listAll = super.getList(paramMap, listType,1);
		// A null result and an empty result both yield an empty list rather than null.
		if (listAll != null && listAll.size()>0) {
			for (Area model : listAll) {
				list.add(model);
			}
			;
		}
		return list;
	}
}
