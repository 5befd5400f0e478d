/*
 * Reads contract-tracking records of type CaiGou in two ways: a paged list sent as apiname gctl,
 * and a single contract sent as APIName qct with UserID and ContractNo. Lists come back through
 * the inherited getList, while the single record is runApi content parsed by Gson.
 */
package com.weltaro.cotton.dao;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weltaro.cotton.core.BaseDao;
import com.weltaro.cotton.domain.CaiGou;
import com.weltaro.cotton.domain.JsonModel;
import com.weltaro.cotton.util.LD;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class ContractTrackDao extends BaseDao<CaiGou> {
	private Type listType = new TypeToken<LinkedList<CaiGou>>() {
	}.getType();

	public ArrayList<CaiGou> getContractTrackList(int pageIndex, int pageSize,
			int uid) {
		ArrayList<CaiGou> list = new ArrayList<CaiGou>();

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("apiname", "gctl");
		paramMap.put("pageIndex", String.valueOf(pageIndex));
		paramMap.put("pageSize", String.valueOf(pageSize));
		paramMap.put("UserID", String.valueOf(uid));

		// The first call passes 3600 and retries once with 1, but only on a null result; if both
		// are null the list comes back empty.
		LinkedList<CaiGou> linklist = super.getList(paramMap, listType,3600);
		if (linklist == null) {
			linklist = super.getList(paramMap, listType,1);
		}
		if (linklist != null) {
			for (CaiGou model : linklist) {
				list.add(model);
			}
			;
		}
		return list;
	}

	public CaiGou getContractTrack(int UserID, String ContractNo) {

		CaiGou model = null;

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("APIName", "qct");
		paramMap.put("UserID", String.valueOf(UserID));
		paramMap.put("ContractNo", ContractNo);

		JsonModel jsonModel = super.runApi(paramMap);

		Gson gson = new Gson();
		// The content is serialized back to JSON and parsed into CaiGou; if parsing throws, the
		// error is logged and null is returned.
		String json = gson.toJson(jsonModel.getContent());
		try {
			model = gson.fromJson(json, CaiGou.class);
		} catch (Exception ex) {
			LD.d(ex.toString());
		}
		return model;
	}
}
