/*
 * Tests launch routing, the welcome screen, login, registration and the forgotten-password screen
 * against the stub server. launch opens the start screen and returns the single screen it went to.
 * welcomeSeen stores settings so launch goes past the welcome screen. The SMS code and the new
 * password come from StubServer, so registration and password reset can finish without a real
 * message. dialogTitle reads the title of the latest dialog that is still showing, so tests can
 * poll for a dialog and read what it says.
 */
package com.weltaro.cotton.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.weltaro.cotton.AppTestBase;
import com.weltaro.cotton.core.SettingsManager;
import com.weltaro.cotton.dao.MemberDao;
import com.weltaro.cotton.domain.Member;
import com.weltaro.cottonphone.R;
import com.weltaro.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Launch, welcome, login, register and forgot password. */
public class LaunchAndAccountTest extends AppTestBase {

	/**
	 * Builds the screen from an explicit intent and runs create, start and resume.
	 */
	private <T extends Activity> T open(Class<T> type) {
		return Robolectric.buildActivity(type, new Intent(app, type)).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Launches the start screen and returns the one screen it opened, after checking it closed. */
	private String launch() {
		Cotton_StartAct start = open(Cotton_StartAct.class);
		// Waits for the start screen's first started intent, since its choice may come after a
		// check.
		String next = waitForStarted(start).getComponent().getClassName();
		assertTrue(start.isFinishing());
		// Exactly one screen is started, and the start screen finishes.
		assertNull(shadowOf(start).getNextStartedActivity());
		return next;
	}

	private void welcomeSeen() {
		// Stores the settings that make launch skip the welcome screen, as the tests with and
		// without this call show; the values are used as given.
		new SettingsManager(app).storeSettings(1, 0, 1, null);
	}

	@Test
	public void launchOpensIndexForStoredLogin() {
		welcomeSeen();
		loginAs("buyer", "123456");
		// A stored login of a buyer leads to the index.
		assertEquals(Cotton_IndexAct.class.getName(), launch());
	}

	@Test
	public void launchPicksLoginOrBargainList() {
		welcomeSeen();
		// With no login, launch goes to the login screen; a manager's login goes to the bargain
		// list instead.
		assertEquals(Cotton_LoginAct.class.getName(), launch());
		loginAs("manager", "123456");
		assertEquals(Cotton_BargainListAct.class.getName(), launch());
		// Stores the buyer's member data with a token that expired a second ago; launch treats it
		// as no login and goes back to login.
		app.mXiaoQu.storeAccessToken("buyer-1", "", System.currentTimeMillis() - 1000, 1, "buyer", "",
				"", "", "", new Gson().toJson(new MemberDao().login("buyer", "123456")));
		assertEquals(Cotton_LoginAct.class.getName(), launch());
	}

	@Test
	public void launchOfflineShowsRetryText() {
		// The original network info is kept so it can be restored later.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// A null active network makes the device count as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		Cotton_StartAct start = open(Cotton_StartAct.class);
		TextView tv = start.findViewById(R.id.TvTxt);
		assertEquals(View.VISIBLE, tv.getVisibility());
		tv.performClick();
		// A tap while still offline only shows the lost-connection text again.
		assertEquals(start.getString(R.string.start_lose_connection), tv.getText().toString());
		// Gives queued work one turn, so a start posted by the tap would be seen.
		waitFor(() -> true);
		assertNull(shadowOf(start).getNextStartedActivity());
		shadowOf(cm).setActiveNetworkInfo(network);
		// With the network back, the tap moves on, and the welcome screen comes first since
		// nothing was stored in this test.
		tv.performClick();
		assertEquals(Cotton_WelcomeAct.class.getName(), waitForStarted(start).getComponent().getClassName());
	}

	@Test
	public void firstLaunchWelcomeGoesToLogin() {
		// Nothing stored, so the first launch shows the welcome screen.
		assertEquals(Cotton_WelcomeAct.class.getName(), launch());
		Cotton_WelcomeAct welcome = open(Cotton_WelcomeAct.class);
		welcome.findViewById(R.id.btnWelcome).performClick();
		assertEquals(Cotton_LoginAct.class.getName(),
				shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void loginStoresTokenAndRemembersName() {
		Cotton_LoginAct login = open(Cotton_LoginAct.class);
		type(login, R.id.EtUserName, "buyer");
		type(login, R.id.EtPwd, "123456");
		long before = System.currentTimeMillis();
		login.findViewById(R.id.BtnOk).performClick();
		assertEquals(Cotton_IndexAct.class.getName(), waitForStarted(login).getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertEquals("buyer-1", app.mXiaoQu.getAccessToken());
		// 2592000 seconds is 30 days, so the expiry must fall 30 days after a moment between the
		// click and now.
		long days30 = 2592000L * 1000;
		long expires = app.mXiaoQu.getExpires_date();
		assertTrue(expires >= before + days30 && expires <= System.currentTimeMillis() + days30);
		// The member is stored as Gson JSON and must carry the login name and a token.
		Member stored = new Gson().fromJson(app.mXiaoQu.getMemberInfoJson(), Member.class);
		assertEquals("buyer", stored.getLoginName());
		assertNotNull(stored.getToken());
		// A new login screen is prefilled with the last name used.
		Cotton_LoginAct again = open(Cotton_LoginAct.class);
		assertEquals("buyer", ((EditText) again.findViewById(R.id.EtUserName)).getText().toString());
	}

	@Test
	public void loginChecksFieldsPasswordAndManager() {
		Cotton_LoginAct login = open(Cotton_LoginAct.class);
		View ok = login.findViewById(R.id.BtnOk);
		// Empty fields are checked on the spot, name before password, so the toast is read without
		// waiting.
		ok.performClick();
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		type(login, R.id.EtUserName, "manager");
		ok.performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.EtPwd, "wrong");
		ok.performClick();
		// A wrong password is refused asynchronously: the loading layer is hidden again, nobody is
		// logged in and no screen starts.
		waitForToast("用户名或密码错误");
		assertEquals(View.GONE, login.findViewById(R.id.RelLayLoadingLayer).getVisibility());
		assertFalse(app.isLogin());
		assertNull(shadowOf(login).getNextStartedActivity());
		welcomeSeen(); // as the index stores it, after the app's settings were read
		type(login, R.id.EtPwd, "123456");
		ok.performClick();
		assertEquals(Cotton_BargainListAct.class.getName(),
				waitForStarted(login).getComponent().getClassName());
		// The stored login is now the manager's, so a later launch goes straight to the bargain
		// list too.
		assertEquals(Cotton_BargainListAct.class.getName(), launch());
	}

	private static String dialogTitle() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Null while no dialog has been shown or the latest one is closed, which lets waitFor poll
		// for the next one.
		return d == null || !d.isShowing() ? null
				: ((TextView) d.findViewById(R.id.TvDialogTitle)).getText().toString();
	}

	@Test
	public void registerSendsCodeThenRegisters() {
		RegAct reg = open(RegAct.class);
		type(reg, R.id.etMobile, "13900000009");
		type(reg, R.id.etContact, "赵六");
		type(reg, R.id.etEmail, "zl@example.com");
		// Pressing OK before any code has been typed asks for a code to be sent.
		reg.findViewById(R.id.BtnOk).performClick();
		waitFor(() -> dialogTitle() != null);
		assertTrue(dialogTitle().startsWith("验证码已发送至 13900000009"));
		// After the code is sent, the code field appears.
		assertEquals(View.VISIBLE, reg.findViewById(R.id.etVcode).getVisibility());
		ShadowDialog.getLatestDialog().findViewById(R.id.BtnDialogOk).performClick();
		// The stub server's last code for this number is the right one.
		type(reg, R.id.etVcode, StubServer.lastSmsCode("13900000009"));
		reg.findViewById(R.id.BtnOk).performClick();
		waitFor(reg::isFinishing);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("注册成功"));
		// Registering issues a password through the stub, and that password logs the new member
		// in.
		assertNotNull(new MemberDao().login("13900000009", StubServer.lastNewPassword("13900000009")));
	}

	@Test
	public void registerReportsEmptyFieldsTakenMobileAndWrongCode() {
		RegAct reg = open(RegAct.class);
		View ok = reg.findViewById(R.id.BtnOk);
		// Fields are checked in the order mobile, contact, email, each empty one giving its own
		// toast.
		ok.performClick();
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.etMobile, "13800000001");
		ok.performClick();
		assertEquals("请输入联系人", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.etContact, "赵六");
		ok.performClick();
		assertEquals("请输入邮箱地址", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.etEmail, "zl@example.com");
		ok.performClick();
		waitFor(() -> dialogTitle() != null);
		// A number already registered is refused before any code is sent, so the code field stays
		// hidden.
		assertEquals("手机号 13800000001 已注册", dialogTitle());
		assertEquals(View.GONE, reg.findViewById(R.id.etVcode).getVisibility());
		ShadowDialog.getLatestDialog().findViewById(R.id.BtnDialogNo).performClick();
		type(reg, R.id.etMobile, "13900000008");
		ok.performClick();
		waitFor(() -> dialogTitle() != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.BtnDialogOk).performClick();
		// Appending a digit to the real code makes it wrong.
		type(reg, R.id.etVcode, StubServer.lastSmsCode("13900000008") + "0");
		ok.performClick();
		waitFor(() -> dialogTitle() != null);
		assertEquals("验证码错误", dialogTitle());
		// A wrong code leaves the screen open for another try.
		assertFalse(reg.isFinishing());
	}

