/*
 * Checks the home tab. The about text arrives as HTML and is shown rendered, and the ad pager has
 * one page and one indicator dot per ad, with the selected dot following the current page. Native
 * graphics mode lets the last check draw the pager's parent into a bitmap and read the colour
 * actually on screen.
 */
package com.weltaro.cotton.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltaro.cotton.AppTestBase;
import com.weltaro.cottonphone.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** The home tab shows the about page as HTML and the ad pager below it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTabTest extends AppTestBase {

	/** The colour drawn in the middle of the pager, as its parent draws it on screen. */
	private static int shownColour(ViewPager pager) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the image's fade-in
		View ad = (View) pager.getParent();
		// The parent is drawn rather than the pager, so the sampled pixel is what the parent
		// composes around and over the pager.
		Bitmap shown = Bitmap.createBitmap(ad.getWidth(), ad.getHeight(), Bitmap.Config.ARGB_8888);
		ad.draw(new Canvas(shown));
		// x comes from the parent's width and y from the pager's height.
		return shown.getPixel(ad.getWidth() / 2, pager.getHeight() / 2);
	}

	@Test
	public void homeTabShowsAboutTextAndOnePageAndDotPerAd() {
		Cotton_IndexAct index = Robolectric.buildActivity(Cotton_IndexAct.class).setup().get();
		TextView content = index.findViewById(R.id.tvContent);
		// The pager is added only after the ad data arrives, so wait until it exists.
		waitFor(() -> index.findViewById(R.id.adv_pager) != null);
		String text = content.getText().toString();
		assertTrue(text, text.startsWith("关于我们") && text.contains("棉花到港后由专人跟踪合同执行。"));
		assertFalse("HTML is rendered, not shown", text.contains("<"));

		ViewPager pager = index.findViewById(R.id.adv_pager);
		ViewGroup dots = index.findViewById(R.id.viewGroup);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		// The first dot starts selected; moving to page 2 moves the selection and clears the
		// first.
		assertTrue(dots.getChildAt(0).isSelected());
		pager.setCurrentItem(2);
		assertTrue(dots.getChildAt(2).isSelected());
		assertFalse(dots.getChildAt(0).isSelected());
		// The product area holds exactly one child.
		assertEquals(1, ((ViewGroup) index.findViewById(R.id.relIndexProductContent)).getChildCount());
		waitFor(() -> pager.getHeight() > 0 && shownColour(pager) == 0xFFEF6C00); // ad3.png, on screen
	}
}
