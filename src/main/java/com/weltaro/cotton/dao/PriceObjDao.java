/*
 * Fetches a paged PriceObj list with apiname VQueryBargain, optionally filtered by status, and
 * copies the inherited getList result into an ArrayList.
 */
package com.weltaro.cotton.dao;

import com.google.gson.reflect.TypeToken;
import com.weltaro.cotton.core.BaseDao;
import com.weltaro.cotton.domain.PriceObj;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class PriceObjDao extends BaseDao<PriceObj> {
	private Type listType = new TypeToken<LinkedList<PriceObj>>() {
	}.getType();

	public ArrayList<PriceObj> getList(int pageIndex, int pageSize, int uid,
			int status) {
		ArrayList<PriceObj> list = new ArrayList<PriceObj>();

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("apiname", "VQueryBargain");
		paramMap.put("pageIndex", String.valueOf(pageIndex));
		paramMap.put("pageSize", String.valueOf(pageSize));
		paramMap.put("UserID", String.valueOf(uid));

		// A negative status leaves the filter out entirely, so -1 sends no status key while 0
		// sends status=0.
		if (status >= 0) {
			paramMap.put("status", String.valueOf(status));
		}

		// The first call passes 3 and, on a null result, retries once with 1; a second null yields
		// an empty list.
		LinkedList<PriceObj> linklist = super.getList(paramMap, listType,3);
		if (linklist == null) {
			linklist = super.getList(paramMap, listType,1l);
		}
		if (linklist != null) {
			for (PriceObj model : linklist) {
				list.add(model);
			}
			;
		}
		return list;
	}
}
