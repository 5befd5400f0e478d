/*
 * Pins the observable behaviour of the app's helper classes and two custom views, using
 * Robolectric and the stub server. It covers string formatting and parsing in StringHelper, the
 * filter columns of FilterHelper, generic-type lookup in ReflectUtils, the delayed task of
 * TimerHelper and the toast of ToastHelper. It also covers the callback, cache and file saving of
 * AsyncImageLoader, the buttons of KDialog and the drag of MoveView. Each test sets up what it
 * needs, and the image tests rely on files served by the stub.
 */
package com.weltaro.cotton.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldano.view.KDialog;
import com.jaldano.view.MoveView;
import com.weltaro.cotton.AppTestBase;
import com.weltaro.cotton.core.BaseDao;
import com.weltaro.cotton.dao.ProductDao;
import com.weltaro.cotton.domain.Product;
import com.weltaro.cottonphone.R;
import com.weltaro.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/** The helpers' rules, one method per helper. */
public class HelpersTest extends AppTestBase {

	@Test
	public void stringHelperRules() {
		assertEquals("007", StringHelper.leftFillChar("7", 3, '0'));
		assertEquals("700", StringHelper.rightFillChar("7", 3, '0'));
		// Padding never truncates: a value already longer than the width comes back unchanged, and
		// null is padded as if empty.
		assertEquals("1234", StringHelper.leftFillChar("1234", 3, '0'));
		assertEquals("xx", StringHelper.leftFillChar(null, 2, 'x'));
		assertTrue(StringHelper.getRandomNumString(4).matches("\\d{4}"));
		assertTrue(StringHelper.getRandomString(6).matches("[A-Za-z0-9]{6}"));
		assertEquals(StubServer.baseUrl() + "/api", StringHelper.getConfig("api_url"));
		// An unknown key yields the four-letter string "null", not a null reference.
		assertEquals("null", StringHelper.getConfig("no_such_key"));
		// Only one leading and one trailing occurrence are removed: ",,a," loses its first and
		// last comma and becomes ",a"; a string without the char gives null.
		assertEquals(",a", StringHelper.trimChar(",,a,", ','));
		assertNull(StringHelper.trimChar("x", ','));
		// Trailing zeros go ("1.500" to "1.5"), but a string made only of that char comes back
		// whole.
		assertEquals("1.5", StringHelper.delRightChar("1.500", '0'));
		assertEquals("000", StringHelper.delRightChar("000", '0'));
		// Width is counted with a Chinese character as one unit and a letter as half: 2 units take
		// four letters or two Chinese characters, and "中a" measures 1.
		assertEquals("abcd", StringHelper.leftGBStr("abcdef", 2));
		assertEquals("中文", StringHelper.leftGBStr("中文字", 2));
		assertEquals(1, StringHelper.strGBlen("中a"));
		assertEquals("二零一一", StringHelper.Num2CN("2011"));
		// Dates are spelled digit by digit, with O for zero, so 11 becomes 一一; Chinese2Num
		// reverses the year form.
		assertEquals("二O一一年一一月一一日", StringHelper.Date2Chinese("2011-11-11"));
		assertEquals("2011", StringHelper.Chinese2Num("二O一一"));
		assertEquals("a’b“c", StringHelper.sqlStrchop("a'b\"c"));
		assertEquals("", StringHelper.sqlStrchop(null));
		// Rounds to the given decimals, and a negative count rounds left of the point: 1250.0 at
		// -2 gives 1300.0, while 2.675 at 2 gives 2.67 because the double nearest 2.675 lies just
		// below it.
		assertEquals(1300.0, StringHelper.formatNumber(1250.0, -2), 0);
		assertEquals(2.67, StringHelper.formatNumber(2.675, 2), 0);
		// 2147483648 is one past Integer.MAX_VALUE, so it is not an int.
		assertFalse(StringHelper.isInt("2147483648"));
		assertTrue(StringHelper.isInt("12"));
		// "1d" counts as a double (the Java suffix form), and null is rejected rather than
		// throwing.
		assertTrue(StringHelper.isDoubleFormat("1d"));
		assertFalse(StringHelper.isDoubleFormat(null));
		assertEquals("cba", StringHelper.ReverseStr("abc"));
		String[][] rows = { { "a", "3" }, { "b", "1" }, { "c", "3" } };
		// Sorting by column 1 keeps tied rows in input order (a before c in both directions), the
		// direction word is matched in either case, and Convert2Dto1D then takes column 0; a
		// column past the row width gives null.
		assertArrayEquals(new String[] { "a", "c", "b" }, StringHelper.Convert2Dto1D(StringHelper.sortArr(rows, 1, "DESC"), 0));
		assertArrayEquals(new String[] { "b", "a", "c" }, StringHelper.Convert2Dto1D(StringHelper.sortArr(rows, 1, "asc"), 0));
		assertNull(StringHelper.Convert2Dto1D(rows, 2));
		GregorianCalendar jan31 = new GregorianCalendar(2024, 0, 31, 18, 0), mar1 = new GregorianCalendar(2024, 2, 1, 6, 0);
		// In leap 2024, Jan 31 18:00 to Mar 1 06:00 is 29.5 elapsed days, yet 30 comes back in
		// both argument orders, so the count goes by calendar date; the caller's calendar keeps
		// its hour of 18, and Jan 1 01:00 to Jan 2 23:00 gives 1.
		assertEquals(30, StringHelper.getDays(jan31, mar1));
		assertEquals(30, StringHelper.getDays(mar1, jan31));
		assertEquals(18, jan31.get(GregorianCalendar.HOUR_OF_DAY));
		assertEquals(1, StringHelper.getDays(new GregorianCalendar(2024, 0, 1, 1, 0), new GregorianCalendar(2024, 0, 2, 23, 0)));
		// Quotes are escaped with a backslash, and CR and LF are dropped.
		assertEquals("1/n\\\"2\\'", StringHelper.Str2Js("1/n\"2'\r\n"));
		assertEquals("“&lt;b&gt;’", StringHelper.delHtmlCode("\"<b>'"));
		// The characters ?, = and & become _qu_, _eq_ and _and_, and the trailing CR LF is
		// stripped; decodeURL turns the markers back.
		assertEquals("http://h/p_qu_a_eq_1_and_b_eq_2", StringHelper.encodeURL("http://h/p?a=1&b=2\r\n"));
		assertEquals("http://h/p?a=1&b=2", StringHelper.decodeURL("http://h/p_qu_a_eq_1_and_b_eq_2"));
		// The \xNN escapes are turned into their characters, with \x20 becoming &nbsp;, and the
		// trailing newline is dropped.
		assertEquals("<a href=\"x\">&'&nbsp;</a>",
				StringHelper.HtmlEncode("\\x3ca href=\\x22x\\x22\\x3e\\x26\\x27\\x20\\x3c/a\\x3e\n"));
	}

