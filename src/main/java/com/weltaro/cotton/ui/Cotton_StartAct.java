/*
 * Acts as the launch screen that decides where the app goes next. It first checks for a network
 * connection; without one it shows a message and waits for linkArgin to retry. With one, load
 * fetches the index ad in the background, and its callback picks the welcome, login, bargain list
 * or index screen. The choice depends on the stored welcome setting, the login state and expiry,
 * and the member's manager level. The screen then closes itself.
 */
package com.weltaro.cotton.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.weltaro.cotton.core.BaseApplication;
import com.weltaro.cotton.core.SettingsManager;
import com.weltaro.cotton.dao.AdDao;
import com.weltaro.cotton.domain.Member;
import com.weltaro.cotton.util.AsynHelper;
import com.weltaro.cotton.util.MKAppHelper;
import com.weltaro.cottonphone.R;

public class Cotton_StartAct extends Activity {

	private AsynHelper asynHelper;
	public BaseApplication mApplication;

	private MKAppHelper xQAppHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_start);// 设置布局
		mApplication = (BaseApplication) getApplication();
		asynHelper = new AsynHelper(this, 1000);
		xQAppHelper = new MKAppHelper(this);
		// 网络是否可用
		if (xQAppHelper.isConnectingToInternet()) {
			load();
		} else {
			// The user stays on this screen with the message visible; nothing loads until a retry
			// succeeds.
			findViewById(R.id.TvTxt).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 重新链接网络
	 */
	public void linkArgin(View view) {
		// Takes a View so it can serve as a click handler. On success it runs the same load as
		// onCreate; otherwise it swaps the retry text for the lost-connection string.
		TextView tv = (TextView) findViewById(R.id.TvTxt);
		tv.setText("正在尝试重新链接网络......");
		if (xQAppHelper.isConnectingToInternet()) {
			load();
		} else {
			findViewById(R.id.TvTxt).setVisibility(View.VISIBLE);
			tv.setText(getString(R.string.start_lose_connection));
		}
	}

	public void load() {
		// The ad result is used only as a null check in the callback below; its content is never
		// read here.
		asynHelper.Query(new AsynHelper.AsynRun() {
			@Override
			public Object run() {
				AdDao adDao = new AdDao();
				return adDao.getIndexAd();
			}
		}, new AsynHelper.AsynCallBackObj() {

			@Override
			public void QueryDo(Object object) {
				SettingsManager xqSettings = new SettingsManager(Cotton_StartAct.this);
				// A welcome value of zero or less, or a null ad result, sends the user to the
				// welcome screen.
				if (xqSettings.getmIsShowWelcome() > 0 && object != null) {

					long currTime = System.currentTimeMillis();
					long expirse_time = mApplication.mXiaoQu.getExpires_date();
					// The saved login counts only while its expiry time is still in the future.
					// For example, an expiry 1000 ms before now goes to login.
					if (mApplication.isLogin() && expirse_time > currTime) {
						String memberJson = mApplication.mXiaoQu.getMemberInfoJson();
						Gson gson = new Gson();
						Member cm = gson.fromJson(memberJson, Member.class);
						// A manager level of 2 opens the bargain list; every other value opens the
						// index screen.
						if (cm.getCurManager() == 2) {
							startActivity(new Intent(Cotton_StartAct.this, Cotton_BargainListAct.class));
						} else {
							startActivity(new Intent(Cotton_StartAct.this, Cotton_IndexAct.class));
						}
					} else {
						startActivity(new Intent(Cotton_StartAct.this, Cotton_LoginAct.class));
					}
				} else {
					startActivity(new Intent(Cotton_StartAct.this, Cotton_WelcomeAct.class));
				}
				// Runs after every branch, so Back never returns to this screen.
				finish();
			}
		});
	}
}
