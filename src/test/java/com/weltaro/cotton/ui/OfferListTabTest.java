/*
 * Tests the index's offer list tab and provides the helpers the other list tests import.
 * openListTab opens the index on tab 1 and waits for the total in the title, offers unwraps the
 * row adapter from the XListView's header and footer wrapper, row finds a shown row by list
 * position, and reloadTwice fires two overlapping reloads. The tests page through all 28 offers
 * and check that reloads and a pull-down return to the 20-row first page. They also check that a
 * result returned from the offer screen updates a row's star, and that star taps survive a refresh
 * once the list's page cache has expired.
 */
package com.weltaro.cotton.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jaldano.view.XListView;
import com.weltaro.cotton.AppTestBase;
import com.weltaro.cotton.domain.Product;
import com.weltaro.cottonphone.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The offer list tab of the index. */
public class OfferListTabTest extends AppTestBase {

	/** The index, logged in as buyer, on the offer list tab once its first page is shown. */
	static Cotton_IndexAct openListTab() {
		Cotton_IndexAct index = Robolectric.buildActivity(Cotton_IndexAct.class).setup().get();
		((RadioButton) ((RadioGroup) index.findViewById(R.id.tabs_rg)).getChildAt(1)).performClick();
		// The title text stays empty until the first page's answer sets the total, so non-empty
		// text marks the tab as loaded.
		waitFor(() -> index.findViewById(R.id.tvTitleLeft) != null
				&& ((TextView) index.findViewById(R.id.tvTitleLeft)).getText().length() > 0);
		return index;
	}

	/** The rows' own adapter (the list wraps it with its header and footer). */
	static ListAdapter offers(XListView list) {
		// getAdapter returns the HeaderViewListAdapter that adds the pull header and load-more
		// footer, so positions in it are one higher than in the wrapped adapter.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The shown row of the offer at this list position (1 is the first offer, 0 the header). */
	static View row(XListView list, int position) {
		// Child indexes count from the first visible position, so position 1 is child 1 only while
		// the list is at its top; this waits until that child is laid out.
		waitFor(() -> list.getChildCount() > position - list.getFirstVisiblePosition());
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/**
	 * A reload by the list's fragment, a finger's tap on the second row before the answer, and a
	 * second reload at once, under way with the first; both answers arrive before either is handled.
	 */
	static void reloadTwice(XListView list, Object tab) throws Exception {
		// The tab fragment is the list's listener, so calling onRefresh on it starts a reload
		// directly.
		XListView.IXListViewListener fragment = (XListView.IXListViewListener) tab;
		fragment.onRefresh();
		long t = SystemClock.uptimeMillis();
		int y = list.getChildAt(2).getTop() + 1; // child 0 is the pull header
		// A DOWN and an UP at the same time and point make a tap on the second row while the first
		// reload is pending.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y, 0));
		fragment.onRefresh();
		// Robolectric runs the test and the UI work on one thread, so sleeping lets both answers
		// come in before either is handled; the 1.5 s wait after that lets both be handled.
		Thread.sleep(500);
		long loaded = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > loaded);
	}

	/** The list's "查看更多" footer. */
	private static View loadMore(XListView list) {
		ListAdapter all = list.getAdapter();
		// The footer is the wrapper's last item; its view is fetched through getView, and its
		// first child is the load-more view whose click and visibility the tests use.
		return ((ViewGroup) all.getView(all.getCount() - 1, null, list)).getChildAt(0);
	}

	/** A finger pulling the list down from its top and letting go. */
	private static void pullDown(XListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// Moves in 50-pixel steps from y 150 to 1000, a 900-pixel drag from the DOWN at y 100, and
		// the list then refreshes on release.
		for (int y = 150; y <= 1000; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1000, 0));
	}

