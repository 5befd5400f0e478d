/*
 * Lets a signed-in member change their password. btnSubmit checks the three fields, shows the base
 * loading view and calls submit. submit gives AsynHelper a "Changepwd" request to run through
 * ApiTool.requestApi, plus a callback that parses the reply string as a JsonModel. An error of 0
 * returns RESULT_OK with a "result" extra and closes the screen; any other error hides the loading
 * view and toasts the server message. init must run before submit, because the request reads the
 * user id through mApplication.mXiaoQu.
 */
package com.weltaro.cotton.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.weltaro.cotton.api.ApiTool;
import com.weltaro.cotton.base.BaseTitleActivity;
import com.weltaro.cotton.core.BaseApplication;
import com.weltaro.cotton.domain.JsonModel;
import com.weltaro.cotton.util.AsynHelper;
import com.weltaro.cotton.util.MKAppHelper;
import com.weltaro.cottonphone.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改会员密码
 */
public class Cotton_ModifyPassWordAct extends BaseTitleActivity {

	// Activity标记
	private int pageType;
	// Helper类实例
	private AsynHelper asynHelper;
	// App基础信息实例
	public BaseApplication mApplication;
	private MKAppHelper mkAppHelper;
	// 新密码
	private EditText etPassword;
	// 重复新密码
	private EditText etRePassword;
	private EditText etOldPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentLayout(R.layout.cotton_act_modify_passwrod);
		this.init();
	}

	private void init() {
		// 创建AsynHelper实例
		this.asynHelper = new AsynHelper(this);
		// 获取基础实例
		this.mApplication = (BaseApplication) this.getApplication();
		this.mkAppHelper = new MKAppHelper(this);
		// 设置标题
		super.TvTitleText.setText("修改密码");
		// 设置返回按钮可见
		super.TvTitleLeftBtn.setVisibility(View.VISIBLE);
		// 创建新密码EditText实例
		this.etPassword = (EditText) this.findViewById(R.id.etPassword);
		// 创建重复新密码EditText实例
		this.etRePassword = (EditText) this.findViewById(R.id.etRePassword);
		// 创建旧密码EditText实例
		this.etOldPassword = (EditText) this.findViewById(R.id.etOldPassword);

	}

	/***
	 * 提交Button的onclick事件处理函数
	 * 
	 * @param view
	 *            当前被点击的Button
	 */
	public void btnSubmit(View view) {

		String pold = etOldPassword.getText().toString();
		String p1 = etPassword.getText().toString();
		String p2 = etRePassword.getText().toString();

		// Checks run in order: old password, then new password, then the match. Only the first
		// failing check toasts, and loading is shown only when all three pass. Text is not
		// trimmed, so a field holding only spaces passes the empty check.
		if (pold.equals("")) {
			mkAppHelper.showToast("旧密码不能为空");
		} else {
			if (p1.equals("")) {
				mkAppHelper.showToast("密码不能为空");

			} else {
				if (!p1.equals(p2)) {
					mkAppHelper.showToast("两次密码不一置");
				} else {
					super.setBaseLoadingVisible(View.VISIBLE);
					this.submit();
				}
			}
		}
	}

	/**
	 * 异步提交数据
	 */
	private void submit() {
		this.asynHelper.Query(new AsynHelper.AsynRun() {

			@Override
			public Object run() {
				Map<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("apiname", "Changepwd");
				paramMap.put("UserID",
						String.valueOf(mApplication.mXiaoQu.getUserId()));

				// The fields are read again when run executes, so the values sent are whatever the
				// fields hold then, not the strings checked in btnSubmit.
				paramMap.put("Password", etPassword.getText().toString());

				paramMap.put("OldPassword", etOldPassword.getText()
						.toString());
				String result = ApiTool.requestApi(paramMap);

				return result;
			}
		}, new AsynHelper.AsynCallBackObj() {

			@Override
			public void QueryDo(Object obj) {

				String result = obj.toString();
				Gson gson = new Gson();
				JsonModel jsonModel = gson.fromJson(result, JsonModel.class);
				// Both branches hide the loading view that btnSubmit showed. Only the success
				// branch sets a result and finishes, so on failure the user stays on the screen to
				// retry.
				if (jsonModel.getError() == 0) {
					Intent in = new Intent();
					in.putExtra("result", "修改成功");
					Cotton_ModifyPassWordAct.this.setResult(Activity.RESULT_OK,
							in);

					Cotton_ModifyPassWordAct.this
							.setBaseLoadingVisible(View.GONE);
					Cotton_ModifyPassWordAct.this.finish();
				} else {

					Cotton_ModifyPassWordAct.this
							.setBaseLoadingVisible(View.GONE);
					Cotton_ModifyPassWordAct.this.mkAppHelper
							.showToast(jsonModel.getMessage());
				}
			}
		});

	}

}
