/*
 * Handles member accounts against the remote API, with every request built as a string map and
 * sent through the inherited runApi. Registration and password recovery return the raw JsonModel.
 * Login, open-id login and member info take the JsonModel content, re-serialize it with Gson and
 * parse it into a Member.
 */
package com.weltaro.cotton.dao;

import com.google.gson.Gson;
import com.weltaro.cotton.core.BaseDao;
import com.weltaro.cotton.domain.JsonModel;
import com.weltaro.cotton.domain.Member;
import com.weltaro.cotton.util.LD;

import java.util.HashMap;
import java.util.Map;

public class MemberDao extends BaseDao<Member> {

	public JsonModel register(String mobile, String contact, String email,
			String company, String code) {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("apiname", "reg");
		paramMap.put("mobile", mobile);
		paramMap.put("linkman", contact);
		paramMap.put("email", email);
		// Company is left out only when null, so an empty string is still sent; code is dropped
		// when it is null or empty.
		if (company != null) {
			paramMap.put("company", company);
		}
		if (code != null && code.length() > 0) {
			paramMap.put("code", code);
		}

		JsonModel jsonModel = super.runApi(paramMap);
		return jsonModel;

	}

	/**
	 * 登录
	 * 
	 * @param username
	 *            用户名
	 * @param pwd
	 *            密码
	 * @return 用户对象
	 */
	public Member login(String username, String pwd) {
		Member member = null;

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("APIName", "Login");
		paramMap.put("UserName", username);
		paramMap.put("Password", pwd);

		JsonModel jsonModel = super.runApi(paramMap);

		Gson gson = new Gson();
		// Null content serializes as the text null and parses back to a null Member; a parse
		// exception is logged and also leaves member null.
		String json = gson.toJson(jsonModel.getContent());
		try {
			member = gson.fromJson(json, Member.class);
		} catch (Exception ex) {
			LD.d(ex.toString());
		}
		return member;
	}

	public JsonModel forgotpwd(String username, String email) {

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("APIName", "fp");
		paramMap.put("UserName", username);
		paramMap.put("email", email);

		JsonModel jsonModel = super.runApi(paramMap);
		return jsonModel;
	}

	public Member extend_login(String openid) {
		Member member = null;

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("mod", "member");
		paramMap.put("act", "extend_login");
		paramMap.put("open_id", openid);

		JsonModel jsonModel = super.runApi(paramMap);
		;

		Gson gson = new Gson();
		// This is the same conversion as in login: a failed or null parse returns null rather than
		// throwing.
		String json = gson.toJson(jsonModel.getContent());
		try {
			member = gson.fromJson(json, Member.class);
		} catch (Exception ex) {
			LD.d(ex.toString());
		}
		return member;
	}
	/**
	 * 获取用户中心mod member act member_info
	 */
	public Member getMemberInfo(int uid,int districtId){
		Member member = null;
		
		Map<String,String> paramMap = new HashMap<String, String>();
		
		paramMap .put("mod", "member");
		paramMap.put("act", "member_info");
		paramMap.put("uid",String.valueOf(uid));
		// The districtId argument travels under the key area_id, the same key name the address
		// calls use.
		paramMap.put("area_id", String.valueOf(districtId));
		
		JsonModel jsonModel =  super.runApi(paramMap);
		
		Gson gson = new Gson();
		String json = gson.toJson(jsonModel.getContent());
		
		try{
			member = gson.fromJson(json,Member.class);
		}catch(Exception ex){
			LD.d((ex.toString()));
		}
		
		return member;
		
	}

}
