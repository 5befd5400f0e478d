/*
 * Drives settings and its two forms as buyer. Settings starts each form for a result and toasts
 * the text a form returns, and its OK logs out to the login screen. The info form is filled from
 * the member JSON stored on the app and, on save, updates both that store and the server. The
 * password form checks its fields in order before asking the server. press finds a button by its
 * label, so no button ID is needed.
 */
package com.weltaro.cotton.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.weltaro.cotton.AppTestBase;
import com.weltaro.cotton.dao.MemberDao;
import com.weltaro.cotton.domain.Member;
import com.weltaro.cottonphone.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Settings, modify info and modify password. */
public class SettingsFormsTest extends AppTestBase {

	private static <T extends Activity> T open(Class<T> type) {
		// setup runs create, start and resume, so the form has filled its fields by the time it is
		// returned.
		return Robolectric.buildActivity(type).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	/** Presses the form's button with this label. */
	private static void press(Activity a, String label) {
		ArrayList<View> found = new ArrayList<>();
		// Collects views whose text contains the label; the first match is clicked, so the label
		// must not appear in an earlier view.
		a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		// Toasts are reset first, so only toasts from this press are counted afterwards.
		ShadowToast.reset();
		found.get(0).performClick();
	}

	@Test
	public void settingsButtonsOpenFormsShowTheirResultAndLogOut() {
		loginAs("buyer", "123456");
		Activity settings = open(Cotton_SettingAct.class);
		settings.findViewById(R.id.btnUserInfo).performClick();
		// The forms are started for a result, so they appear as started-for-result intents.
		Intent info = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(Cotton_ModifyUserInfoAct.class.getName(), info.getComponent().getClassName());
		settings.findViewById(R.id.btnModifyPassword).performClick();
		Intent password = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(Cotton_ModifyPassWordAct.class.getName(), password.getComponent().getClassName());

		// Hands settings the result a successful form returns, and settings toasts its text.
		shadowOf(settings).receiveResult(password, Activity.RESULT_OK,
				new Intent().putExtra("result", "修改成功"));
		waitForToast("修改成功");

		settings.findViewById(R.id.BtnOk).performClick();
		assertEquals(Cotton_LoginAct.class.getName(),
				waitForStarted(settings).getComponent().getClassName());
		// OK also clears the login, not only the screen.
		assertFalse(app.isLogin());
	}

	@Test
	public void modifyInfoIsFilledFromStoredMemberAndSubmitUpdatesServerAndStore() {
		loginAs("buyer", "123456");
		Activity form = open(Cotton_ModifyUserInfoAct.class);
		assertEquals("buyer", text(form, R.id.etUserName));
		assertEquals("示例纺织有限公司", text(form, R.id.etCompany));
		assertEquals("13800000001", text(form, R.id.etPhone));
		assertEquals("张三", text(form, R.id.etContactUser));
		assertEquals("0510-00000001", text(form, R.id.etFax));
		assertEquals("江苏省无锡市示例路8号", text(form, R.id.etAddress));

		type(form, R.id.etCompany, "新棉纺有限公司");
		type(form, R.id.etAddress, "江苏省常州市新路1号");
		press(form, "保存");
		// A successful save finishes the form with RESULT_OK and 修改成功.
		waitFor(form::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertEquals("修改成功", shadowOf(form).getResultIntent().getStringExtra("result"));
		// The stored member JSON must hold the new company, because the reopened form below reads
		// its fields from there.
		Member stored = new Gson().fromJson(app.mXiaoQu.getMemberInfoJson(), Member.class);
		assertEquals("新棉纺有限公司", stored.getCompany());
		// Logging in again reads the member back from the server, so both changed fields are
		// checked there.
		Member onServer = new MemberDao().login("buyer", "123456");
		assertEquals("新棉纺有限公司", onServer.getCompany());
		assertEquals("江苏省常州市新路1号", onServer.getAddress());
		assertEquals("新棉纺有限公司", text(open(Cotton_ModifyUserInfoAct.class), R.id.etCompany));
	}

	@Test
	public void modifyInfoErrorToastsServerMessage() {
		loginAs("buyer", "123456");
		Activity form = open(Cotton_ModifyUserInfoAct.class);
		// Renaming to a login name already taken makes the server refuse, and its message is shown
		// as the toast.
		type(form, R.id.etUserName, "buyer2");
		press(form, "保存");
		waitForToast("用户名 buyer2 已被使用");
		assertFalse(form.isFinishing());
		// The stored member keeps the old name after the refusal.
		assertEquals("buyer", new Gson().fromJson(app.mXiaoQu.getMemberInfoJson(), Member.class)
				.getLoginName());
	}

	@Test
	public void modifyPasswordSucceedsAndNewPasswordLogsIn() {
		loginAs("buyer", "123456");
		Activity form = open(Cotton_ModifyPassWordAct.class);
		type(form, R.id.etOldPassword, "123456");
		type(form, R.id.etPassword, "abc789");
		type(form, R.id.etRePassword, "abc789");
		press(form, "提交");
		waitFor(form::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertEquals("修改成功", shadowOf(form).getResultIntent().getStringExtra("result"));
		assertNotNull(new MemberDao().login("buyer", "abc789"));
		// The old password no longer logs in, and login gives null for a wrong password.
		assertNull(new MemberDao().login("buyer", "123456"));
	}

	@Test
	public void modifyPasswordChecksFieldsAndRejectsWrongOldPassword() {
		loginAs("buyer", "123456");
		Activity form = open(Cotton_ModifyPassWordAct.class);
		// The checks run in order: old password, new password, match, then the server; each press
		// toasts the first check that fails.
		press(form, "提交");
		waitForToast("旧密码不能为空");
		type(form, R.id.etOldPassword, "111111");
		press(form, "提交");
		waitForToast("密码不能为空");
		type(form, R.id.etPassword, "abc789");
		type(form, R.id.etRePassword, "abc788");
		press(form, "提交");
		waitForToast("两次密码不一置");

		type(form, R.id.etRePassword, "abc789");
		press(form, "提交");
		// The server sees the request only after every field check passes, and it rejects 111111
		// as the old password.
		waitForToast("原密码错误");
		assertFalse(form.isFinishing());
		// The password stays unchanged after the refusal.
		assertTrue(new MemberDao().login("buyer", "123456") != null);
	}
}
