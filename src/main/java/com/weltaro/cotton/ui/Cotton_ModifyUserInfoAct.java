/*
 * Shows and edits the member's profile. initData fills six fields from the member JSON cached in
 * mApplication.mXiaoQu and keeps the parsed Member. btnSubmit shows loading and calls submit,
 * which sends every field as a "Changeinfo" request through ApiTool and copies the typed values
 * into that Member. The callback parses the reply as JsonModel. On error 0 it writes the Member
 * back into the cache as JSON, so later readers of getMemberInfoJson see the edits, then returns
 * RESULT_OK and finishes; otherwise it hides loading and toasts the server message.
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
import com.weltaro.cotton.domain.Member;
import com.weltaro.cotton.util.AsynHelper;
import com.weltaro.cotton.util.MKAppHelper;
import com.weltaro.cottonphone.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改会员资料
 */
public class Cotton_ModifyUserInfoAct extends BaseTitleActivity {

	// Activity标记
	private int pageType;
	// Helper类实例
	private AsynHelper asynHelper;
	// App基础信息实例
	public BaseApplication mApplication;
	private MKAppHelper mkAppHelper;
	// 用户名
	private EditText etUserName;
	// 公司名
	private EditText etCompany;
	// 地址
	private EditText etAddress;
	// 手机
	private EditText etPhone;
	// 联系人
	private EditText etContactUser;
	// 传真
	private EditText etFax;

	// 会员信息
	private Member member;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentLayout(R.layout.cotton_act_modify_userinfo);
		this.init();
	}

	private void init() {
		// 创建AsynHelper实例
		this.asynHelper = new AsynHelper(this);
		// 获取基础实例
		this.mApplication = (BaseApplication) this.getApplication();
		this.mkAppHelper = new MKAppHelper(this);
		// 设置标题
		super.TvTitleText.setText("修改资料");
		// 设置返回按钮可见
		super.TvTitleLeftBtn.setVisibility(View.VISIBLE);
		// 创建用户名EditText实例
		this.etUserName = (EditText) this.findViewById(R.id.etUserName);
		// 创建公司名EditText实例
		this.etCompany = (EditText) this.findViewById(R.id.etCompany);
		// 创建地址EditText实例
		this.etAddress = (EditText) this.findViewById(R.id.etAddress);
		// 创建手机EditText实例
		this.etPhone = (EditText) this.findViewById(R.id.etPhone);
		// 创建联系人EditText实例
		this.etContactUser = (EditText) this.findViewById(R.id.etContactUser);
		// 创建传真EditText实例
		this.etFax = (EditText) this.findViewById(R.id.etFax);

		this.initData();
	}

	/**
	 * Assumes the cached JSON parses into a Member. The parsed object is kept in member because
	 * submit later writes the edits into it and the success callback serialises it back.
	 */
	private void initData() {
		String json = this.mApplication.mXiaoQu.getMemberInfoJson();
		Gson gson = new Gson();
		this.member = gson.fromJson(json, Member.class);
		this.etUserName.setText(member.getLoginName());
		this.etCompany.setText(member.getCompany());
		this.etAddress.setText(member.getAddress());
		this.etPhone.setText(member.getMobile());
		this.etContactUser.setText(member.getLinkMan());
		this.etFax.setText(member.getFax());

	}

	/***
	 * 提交Button的onclick事件处理函数
	 * 
	 * @param view
	 *            当前被点击的Button
	 */
	public void btnSubmit(View view) {
		// Nothing is validated here; every field, empty or not, is sent exactly as typed.
		super.setBaseLoadingVisible(View.VISIBLE);
		this.submit();

	}

	/**
	 * 异步提交数据
	 */
	private void submit() {
		this.asynHelper.Query(new AsynHelper.AsynRun() {

			@Override
			public Object run() {
				Map<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("apiname", "Changeinfo");
				paramMap.put("UserID",
						String.valueOf(mApplication.mXiaoQu.getUserId()));

				paramMap.put("LoginName", etUserName.getText().toString());

				paramMap.put("CompanyName", etCompany.getText().toString());
				paramMap.put("Mobile", etPhone.getText().toString());
				paramMap.put("Fax", etFax.getText().toString());
				paramMap.put("LinkMan", etContactUser.getText()
						.toString());
				paramMap.put("Address", etAddress.getText().toString());
				String result = ApiTool.requestApi(paramMap);
				// The in-memory member takes the new values whatever the server answers. The cache
				// is rewritten from it only in the success branch of QueryDo.
				member.setLoginName(etUserName.getText().toString());
				member.setCompany(etCompany.getText().toString());
				member.setMobile(etPhone.getText().toString());
				member.setFax(etFax.getText().toString());
				member.setLinkMan(etContactUser.getText().toString());
				member.setAddress(etAddress.getText().toString());
				return result;
			}
		}, new AsynHelper.AsynCallBackObj() {

			@Override
			public void QueryDo(Object obj) {
				String result = obj.toString();
				Gson gson = new Gson();
				JsonModel jsonModel = gson.fromJson(result, JsonModel.class);
				if (jsonModel.getError() == 0) {
					Cotton_ModifyUserInfoAct.this
							.setBaseLoadingVisible(View.GONE);
					Intent in = new Intent();
					in.putExtra("result", "修改成功");
					Cotton_ModifyUserInfoAct.this.setResult(Activity.RESULT_OK,
							in);

					// Replaces the cached member JSON with the edited Member, so the next initData
					// on any screen shows the saved values.
					Cotton_ModifyUserInfoAct.this.mApplication.mXiaoQu
							.setMemberInfoJson(gson.toJson(member, Member.class));

					Cotton_ModifyUserInfoAct.this.goBack();
				} else {
					Cotton_ModifyUserInfoAct.this
							.setBaseLoadingVisible(View.GONE);
					Cotton_ModifyUserInfoAct.this.mkAppHelper
							.showToast(jsonModel.getMessage());

				}
			}
		});

	}

	/**
	 * Only finishes the activity, after the result was set in QueryDo.
	 */
	private void goBack() {
		this.finish();
	}
}
