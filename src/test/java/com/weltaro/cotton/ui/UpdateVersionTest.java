/*
 * Drives the update flow against the stub server. Opening Cotton_IndexAct runs a version check on
 * an AsynHelper thread, and a newer version shows the update dialog. Confirming it starts
 * DownloadService, which writes the apk under external storage and posts a notification. That
 * notification's content intent opens InstallApkAct, which starts the system installer.
 * Robolectric records started services without running them, so the tests create the service and
 * wire its binder by hand. Other tests cover a failed download, a server that sends no length, and
 * version files that must not produce a dialog.
 */
package com.weltaro.cotton.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.weltaro.cotton.AppTestBase;
import com.weltaro.cotton.domain.UpdataInfo;
import com.weltaro.cotton.service.DownloadService;
import com.weltaro.cottonphone.R;
import com.weltaro.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;

/** The index checks the server's version, downloads the new apk and hands it to the installer. */
public class UpdateVersionTest extends AppTestBase {

	/** The update dialog on screen, or null. */
	private Dialog updateDialog() {
		// Matches the dialog by its title text, since other dialogs may also have been shown;
		// shown dialogs stay in this list after dismissal, hence the isShowing check.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView title = d.findViewById(R.id.TvDialogTitle);
			if (d.isShowing() && title != null
					&& title.getText().toString().equals(app.getString(R.string.main_update_version_dislog_title))) {
				return d;
			}
		}
		return null;
	}

	/** Opens the index and waits until the version check's thread has reported. */
	private Activity openIndexAndCheck() {
		Activity index = Robolectric.buildActivity(Cotton_IndexAct.class).setup().get();
		// Finished means no live thread whose class is nested in AsynHelper; the main looper is
		// then idled so the result that thread posted back is handled before the activity is
		// returned.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(
				t -> t.getClass().getName().startsWith("com.weltaro.cotton.util.AsynHelper$")));
		shadowOf(Looper.getMainLooper()).idle();
		return index;
	}

	@Test
	public void newVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		loginAs("buyer", "123456");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		Intent bind = new Intent(app, DownloadService.class);
		// Makes any bindService for a DownloadService intent receive this service's binder, since
		// Robolectric has no running service to connect otherwise.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
				service.onBind(bind));

		openIndexAndCheck();
		waitFor(() -> updateDialog() != null);
		Dialog dialog = updateDialog();
		assertEquals("1.1 版：修复若干问题，优化报价列表。",
				((TextView) dialog.findViewById(R.id.TvDialogContent)).getText().toString());
		dialog.findViewById(R.id.BtnDialogOk).performClick();
		// The system binds with the intent the app started the service with (it carries the info).
		for (Intent started : shadowOf(app).getAllStartedServices()) {
			if (started.getComponent().equals(bind.getComponent())) {
				service.onBind(started);
			}
		}

		NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		// A one-slot array lets the lambda hand out the notification; the finished download is
		// recognised as the notification that has a content intent.
		Notification[] done = new Notification[1];
		waitFor(() -> {
			for (Notification n : shadowOf(nm).getAllNotifications()) {
				if (n.contentIntent != null) {
					done[0] = n;
				}
			}
			return done[0] != null;
		});
		File apk = new File(Environment.getExternalStorageDirectory(), "cotton/guanjia.apk");
		// The saved file must match byte for byte what the stub serves at the apk URL named in the
		// version file.
		try (InputStream in = new URL(StubServer.baseUrl() + "/mobile/guanjia.apk").openStream()) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(apk.toPath()));
		}

		// Follows a tap on the notification: the PendingIntent's saved intent must target
		// InstallApkAct, and launching that activity with it must start an ACTION_VIEW of the apk
		// file with the package-archive MIME type.
		Intent open = shadowOf(done[0].contentIntent).getSavedIntent();
		assertEquals(InstallApkAct.class.getName(), open.getComponent().getClassName());
		Activity install = Robolectric.buildActivity(InstallApkAct.class, open).setup().get();
		Intent installer = shadowOf(install).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(Uri.fromFile(apk), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());
	}

	private static void download(DownloadService service, String url) {
		// Skips the dialog: the UpdataInfo carries only a URL and travels as the info extra of the
		// intent given to onBind, and then the binder's start is called directly.
		UpdataInfo info = new UpdataInfo();
		info.setUrl(url);
		((DownloadService.DownloadBinder) service.onBind(new Intent().putExtra("info", info))).start();
	}

	@Test
	public void failedOrUnsizedDownloadEndsItsNotificationRightly() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File apk = new File(Environment.getExternalStorageDirectory(), "cotton/guanjia.apk");
		apk.getParentFile().mkdirs();
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		download(service, StubServer.baseUrl() + "/mobile/none.apk");
		// A URL the stub does not serve must end in the fail toast and leave no notification
		// behind.
		waitForToast(app.getString(R.string.main_update_nofication_download_fail));
		assertEquals(0, shadowOf(nm).size());

		// A server that sends no length: the download is done only when the whole file is in.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A length of 0 makes HttpServer send the body chunked. The handler writes 1024 bytes,
		// pauses 500 ms, then writes 2000 more, so a download that ended after the first chunk
		// would leave a short file.
		server.createContext("/a.apk", ex -> {
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(new byte[1024]);
			ex.getResponseBody().flush();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			ex.getResponseBody().write(new byte[2000]);
			ex.close();
		});
		server.start();
		download(service, "http://127.0.0.1:" + server.getAddress().getPort() + "/a.apk");
		waitFor(() -> shadowOf(nm).size() == 1 && shadowOf(nm).getAllNotifications().get(0).contentIntent != null);
		server.stop(0);
		// 1024 + 2000 = 3024: the finished notification may only appear once both chunks are on
		// disk.
		assertEquals(3024, apk.length());
	}

	@Test
	public void sameVersionOrUnreadableVersionFileGivesNoDialog() {
		// A well-formed file whose version the test treats as the installed one, and then a body
		// that is not XML; neither may show the dialog, and the unreadable one must not finish the
		// index.
		StubServer.serveVersionFile("<?xml version=\"1.0\" encoding=\"utf-8\"?><info><version>1.0</version><url>"
				+ StubServer.baseUrl() + "/mobile/guanjia.apk</url><description>同版本</description></info>");
		Activity index = openIndexAndCheck();
		assertNull(updateDialog());

		StubServer.serveVersionFile("这不是版本文件");
		// The first index is finished before a second one is opened, so the second check reads the
		// new file.
		index.finish();
		index = openIndexAndCheck();
		assertNull(updateDialog());
		assertFalse(index.isFinishing());
	}
}
