/*
 * Builds two DistrictScreen activities and registers only the first with the application. It then
 * checks the second screen's title, its single content child and its label. Finally it clicks two
 * options-menu items by id: Menu.FIRST + 5 leaves the screen open, while Menu.FIRST + 6 finishes
 * both screens.
 */
package com.weltaro.cotton.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltaro.cotton.AppTestBase;
import com.weltaro.cottonphone.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A screen built on BaseMainActivity shows its content in the container; the menu's exit closes the app. */
public class BaseMainActivityTest extends AppTestBase {

	/** A screen as other code would write one on the base. */
	public static class DistrictScreen extends BaseMainActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// TvTitleText and setContentLayout come from BaseMainActivity and are used only after
			// super.onCreate has run.
			TvTitleText.setText("地区");
			setContentLayout(R.layout.district_group);
			((TextView) findViewById(R.id.groupLabel)).setText("浦东新区");
		}
	}

	@Test
	public void subclassContentShowsAndMenuExitClosesTheApp() {
		DistrictScreen other = Robolectric.buildActivity(DistrictScreen.class).setup().get();
		// Registering this first screen lets the test see whether exit also closes an activity
		// other than the one clicked.
		app.addActivity(other);
		DistrictScreen screen = Robolectric.buildActivity(DistrictScreen.class).setup().get();
		assertEquals("地区", ((TextView) screen.findViewById(R.id.TvTitleText)).getText().toString());
		ViewGroup container = screen.findViewById(R.id.content);
		assertEquals(1, container.getChildCount());
		// assertSame confirms the container's only child is the very view that setContentLayout
		// put in place.
		assertSame(screen.getLyContentView(), container.getChildAt(0));
		assertEquals("浦东新区", ((TextView) container.findViewById(R.id.groupLabel)).getText().toString());

		shadowOf(screen).clickMenuItem(Menu.FIRST + 5);
		assertFalse(screen.isFinishing());
		shadowOf(screen).clickMenuItem(Menu.FIRST + 6);
		assertTrue(screen.isFinishing());
		// The registered screen is finishing too, so the exit reached beyond the screen that was
		// clicked.
		assertTrue(other.isFinishing());
	}
}
