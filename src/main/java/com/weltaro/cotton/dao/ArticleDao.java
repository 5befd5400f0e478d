/*
 * Fetches a single article by id: runApi returns a JsonModel whose content Gson re-serializes and
 * then parses into an Article.
 */
package com.weltaro.cotton.dao;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weltaro.cotton.core.BaseDao;
import com.weltaro.cotton.domain.Article;
import com.weltaro.cotton.domain.JsonModel;
import com.weltaro.cotton.util.LD;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class ArticleDao extends BaseDao<Article> {
	private Type listType = new TypeToken<LinkedList<Article>>() {
	}.getType();

	public Article getArticle(int art_id) {

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("art_id", String.valueOf(art_id));
		paramMap.put("mod", "article");
		paramMap.put("act", "article");

		JsonModel jsonModel = super.runApi(paramMap);
		Article model = null;

		Gson gson = new Gson();
		// Null content serializes as the text null and parses back to a null Article.
		String json = gson.toJson(jsonModel.getContent());
		try {
			// If fromJson throws, this fresh empty Article is what gets returned, not null; the
			// exception is only logged.
			model = new Article();
			model = gson.fromJson(json, Article.class);
		} catch (Exception e) {
			LD.d("ex->" + e.toString());
		}
		return model;

	}
}
