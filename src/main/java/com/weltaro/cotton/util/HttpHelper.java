/*
 * Fetches an address with GET and reads the whole body as UTF-8 text. readToString is also used by
 * MKAppHelper to read asset files.
 */
package com.weltaro.cotton.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 简单的 HTTP GET
 */
public class HttpHelper {

	/**
	 * 以 GET 方式读取地址的内容(UTF-8)，失败时返回 null
	 */
	public static String getHttpContent(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// The connection may take up to 5 s and each read may wait up to 10 s before a timeout
			// exception, which ends in the null result.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			InputStream is = conn.getInputStream();
			String content = readToString(is);
			is.close();
			return content;
		} catch (Exception e) {
			// Every failure is only logged and turns into null. This includes an HTTP status of
			// 400 or more, which makes getInputStream throw.
			LD.d("HttpHelper->" + e.toString() + ",url--->" + url);
			return null;
		}
	}

	/**
	 * 读出输入流的全部内容(UTF-8)
	 */
	public static String readToString(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = is.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		// Decoding only after all bytes are read keeps intact any multi-byte character that a
		// 4096-byte read split in two.
		return out.toString("UTF-8");
	}
}
