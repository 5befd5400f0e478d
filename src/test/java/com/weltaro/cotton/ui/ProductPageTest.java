/*
 * Opens the product page on the second offer with its star status forced to 0. It checks that the
 * page loads the offer's detail URL into a WebView added last to the content view. It checks that
 * the star is set from the server rather than from the passed product. It also checks that
 * unstarring reaches the server and is returned to the caller as result 0 with code 100001.
 */
package com.weltaro.cotton.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.weltaro.cotton.AppTestBase;
import com.weltaro.cotton.dao.ProductDao;
import com.weltaro.cotton.domain.Product;
import com.weltaro.cottonphone.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The product page loads the offer's web page and reads and toggles its star. */
public class ProductPageTest extends AppTestBase {

	@Test
	public void pageLoadsTheOfferReadsTheStarFromTheServerAndTogglesIt() {
		loginAs("buyer", "123456");
		Product product = (Product) new ProductDao().getNewJsonList(1, 1, 20, null).getContent().get(1);
		assertEquals("A1502", product.getOffer()); // one of buyer's favourites
		// The product is a favourite on the server, so clearing its local flag shows whether the
		// page asks the server.
		product.setStarStatus(0);
		Cotton_ProductDetailAct page = Robolectric.buildActivity(Cotton_ProductDetailAct.class,
				new Intent(app, Cotton_ProductDetailAct.class).putExtra("product", product)).setup().get();

		ViewGroup content = page.findViewById(R.id.content);
		WebView web = (WebView) content.getChildAt(content.getChildCount() - 1);
		assertEquals("http://webapp.shop.example/GetDetail.aspx?ProID=A1502", shadowOf(web).getLastLoadedUrl());
		View star = page.findViewById(R.id.BtnTopSearch);
		// Awaited because the star becomes selected only once the server's answer comes back.
		waitFor(star::isSelected);

		star.performClick();
		assertFalse(star.isSelected());
		waitFor(() -> new ProductDao().getFavList(1, 1, 20).stream().noneMatch(p -> p.getID().equals("2")));
		page.findViewById(R.id.BtnTopBack).performClick();
		assertEquals(100001, shadowOf(page).getResultCode());
		assertEquals(0, shadowOf(page).getResultIntent().getIntExtra("result", -1));
	}
}
