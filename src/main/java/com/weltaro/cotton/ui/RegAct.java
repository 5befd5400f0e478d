/*
 * Runs a two-pass registration form. A click on the OK button checks that mobile, contact and
 * email are filled, shows a loading layer and starts a RegThread. That thread calls
 * MemberDao.register and posts the JsonModel it gets back to regHandler on the UI thread. The
 * first successful reply opens a dialog and reveals the verification-code field. A successful
 * reply while that field is visible shows a toast and closes the screen, and any failure opens a
 * dialog with only the cancel button.
 */
package com.weltaro.cotton.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.jaldano.view.KDialog;
import com.weltaro.cotton.base.BaseTitleActivity;
import com.weltaro.cotton.core.BaseApplication;
import com.weltaro.cotton.dao.MemberDao;
import com.weltaro.cotton.domain.JsonModel;
import com.weltaro.cotton.domain.Member;
import com.weltaro.cotton.util.ToastHelper;
import com.weltaro.cottonphone.R;

/**
 * 注册页
 * 
 */
public class RegAct extends BaseTitleActivity {

	private EditText etMobile;

	private EditText etContact;

	private EditText etEmail;

	private EditText etCompany;

	private EditText etVcode;

	private CheckBox CbShowPwd;

	private Button BtnOk;

	private BaseApplication mApplication;

	private RelativeLayout RelLayLoadingLayer;

	private ToastHelper toastHelper;

	private MemberDao memberDao;

	private ButtonClickListener listener;

	private KDialog kDialog;

	private Member member;

	private boolean isSendCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@SuppressWarnings("unchecked")
	private void init() {
		// The layout must be set before the findViewById calls below, because every view is looked
		// up in act_reg.
		super.setContentLayout(R.layout.act_reg);
		this.toastHelper = new ToastHelper(this);
		this.mApplication = (BaseApplication) this.getApplication();
		this.memberDao = new MemberDao();
		this.listener = new ButtonClickListener();
		this.kDialog = new KDialog(this);
		this.isSendCode = false;

		TvTitleText.setText(this.getString(R.string.reg_title));
		TvTitleLeftBtn.setVisibility(View.VISIBLE);
		RelLayLoadingLayer = (RelativeLayout) this.findViewById(R.id.RelLayLoadingLayer);
		etMobile = (EditText) this.findViewById(R.id.etMobile);
		etContact = (EditText) this.findViewById(R.id.etContact);
		etEmail = (EditText) this.findViewById(R.id.etEmail);
		etCompany = (EditText) this.findViewById(R.id.etCompany);
		etVcode = (EditText) this.findViewById(R.id.etVcode);
		CbShowPwd = (CheckBox) this.findViewById(R.id.CbShowPwd);
		BtnOk = (Button) this.findViewById(R.id.BtnOk);
		// The code field starts hidden, and regHandler reads its visibility to tell the first
		// successful reply from the second.
		etVcode.setVisibility(View.GONE);

		// ButtonClickListener parses this tag as an integer, and 1 selects reg().
		BtnOk.setTag(1);
		BtnOk.setOnClickListener(listener);

		CbShowPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton view, boolean ischecked) {
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void reg() {

		String mobile = etMobile.getText().toString();
		String contact = etContact.getText().toString();
		String email = etEmail.getText().toString();
		String company = etCompany.getText().toString();

		// The checks stop at the first empty field and show a prompt for it; company is never
		// checked and may be left empty.
		if (mobile.length() == 0) {
			toastHelper.showToast("请输入手机号码");
		} else if (contact.length() == 0) {
			toastHelper.showToast("请输入联系人");
		} else if (email.length() == 0) {
			toastHelper.showToast("请输入邮箱地址");
		} else {
			// 提交
			new Thread(new RegThread("", "")).start();
			// The layer stays up until regHandler or a dialog button hides it.
			RelLayLoadingLayer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity, so
	 * handleMessage can touch the views directly.
	 */
	private Handler regHandler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {

			super.handleMessage(msg);
			// The loading layer is hidden before the reply is read, so every branch below starts
			// with it gone.
			RelLayLoadingLayer.setVisibility(View.GONE);

			if (msg.obj != null) {
				JsonModel jsonModel = (JsonModel) msg.obj;
				if (jsonModel.getError() == 0) {
					// First pass: the server message is shown with only the OK button, and the
					// code field is revealed so that the next submit also sends the code.
					if (etVcode.getVisibility() == View.GONE) {
						kDialog.getBtnOk().setVisibility(View.VISIBLE);
						kDialog.setTitle(jsonModel.getMessage());
						kDialog.setBtnNoText(getString(R.string.reg_dialog_btn_gomy));
						kDialog.setBtnOkText("确定");
						kDialog.getBtnNo().setVisibility(View.GONE);
						kDialog.setDialogCallback(dialogcallback);
						kDialog.show();
						etVcode.setVisibility(View.VISIBLE);
					}
					else{
						// Second pass: registration is finished, so the message is shown as a
						// toast and the activity closes.
						toastHelper.showToast(jsonModel.getMessage());
						finish();
					}
				} else {
					// A non-zero error leaves the code field as it is, so the next submit repeats
					// the same pass.
					kDialog.setTitle(jsonModel.getMessage());
					kDialog.setBtnNoText(getString(R.string.reg_dialog_btn_cancle));
					kDialog.setBtnOkText(getString(R.string.reg_dialog_btn_cancle));
					kDialog.getBtnOk().setVisibility(View.GONE);
					kDialog.setDialogCallback(dialogcallback);
					kDialog.show();
				}
			} else {
				// obj is null when register returned null.
				kDialog.setTitle("reg error");
				kDialog.setBtnNoText(getString(R.string.reg_dialog_btn_cancle));
				kDialog.setBtnOkText(getString(R.string.reg_dialog_btn_cancle));
				kDialog.getBtnOk().setVisibility(View.GONE);
				kDialog.setDialogCallback(dialogcallback);
				kDialog.show();
			}
		};
	};

	public class ButtonClickListener implements View.OnClickListener {
		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View view) {
			int btn = Integer.valueOf(view.getTag().toString());
			switch (btn) {
			case 1:
				reg();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Both buttons only hide the loading layer; neither one resubmits the form or closes the
	 * screen.
	 */
	KDialog.Dialogcallback dialogcallback = new KDialog.Dialogcallback() {
		public void dialogBtnOkClick() {
			RelLayLoadingLayer.setVisibility(View.GONE);
		}

		public void dialogBtnNoClick() {
			RelLayLoadingLayer.setVisibility(View.GONE);
		}
	};

	/**
	 * run() reads the five fields' current text for register; the stored username and pwd are not
	 * part of that call.
	 */
	public class RegThread implements Runnable {

		private String username;

		private String pwd;

		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public String getPwd() {
			return pwd;
		}

		public void setPwd(String pwd) {
			this.pwd = pwd;
		}

		public RegThread(String username, String pwd) {
			this.username = username;
			this.pwd = pwd;
		}

		@Override
		public void run() {
			// The code field is read on both passes; before the first successful reply it is still
			// hidden.
			JsonModel jsonModel = memberDao.register(etMobile.getText().toString(), etContact.getText().toString(), etEmail.getText().toString(), etCompany.getText().toString(),
					etVcode.getText().toString());
			try {
				// The 500 ms pause keeps the loading layer up at least that long after the call
				// returns. If the pause is interrupted, the stack trace is printed and the result
				// is still posted.
				Thread.sleep(500);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message message = new Message();
			message.obj = jsonModel;
			regHandler.sendMessage(message);
		}
	}
}
