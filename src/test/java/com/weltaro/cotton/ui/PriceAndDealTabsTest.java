/*
 * Opens the index on tab 2, the buyer's bids by status, or on tab 3, the buyer's deals. It checks
 * row counts and texts after loads, overlapping reloads, status switches and load more, and which
 * screen a row tap starts. allRowsShow passes only when every shown row has the status text and
 * the count matches, so a row left over from the previous status fails it. rows, row, text,
 * clickRow, footer, bid and idleFor come from TradeListsTestBase.
 */
package com.weltaro.cotton.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;

import com.jaldano.view.XListView;
import com.weltaro.cotton.domain.ChenJiao;
import com.weltaro.cotton.domain.Product;
import com.weltaro.cottonphone.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The price list tab (Cotton_TabPriceListFm) and the deals tab (Cotton_TabChenJiaoFm) of the index. */
public class PriceAndDealTabsTest extends TradeListsTestBase {

	private Cotton_IndexAct openTab(int tab) {
		Cotton_IndexAct index = Robolectric.buildActivity(Cotton_IndexAct.class).setup().get();
		((RadioGroup) index.findViewById(R.id.tabs_rg)).getChildAt(tab).performClick();
		waitFor(() -> true);
		return index;
	}

	private static boolean allRowsShow(XListView lv, int count, String status) {
		for (int i = 0; i < rows(lv); i++) {
			if (!text(row(lv, i), R.id.tvSaleStatus).equals("交易状态：" + status)) {
				return false;
			}
		}
		// The count is checked after the loop, so rows that all have the right status but one too
		// many or too few still fail.
		return rows(lv) == count;
	}

	@Test
	public void priceTabShowsEachStatusAndOpensOnlyNormalEntries() throws Exception {
		loginAs("buyer", "123456");
		Cotton_IndexAct index = openTab(2);
		XListView lv = index.findViewById(R.id.product_price_list);
		waitFor(() -> allRowsShow(lv, 2, "等待卖家回复"));
		OfferListTabTest.reloadTwice(lv, index.fragments.get(2));
		assertTrue(allRowsShow(lv, 2, "等待卖家回复"));
		index.findViewById(R.id.tvTimeout).performClick();
		waitFor(() -> allRowsShow(lv, 1, "已超时"));
		index.findViewById(R.id.tvReject).performClick();
		waitFor(() -> allRowsShow(lv, 2, "卖家已拒绝"));

		clickRow(lv, 1); // 504, taken off the market
		// An entry whose offer is off the market only shows a toast and opens nothing.
		waitForToast("该批棉花已下架");
		clickRow(lv, 0); // 502
		// Entry 502 opens the offer screen on product 4.
		Intent started = shadowOf(index).getNextStartedActivity();
		assertEquals(Cotton_SupplyInfo.class.getName(), started.getComponent().getClassName());
		assertEquals("4", ((Product) started.getSerializableExtra("product")).getID());
	}

	@Test
	public void aStatusTabReloadsAfterLoadMore() {
		// Together with the two bids already waiting, these make 21, one more than a page of 20,
		// so load more has one row to add.
		for (int i = 1; i <= 19; i++) {
			bid(1, String.valueOf(i), "0.5000");
		}
		loginAs("buyer", "123456");
		Cotton_IndexAct index = openTab(2);
		XListView lv = index.findViewById(R.id.product_price_list);
		waitFor(() -> rows(lv) == 20 && footer(lv).getVisibility() == View.VISIBLE);
		footer(lv).performClick();
		waitFor(() -> rows(lv) == 21);
		// Switching status after load more must reload from page 1 of the new status, showing just
		// its 2 rows rather than appending them.
		index.findViewById(R.id.tvReject).performClick();
		waitFor(() -> allRowsShow(lv, 2, "卖家已拒绝"));
	}

	@Test
	public void dealsTabListsTheMembersDealsAndOpensOne() throws Exception {
		loginAs("buyer", "123456");
		Cotton_IndexAct index = openTab(3);
		XListView lv = index.findViewById(R.id.xChaoJiaolistView);
		waitFor(() -> rows(lv) == 3);
		OfferListTabTest.reloadTwice(lv, index.fragments.get(3));
		assertEquals(3, rows(lv));
		// Deals are listed by descending order ID, so 100103 is at the top and 100101 is last.
		assertEquals("100103", text(row(lv, 0), R.id.tvOrderID));
		assertEquals("100101", text(row(lv, 2), R.id.tvOrderID));
		clickRow(lv, 0);
		Intent started = shadowOf(index).getNextStartedActivity();
		assertEquals(Cotton_ChenJiaoInfo.class.getName(), started.getComponent().getClassName());
		assertEquals("31", ((ChenJiao) started.getSerializableExtra("chenjiao")).getPID());
	}
}
