/*
 * Wraps one Context for the app's everyday tasks. Server answers go through getJsonModelByStr,
 * which never returns null, so callers can test getError directly. The navigation methods first
 * close every activity AppManager tracks and then start the login screen. Assets are read with
 * HttpHelper.readToString, and images are written under cotton/image/ on external storage, which
 * must already exist.
 */
package com.weltaro.cotton.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.weltaro.cotton.AppManager;
import com.weltaro.cotton.core.BaseApplication;
import com.weltaro.cotton.domain.JsonModel;
import com.weltaro.cotton.ui.Cotton_LoginAct;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 应用帮助类：提示、接口结果解析、网络状态、版本、页面跳转与文件
 */
public class MKAppHelper {

	private Context context;

	public MKAppHelper(Context context) {
		this.context = context;
	}

	public void showToast(String text) {
		new ToastHelper(context).showToast(text);
	}

	/**
	 * 把接口返回的字符串解析为 JsonModel；无法解析时返回 error 为 1 的结果，不返回 null
	 */
	public JsonModel getJsonModelByStr(String str) {
		// Gson returns null for a null or empty string instead of throwing, for example the null
		// HttpHelper.getHttpContent gives on failure. The null check below catches that case as
		// well as a parse exception.
		JsonModel model = null;
		try {
			model = new Gson().fromJson(str, JsonModel.class);
		} catch (Exception ex) {
			LD.d("getJsonModelByStr->" + ex.toString());
		}
		if (model == null) {
			model = new JsonModel();
			model.setError(1);
			model.setMessage("数据解析失败");
		}
		return model;
	}

	/**
	 * 网络是否可用
	 */
	public boolean isConnectingToInternet() {
		NetworkInfo info = getActiveNetworkInfo();
		// A null info means no network is active, which counts as offline.
		return info != null && info.isConnected();
	}

	/**
	 * 当前是否为 2G/3G 移动网络
	 */
	public boolean is2Gor3G() {
		NetworkInfo info = getActiveNetworkInfo();
		// This is true only for mobile networks that are neither LTE nor NR, so 4G and 5G count as
		// fast. Wi-Fi, or no active network at all, gives false.
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE
				&& info.getSubtype() != TelephonyManager.NETWORK_TYPE_LTE
				&& info.getSubtype() != TelephonyManager.NETWORK_TYPE_NR;
	}

	private NetworkInfo getActiveNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	/**
	 * 屏幕宽度(像素)
	 */
	public int getScreemWidth() {
		// Width in pixels for the current orientation.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 当前版本名称，读取失败时为空字符串
	 */
	public String getVersion() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// Any lookup failure gives an empty string instead of an exception.
			return "";
		}
	}

	/**
	 * 关闭所有页面并打开登录页面
	 */
	public void gotoLogin() {
		((BaseApplication) context.getApplicationContext()).isGoToLogin = true;
		// The flag is set before anything closes. AppTestBase sets the same flag so that
		// CheckLoginService's timer treats the app as already going to login and shows no dialog.
		AppManager.getInstance().finishAllActivity();
		context.startActivity(new Intent(context, Cotton_LoginAct.class));
	}

	/**
	 * 从后台服务打开登录页面
	 */
	public void gotoLoginFromService(Context service) {
		AppManager.getInstance().finishAllActivity();
		Intent intent = new Intent(service, Cotton_LoginAct.class);
		// A service has no task of its own, so the new-task flag is required to start an activity
		// from it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		service.startActivity(intent);
	}

	/**
	 * 退出应用：关闭所有页面
	 */
	public void exit(Activity activity) {
		AppManager.getInstance().finishAllActivity();
		// Finishing the given activity directly also closes it when AppManager does not track it.
		activity.finish();
	}

	/**
	 * 读取 assets 下的文本文件(UTF-8)
	 */
	public String readAssetsFileToString(Context context, String fileName) {
		try {
			// The passed context is used here, not the field.
			InputStream is = context.getAssets().open(fileName);
			String content = HttpHelper.readToString(is);
			is.close();
			return content;
		} catch (IOException e) {
			LD.d("readAssetsFileToString->" + e.toString());
			// A missing or unreadable asset gives an empty string, which callers cannot tell apart
			// from an empty file.
			return "";
		}
	}

	/**
	 * 去掉 HTML 的脚本、样式和标签
	 */
	public String delHTMLTag(String htmlStr) {
		// (?is) makes matching ignore case and lets . cross newlines, so whole script and style
		// blocks go with their content. The lazy .*? stops at the first closing tag. The last
		// pattern then strips the remaining tags but keeps their inner text, so
		// <p>Hi<script>x()</script></p> becomes Hi. Entities stay as they are, and a null input
		// throws.
		return htmlStr.replaceAll("(?is)<script[^>]*?>.*?</script>", "")
				.replaceAll("(?is)<style[^>]*?>.*?</style>", "")
				.replaceAll("<[^>]+>", "").trim();
	}

	/**
	 * 把图片以 PNG 保存到 SD 卡的 cotton/image/ 下
	 */
	public void saveBitmapToFile(Bitmap bitmap, String fileName) throws IOException {
		// FileOutputStream throws FileNotFoundException when cotton/image/ does not exist, and it
		// overwrites any file with the same name.
		File file = new File(Environment.getExternalStorageDirectory(), "cotton/image/" + fileName);
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality value 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
