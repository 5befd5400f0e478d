/*
 * Calls the API through ApiTool and turns the text into a JsonModel or a typed JsonList. The
 * cached path keys each request by its sorted parameters and reads a file under cotton/json/ on
 * external storage while it is younger than cacheTime seconds. Otherwise it requests afresh and
 * saves the response unless it is an error result. getList and getJsonList always take the cached
 * path; the one-argument runApi never does.
 */
package com.weltaro.cotton.core;

import android.os.Environment;

import com.google.gson.Gson;
import com.weltaro.cotton.api.ApiTool;
import com.weltaro.cotton.domain.JsonList;
import com.weltaro.cotton.domain.JsonModel;
import com.weltaro.cotton.util.HttpHelper;
import com.weltaro.cotton.util.LD;
import com.weltaro.cotton.util.MKAppHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

/**
 * 数据访问基类：调用接口并解析结果。带缓存时间(秒)的调用先看 SD 卡 cotton/json/ 下同样参数的缓存，
 * 未过期则直接使用，否则请求服务器并把成功的结果存为缓存。
 */
public class BaseDao<T> {

	private Gson gson = new Gson();

	public JsonModel runApi(Map<String, String> paramMap) {
		return toJsonModel(ApiTool.requestApi(paramMap));
	}

	public JsonModel runApi(Map<String, String> paramMap, boolean isCache, long cacheTime) {
		return toJsonModel(runApiReturnString(paramMap, isCache, cacheTime));
	}

	public String runApiReturnString(Map<String, String> paramMap, boolean isCache, long cacheTime) {
		if (!isCache) {
			return ApiTool.requestApi(paramMap);
		}
		File file = getCacheFile(paramMap);
		// Freshness comes from the file's modification time. With cacheTime 300, a file written
		// 299 s ago is used and one 300 s old is refetched. With cacheTime 0 nothing is ever
		// fresh, but successful results are still written.
		if (file.exists() && System.currentTimeMillis() - file.lastModified() < cacheTime * 1000) {
			try {
				InputStream is = new FileInputStream(file);
				String cached = HttpHelper.readToString(is);
				is.close();
				return cached;
			} catch (Exception ex) {
				// A failed read falls through to a network request.
				LD.d("BaseDao->cache->" + ex.toString());
			}
		}
		String result = ApiTool.requestApi(paramMap);
		// Error results are not stored, so a failure is never served from the cache. Text that is
		// not JSON counts as no error and is stored.
		if (!isError(result)) {
			try {
				FileOutputStream out = new FileOutputStream(file);
				out.write(result.getBytes("UTF-8"));
				out.close();
			} catch (Exception ex) {
				// A failed write is only logged; the fresh result is still returned.
				LD.d("BaseDao->cache->" + ex.toString());
			}
		}
		return result;
	}

	/**
	 * 列表内容；请求失败或无法解析时为 null
	 */
	@SuppressWarnings("unchecked")
	public LinkedList<T> getList(Map<String, String> paramMap, Type listType, long cacheTime) {
		JsonList jsonList = getJsonList(paramMap, listType, cacheTime);
		if (jsonList == null) {
			return null;
		}
		// The cast is unchecked, so listType must describe a LinkedList; a mismatch shows up only
		// when the list is used.
		return (LinkedList<T>) jsonList.getContent();
	}

	/**
	 * 带列表内容(按 listType 解析)的结果；无法解析时为 null
	 */
	public JsonList getJsonList(Map<String, String> paramMap, Type listType, long cacheTime) {
		String json = runApiReturnString(paramMap, true, cacheTime);
		try {
			// Two passes: Gson first reads the content as untyped data, then reserialises it and
			// parses it again with listType to get typed elements. Any exception ends in null.
			JsonList jsonList = gson.fromJson(json, JsonList.class);
			if (jsonList.getContent() != null) {
				jsonList.setContent(gson.fromJson(gson.toJson(jsonList.getContent()), listType));
			}
			return jsonList;
		} catch (Exception ex) {
			LD.d("BaseDao->getList()->Exception-d>" + ex.toString());
			return null;
		}
	}

	private JsonModel toJsonModel(String json) {
		return new MKAppHelper(null).getJsonModelByStr(json);
	}

	/**
	 * 是否为 error 不为 0 的结果(页面内容等非 JSON 的结果不算)
	 */
	private boolean isError(String result) {
		try {
			JsonModel model = gson.fromJson(result, JsonModel.class);
			// A null model, such as from empty text, counts as an error; text Gson cannot parse
			// does not.
			return model == null || model.getError() != 0;
		} catch (Exception ex) {
			return false;
		}
	}

	private File getCacheFile(Map<String, String> paramMap) {
		// TreeMap sorts the keys, so the same parameters in any order give the same key. For
		// example, {b=2, a=1} and {a=1, b=2} both become "{a=1, b=2}".
		String key = new TreeMap<String, String>(paramMap).toString();
		String name;
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			// %032x zero-pads the 128-bit digest to 32 hex digits, so names keep a fixed length
			// even when the digest starts with zero bytes.
			name = String.format("%032x", new BigInteger(1, md5));
		} catch (Exception ex) {
			// Every Java platform must provide MD5 and UTF-8, so the checked exceptions are
			// rethrown unchecked.
			throw new IllegalStateException(ex);
		}
		return new File(Environment.getExternalStorageDirectory(), "cotton/json/" + name + ".json");
	}
}
