/*
 * Downloads an update APK to external storage and reports progress through an ongoing status-bar
 * notification. A bound client passes an UpdataInfo in the bind intent, then calls start on the
 * binder, which runs startDownload on a new thread. That thread posts progress (what 1, arg1 =
 * bytes so far) or failure (what 0) to handler, which runs on the thread that created the service
 * and does all notification updates. When the byte count reaches the content length, the progress
 * notification is replaced by one that opens InstallApkAct, and the service stops itself.
 */
package com.weltaro.cotton.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.weltaro.cotton.domain.UpdataInfo;
import com.weltaro.cotton.ui.InstallApkAct;
import com.weltaro.cotton.util.LD;
import com.weltaro.cottonphone.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadService extends Service {

	/**
	 * The content length reported by the server, or -1 when it is unknown; in that case it is
	 * replaced by the final byte count so the handler can detect completion.
	 */
	private int max;
	private boolean cancelled;

	private Notification mNotification;
	private static final int NOTIFY_ID = 0;

	private NotificationManager mNotificationManager;
	private UpdataInfo info;
	private Context mContext = this;
	private DownloadBinder binder = new DownloadBinder();
	/**
	 * Counts progress messages for the every-500th refresh throttle in handler.
	 */
	private int progressMessageCount = 0;

	@Override
	public IBinder onBind(Intent intent) {
		// info is set only here, so start must be called after binding or startDownload has no URL
		// to read.
		info = (UpdataInfo) intent.getSerializableExtra("info");
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);// 获得系统服务
	}

	/**
	 * 初始化通知栏
	 */
	private void setUpNotification() {
		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = mContext
				.getString(R.string.main_update_nofication_download_start);
		long when = System.currentTimeMillis();// 毫秒为单位的时间
		mNotification = new Notification(icon, tickerText, when);
		mNotification.flags = Notification.FLAG_ONGOING_EVENT; // 常驻条目，不可自动清除，须调用cancel()
		RemoteViews contentView = new RemoteViews(mContext.getPackageName(),
				R.layout.update_notification);
		contentView.setTextViewText(R.id.fileName, "guanjia.apk");// 文件名
		mNotification.contentView = contentView;
		mNotificationManager.notify(NOTIFY_ID, mNotification);
	}

	/**
	 * 开始下载
	 */
	private void startDownload() {
		cancelled = false;
		int count = 0;
		setUpNotification();
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				URL url = new URL(info.getUrl());
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(5 * 1000);
				InputStream is = conn.getInputStream();

                // Writes to cotton/guanjia.apk under the external storage root; FileOutputStream
                // truncates any existing file there.
                File file = new File(Environment.getExternalStorageDirectory(),"cotton/guanjia.apk");
				FileOutputStream fos = new FileOutputStream(file);

				BufferedInputStream bis = new BufferedInputStream(is);
				byte[] buffer = new byte[1024];
				int len;
				max = conn.getContentLength();
				while (!cancelled && ((len = bis.read(buffer)) != -1)) {
					fos.write(buffer, 0, len);
					count += len;
					// Progress is posted per read only when the length is known; with max at -1
					// every count would be at least max, and the handler would take the completion
					// branch on the first chunk.
					if (max >= 0) {
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.arg1 = count;
						handler.sendMessage(msg);
					}
				}
				fos.close();
				bis.close();
				is.close();
				// 服务器未给出文件长度时，读完才算下载完成
				if (max < 0) {
					// Posting count while max equals count makes rate < max false, so the handler
					// goes straight to the completion branch.
					max = count;
					handler.sendMessage(handler.obtainMessage(1, count, 0));
				}
			}
		} catch (Exception ex) {
			// Any exception, such as a connection or file error, marks the download cancelled so
			// that the failure message is posted below.
			ex.printStackTrace();
			cancelled = true;
		}

		if (cancelled) {
			Message msg = handler.obtainMessage();
			msg.what = 0;
			handler.sendMessage(msg);
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int rate = msg.arg1;
				if (rate < max) {
					progressMessageCount++;
					// The percentage comes from bytes so far divided by the total; for example,
					// 512000 of 2048000 bytes gives 25 %.
					float point = (Float.valueOf(rate) / Float.valueOf(max))*100;
					// 每 500 次才刷新一次通知栏
					if(progressMessageCount % 500 == 0){
					// Because only every 500th message reaches this point, and each read is at
					// most 1024 bytes, about 512000 bytes at most pass between visible refreshes.
					RemoteViews contentView = mNotification.contentView;
					contentView.setTextViewText(R.id.rate,
							(int)point+" %");
					contentView.setProgressBar(R.id.progress, max, rate, false);// 第二个参数为进度最大值
					mNotificationManager.notify(NOTIFY_ID, mNotification);
					}
				} else {// 下载完成
					LD.d("rate-->" + rate);
					mNotification.flags = Notification.FLAG_AUTO_CANCEL;// 点击之后清除原通知，所以重新生成完成通知
					mNotification.contentView = null;
					Intent intent = new Intent();
					intent.setClass(mContext, InstallApkAct.class);
					PendingIntent contentIntent = PendingIntent.getActivity(
							mContext, 0, intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					// A fresh notification replaces the progress entry under the same NOTIFY_ID;
					// tapping it opens InstallApkAct and clears it.
					mNotification = new Notification.Builder(mContext)
							.setSmallIcon(R.drawable.ic_launcher)
							.setContentTitle(mContext.getString(R.string.main_update_nofication_download_ok_title))
							.setContentText(mContext.getString(R.string.main_update_nofication_download_ok_content))
							.setContentIntent(contentIntent).setAutoCancel(true).build();

					stopSelf();
					mNotificationManager.notify(NOTIFY_ID, mNotification);
				}
				break;
			case 0:
				// On failure the progress notification is removed and the user gets a long toast.
				mNotificationManager.cancel(NOTIFY_ID);
				Toast.makeText(mContext, R.string.main_update_nofication_download_fail, Toast.LENGTH_LONG).show();
				break;
			}
		}

	};

	public class DownloadBinder extends Binder {
		/**
		 * 开始下载
		 */
		public void start() {
			// Network and file IO must stay off the main thread, so the download runs on a thread
			// of its own.
			new Thread() {
				public void run() {
					startDownload();
				}
			}.start();
		}

	}

}
