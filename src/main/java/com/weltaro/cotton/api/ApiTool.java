/*
 * Sends one form-encoded POST to the configured api_url and returns the response body as text. Any
 * exception on the way becomes a JSON error string, so callers always get text to parse.
 */
package com.weltaro.cotton.api;

import com.google.gson.JsonObject;
import com.weltaro.cotton.util.HttpHelper;
import com.weltaro.cotton.util.LD;
import com.weltaro.cotton.util.StringHelper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 接口调用：参数以表单(UTF-8)方式 POST 到 config.properties 的 api_url
 */
public class ApiTool {

	/**
	 * 返回接口的响应内容；请求失败时返回 error 为 1 的结果，不返回 null
	 */
	public static String requestApi(Map<String, String> paramMap) {
		try {
			StringBuilder body = new StringBuilder();
			// Pairs are joined with & and encoded in UTF-8, in the map's iteration order. For
			// example, {a=1, b=x y} becomes a=1&b=x+y, and null values are sent as empty.
			for (Map.Entry<String, String> entry : paramMap.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				String value = entry.getValue() == null ? "" : entry.getValue();
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(
					StringHelper.getConfig("api_url")).openConnection();
			// 10 s to connect and 30 s to read. A timeout throws and ends in the error branch.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// getInputStream throws for HTTP error statuses of 400 and up, so those also become
			// error results.
			InputStream is = conn.getInputStream();
			String result = HttpHelper.readToString(is);
			is.close();
			return result;
		} catch (Exception e) {
			LD.d("ApiTool->" + e.toString());
			// The error shape is {"error":1,"message":...}, which BaseDao.isError counts as a
			// failure, so it is never cached.
			JsonObject error = new JsonObject();
			error.addProperty("error", 1);
			error.addProperty("message", e.toString());
			return error.toString();
		}
	}
}
