/*
 * Tests the screens reached from the fifth tab of Cotton_IndexAct: the user-center buttons and
 * notice badge, the web page, the about and contact pages, and the notice and terms lists filled
 * from the stub server. userCenter logs in, switches tabs and drains the activities the index
 * started by itself, so each test sees only intents its own clicks produced. The list helpers
 * assume one item before the rows and one after them, so row r sits at position r + 1 and the row
 * count is the adapter count minus 2.
 */
package com.weltaro.cotton.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.weltaro.cotton.AppTestBase;
import com.weltaro.cottonphone.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The user center, notices, terms, about / contact and the web page. */
public class UserCenterScreensTest extends AppTestBase {

	private Activity userCenter() {
		loginAs("buyer", "123456");
		Activity index = Robolectric.buildActivity(Cotton_IndexAct.class).setup().get();
		RadioGroup tabs = index.findViewById(R.id.tabs_rg);
		((RadioButton) tabs.getChildAt(4)).setChecked(true);
		waitFor(() -> index.findViewById(R.id.btnMyTongZhi) != null);
		while (shadowOf(index).getNextStartedActivity() != null) {
			// forget what the index started on its own
		}
		return index;
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Shown list rows (the header row excluded) once the first page has come in. */
	private static ListView loadedList(Activity activity) {
		ListView list = activity.findViewById(R.id.product_list);
		// More than 2 items means at least one row has arrived besides the two extra items.
		waitFor(() -> list.getAdapter().getCount() > 2);
		return list;
	}

	private static String rowText(ListView list, int row, int textId) {
		// Row r needs r + 3 items (the leading item, rows 0 to r, and the trailing item); a
		// missing row reads as an empty string so that waitFor conditions can poll it before data
		// arrives without throwing.
		if (list.getAdapter().getCount() < row + 3) {
			return "";
		}
		View v = list.getAdapter().getView(row + 1, null, list);
		return ((TextView) v.findViewById(textId)).getText().toString();
	}

	private static Dialog clickRow(ListView list, int row) {
		// Clicks with the header-shifted position and the same id, then waits until the newest
		// dialog is showing and returns it.
		list.performItemClick(list.getAdapter().getView(row + 1, null, list), row + 1, row + 1);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private static <T extends View> T find(View root, Class<T> type) {
		// Depth first: returns root itself when it has the type, otherwise the first match in
		// child order, or null.
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void userCenterButtonsOpenTheirScreensAndBadgeShowsNoticeCount() {
		Activity index = userCenter();
		TextView badge = index.findViewById(R.id.tvBubbleTongZhi);
		// the buyer has 3 unread notices
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("3", badge.getText().toString());
		// a stored login the server no longer knows: gmc answers an error, and the badge hides
		app.mXiaoQu.storeAccessToken("gone-999", "", System.currentTimeMillis() + 60000, 999, "gone", "", "", "", "", "{}");
		((Cotton_IndexAct) index).fragments.get(4).onResume();
		waitFor(() -> badge.getVisibility() == View.GONE);
		// Logs the buyer back in so the button checks below run with a known account.
		loginAs("buyer", "123456");

		// Buttons and expected screens are parallel arrays. waitForStarted takes each click's
		// intent before the next click, so started ends up as the last button's intent.
		int[] buttons = { R.id.btnMyCaiGou, R.id.btnMyTongZhi, R.id.btnMyChaXun, R.id.btnMyChaKan,
				R.id.btnMySheZhi, R.id.btnMyGuanYu };
		Class<?>[] screens = { Cotton_CaiGouListAct.class, Cotton_TongZhiAct.class,
				Cotton_SearchHistoryPriceAct.class, Cotton_TiaoKuanAct.class, Cotton_SettingAct.class,
				Cotton_SimplePageAct.class };
		Intent started = null;
		for (int i = 0; i < buttons.length; i++) {
			index.findViewById(buttons[i]).performClick();
			started = waitForStarted(index);
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
		assertEquals(1390, started.getIntExtra("pageType", 0)); // 关于我们
	}

	@Test
	public void monitorButtonOpensWebPageWithTitleAndUrl() {
		Activity index = userCenter();
		index.findViewById(R.id.btnMonitor).performClick();
		Intent started = waitForStarted(index);
		assertEquals(Cotton_WebViewAct.class.getName(), started.getComponent().getClassName());

		Activity web = open(Cotton_WebViewAct.class, started);
		assertEquals(index.getString(R.string.my_monitor),
				((TextView) web.findViewById(R.id.TvTitleText)).getText().toString());
		// The WebView is found by type under the content root rather than by id.
		WebView page = find(web.findViewById(R.id.content), WebView.class);
		assertEquals(started.getStringExtra("url"), shadowOf(page).getLastLoadedUrl());
		View loading = web.findViewById(R.id.superLoading);
		assertEquals(View.VISIBLE, loading.getVisibility());
		// Reporting 100 percent to the chrome client must hide the loading view, which stays
		// visible until then.
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
		assertEquals(View.GONE, loading.getVisibility());
		assertFalse("a link opens in this view", shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "about:blank"));
	}

	@Test
	public void aboutAndContactPagesShowTheirOwnText() {
		Intent about = new Intent(app, Cotton_SimplePageAct.class).putExtra("pageType", 1390);
		Intent contact = new Intent(app, Cotton_SimplePageAct.class).putExtra("pageType", 1394);
		Activity aboutPage = open(Cotton_SimplePageAct.class, about);
		Activity contactPage = open(Cotton_SimplePageAct.class, contact);
		TextView aboutText = aboutPage.findViewById(R.id.tvContent);
		TextView contactText = contactPage.findViewById(R.id.tvContent);
		// Both pages fill their text after creation, so the test waits until both are non-empty
		// before reading them.
		waitFor(() -> aboutText.length() > 0 && contactText.length() > 0);
		assertEquals("关于我们", ((TextView) aboutPage.findViewById(R.id.TvTitleText)).getText().toString());
		assertTrue(aboutText.getText().toString().contains("棉花到港后由专人跟踪合同执行"));
		assertEquals("联系我们", ((TextView) contactPage.findViewById(R.id.TvTitleText)).getText().toString());
		assertTrue(contactText.getText().toString().contains("电话：400-000-0000"));
		assertEquals(View.GONE, aboutPage.findViewById(R.id.TvNoData).getVisibility());
	}

	@Test
	public void noticesListShowRowTextAndSortByHeaders() {
		loginAs("buyer", "123456");
		Activity notices = open(Cotton_TongZhiAct.class, new Intent(app, Cotton_TongZhiAct.class));
		ListView list = loadedList(notices);
		// newest first: the public notice of a day ago, unread
		assertEquals(5, list.getAdapter().getCount() - 2);
		assertEquals("未读", rowText(list, 0, R.id.tvStatus));
		assertTrue(rowText(list, 0, R.id.tvContent).startsWith("本周新增 28 批美棉"));
		((Cotton_TongZhiAct) notices).onRefresh(); // what pulling the list down does
		list.onTouchModeChanged(true); // what a first touch does before the answer: the rows are laid out
		((Cotton_TongZhiAct) notices).onRefresh(); // a second reload under way with the first
		// Gives the two overlapping reloads a second to answer; the count must still be 5, showing
		// the repeated page did not add rows.
		TradeListsTestBase.idleFor(1000);
		assertEquals(5, list.getAdapter().getCount() - 2);

		Dialog dialog = clickRow(list, 0);
		assertEquals("本周新增 28 批美棉报价。",
				find(dialog.getWindow().getDecorView(), TextView.class).getText().toString().trim());
		dialog.dismiss();

		// The sort header is found by its tag inside Tabrows, and each click toggles it and
		// reloads the list in the new State order.
		CheckBox state = (CheckBox) notices.findViewById(R.id.Tabrows).findViewWithTag("State");
		state.performClick(); // checked: State desc, read ones first
		list.onTouchModeChanged(true); // a first touch before the sorted answer
		waitFor(() -> rowText(list, 0, R.id.tvStatus).equals("已读"));
		assertEquals(5, list.getAdapter().getCount() - 2);
		assertTrue(rowText(list, 0, R.id.tvContent).startsWith("本周六凌晨系统升级"));
		// The first ImageView under rellayContent must be visible once a sort has been chosen.
		ImageView arrow = find(notices.findViewById(R.id.rellayContent), ImageView.class);
		assertEquals(View.VISIBLE, arrow.getVisibility());

		state.performClick(); // unchecked: State asc, unread ones first in id order
		waitFor(() -> rowText(list, 0, R.id.tvStatus).equals("未读"));
		assertTrue(rowText(list, 0, R.id.tvContent).startsWith("A1504 的议价"));
	}

	@Test
	public void termsListOpensRowHtmlInDialog() {
		loginAs("buyer", "123456");
		Activity terms = open(Cotton_TiaoKuanAct.class, new Intent(app, Cotton_TiaoKuanAct.class));
		ListView list = loadedList(terms);
		assertEquals(3, list.getAdapter().getCount() - 2);
		((Cotton_TiaoKuanAct) terms).onRefresh(); // what pulling the list down does
		list.onTouchModeChanged(true); // what a first touch does before the answer: the rows are laid out
		((Cotton_TiaoKuanAct) terms).onRefresh(); // a second reload under way with the first
		// As with the notices, two overlapping reloads must leave the row count at 3.
		TradeListsTestBase.idleFor(1000);
		assertEquals(3, list.getAdapter().getCount() - 2);

		Dialog dialog = clickRow(list, 1);
		// The row's HTML is loaded into a WebView inside the dialog, and getLastLoadData returns
		// the raw string given to loadData.
		WebView html = find(dialog.getWindow().getDecorView(), WebView.class);
		assertEquals("<h4>保证金</h4><p>下单须缴纳货值 10% 的保证金。</p>",
				shadowOf(html).getLastLoadData().data);
	}
}
