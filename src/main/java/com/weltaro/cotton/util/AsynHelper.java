/*
 * Runs work on a new thread and passes the result back through a Handler created on the calling
 * thread. Query runs a caller-supplied AsynRun, QueryApi runs ApiTool.requestApi with a parameter
 * map, and UpdateVersion fetches update info from a configured URL and compares its version with
 * the installed one. Each method pauses after the work and before posting, so the callback comes
 * at least that long after the work ends. Every method must be called on a thread that has a
 * Looper, because each no-argument Handler binds to the current thread.
 */
package com.weltaro.cotton.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.weltaro.cotton.api.ApiTool;
import com.weltaro.cotton.domain.UpdataInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**************
 * 异步帮助类
 * 
 *
 */
public class AsynHelper {

	private Context context;
	private int sleep;

	public interface AsynRun {
		Object run();
	}

	public interface AsynCallBack {
		void QueryDo(String obj);
	}

	public interface AsynCallBackObj {
		void QueryDo(Object obj);
	}
	
	public interface UpdateVersionCallBack{
		void UpdateCallBack(int type,UpdataInfo info);
	}

	public AsynHelper(Context context) {
		// The default pause is 200 ms.
		this(context, 200);
	}

	public AsynHelper(Context context, int sleep) {
		this.context = context;
		this.sleep = sleep;
	}

	public void Query(final AsynRun asynRun, final AsynCallBackObj asynCallBack) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Object result = msg.obj;
				// The result reaches the callback unchanged, null included.
				asynCallBack.QueryDo(result);
			}
		};
		Thread t = new Thread() {
			@Override
			public void run() {
				super.run();
				Message msg = new Message();
				Object result = asynRun.run();
				try {
					Thread.sleep(sleep);
				} catch (Exception e) {
				}
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};
		t.start();
	}

	public void QueryApi(final Map<String, String> paramMap, final AsynCallBack asynCallBack) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The result is converted with toString, so requestApi must return non-null for
				// the callback to run.
				String result = msg.obj.toString();
				asynCallBack.QueryDo(result);
			}
		};
		Thread t = new Thread() {
			@Override
			public void run() {
				super.run();
				Message msg = new Message();
				String result = ApiTool.requestApi(paramMap);
				try {
					Thread.sleep(sleep);
				} catch (Exception e) {
				}
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};
		t.start();
	}
	
	public void UpdateVersion(final UpdateVersionCallBack updatedVersionCallBack){
		
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only codes 0, 1 and 4 are set by the thread below; every code is still passed to
				// the callback after this logging.
				switch (msg.what) {
				case 0:
					LD.d("版本号相同无需升级");
					break;
				case 1:
					
					break;
				case 2:
					LD.d("获取服务器更新信息失败");
					break;
				case 3:
					LD.d("SD卡不可用");
					break;
				case 4:
					LD.d("下载新版本失败");
					break;
				default:
					break;
				}
				// Codes 0 and 1 carry the parsed info. For code 4 it may be null or partly filled.
				UpdataInfo info=null;
				if(msg.obj!=null){
					info=(UpdataInfo) msg.obj;
				}
				updatedVersionCallBack.UpdateCallBack(msg.what, info);
			}
		};
		Thread t = new Thread() {
			@Override
			public void run() {
			
				String version = new MKAppHelper(context).getVersion();
				UpdataInfo info = null;
				
				
				Message msg = new Message();
				try {
					// If this pause is interrupted, or any later step throws, the catch reports
					// code 4.
					Thread.sleep(500);
					info = new UpdataInfo();
					/* 服务器提供升级信息 */
					String path = StringHelper.getConfig("version_url");
					LD.d(path);
					URL url = new URL(path);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(5000);
					InputStream is = conn.getInputStream();
					info = UpdataInfoParser.getUpdataInfo(is);
					is.close();
					conn.disconnect();
					msg.obj = info;
					// Any difference in the version string gives code 1, whether the server's
					// version is older or newer. A null server version throws here and ends in
					// code 4.
					if (info.getVersion().equals(version)) {
						LD.d("版本号相同无需升级");
						msg.what = 0;
						handler.sendMessage(msg);
					} else {
						LD.d("版本号不同 ,提示用户升级 ");
						msg.what = 1;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					msg.what = 4;
					// info is the empty UpdataInfo made above when the failure happened before
					// parsing, and the parsed one when it happened after.
					msg.obj = info;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		};
		t.start();
		
		
	}

}