	@Test
	public void filterHelperRules() {
		FilterHelper helper = new FilterHelper(app);
		ArrayList<FilterHelper.FilterObj> columns = helper.getFilterArray();
		StringBuilder names = new StringBuilder();
		for (FilterHelper.FilterObj c : columns) {
			names.append(c.getColumn()).append(c.getValue()).append(' ');
		}
		// Nine columns, each starting at 全部; the first entry of each child list is 全部 as well, but
		// its hidden value differs by column (empty for c1, 0 for Mic).
		assertEquals("c1全部 c2全部 Leaf全部 stp全部 Mic全部 Str全部 Loan全部 Bales全部 CropYear全部 ", names.toString());
		List<FilterHelper.ChildFilterObj> grades = helper.getChildListByFilterObj(columns.get(0));
		assertEquals(9, grades.size());
		assertEquals("|全部", grades.get(0).getHidValue() + "|" + grades.get(0).getV1());
		List<FilterHelper.ChildFilterObj> mic = helper.getChildListByFilterObj(columns.get(4));
		assertEquals("0|全部", mic.get(0).getHidValue() + "|" + mic.get(0).getV1());
		assertEquals("-34|C1", mic.get(1).getV1() + "|" + mic.get(1).getV2());
		assertEquals("4|其他", helper.getChildListByFilterObj(columns.get(8)).get(4).getHidValue() + "|"
				+ helper.getChildListByFilterObj(columns.get(8)).get(4).getV1());
		// An id the helper has no list for gives an empty list, not null.
		assertTrue(helper.getChildListByFilterObj(helper.new FilterObj(1010, "x", "x", "全部")).isEmpty());
		FilterHelper.ChildFilterObj length = helper.getChildFilterObjWithFilterObjAndChildValue(columns.get(3), "36");
		assertEquals("1-1/8|28.58", length.getV2() + "|" + length.getV3());
		// A child value missing from the column gives null rather than an exception.
		assertNull(helper.getChildFilterObjWithFilterObjAndChildValue(columns.get(3), "99"));
	}

	@Test
	public void reflectUtilsRules() {
		assertEquals(Product.class, ReflectUtils.getClassGenricType(ProductDao.class));
		// An index outside the type arguments, in either direction, or a class without a concrete
		// type argument, gives Object.class instead of throwing.
		assertEquals(Object.class, ReflectUtils.getClassGenricType(ProductDao.class, 1));
		assertEquals(Object.class, ReflectUtils.getClassGenricType(ProductDao.class, -1));
		assertEquals(Object.class, ReflectUtils.getClassGenricType(BaseDao.class));
		assertEquals(Object.class, ReflectUtils.getClassGenricType(ArrayList.class));
	}

