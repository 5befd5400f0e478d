/*
 * Fetches a paged list with apiname VQueryTurnover, the user id and the paging values, and copies
 * the inherited getList result into an ArrayList.
 */
package com.weltaro.cotton.dao;

import com.google.gson.reflect.TypeToken;
import com.weltaro.cotton.core.BaseDao;
import com.weltaro.cotton.domain.ChenJiao;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class ChenJiaoDao extends BaseDao<ChenJiao> {

	private Type listType = new TypeToken<LinkedList<ChenJiao>>() {
	}.getType();

	public ArrayList<ChenJiao> getList(int pageIndex, int pageSize, int uid) {
		ArrayList<ChenJiao> list = new ArrayList<ChenJiao>();

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("apiname", "VQueryTurnover");
		paramMap.put("pageIndex", String.valueOf(pageIndex));
		paramMap.put("pageSize", String.valueOf(pageSize));
		paramMap.put("UserID", String.valueOf(uid));

		// The first request passes 60 as the third argument. When it yields null, one retry passes
		// 1 as a long literal, and a second null leaves the returned list empty.
		LinkedList<ChenJiao> linklist = super.getList(paramMap, listType,60);
		if (linklist == null) {
			linklist = super.getList(paramMap, listType,1l);
		}
		if (linklist != null) {
			for (ChenJiao model : linklist) {
				list.add(model);
			}
			;
		}
		return list;
	}
}
