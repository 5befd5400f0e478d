/*
 * Login screen that checks both fields are non-empty, runs memberDao.login on a worker thread and
 * posts the result to loginHandler on the main thread. On success it stores the member's token
 * data with a 30-day expiry and the remembered user name, then opens the bargain list for manager
 * level 2 or the index screen otherwise. The three clickable views share one listener that
 * dispatches on integer view tags.
 */
package com.weltaro.cotton.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.weltaro.cotton.base.BaseTitleActivity;
import com.weltaro.cotton.core.BaseApplication;
import com.weltaro.cotton.dao.MemberDao;
import com.weltaro.cotton.domain.Member;
import com.weltaro.cotton.util.AsynHelper;
import com.weltaro.cotton.util.MKAppHelper;
import com.weltaro.cotton.util.ToastHelper;
import com.weltaro.cottonphone.R;

/**
 * 登录页面
 */
public class Cotton_LoginAct extends BaseTitleActivity {
	private EditText EtUserName;// 用户名
	private EditText EtPwd;// 密码
	private Button BtnOk;// 登录
	private TextView TvForgetPwd;// 忘记密码
	private RelativeLayout RelLayLoadingLayer;// 登录进度
	private TextView tvReg;
	private AsynHelper asynHelper;// 异步帮助类
	private MKAppHelper xQAppHelper;// 商城帮助类
	private BaseApplication mApplication;// 商城上下问api
	private String TAG = "LoginAct";// log标志
	private ToastHelper toastHelper;
	private MemberDao memberDao;
	/**
	 * Written by LoginThread and read in loginHandler after the message; posting the message
	 * orders the two.
	 */
	private Member member;
	private ButtonClickListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	/**
	 * 按键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 加载控件
	 */
	private void init() {
		// Must run before the findViewById calls below.
		super.setContentLayout(R.layout.cotton_act_login);
		listener = new ButtonClickListener();
		memberDao = new MemberDao();
		toastHelper = new ToastHelper(this);
		mApplication = (BaseApplication) this.getApplication();
		mApplication.addActivity(this);
		xQAppHelper = new MKAppHelper(this);
		asynHelper = new AsynHelper(this);

		RelLayLoadingLayer = (RelativeLayout) findViewById(R.id.RelLayLoadingLayer);

		EtUserName = (EditText) findViewById(R.id.EtUserName);
		EtPwd = (EditText) findViewById(R.id.EtPwd);
		BtnOk = (Button) findViewById(R.id.BtnOk);
		TvForgetPwd = (TextView) findViewById(R.id.TvForgetPwd);
		tvReg = (TextView) findViewById(R.id.tvReg);
		// Tags 1, 5 and 6 are the values ButtonClickListener switches on.
		tvReg.setTag(6);// 注册
		tvReg.setOnClickListener(listener);

		BtnOk.setTag(1);// 登录
		TvForgetPwd.setTag(5);// 忘记密码

		TvTitleText.setText(super.getStr(R.string.login_title));

		String username = mApplication.mXiaoQu.getRememberUserName();
		// Prefills the remembered user name only when it is non-null and non-empty.
		if (username != null && !username.equals("")) EtUserName.setText(username);

		TvForgetPwd.setOnClickListener(listener);
		BtnOk.setOnClickListener(listener);

	}
	private void pushSearchHistory(){
		Intent intent=new Intent();
		intent.setClass(this,Cotton_SearchHistoryPriceAct.class);
		startActivity(intent);
	}
	private void pushReg(){
		Intent intent=new Intent();
		intent.setClass(this,RegAct.class);
		startActivity(intent);
	}

	/**
	 * 点击事件
	 * 
	 */
	public class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			int tag = Integer.valueOf(v.getTag().toString());
			switch (tag) {
			case 1:// 登录
				// Only length is checked, so input of spaces alone passes.
				if (EtUserName.getText().toString().length() == 0) {
					xQAppHelper.showToast(getString(R.string.login_msg_username));
				} else if (EtPwd.getText().toString().length() == 0) {
					xQAppHelper.showToast(getString(R.string.login_msg_pwd));
				} else {
					RelLayLoadingLayer.setVisibility(View.VISIBLE);
					// Login runs off the main thread; the loading layer stays up until
					// loginHandler hides it on failure or success.
					new Thread(new LoginThread()).start();
				}
				break;
			case 5:// 忘记密码
				Intent intent = new Intent();
				intent.setClass(Cotton_LoginAct.this, Cotton_ForgotPwdAct.class);
				startActivity(intent);
				break;
			case 6:// 注册
				pushReg();
				break;
			default:
				break;
			}

		}
	}
	//入口
	public class LoginThread implements Runnable {

		public void run() {
			Message msg = new Message();
			String username = EtUserName.getText().toString();
			String pwd = EtPwd.getText().toString();
			// A null member signals failure and turns what into 0.
			member = memberDao.login(username, pwd);
			msg.what = 1;
			if (member == null) {
				msg.what = 0;
			}
			// loginHandler is created in a field initializer on the main thread, so handleMessage
			// runs there and may touch views.
			loginHandler.sendMessage(msg);
		}

	}

	private Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				toastHelper.showToast(getString(R.string.login_err));
				RelLayLoadingLayer.setVisibility(View.GONE);
				break;
			case 1:
				String headPic = "http://static.fibre-market.example/avatar/m_"
						+ member.getID() + ".jpg";
				// 2592000 s is 30 days; times 1000 gives milliseconds, and the L suffix keeps
				// 2,592,000,000 from overflowing int.
				long expries_date = System.currentTimeMillis()
						+ (2592000L * 1000);
				Gson gson=new Gson();
				// The token key is login name plus "-" plus ID, as in "name-42"; the same avatar
				// address fills all four picture slots and the member is stored as JSON.
				mApplication.mXiaoQu
				.storeAccessToken(
						member.getLoginName() + "-" + member.getID(),
						"", expries_date, member.getID(),
						member.getLoginName(), headPic, headPic,
						headPic, headPic,gson.toJson(member));
				mApplication.mXiaoQu.storeRememberUserName(member.getLoginName());
				Intent intent = new Intent();
				// Manager level 2 goes to the bargain list; every other level goes to the index
				// screen.
				if (member.getCurManager() == 2) {
					intent.setClass(Cotton_LoginAct.this,
							Cotton_BargainListAct.class);
				} else {
					intent.setClass(Cotton_LoginAct.this,
							Cotton_IndexAct.class);
				}
				startActivity(intent);
				finish();
				RelLayLoadingLayer.setVisibility(View.GONE);
				finish();
				// Cleared last, after the next screen is started.
				mApplication.isGoToLogin=false;
				break;
			default:
				break;
			}
		}
	};

}
