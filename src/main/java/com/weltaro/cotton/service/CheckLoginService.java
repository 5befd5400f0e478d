/*
 * Periodically asks the server whether the logged-in account is still valid and, when it is not,
 * shows a system-level alert that sends the user back to the login screen. A client binds, then
 * calls start on the binder, which schedules a Timer whose task posts a message to
 * loginStatusHandler. That handler belongs to the thread that created the service, so the status
 * request and any dialog are started there and not on the timer thread. The isShow flag and the
 * application's isGoToLogin flag together keep at most one dialog open and stop further prompts
 * once the user is being sent to login.
 */
package com.weltaro.cotton.service;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.google.gson.Gson;
import com.weltaro.cotton.core.BaseApplication;
import com.weltaro.cotton.domain.JsonModel;
import com.weltaro.cotton.domain.Member;
import com.weltaro.cotton.util.AsynHelper;
import com.weltaro.cotton.util.MKAppHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CheckLoginService extends Service {
	private CheckLoginBinder binder = new CheckLoginBinder();
	private MKAppHelper mkAppHelper;
	private BaseApplication mApplication;
	private AsynHelper asynHelper;
	/**
	 * True while the signed-in-elsewhere dialog is on screen; set in showDialog and cleared only
	 * in goLogin.
	 */
	private Boolean isShow;
	/**
	 * Kept so that onDestroy, or a later call to checkLogin, can stop the running schedule.
	 */
	private Timer timer;
	

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		isShow = false;
		mApplication = (BaseApplication) getApplication();
		asynHelper = new AsynHelper(this);
		mkAppHelper= new MKAppHelper(this);
	}

	@Override
	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	public class CheckLoginBinder extends Binder {
		/**
		 * 开始定时检查登录状态
		 */
		public void start() {
			// checkLogin only schedules the timer, so this extra thread returns almost at once.
			new Thread() {
				public void run() {
					checkLogin();
				}
			}.start();
		}

	}

	public void checkLogin() {
		Integer checkPeriod = 60000;
		// Cancelling the old timer means repeated start calls leave a single schedule, not several
		// overlapping ones.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		// The first check runs 1000 ms after scheduling, then every checkPeriod ms, which is once
		// a minute.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// 要执行的任务
				Message msg = new Message();
				msg.obj = "ok";
				loginStatusHandler.sendMessage(msg);

			}
		}, 1000, checkPeriod);

	}

	/**
	 * Built as a field while the service is constructed, so the no-argument Handler binds to the
	 * main looper on which Android creates services; timer ticks are therefore handled there.
	 */
	private Handler loginStatusHandler = new Handler() {

		@SuppressLint("NewApi")
		@Override
		public String getMessageName(Message message) {
			return super.getMessageName(message);
		}

		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			System.out.println("------------------>sdfsdfsd");
			getLoginStatus();
		}
	};

	public void getLoginStatus() {
		String memberInfoJson = mApplication.mXiaoQu.getMemberInfoJson();
		Member mem = new Gson().fromJson(memberInfoJson, Member.class);
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("apiname", "ckt");
		paramMap.put("userID", String.valueOf(mApplication.mXiaoQu.getUserId()));
		
		// The token is sent only when the stored member JSON parses to a Member, and a null token
		// is sent as an empty string.
		if (mem != null) {
			paramMap.put("Token", mem.getToken() == null ? "" : mem.getToken());
		}
		asynHelper.QueryApi(paramMap, new AsynHelper.AsynCallBack() {
			@Override
			public void QueryDo(String msg) {
				System.out.println(msg);
				 JsonModel model = new Gson().fromJson(msg, JsonModel.class);
				 int Status = model.getError();
				 // Any positive error code from the ckt call is taken to mean the session has
				 // ended and the user must log in again.
				 if(Status>0){
					 showDialog();
				 }
			}
		});
	}

	private void showDialog() {
		// Skips when a dialog is already showing or a login redirect has started, so repeated
		// failed checks each minute don't stack dialogs.
		if(!isShow && !mApplication.isGoToLogin){
			isShow = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Both buttons call goLogin, so either choice leads to the login screen.
			builder.setMessage("您的账号已在其他设备登录！")
			       .setPositiveButton("返回", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			            	 goLogin();
			           }
			       })
			       .setNegativeButton("重新登录", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			            	 goLogin();
			           }
			       });
			AlertDialog ad = builder.create();
			// A service has no activity window, so the dialog is raised as a system alert window,
			// and touches outside it don't dismiss it.
			ad.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			ad.setCanceledOnTouchOutside(false);  
			ad.show();
		}
	}
	
	private void goLogin(){
		// Clearing isShow while setting isGoToLogin means no new dialog appears as long as
		// isGoToLogin stays true.
		isShow = false;
		mApplication.isGoToLogin = true;
		mApplication.mXiaoQu.clearAccessToken();
		mkAppHelper.gotoLoginFromService(CheckLoginService.this);
		 // After the access token is cleared, all WebView cookies are removed too, so pages loaded
		 // afterwards carry no cookies from the old login.
		 CookieSyncManager.createInstance(getApplicationContext());  
         CookieSyncManager.getInstance().startSync();  
         CookieManager.getInstance().removeAllCookie();
	}
}
