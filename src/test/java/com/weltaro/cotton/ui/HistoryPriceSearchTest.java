/*
 * Exercises the history price search: its three required fields, the averages it shows for a
 * matched grade, and the fields that persist across new screens until cleared. It also covers the
 * number keypad that opens on touch. open builds a fresh screen each time. type keeps
 * Robolectric's record of the focused view in step with the field. search resets toasts before
 * each click, so waitForToast can only match the message from that search.
 */
package com.weltaro.cotton.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldano.view.NumberKeyView;
import com.weltaro.cotton.AppTestBase;
import com.weltaro.cottonphone.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The history price search. */
public class HistoryPriceSearchTest extends AppTestBase {

	private Activity open() {
		return Robolectric.buildActivity(Cotton_SearchHistoryPriceAct.class).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The field is focused first and the focus is mirrored in the shadow, so screen code that
	 * reads the current focus sees this field.
	 */
	private static void type(Activity a, int id, String value) {
		EditText et = a.findViewById(id);
		et.requestFocus();
		shadowOf(a).setCurrentFocus(et); // Robolectric's activity keeps its focus apart
		et.setText(value);
	}

	private static void search(Activity a) {
		// Clears earlier toasts so that a message repeated from a previous search cannot satisfy
		// the next wait.
		ShadowToast.reset();
		a.findViewById(R.id.BtnOk).performClick();
	}

	@Test
	public void searchShowsAveragesAndIsRestoredUntilCleared() {
		Activity page = open();
		type(page, R.id.etC1C2, "31");
		type(page, R.id.etLeaf, "3");
		type(page, R.id.etStpl, "35");
		search(page);
		// The result block becomes visible only after the answer arrives.
		waitFor(() -> page.findViewById(R.id.linearResult).getVisibility() == View.VISIBLE);
		assertTrue(text(page, R.id.tvResult).contains("31-3-35"));
		// Prices are shown with four decimal places.
		assertEquals("我司历史价格：0.8520", text(page, R.id.tvResult1));
		assertTrue(text(page, R.id.tvResult2).endsWith("过往1个月的到岸平均价格：0.8500"));
		assertTrue(text(page, R.id.tvResult3).endsWith("过往3个月的到岸平均价格：0.8575"));
		assertTrue(text(page, R.id.tvResult4).endsWith("过往6个月的到岸平均价格：0.8567"));
		assertTrue(text(page, R.id.tvResult5).endsWith("过往1年内到岸的平均价格：0.8600"));

		// A new screen comes up with the last search's values, so they are stored beyond the
		// activity that took them.
		Activity again = open();
		assertEquals("31", text(again, R.id.etC1C2));
		assertEquals("3", text(again, R.id.etLeaf));
		assertEquals("35", text(again, R.id.etStpl));
		again.findViewById(R.id.BtnTopSearch).performClick(); // 清除记录
		assertEquals("", text(again, R.id.etC1C2));
		// Clearing also empties the stored values, so a further new screen starts blank too.
		assertEquals("", text(open(), R.id.etStpl));
	}

	@Test
	public void gradeLeafAndLengthAreRequiredAndNoMatchShowsServerMessage() {
		Activity page = open();
		// etMic alone is not enough. The checks run grade, leaf, length in that order, and each
		// toast names the first empty field.
		type(page, R.id.etMic, "42");
		search(page);
		waitForToast("请输入等级");
		type(page, R.id.etC1C2, "11");
		search(page);
		waitForToast("请输入叶屑");
		type(page, R.id.etLeaf, "3");
		search(page);
		waitForToast("请输入长度");

		type(page, R.id.etStpl, "35");
		search(page);
		// With all three fields filled a request goes out, and tvResult receives text whether or
		// not anything matches.
		waitFor(() -> text(page, R.id.tvResult).length() > 0);
		assertEquals("没有找到等级 11-3-35 的成交记录", text(page, R.id.tvResult));
		// With no match the server's message goes in tvResult and the averages block stays hidden.
		assertEquals(View.GONE, page.findViewById(R.id.linearResult).getVisibility());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text sizes
	public void touchingAFieldOpensKeypadThatTypesIntoIt() {
		Activity page = open();
		// The keypad is taken as the second child of rootView.
		NumberKeyView keypad = (NumberKeyView) ((android.view.ViewGroup) page.findViewById(R.id.rootView))
				.getChildAt(1);
		assertFalse(keypad.getIsShow());
		EditText mic = page.findViewById(R.id.etMic);
		long now = SystemClock.uptimeMillis();
		// A single down event at (5, 5) inside the field is enough to show the keypad; no up event
		// is sent.
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0);
		mic.dispatchTouchEvent(down);
		assertTrue(keypad.getIsShow());
		for (int id : new int[] { R.id.btnNum0, R.id.btnNum1, R.id.btnNum2, R.id.btnNum3, R.id.btnNum4, R.id.btnNum5,
				R.id.btnNum6, R.id.btnNum7, R.id.btnNum8, R.id.btnNum9, R.id.btnNumPoint }) {
			Button key = keypad.findViewById(id);
			// Key layouts exist only after a layout pass, so wait until each key has its text
			// layout and a height.
			waitFor(() -> key.getLayout() != null && key.getHeight() > 0);
			// The laid-out text must fit the key's height minus its top and bottom compound
			// padding, so no digit is clipped. Native graphics mode makes these font metrics real.
			assertTrue("key " + key.getText() + "'s text shows whole", key.getLayout().getHeight()
					<= key.getHeight() - key.getCompoundPaddingTop() - key.getCompoundPaddingBottom());
		}

		// Each key acts on the touched field: 4, point, 2 gives "4.2", and delete removes the last
		// character, leaving "4.".
		keypad.findViewById(R.id.btnNum4).performClick();
		keypad.findViewById(R.id.btnNumPoint).performClick();
		keypad.findViewById(R.id.btnNum2).performClick();
		assertEquals("4.2", mic.getText().toString());
		keypad.findViewById(R.id.btnNumDel).performClick();
		assertEquals("4.", mic.getText().toString());
		// Only the touched field changes; etStr stays empty.
		assertEquals("", text(page, R.id.etStr));
	}
}
