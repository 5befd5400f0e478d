/*
 * Drives the deal screen and the contract list under Robolectric against the stub data, logging in
 * first so each screen fetches as that member. openDeal hands a deal to the screen through its
 * intent, and webViewIn finds the page inside the screen the contract button opens. The deal test
 * follows the screen from its rendered HTML to the two screens its buttons start, and checks that
 * another member is refused. The contract tests start reloads while an answer is still pending and
 * check that no row is doubled. They also check that the load-more footer comes back once a page
 * arrives full.
 */
package com.weltaro.cotton.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jaldano.view.XListView;
import com.weltaro.cotton.dao.ChenJiaoDao;
import com.weltaro.cotton.domain.ChenJiao;
import com.weltaro.cottonphone.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The deal screen (Cotton_ChenJiaoInfo) and contract tracking (Cotton_CaiGouListAct). */
public class DealScreenAndContractsTest extends TradeListsTestBase {

	/**
	 * Puts the deal under the "chenjiao" extra and runs create, start and resume, so the screen
	 * reads it and starts its fetch at once.
	 */
	private Cotton_ChenJiaoInfo openDeal(ChenJiao deal) {
		return Robolectric.buildActivity(Cotton_ChenJiaoInfo.class,
				new Intent(app, Cotton_ChenJiaoInfo.class).putExtra("chenjiao", deal)).setup().get();
	}

	/**
	 * Searches depth first and returns the first WebView in child order, or null when the tree
	 * holds none; for a view that is neither a WebView nor a ViewGroup the loop test fails at
	 * once.
	 */
	private static WebView webViewIn(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webViewIn(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void dealScreenShowsTheDealAndOpensItsContractAndDetailPages() {
		loginAs("buyer", "123456");
		// The deal is the first one on page 1 with 20 per page; the third argument is passed as
		// the list screens use it.
		Cotton_ChenJiaoInfo screen = openDeal(new ChenJiaoDao().getList(1, 20, 1).get(0));
		WebView page = screen.findViewById(R.id.webView);
		// The page is filled only after the answer arrives, so poll until loadData has been called
		// on it.
		waitFor(() -> shadowOf(page).getLastLoadData() != null);
		String html = shadowOf(page).getLastLoadData().data;
		for (String cell : new String[] { "<td>100103</td>", "<td>400</td>", "<td>张家港</td>", "<td>德州</td>" }) {
			assertTrue(cell, html.contains(cell));
		}

		byText(screen.getWindow().getDecorView(), "成交明细").performClick();
		// The detail button must start a screen whose url carries this member's id and the deal's
		// product id, 1 and 31 here.
		assertTrue(shadowOf(screen).getNextStartedActivity().getStringExtra("url").endsWith("uid=1&proid=31"));
		byText(screen.getWindow().getDecorView(), "查看合同").performClick();
		Intent contract = shadowOf(screen).getNextStartedActivity();
		assertEquals(Cotton_WebViewAct.class.getName(), contract.getComponent().getClassName());
		Cotton_WebViewAct web = Robolectric.buildActivity(Cotton_WebViewAct.class, contract).setup().get();
		assertEquals("查看合同", text(web.getWindow().getDecorView(), R.id.TvTitleText));
		// The web screen loads its url into a WebView nested in its layout, so the view is found
		// by walking the tree rather than by id.
		String url = shadowOf(webViewIn(web.getWindow().getDecorView())).getLastLoadedUrl();
		assertTrue(url, url.endsWith("contract.aspx?uid=1&pid=31"));
	}

	@Test
	public void anotherMembersDealIsRefused() {
		ChenJiao deal = new ChenJiaoDao().getList(1, 20, 1).get(0);
		loginAs("buyer2", "654321");
		openDeal(deal);
		waitForToast("获取详细信息失败");
	}

	@Test
	public void contractsListAndARowShowsItsDatesGradeAndState() {
		loginAs("buyer", "123456");
		Cotton_CaiGouListAct screen = Robolectric.buildActivity(Cotton_CaiGouListAct.class).setup().get();
		XListView lv = screen.findViewById(R.id.xlistView);
		// Three contracts in all, fewer than a page, so the first load shows every one.
		waitFor(() -> rows(lv) == 3);
		screen.onRefresh(); // what pulling the list down does
		lv.onTouchModeChanged(true); // what a first touch does before the answer: the rows are laid out
		screen.onRefresh(); // a second reload under way with the first
		// Both overlapping reloads finish before the count, so rows appended twice would show as
		// six instead of three.
		idleFor(1000);
		assertEquals(3, rows(lv)); // each contract once
		// Expected contract number, grade in three parts and state for the first two rows, in list
		// order.
		String[][] want = { { "HT2024001", "31-3-35", "已完成" }, { "HT2024002", "41-4-34", "未完成" } };
		for (int i = 0; i < want.length; i++) {
			View row = row(lv, i);
			clickRow(lv, i);
			View dialog = ((Dialog) ShadowDialog.getLatestDialog()).getWindow().getDecorView();
			assertEquals(want[i][0], text(dialog, R.id.tvContrackNumber));
			assertEquals(want[i][1], text(dialog, R.id.tvCottonLevel2));
			assertEquals(want[i][2], text(dialog, R.id.tvIsFinish));
			// The dialog must repeat the row's shipping date exactly, whatever format the row
			// uses.
			assertEquals(text(row, R.id.tvShippingDate), text(dialog, R.id.tvShippingDate));
			// The visa date must begin with a yyyy-MM-dd date followed by a space.
			assertTrue(text(dialog, R.id.tvVisaDate).matches("\\d{4}-\\d\\d-\\d\\d .*"));
		}
	}

	@Test
	public void aFullPageAfterAShortOneTurnsLoadMoreBackOn() throws Exception {
		loginAs("buyer", "123456");
		Cotton_CaiGouListAct screen = Robolectric.buildActivity(Cotton_CaiGouListAct.class).setup().get();
		XListView lv = screen.findViewById(R.id.xlistView);
		waitFor(() -> rows(lv) == 3);
		// Three rows fall short of the default page, so the footer is hidden because no more can
		// be loaded.
		assertEquals(View.GONE, footer(lv).getVisibility());
		// pages of three: the same three contracts now fill the first page
		java.lang.reflect.Field pageSize = Cotton_CaiGouListAct.class.getDeclaredField("pageSize");
		// pageSize is private, so it is made accessible before being set.
		pageSize.setAccessible(true);
		pageSize.setInt(screen, 3);
		screen.onRefresh(); // what pulling the list down does
		// Now the rows equal the page size, so the screen cannot tell the list has ended and must
		// show the footer again.
		waitFor(() -> rows(lv) == 3 && footer(lv).getVisibility() == View.VISIBLE);
	}
}