	@Test
	public void listPagesToItsLastPageRefreshesAndOpensTheScreens() throws Exception {
		loginAs("buyer", "123456");
		Cotton_IndexAct index = openListTab();
		TextView total = index.findViewById(R.id.tvTitleLeft);
		XListView list = index.findViewById(R.id.xProductListView);
		assertEquals("共28条", total.getText().toString());
		assertEquals(20, offers(list).getCount());
		reloadTwice(list, index.fragments.get(1));
		// page 1, then page 2 too when the second reload asked after the first had moved on; no row twice
		int shown = offers(list).getCount();
		assertTrue(shown == 20 || shown == 28);
		// Offers are named A15 plus their two-digit position, so the last row is A1520 with 20
		// shown or A1528 with 28.
		assertEquals("A15" + shown, ((Product) offers(list).getItem(shown - 1)).getOffer());

		// From 20 rows the footer loads the remaining 8, which form the last page.
		loadMore(list).performClick();
		waitFor(() -> offers(list).getCount() == 28);
		assertEquals("A1528", ((Product) offers(list).getItem(27)).getOffer());
		assertEquals("the last page turns load more off", View.GONE, loadMore(list).getVisibility());
		pullDown(list);
		// The pull-down reloads from page 1, which drops the list back to 20 rows and shows load
		// more again.
		waitFor(() -> offers(list).getCount() == 20);
		assertEquals(View.VISIBLE, loadMore(list).getVisibility());

		list.performItemClick(row(list, 1), 1, 1);
		Intent offer = waitForStarted(index);
		assertEquals(Cotton_SupplyInfo.class.getName(), offer.getComponent().getClassName());
		assertEquals("1", ((Product) offer.getSerializableExtra("product")).getID());
		assertFalse(row(list, 1).findViewById(R.id.imgFav).isSelected());
		// Hands back the result the offer screen sets on back, code 100001 with result 1 for a
		// starred offer, and the list updates row 1's star from it.
		shadowOf(index).receiveResult(offer, 100001, new Intent().putExtra("result", 1));
		assertTrue(row(list, 1).findViewById(R.id.imgFav).isSelected());

		row(list, 2).findViewById(R.id.imgDetail).performClick();
		Intent detail = waitForStarted(index);
		assertEquals(Cotton_ProductDetailAct.class.getName(), detail.getComponent().getClassName());
		assertEquals("A1502", ((Product) detail.getSerializableExtra("product")).getOffer());

		Fragment.instantiate(index, Cotton_TabListFm.class.getName()); // as the system does on a restore
		((ViewGroup) total.getParent()).getChildAt(1).performClick(); // 关注
		assertEquals(Cotton_MyGuanZhu.class.getName(), waitForStarted(index).getComponent().getClassName());
	}

	@Test
	public void starIsToggledOnTheServerAndShownAgainAfterARefresh() {
		loginAs("buyer", "123456");
		Cotton_IndexAct index = openListTab();
		XListView list = index.findViewById(R.id.xProductListView);
		View star = row(list, 1).findViewById(R.id.imgFav);
		// Row 2, A1502, is one of buyer's favourites, so its star starts selected.
		View starred = row(list, 2).findViewById(R.id.imgFav);
		assertFalse(star.isSelected());
		assertTrue(starred.isSelected());
		star.performClick();
		starred.performClick();
		// Both stars flip on the click itself, before the server answers.
		assertTrue(star.isSelected());
		assertFalse(starred.isSelected());

		long pastCache = System.currentTimeMillis() + 3100; // the list caches its pages 3 s
		waitFor(() -> System.currentTimeMillis() > pastCache);
		pullDown(list);
		waitFor(() -> offers(list).getCount() == 20);
		assertEquals(1, ((Product) offers(list).getItem(0)).getStarStatus()); // as the server now says
		assertEquals(0, ((Product) offers(list).getItem(1)).getStarStatus());
		assertTrue(row(list, 1).findViewById(R.id.imgFav).isSelected());
		assertFalse(row(list, 2).findViewById(R.id.imgFav).isSelected());
	}
}
