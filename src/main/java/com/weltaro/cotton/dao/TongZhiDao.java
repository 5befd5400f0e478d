/*
 * Loads one page of 通知 records for a user through BaseDao.getList and copies them into a new
 * ArrayList. The request map carries apiname "qcm", the page index and size, UserID and an
 * optional sort key. The first call passes 259200 as the cache time, and only a null result
 * triggers a retry with 1. The method returns an empty list, never null, when both calls give
 * null.
 */
package com.weltaro.cotton.dao;

import com.google.gson.reflect.TypeToken;
import com.weltaro.cotton.core.BaseDao;
import com.weltaro.cotton.domain.TongZhi;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class TongZhiDao extends BaseDao<TongZhi> {

	// 通知集合对应的类型
	private Type listType = new TypeToken<LinkedList<TongZhi>>() {
	}.getType();

	/**
	 * 通知的集合
	 *
	 * @param uid
	 *            用户id
	 */
	public ArrayList<TongZhi> getList(int uid, int pageIndex, int pageSize, String sort) {

		ArrayList<TongZhi> list = new ArrayList<TongZhi>();

		// 定义参数集合
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("apiname", "qcm");
		paramMap.put("pageIndex", String.valueOf(pageIndex));
		paramMap.put("pageSize", String.valueOf(pageSize));
		paramMap.put("UserID", String.valueOf(uid));
		// sort is optional: a null or empty string leaves the key out of the map rather than
		// sending an empty value, so "" and null produce the same request.
		if (sort != null && sort.length() > 0) {
			paramMap.put("sort", sort);
		}

		// 从数据库获取数据(缓存时间为三天)
		LinkedList<TongZhi> linklist = super.getList(paramMap, listType,
				259200L);

		// 如果没有从数据库获取到数据
		if (linklist == null) {
			// 先从服务器获取数据然后保存到数据库(缓存时间为1s),保证可重复访问
			linklist = super.getList(paramMap, listType,
					1L);
		}

		if (linklist != null) {
			for (TongZhi model : linklist) {
				list.add(model);
			}
		}
		return list;
	}
}