	@Test
	public void timerAndToastHelpers() {
		boolean[] onMain = new boolean[1];
		long start = System.currentTimeMillis();
		long[] ranAfter = { -1 };
		// Query must run the task on the main looper no sooner than the delay, measured here with
		// wall-clock time.
		new TimerHelper(app).Query(300, () -> {
			ranAfter[0] = System.currentTimeMillis() - start;
			onMain[0] = Looper.myLooper() == Looper.getMainLooper();
		});
		waitFor(() -> ranAfter[0] >= 0);
		assertTrue(ranAfter[0] >= 300);
		assertTrue(onMain[0]);

		new ToastHelper(app).showToast("已保存");
		assertEquals("已保存", ShadowToast.getTextOfLatestToast());
		// The toast is centred, not left at the default gravity.
		assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
	}

	@Test
	public void asyncImageLoaderPutsTheImageInItsViewAndSavesItWhenNamed() {
		AsyncImageLoader loader = new AsyncImageLoader(app);
		ImageView shown = new ImageView(app);
		// The first request returns null and later delivers the image through the callback; asking
		// again for the same URL returns the same Drawable at once.
		assertNull(loader.loadDrawable(StubServer.baseUrl() + "/img/ad1.png", new CallbackImpl(shown)));
		waitFor(() -> shown.getDrawable() != null);
		// Asked again, it answers from its cache at once.
		assertSame(shown.getDrawable(), loader.loadDrawable(StubServer.baseUrl() + "/img/ad1.png", new CallbackImpl(shown)));

		FileHelper files = new FileHelper(app);
		files.createSDDir("cotton/");
		// The directories are created first so that the named overload can write its file under
		// cotton/image/.
		files.createSDDir("cotton/image/");
		File saved = new File(Environment.getExternalStorageDirectory(), "cotton/image/ad2.png");
		ImageView named = new ImageView(app);
		loader.loadDrawable(StubServer.baseUrl() + "/img/ad2.png", new CallbackImpl(named), "ad2.png", app);
		waitFor(() -> named.getDrawable() != null);
		assertTrue(saved.length() > 0);

		// A failed load leaves the view as it was.
		ImageView missing = new ImageView(app);
		boolean[] called = new boolean[1];
		// The subclass records that the callback ran; the wait depends on imageLoaded being called
		// even when the load fails.
		CallbackImpl callback = new CallbackImpl(missing) {
			@Override
			public void imageLoaded(android.graphics.drawable.Drawable d) {
				called[0] = true;
				super.imageLoaded(d);
			}
		};
		loader.loadDrawable(StubServer.baseUrl() + "/img/none.png", callback);
		waitFor(() -> called[0]);
		assertNull(missing.getDrawable());
	}

	@Test
	public void kDialogButtonsRunTheirCallbackAndClose() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String[] clicked = { "" };
		KDialog kDialog = new KDialog(activity);
		kDialog.setTitle("提示");
		kDialog.setContent("内容");
		kDialog.setBtnOkText("确定");
		kDialog.setDialogCallback(new KDialog.Dialogcallback() {
			public void dialogBtnOkClick() {
				// Records whether the dialog was still up when OK's callback ran; the expected
				// ok(open) means the callback runs before the dialog closes.
				clicked[0] += ShadowDialog.getLatestDialog().isShowing() ? "ok(open)" : "ok(closed)";
			}

			public void dialogBtnNoClick() {
				clicked[0] += "no";
			}
		});
		kDialog.show();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("提示|内容|确定", ((TextView) dialog.findViewById(R.id.TvDialogTitle)).getText() + "|"
				+ ((TextView) dialog.findViewById(R.id.TvDialogContent)).getText() + "|" + kDialog.getBtnOk().getText());
		kDialog.getBtnOk().performClick();
		assertEquals("ok(open)", clicked[0]);
		assertFalse(dialog.isShowing());
		kDialog.show();
		kDialog.getBtnNo().performClick();
		assertEquals("ok(open)no", clicked[0]);
		assertFalse(dialog.isShowing());

		kDialog.show();
		// hide() closes the dialog as well, and show() again reuses the same Dialog object.
		kDialog.hide();
		assertFalse(dialog.isShowing());
		kDialog.show();
		assertTrue(dialog.isShowing());

		// With no callback set, OK still closes the dialog.
		KDialog plain = new KDialog(activity);
		plain.show();
		plain.getBtnOk().performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void moveViewFollowsTheFinger() {
		MoveView view = new MoveView(Robolectric.buildActivity(Activity.class).setup().get());
		// Both events are consumed, and the view moves by the finger's offset from the down point,
		// starting at 0: 300 − 20 = 280 and 450 − 30 = 290.
		assertTrue(view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 30, 0)));
		assertTrue(view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300, 450, 0)));
		assertEquals(280f, view.getX(), 0);
		assertEquals(290f, view.getY(), 0);
	}
}
