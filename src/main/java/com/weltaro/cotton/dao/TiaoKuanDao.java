/*
 * Fetches one page of 条款 records through BaseDao.getList and returns them as an ArrayList. The
 * request map carries apiname "qpl" plus the page index and size. A first call passes 259200 as
 * the cache time, and only a null result triggers a second call with 1. The result is never null:
 * it is empty when both calls return null.
 */
package com.weltaro.cotton.dao;

import com.google.gson.reflect.TypeToken;
import com.weltaro.cotton.core.BaseDao;
import com.weltaro.cotton.domain.TiaoKuan;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class TiaoKuanDao extends BaseDao<TiaoKuan> {

	// 条款集合对应的类型
	private Type listType = new TypeToken<LinkedList<TiaoKuan>>() {
	}.getType();

	/**
	 * 获取条款的集合
	 *
	 * @param uid
	 *            用户id
	 */
	public ArrayList<TiaoKuan> getList(int uid, int pageIndex, int pageSize) {

		ArrayList<TiaoKuan> list = new ArrayList<TiaoKuan>();

		// 定义参数集合
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("apiname", "qpl");
		paramMap.put("pageIndex", String.valueOf(pageIndex));
		paramMap.put("pageSize", String.valueOf(pageSize));

		// 从数据库获取数据(缓存时间为三天)
		LinkedList<TiaoKuan> linklist = super.getList(paramMap, listType,
				259200L);

		// 如果没有从数据库获取到数据
		if (linklist == null) {
			// 先从服务器获取数据然后保存到数据库(缓存时间为1s),保证可重复访问
			linklist = super.getList(paramMap, listType,
					1L);
		}

		if (linklist != null) {
			for (TiaoKuan model : linklist) {
				list.add(model);
			}
		}
		return list;
	}
}
