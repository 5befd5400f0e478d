/*
 * Polls the main looper up to 300 times, 50 ms apart, for a started activity, else prints the
 * first screen; text of non-empty TextViews is printed depth-first, skipping hidden subtrees.
 */
package com.weltaro.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltaro.cotton.ui.Cotton_StartAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command's host part (README, "Start"): starts the server stand-in, launches the
 * manifest's launcher activity in Robolectric, follows it to the screen it opens, and prints
 * that screen's class and visible text. It does the host's part and nothing more.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer.ensureStarted();
		Activity start = Robolectric.buildActivity(Cotton_StartAct.class).setup().get();
		Intent next = null;
		for (int i = 0; i < 300 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(start).getNextStartedActivity();
			Thread.sleep(50);
		}
		if (next == null) {
			print(start);
			return;
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> screenClass = (Class<? extends Activity>) Class
				.forName(next.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(screenClass, next).setup().get();
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		print(screen);
	}

	private static void print(Activity screen) {
		System.out.println("Screen: " + screen.getClass().getName());
		printText(screen.getWindow().getDecorView());
	}

	private static void printText(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printText(group.getChildAt(i));
			}
		}
	}
}