	@Test
	public void forgotPasswordSendsNewPassword() {
		Cotton_ForgotPwdAct fp = open(Cotton_ForgotPwdAct.class);
		type(fp, R.id.EtUserName, "buyer");
		type(fp, R.id.etEmail, "buyer@example.com");
		fp.findViewById(R.id.BtnOk).performClick();
		waitForToast("新密码已发送到您的邮箱 buyer@example.com，请查收");
		// The mailed password is the one the stub issued, and it now logs in.
		assertNotNull(new MemberDao().login("buyer", StubServer.lastNewPassword("buyer")));
	}

	@Test
	public void forgotPasswordChecksFieldsAndMismatch() {
		Cotton_ForgotPwdAct fp = open(Cotton_ForgotPwdAct.class);
		View ok = fp.findViewById(R.id.BtnOk);
		ok.performClick();
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		type(fp, R.id.EtUserName, "buyer");
		ok.performClick();
		assertEquals("请输入邮箱", ShadowToast.getTextOfLatestToast());
		type(fp, R.id.etEmail, "buyer2@example.com");
		ok.performClick();
		// Name and email that do not belong together are refused by the server.
		waitForToast("用户名与邮箱不匹配");
		// A mismatch issues no new password.
		assertNull(StubServer.lastNewPassword("buyer"));
	}
}
