/*
 * Drives the favourites screen as the logged-in buyer. It checks that overlapping reloads leave
 * each starred offer listed once. It checks that tapping a row's star flips its icon at once and
 * its server favourite state soon after. It also checks that a row tap and the detail button start
 * the offer screen and the product page with the tapped product. isFavourite reads the server's
 * favourites through ProductDao, and icon reads which drawable resource a star was last given, so
 * both checks look past the view's own state.
 */
package com.weltaro.cotton.ui;

import static com.weltaro.cotton.ui.OfferListTabTest.offers;
import static com.weltaro.cotton.ui.OfferListTabTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.jaldano.view.XListView;
import com.weltaro.cotton.AppTestBase;
import com.weltaro.cotton.dao.ProductDao;
import com.weltaro.cotton.domain.Product;
import com.weltaro.cottonphone.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The favourites screen. */
public class MyFavouritesTest extends AppTestBase {

	private static boolean isFavourite(String id) {
		// Reads page 1 of up to 20 favourites for member 1 only, so it reflects the clicks only
		// while the logged-in member has that ID.
		return new ProductDao().getFavList(1, 1, 20).stream().anyMatch(p -> p.getID().equals(id));
	}

	private static int icon(ImageView star) {
		// The shadow records the resource ID the drawable was built from, which tells star_on from
		// star_off apart even though both are plain ImageView drawables.
		return shadowOf(star.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void favouritesListTogglesStarsAndOpensTheOfferAndItsPage() {
		loginAs("buyer", "123456");
		Cotton_MyGuanZhu screen = Robolectric.buildActivity(Cotton_MyGuanZhu.class).setup().get();
		XListView list = screen.findViewById(R.id.product_list);
		waitFor(() -> offers(list).getCount() == 2); // offer 30, also starred, is sold
		screen.onRefresh(); // what pulling the list down does
		list.onTouchModeChanged(true); // what a first touch does before the answer: the rows are laid out
		screen.onRefresh(); // a second reload under way with the first
		// Lets the two overlapping reloads finish before counting; had both answers been appended,
		// the count would be 4 instead of 2.
		TradeListsTestBase.idleFor(1000);
		assertEquals(2, offers(list).getCount()); // each offer once
		assertEquals("A1502", ((Product) offers(list).getItem(0)).getOffer());
		assertEquals("A1505", ((Product) offers(list).getItem(1)).getOffer());

		// Position 1 is the first offer, since position 0 is the list header, so this is the A1502
		// row, product ID 2.
		ImageView star = row(list, 1).findViewById(R.id.imgFav);
		star.performClick();
		// The icon changes before the server answers, so it is asserted right away while the
		// server state is awaited.
		assertEquals(R.drawable.cotton_star_off, icon(star));
		waitFor(() -> !isFavourite("2"));
		star.performClick();
		assertEquals(R.drawable.cotton_star_on, icon(star));
		waitFor(() -> isFavourite("2"));

		// Position 2 is the second offer, A1505, whose product ID is 5 as checked below.
		list.performItemClick(row(list, 2), 2, 2);
		Intent offer = waitForStarted(screen);
		assertEquals(Cotton_SupplyInfo.class.getName(), offer.getComponent().getClassName());
		assertEquals("5", ((Product) offer.getSerializableExtra("product")).getID());
		row(list, 1).findViewById(R.id.imgDetail).performClick();
		Intent page = waitForStarted(screen);
		assertEquals(Cotton_ProductDetailAct.class.getName(), page.getComponent().getClassName());
		assertEquals("A1502", ((Product) page.getSerializableExtra("product")).getOffer());
	}
}
