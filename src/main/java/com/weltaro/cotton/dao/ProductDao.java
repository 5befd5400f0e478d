/*
 * Builds product queries for the remote API and decodes the replies into Product objects through
 * the inherited BaseDao helpers. Each method only assembles a string parameter map, in one of two
 * styles: apiname with camelCase paging keys, or mod/act/do with page_index and page_size. List
 * methods copy getList results into a fresh ArrayList and return it empty when nothing comes back.
 * The JsonList methods return the getJsonList wrapper unchanged.
 */
package com.weltaro.cotton.dao;

import com.google.gson.reflect.TypeToken;
import com.weltaro.cotton.core.BaseDao;
import com.weltaro.cotton.domain.JsonList;
import com.weltaro.cotton.domain.Product;
import com.weltaro.cotton.util.LD;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class ProductDao extends BaseDao<Product> {

	/**
	 * Type token for LinkedList<Product>, passed to every getList and getJsonList call in this
	 * class; the TypeToken subclass keeps the generic argument that erasure would otherwise drop.
	 */
	private Type listType = new TypeToken<LinkedList<Product>>() {
	}.getType();

	public ArrayList<Product> getList(int uid, int pageIndex, int pageSize,
			String startInput, String endInput, String item,
			String yearInput, String sort) {
		ArrayList<Product> list = new ArrayList<Product>();

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("apiname", "qol");
		paramMap.put("userID", String.valueOf(uid));
		paramMap.put("pageIndex", String.valueOf(pageIndex));
		paramMap.put("pageSize", String.valueOf(pageSize));

		// Each optional filter is sent only when it is non-null and non-empty, so an empty
		// startInput behaves the same as null.
		if (startInput != null && startInput.length() > 0) {
			paramMap.put("startInput", startInput);
		}
		if (endInput != null && endInput.length() > 0) {
			paramMap.put("endInput", endInput);
		}
		if (item != null && item.length() > 0) {
			paramMap.put("item", item);
		}
		if (yearInput != null && yearInput.length() > 0) {
			paramMap.put("yearInput", yearInput);
		}
		if (sort != null && sort.length() > 0) {
			paramMap.put("sort", sort);
		}

		LinkedList<Product> linklist = super.getList(paramMap, listType,3);
		// A null first result triggers a single retry that passes 1 in place of 3.
		if (linklist == null) {
			linklist = super.getList(paramMap, listType,1);
		}
		if (linklist != null) {
			for (Product model : linklist) {
				list.add(model);
			}
			;
		}
		return list;
	}

	/**
	 * Sends the same qol request as getList but returns the JsonList from the inherited
	 * getJsonList as it is, with no retry.
	 */
	public JsonList getJsonList(int uid, int pageIndex, int pageSize,
			String startInput, String endInput, String item,
			String yearInput, String sort) {

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("apiname", "qol");
		paramMap.put("userID", String.valueOf(uid));
		paramMap.put("pageIndex", String.valueOf(pageIndex));
		paramMap.put("pageSize", String.valueOf(pageSize));

		if (startInput != null && startInput.length() > 0) {
			paramMap.put("startInput", startInput);
		}
		if (endInput != null && endInput.length() > 0) {
			paramMap.put("endInput", endInput);
		}
		if (item != null && item.length() > 0) {
			paramMap.put("item", item);
		}
		if (yearInput != null && yearInput.length() > 0) {
			paramMap.put("yearInput", yearInput);
		}
		if (sort != null && sort.length() > 0) {
			paramMap.put("sort", sort);
		}

		JsonList jsonList = super.getJsonList(paramMap, listType,3);
		return jsonList;
	}

	/**
	 * 获取数据,新版本
	 * 
	 * @param filterMap
	 *            额外的查询参数
	 */
	public JsonList getNewJsonList(int uid, int pageIndex, int pageSize,
			Map<String, String> filterMap) {

		// Uses apiname VQueryOfferList with the same base keys as getJsonList and lets filterMap
		// supply further criteria; a null filterMap sends only the base keys.
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("apiname", "VQueryOfferList");
		paramMap.put("userID", String.valueOf(uid));
		paramMap.put("pageIndex", String.valueOf(pageIndex));
		paramMap.put("pageSize", String.valueOf(pageSize));

		// Caller filters are merged after the fixed keys, so a filter named pageIndex or userID
		// overwrites the value set above; each pair is also logged.
		if (filterMap != null) {
			for (Map.Entry<String, String> entry : filterMap.entrySet()) {
				LD.d(entry.getKey() + "--->" + entry.getValue());
				paramMap.put(entry.getKey(), entry.getValue());
			}
		}

		JsonList jsonList = super.getJsonList(paramMap, listType,3);
		return jsonList;
	}

	public ArrayList<Product> getFavList(int uid, int pageIndex, int pageSize) {
		ArrayList<Product> list = new ArrayList<Product>();

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("apiname", "gof");
		paramMap.put("userID", String.valueOf(uid));
		paramMap.put("pageIndex", String.valueOf(pageIndex));
		paramMap.put("pageSize", String.valueOf(pageSize));
		// item is always 9 here, and both the first request and the retry pass 1.
		paramMap.put("item", "9");

		LinkedList<Product> linklist = super.getList(paramMap, listType,1);
		if (linklist == null) {
			linklist = super.getList(paramMap, listType,1);
		}
		if (linklist != null) {
			for (Product model : linklist) {
				list.add(model);
				;
			}
		}
		return list;
	}

	public ArrayList<Product> getHistoryList(int uid, int pageIndex, int pageSize) {
		ArrayList<Product> list = new ArrayList<Product>();

		Map<String, String> paramMap = new HashMap<String, String>();
		// The history, bought-goods and order-item queries use the mod/act style with snake_case
		// paging keys and make a single request with no retry.
		paramMap.put("uid",String.valueOf(uid));
		paramMap.put("page_index", String.valueOf(pageIndex));
		paramMap.put("page_size", String.valueOf(pageSize));
		paramMap.put("mod", "goods");
		paramMap.put("act", "history");

		LinkedList<Product> linklist = super.getList(paramMap,listType,1);
		
		if(linklist != null){
			for(Product model:linklist){
				list.add(model);
			}
		}
		return list;
	}
	
	
	public ArrayList<Product> getCommentProductList(int uid,int pageIndex,int pageSize){
		ArrayList<Product> list = new ArrayList<Product>();
		
		Map<String,String> paramMap = new HashMap<String, String>();
		
		paramMap.put("uid",String.valueOf(uid));
		paramMap.put("page_index", String.valueOf(pageIndex));
		paramMap.put("page_size", String.valueOf(pageSize));
		paramMap.put("mod", "goods");
		paramMap.put("act", "goods");
		// The do key selects user_buy under act goods; the category, order and tag lists use the
		// same mod and act with other do values.
		paramMap.put("do","user_buy");
		
		LinkedList<Product> linklist = super.getList(paramMap,listType,1);
		
		if(linklist != null){
			for(Product model:linklist){
				list.add(model);
			}
		}
		
		return list;
	}
	/**
	 * Takes a count instead of a page index and size, and sends cid and count as decimal strings.
	 */
	public ArrayList<Product> getGoodsByCategoryId(int cid ,int count) {

		ArrayList<Product> list = new ArrayList<Product>();

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("cid",String.valueOf(cid));
		paramMap.put("count", String.valueOf(count));
		paramMap.put("mod", "goods");
		paramMap.put("act", "goods");
		paramMap.put("do","category_goods");

		// Passes 259200 as the third argument, the same value the tag list uses, and does not
		// retry.
		LinkedList<Product> linklist = super.getList(paramMap, listType,259200);

		if (linklist != null) {
			for (Product model : linklist) {
				list.add(model);
			}
			;
		}
		return list;
	}
	
	public ArrayList<Product> getOrderItems(int order_id){
		ArrayList<Product> list = new ArrayList<Product>();
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("order_id", String.valueOf(order_id));
		paramMap.put("mod", "goods");
		paramMap.put("act","goods");
		paramMap.put("do", "order_items");
		
		// Only order_id and the mod/act/do keys are sent; a null result returns an empty list.
		LinkedList<Product> linklist = super.getList(paramMap, listType,1);
		
		if (linklist != null) {
			for(Product model:linklist){
				list.add(model);
			}
		}
		return list;
	}
	
	public ArrayList<Product> getMainProductList(int isNew,int isHot,int isFirst,int pageIndex,int pageSize){
		ArrayList<Product> list = new ArrayList<Product>();
		
		Map<String,String> paramMap = new HashMap<String, String>();
		// isHot is sent under is_best and isFirst under is_recommend, so keep this mapping when
		// adding flags.
		paramMap.put("is_new", String.valueOf(isNew));
		paramMap.put("is_best", String.valueOf(isHot));
		paramMap.put("is_recommend", String.valueOf(isFirst));
		paramMap.put("page_index", String.valueOf(pageIndex));
		paramMap.put("page_size", String.valueOf(pageSize));
		paramMap.put("mod", "goods");
		paramMap.put("act", "goods");
		paramMap.put("do", "tag_list");
		
		LinkedList<Product> linklist = super.getList(paramMap, listType,259200);
		
		if (linklist != null) {
			for (Product model : linklist) {
				list.add(model);
			}
			;
		}
		return list;
	}
	
	
}
