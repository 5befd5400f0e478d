/*
 * Every test runs between setUpApp and quietLoginCheck. The thread snapshot taken in the first
 * method is what the second compares against, so only threads started during the test are joined.
 * Subclasses reach the rebuilt application through app and drive background work with waitFor,
 * which pumps the main looper between polls so that results posted by worker threads are delivered
 * on the test thread.
 */
package com.weltaro.cotton;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.weltaro.cotton.core.BaseApplication;
import com.weltaro.cotton.core.XiaoQu;
import com.weltaro.cotton.dao.MemberDao;
import com.weltaro.cotton.domain.Member;
import com.weltaro.cotton.service.CheckLoginService;
import com.weltaro.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up for the app's tests: the server stand-in started and reset, the login stores
 * rebuilt on this test's application, and helpers that wait for the app's background threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected BaseApplication app;
	private Set<Thread> threadsBefore;

	@Before
	public void setUpApp() throws Exception {
		StubServer.ensureStarted();
		StubServer.reset();
		// Threads already alive here, including any the server started, are left out of the join
		// in quietLoginCheck.
		threadsBefore = Thread.getAllStackTraces().keySet();
		app = (BaseApplication) RuntimeEnvironment.getApplication();
		// XiaoQu keeps its stores in statics built once per class loader; rebuild them on this
		// test's application, and forget the activities of earlier tests.
		for (String name : new String[] { "mAccessTokenManager", "mSettingsManager" }) {
			// Both static fields are cleared before the XiaoQu below is constructed, which is what
			// makes it build its managers anew on app.
			Field f = XiaoQu.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
		app.mXiaoQu = new XiaoQu(app);
		// activityStack is static, so without clearing it, finishAllActivity in one test could
		// reach activities created in an earlier test.
		Field stack = AppManager.class.getDeclaredField("activityStack");
		stack.setAccessible(true);
		((List<?>) stack.get(null)).clear();
		// Robolectric hands a bound connection no binder of its own: give it the real service's.
		Intent check = new Intent(app, CheckLoginService.class);
		// A created CheckLoginService is made once per test, and its binder is handed to
		// bindService calls that match this intent.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(check,
				check.getComponent(), Robolectric.buildService(CheckLoginService.class, check)
						.create().get().onBind(check));
	}

	/**
	 * CheckLoginService's minute timer outlives its test: once the test is over, its application
	 * counts as gone to login, so that timer shows no dialog in a later test. The app's worker
	 * threads ("Thread-n") are let finish, so that no answer of this test (such as the index's
	 * update dialog) reaches a later test's main looper.
	 */
	@After
	public void quietLoginCheck() throws InterruptedException {
		app.isGoToLogin = true;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Only threads with default names that appeared during this test are joined; threads
			// with other names are left alone.
			if (t.getName().startsWith("Thread-") && !threadsBefore.contains(t)) {
				// Each join waits at most 5 s, so a stuck thread slows teardown but cannot hang
				// it.
				t.join(5000);
			}
		}
	}

	/** Idles the main looper until the condition holds, for at most 15 s. */
	protected static void waitFor(BooleanSupplier condition) {
		// The deadline is fixed on entry. Because the condition is checked after each idle, a
		// condition that already holds returns after a single pass.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling runs the main looper's due tasks, which delivers what worker threads have
			// posted.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in 15 s");
			}
			try {
				// The 50 ms pause between passes gives worker threads time to post their results.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupt fails the test instead of being swallowed.
				throw new AssertionError(e);
			}
		}
	}

	/** The next activity the given one started, once it has started one. */
	protected static Intent waitForStarted(Activity activity) {
		// A one-element array lets the lambda keep the intent it found, since a lambda cannot
		// assign a local variable.
		Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so repeated calls walk through the
		// starts in order.
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Waits until a toast with this text has been shown. */
	protected static void waitForToast(String text) {
		// showedToast looks at every toast shown so far, so an earlier toast with the same text
		// also satisfies the wait.
		waitFor(() -> ShadowToast.showedToast(text));
	}

	/** Stores a login for the given member as Cotton_LoginAct does on success. */
	protected Member loginAs(String name, String password) {
		// The login goes through MemberDao to StubServer, so the name and password must match a
		// member that the server knows.
		Member member = new MemberDao().login(name, password);
		// The token is the login name and the ID joined by a dash, for example buyer-1. The expiry
		// is now plus 2592000 s, which is 30 days, converted to milliseconds.
		app.mXiaoQu.storeAccessToken(member.getLoginName() + "-" + member.getID(), "",
				System.currentTimeMillis() + 2592000L * 1000, member.getID(),
				member.getLoginName(), "", "", "", "", new Gson().toJson(member));
		return member;
	}
}
