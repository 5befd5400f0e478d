/*
 * Opens the offer list tab as buyer and drives its right-hand filter panel. Columns in lvFilter
 * each open a list of options in lvChildFilter, and a pick shows in the column's tvValue. OK
 * searches with the picks and shows the total as 共N条 in the title, Clear resets and searches
 * everything, and the overlay closes the option list before the panel. Each test sets the field
 * index before any helper runs, since every helper reads its views from it.
 */
package com.weltaro.cotton.ui;

import static com.weltaro.cotton.ui.OfferListTabTest.offers;
import static com.weltaro.cotton.ui.OfferListTabTest.openListTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldano.view.XListView;
import com.weltaro.cotton.AppTestBase;
import com.weltaro.cotton.domain.Product;
import com.weltaro.cottonphone.R;

import org.junit.Test;

/** The filter panel over the offer list. */
public class OfferFilterPanelTest extends AppTestBase {

	/**
	 * Set by each test through openListTab before the helpers, which all look views up on it.
	 */
	private Cotton_IndexAct index;

	private void openPanel() {
		index.findViewById(R.id.btnRightMenu).performClick();
		// The column list exists only once the panel is inflated, so the panel counts as open when
		// lvFilter can be found.
		waitFor(() -> index.findViewById(R.id.lvFilter) != null);
	}

	/** Opens the column at this row of the panel and picks its option at that row. */
	private void pick(int column, int option) {
		ListView columns = index.findViewById(R.id.lvFilter);
		// Column and option serve both as child index and as list position, which match only while
		// the lists are scrolled to their top.
		columns.performItemClick(columns.getChildAt(column), column, column);
		ListView options = index.findViewById(R.id.lvChildFilter);
		// Options are filled after the column click, so this waits until the asked row is laid
		// out.
		waitFor(() -> options.getChildCount() > option);
		options.performItemClick(options.getChildAt(option), option, option);
		waitFor(() -> true);
	}

	private String shownValue(int column) {
		ListView columns = index.findViewById(R.id.lvFilter);
		// The column rows may not be laid out yet when the panel has just opened, so this waits
		// for the asked row first.
		waitFor(() -> columns.getChildCount() > column);
		return ((TextView) columns.getChildAt(column).findViewById(R.id.tvValue)).getText().toString();
	}

	private void waitForTotal(String text) {
		waitFor(() -> ((TextView) index.findViewById(R.id.tvTitleLeft)).getText().toString().equals(text));
	}

	private boolean panelShown() {
		// The panel counts as shown only when the dim overlay is visible and the right-hand
		// container holds exactly one child.
		return index.findViewById(R.id.rellayOver).getVisibility() == View.VISIBLE
				&& ((ViewGroup) index.findViewById(R.id.rellayRight)).getChildCount() == 1;
	}

	@Test
	public void panelPicksSearchesWithThePickClearsAndCloses() {
		loginAs("buyer", "123456");
		index = openListTab();
		openPanel();
		assertTrue(panelShown());
		assertEquals("全部", shownValue(0));
		ListView columns = index.findViewById(R.id.lvFilter);
		columns.performItemClick(columns.getChildAt(0), 0, 0);
		ListView options = index.findViewById(R.id.lvChildFilter);
		waitFor(() -> options.getChildCount() > 0);
		assertEquals("棉花等级", ((TextView) index.findViewById(R.id.btnChildFilterTitle)).getText().toString());
		// Row 0 is 全部 and row 1 is the value 1, which the column then shows as its value.
		assertEquals(9, options.getAdapter().getCount());
		assertEquals("全部", ((TextView) options.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
		options.performItemClick(options.getChildAt(1), 1, 1);
		waitFor(() -> shownValue(0).equals("1"));

		index.findViewById(R.id.btnFilterOK).performClick();
		// Four offers match grade 1; every listed row must have cone 1, which proves the pick
		// reached the search and not just the label.
		waitForTotal("共4条");
		assertFalse(panelShown());
		XListView list = index.findViewById(R.id.xProductListView);
		assertEquals(4, offers(list).getCount());
		for (int i = 0; i < 4; i++) {
			assertEquals("1", ((Product) offers(list).getItem(i)).getCone());
		}

		openPanel();
		assertEquals("the pick is kept", "1", shownValue(0));
		index.findViewById(R.id.btnClear).performClick();
		// Clearing searches again with no filter, so the total goes back to 28 while the list
		// holds only its first page of 20.
		waitForTotal("共28条");
		assertFalse(panelShown());
		assertEquals(20, offers(list).getCount());

		openPanel();
		assertEquals("全部", shownValue(0));
		index.findViewById(R.id.btnFilterClose).performClick();
		waitFor(() -> true);
		assertFalse(panelShown());
	}

	@Test
	public void noMatchShowsNoDataAndAllValuesMatchEveryOffer() {
		loginAs("buyer", "123456");
		index = openListTab();
		openPanel();
		pick(0, 1); // 棉花等级 1
		pick(1, 2); // 颜色等级 2
		assertEquals("2", shownValue(1));
		index.findViewById(R.id.btnFilterOK).performClick();
		// Grade 1 together with colour 2 matches no offer, so the total is 共0条 and the no-data
		// text replaces the list.
		waitForTotal("共0条");
		assertEquals(View.VISIBLE, index.findViewById(R.id.TvProductListNoData).getVisibility());
		assertEquals(View.GONE, index.findViewById(R.id.xProductListView).getVisibility());

		openPanel();
		pick(0, 0); // 全部 ("") with every other column at 全部 ("" or "0")
		pick(1, 0);
		// Column 4 was never picked in this test, so a 全部 pick on an untouched column must not
		// narrow the search either.
		pick(4, 0);
		index.findViewById(R.id.btnFilterOK).performClick();
		waitForTotal("共28条");
		assertEquals(View.GONE, index.findViewById(R.id.TvProductListNoData).getVisibility());
		assertEquals(View.VISIBLE, index.findViewById(R.id.xProductListView).getVisibility());
	}

	@Test
	public void overlayTapClosesOpenOptionsFirstThenThePanel() {
		loginAs("buyer", "123456");
		index = openListTab();
		openPanel();
		View options = index.findViewById(R.id.linChildFilter);
		// Remembers where the hidden option list sits, away from its open position at x 0, to
		// compare with after the first overlay tap.
		float away = options.getX();
		ListView columns = index.findViewById(R.id.lvFilter);
		columns.performItemClick(columns.getChildAt(3), 3, 3);
		// The column tap moves the options to x 0 at once, while closing them is awaited below.
		assertEquals(0f, options.getX(), 0f);
		index.findViewById(R.id.rellayOver).performClick();
		waitFor(() -> options.getX() == away);
		// The first overlay tap only hides the options, and the panel stays until a second tap.
		assertTrue(panelShown());
		index.findViewById(R.id.rellayOver).performClick();
		waitFor(() -> true);
		assertFalse(panelShown());
	}
}
