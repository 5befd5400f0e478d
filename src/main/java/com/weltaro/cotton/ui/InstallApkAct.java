/*
 * Screen with no layout that hands a fixed APK path on external storage to the system package
 * installer and closes at once.
 */
package com.weltaro.cotton.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;

/**
 * 下载完成后由通知打开：把 SD 卡上的 cotton/guanjia.apk 交给系统安装程序
 */
public class InstallApkAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File apk = new File(Environment.getExternalStorageDirectory(), "cotton/guanjia.apk");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// The new-task flag lets the installer start in a task of its own.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		// Finishing right away leaves nothing of this screen on the back stack.
		finish();
	}
}
