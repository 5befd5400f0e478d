/*
 * Wraps two remote calls built on BaseDao: a paged bargain list sent as apiname qnklist, and a
 * contract lookup sent as APIName qct. For the lookup, Gson converts the JsonModel content into a
 * CaiGou, and the request is built the same way as in ContractTrackDao.getContractTrack.
 */
package com.weltaro.cotton.dao;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weltaro.cotton.core.BaseDao;
import com.weltaro.cotton.domain.Bargain;
import com.weltaro.cotton.domain.CaiGou;
import com.weltaro.cotton.domain.JsonModel;
import com.weltaro.cotton.util.LD;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class BargainDao extends BaseDao<Bargain> {

	private Type listType = new TypeToken<LinkedList<Bargain>>() {
	}.getType();

	public ArrayList<Bargain> getList(int pageIndex, int pageSize, int uid) {
		ArrayList<Bargain> list = new ArrayList<Bargain>();

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("apiname", "qnklist");
		paramMap.put("pageIndex", String.valueOf(pageIndex));
		paramMap.put("pageSize", String.valueOf(pageSize));
		paramMap.put("UserID", String.valueOf(uid));

		LinkedList<Bargain> linklist = super.getList(paramMap, listType,1);
		// A null first result triggers exactly one more identical request; if that also gives
		// null, the method still returns an empty list.
		if (linklist == null) {
			linklist = super.getList(paramMap, listType,1);
		}
		if (linklist != null) {
			for (Bargain model : linklist) {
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
		// The content is re-serialized and parsed as CaiGou; a parse failure is logged and leaves
		// model null.
		String json = gson.toJson(jsonModel.getContent());
		try {
			model = gson.fromJson(json, CaiGou.class);
		} catch (Exception ex) {
			LD.d(ex.toString());
		}
		return model;
	}
}
