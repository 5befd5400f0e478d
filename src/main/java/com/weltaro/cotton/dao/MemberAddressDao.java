/*
 * Manages a member's addresses through the remote API, with each call sending mod member and a
 * different act. add_member_address and del_member_address return the raw JsonModel from runApi.
 * get_member_address results are decoded by getList into MemberAddress objects through the Gson
 * list type.
 */
package com.weltaro.cotton.dao;

import com.google.gson.reflect.TypeToken;
import com.weltaro.cotton.core.BaseDao;
import com.weltaro.cotton.domain.JsonModel;
import com.weltaro.cotton.domain.MemberAddress;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class MemberAddressDao extends BaseDao<MemberAddress> {

	private Type listType = new TypeToken<LinkedList<MemberAddress>>() {
	}.getType();

	public JsonModel addMemberAddress(int uid, int area_id, String name,
			String mobile, String address) {
		Map<String, String> paramMap = new HashMap<String, String>();

		paramMap.put("mod", "member");
		paramMap.put("act", "add_member_address");
		// Numeric values are converted to strings, while name, mobile and address are put exactly
		// as given, including null, which HashMap accepts as a value.
		paramMap.put("uid", String.valueOf(uid));
		paramMap.put("area_id", String.valueOf(area_id));
		paramMap.put("name", name);
		paramMap.put("mobile", mobile);
		paramMap.put("address", address);

		JsonModel jsonModel = super.runApi(paramMap);
		return jsonModel;
	}

	public ArrayList<MemberAddress> getlist(int uid, int pageIndex, int pageSize) {
		Map<String, String> paramMap = new HashMap<String, String>();

		paramMap.put("mod", "member");
		paramMap.put("act", "get_member_address");
		paramMap.put("uid", String.valueOf(uid));
		// The paging keys here are page_index and page_size, in the snake_case form used by the
		// mod/act calls, unlike the pageIndex keys of the apiname calls.
		paramMap.put("page_index", String.valueOf(pageIndex));
		paramMap.put("page_size", String.valueOf(pageSize));

		LinkedList<MemberAddress> allList = super.getList(paramMap, listType,1);
		ArrayList<MemberAddress> list = new ArrayList<MemberAddress>();

		if (allList != null) {
			for (MemberAddress model : allList) {
				list.add(model);
			}
		}
		return list;
	}
	
	public JsonModel delMemberAddress(int addr_id) {
		Map<String, String> paramMap = new HashMap<String, String>();

		paramMap.put("mod", "member");
		paramMap.put("act", "del_member_address");
		paramMap.put("addr_id", String.valueOf(addr_id));
		
		JsonModel model = super.runApi(paramMap);
		return model;
	}
}
