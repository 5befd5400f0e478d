/*
 * Covers logging out, the check that ends a session replaced by a newer login, leaving the index
 * with the back key or the menu, and what the index sets up when it starts. exitCalled swaps in a
 * security manager that turns System.exit into an exception, so the index can call exit without
 * ending the test run. press sends a full key press, down then up, to the activity.
 */
package com.weltaro.cotton.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.weltaro.cotton.AppTestBase;
import com.weltaro.cotton.core.SettingsManager;
import com.weltaro.cotton.dao.MemberDao;
import com.weltaro.cottonphone.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;

/** Logout, the login check, leaving the index and the index start-up. */
public class LogoutCheckAndLeaveTest extends AppTestBase {

	/**
	 * Builds the screen from an explicit intent and runs create, start and resume.
	 */
	private <T extends Activity> T open(Class<T> type) {
		return Robolectric.buildActivity(type, new Intent(app, type)).setup().get();
	}

	@Test
	public void logoutFromSettingsAndBargainList() {
		loginAs("buyer", "123456");
		Cotton_IndexAct index = open(Cotton_IndexAct.class);
		Cotton_SettingAct settings = open(Cotton_SettingAct.class);
		// OK on the settings screen logs out.
		settings.findViewById(R.id.BtnOk).performClick();
		assertFalse(app.isLogin());
		// Logging out finishes the index as well as the screen it was done from.
		assertTrue(index.isFinishing() && settings.isFinishing());
		assertEquals(Cotton_LoginAct.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		loginAs("manager", "123456");
		ActivityController<Cotton_BargainListAct> controller = Robolectric
				.buildActivity(Cotton_BargainListAct.class).setup();
		Cotton_BargainListAct bargains = controller.get();
		// BtnTopSearch on the bargain list logs out too.
		bargains.findViewById(R.id.BtnTopSearch).performClick();
		assertFalse(app.isLogin());
		assertTrue(bargains.isFinishing());
		assertEquals(Cotton_LoginAct.class.getName(),
				shadowOf(bargains).getNextStartedActivity().getComponent().getClassName());
		controller.pause().stop().destroy(); // as the system would after finish: its check timer stops
	}

	@Test
	public void newerLoginElsewhereLeadsBackToLogin() {
		loginAs("buyer", "123456");
		// A second login for the same member makes the stored session the older one.
		new MemberDao().login("buyer", "123456");
		Cotton_IndexAct index = open(Cotton_IndexAct.class);
		// The index's login check finds the newer login and shows an alert.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您的账号已在其他设备登录！", shadowOf(dialog).getMessage().toString());
		// Confirming ends the login, finishes the index and starts the login screen from the
		// application context.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !app.isLogin());
		assertTrue(index.isFinishing());
		Intent login = shadowOf(app).getNextStartedActivity();
		assertEquals(Cotton_LoginAct.class.getName(), login.getComponent().getClassName());
	}

	@Test
	public void currentLoginRaisesNoDialog() {
		loginAs("buyer", "123456");
		ActivityController<Cotton_IndexAct> index = Robolectric.buildActivity(Cotton_IndexAct.class).setup();
		// Gives the check three seconds in which no alert may appear.
		long end = System.currentTimeMillis() + 3000;
		waitFor(() -> System.currentTimeMillis() > end);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(app.isLogin());
		// closing the index lets go of its receiver and of the login check's binding
		index.pause().stop().destroy();
		// The "stopUp" receiver is unregistered.
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("stopUp")));
		// The login check's service connection is unbound once.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}

	/** Runs the action with System.exit turned into an exception; true when exit was called. */
	private static boolean exitCalled(Runnable action) {
		// The previous manager is kept and restored in finally, even if the action throws
		// something else.
		SecurityManager old = System.getSecurityManager();
		boolean[] exited = new boolean[1];
		// Allows every permission except exit, which throws, so the process keeps running while
		// the call is still detected.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				// The flag is set before throwing, because the throw ends the action's run and the
				// caller reads only the flag.
				exited[0] = true;
				throw new SecurityException("exit " + status);
			}
		});
		try {
			action.run();
		} catch (SecurityException e) {
			// the exit the index asked for
		} finally {
			System.setSecurityManager(old);
		}
		return exited[0];
	}

	/**
	 * Sends down then up, since a key may act only on release.
	 */
	private static void press(Activity a, int keyCode) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	@Test
	public void secondBackPressClosesApp() {
		Cotton_IndexAct index = open(Cotton_IndexAct.class);
		// The first back press only shows the exit message; it does not exit or finish.
		assertFalse(exitCalled(() -> press(index, KeyEvent.KEYCODE_BACK)));
		assertEquals(index.getString(R.string.exit_msg), ShadowToast.getTextOfLatestToast());
		assertFalse(index.isFinishing());
		// A second back press soon after exits and finishes the index.
		assertTrue(exitCalled(() -> press(index, KeyEvent.KEYCODE_BACK)));
		assertTrue(index.isFinishing());
	}

	@Test
	public void onlyQuickBackPressesCloseAndMenuCloses() {
		Cotton_IndexAct index = open(Cotton_IndexAct.class);
		int toasts = ShadowToast.shownToastCount();
		assertFalse(exitCalled(() -> {
			press(index, KeyEvent.KEYCODE_VOLUME_DOWN);
			press(index, KeyEvent.KEYCODE_VOLUME_DOWN);
		}));
		// Other keys show no message and never exit.
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertFalse(exitCalled(() -> press(index, KeyEvent.KEYCODE_BACK)));
		// Waits just over two seconds, after which the next back press counts as a first one
		// again.
		long end = System.currentTimeMillis() + 2100;
		waitFor(() -> System.currentTimeMillis() > end);
		assertFalse(exitCalled(() -> press(index, KeyEvent.KEYCODE_BACK)));
		assertFalse(index.isFinishing());
		// The first menu item is exit, and choosing it finishes the index.
		RoboMenu menu = new RoboMenu(index);
		index.onCreateOptionsMenu(menu);
		MenuItem exit = menu.getItem(0);
		assertEquals(index.getString(R.string.menu_exit), exit.getTitle().toString());
		index.onOptionsItemSelected(exit);
		assertTrue(index.isFinishing());
	}

	@Test
	public void indexStartUpSetsSessionImagesAndFolders() {
		File root = Environment.getExternalStorageDirectory();
		// The folder must not exist yet, so the checks below prove the index created it.
		assertFalse(new File(root, "cotton").exists());
		open(Cotton_IndexAct.class);
		SettingsManager settings = new SettingsManager(app);
		String sid = settings.getmSid();
		// The index stores a six-character session id.
		assertEquals(6, sid.length());
		// Robolectric's default active network is a mobile one, so images are turned off and a
		// toast says why.
		assertEquals(0, settings.getmIsLoadImg());
		assertEquals("系统检测到您当前使用的是2G/3G网络,为节省流量关闭了图片显示", ShadowToast.getTextOfLatestToast());
		for (String dir : new String[] { "cotton/image", "cotton/json", "cotton/data" }) {
			assertTrue(dir, new File(root, dir).isDirectory());
		}
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// On wifi a new start-up turns images back on.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		open(Cotton_IndexAct.class);
		settings = new SettingsManager(app);
		assertEquals(1, settings.getmIsLoadImg());
		// The session id is kept across start-ups rather than made anew.
		assertEquals(sid, settings.getmSid());
		assertNotEquals("0", sid);
	}
}
