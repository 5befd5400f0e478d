/*
 * Runs the forgot-password screen. It checks that the username and email fields are not empty,
 * shows a loading layer and starts a new thread. That thread calls MemberDao.forgotpwd and posts
 * the resulting JsonModel to forgotPwdHandler, which shows a toast and hides the loading layer.
 */
package com.weltaro.cotton.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.weltaro.cotton.base.BaseTitleActivity;
import com.weltaro.cotton.core.BaseApplication;
import com.weltaro.cotton.dao.MemberDao;
import com.weltaro.cotton.domain.JsonModel;
import com.weltaro.cotton.domain.Member;
import com.weltaro.cotton.util.AsynHelper;
import com.weltaro.cotton.util.MKAppHelper;
import com.weltaro.cotton.util.ToastHelper;
import com.weltaro.cottonphone.R;

/**
 * 找回密码页面
 * 
 * 
 */
public class Cotton_ForgotPwdAct extends BaseTitleActivity {

	private String TAG = "LoginAct";

	private EditText EtUserName;
	private EditText etEmail;
	private Button BtnOk;
	private ButtonClickListener listener;

	private BaseApplication mApplication;
	private MKAppHelper xQAppHelper;

	private RelativeLayout RelLayLoadingLayer; // 登陆的loading

	private Member member;

	private AsynHelper asynHelper;

	private ToastHelper toastHelper;

	private MemberDao memberDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		init();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	private void init() {
		super.setContentLayout(R.layout.cotton_act_forgotpwd);
		listener = new ButtonClickListener();
		memberDao = new MemberDao();

		toastHelper = new ToastHelper(this);

		mApplication = (BaseApplication) getApplication();
		mApplication.addActivity(this);
		xQAppHelper = new MKAppHelper(this);

		asynHelper = new AsynHelper(this);

		RelLayLoadingLayer = (RelativeLayout) findViewById(R.id.RelLayLoadingLayer);

		EtUserName = (EditText) findViewById(R.id.EtUserName);
		etEmail = (EditText) findViewById(R.id.etEmail);
		BtnOk = (Button) findViewById(R.id.BtnOk);

		// Tag 1 selects the check-and-submit branch in ButtonClickListener.
		BtnOk.setTag(1);

		TvTitleText.setText("找回密码");
		TvTitleLeftBtn.setVisibility(View.VISIBLE);

		BtnOk.setOnClickListener(listener);

	}

	public class ButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Every view wired to this listener needs an integer tag; a view without a tag makes
			// toString throw NullPointerException.
			int tag = Integer.valueOf(view.getTag().toString()); // 获取按钮的tag

			switch (tag) {
			case 1:// check edittext
				/** 判断用户名是否为空 **/
				if (EtUserName.getText().toString().length() == 0) {
					// The username is checked before the email, and the first empty field stops
					// the submit with a toast.
					xQAppHelper.showToast(getString(R.string.login_msg_username));
				} else {
					if (etEmail.getText().toString().length() == 0) {
						xQAppHelper.showToast("请输入邮箱");
					} else {
						// The loading layer is shown here and hidden only by forgotPwdHandler,
						// once the worker's message arrives.
						RelLayLoadingLayer.setVisibility(View.VISIBLE);

						// The request runs on a separate thread, and its result comes back through
						// forgotPwdHandler to update the UI.
						new Thread(new ForgotPwdThread()).start();
					}
				}
				break;

			default:
				break;
			}

		}
	}

	/**
	 * 处理找回密码请求的结果
	 */
	private Handler forgotPwdHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The reply is read from msg.obj, whatever value msg.what holds. On success the
			// content text is shown, and otherwise the server's message.
			JsonModel model = (JsonModel) msg.obj;
			if (model.getError() == 0) {
				toastHelper.showToast(model.getContent().toString());
				
			} else {
				toastHelper.showToast(model.getMessage());
			}

			RelLayLoadingLayer.setVisibility(View.GONE);

		}
	};

	public class ForgotPwdThread implements Runnable {

		@Override
		public void run() {
			Message msg = new Message();
			String username = EtUserName.getText().toString();
			String email = etEmail.getText().toString();
			
			// The DAO call runs on this worker thread, so it can block without stalling the
			// screen.
			JsonModel model = memberDao.forgotpwd(username,email);

			msg.what = 1;
			msg.obj = model;

			if (member == null) {
				msg.what = 0;
			}

			// The message goes to the handler's thread, where the toast and loading layer are
			// updated; the handler was created with the activity.
			forgotPwdHandler.sendMessage(msg);

		}

	}

}
