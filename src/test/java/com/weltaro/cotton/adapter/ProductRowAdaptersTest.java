/*
 * Builds GuanZhuProductListAdapter and IndexProductListAdapter over ProductDao lists, asks them
 * for rows, and compares the row texts joined by text() with the offers' figures. The favourite
 * test also reuses one row for a second product. This checks that state set for the first product
 * is reset and that the row's buttons report the product at the row's position.
 */
package com.weltaro.cotton.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.weltaro.cotton.AppTestBase;
import com.weltaro.cotton.dao.ProductDao;
import com.weltaro.cotton.domain.Product;
import com.weltaro.cottonphone.R;

import org.junit.Test;

import java.util.ArrayList;

/** The product row adapters no screen uses yet show their product's figures. */
public class ProductRowAdaptersTest extends AppTestBase {

	/**
	 * Ends every value with a bar, so an empty field still shows as an empty slot and the
	 * positions stay aligned.
	 */
	private static String text(View row, int... ids) {
		StringBuilder b = new StringBuilder();
		for (int id : ids) {
			b.append(((TextView) row.findViewById(id)).getText()).append('|');
		}
		return b.toString();
	}

	@Test
	public void favouriteRowsShowTheirFiguresAndDetailAndStarClicks() {
		ArrayList<Product> list = new ProductDao().getFavList(1, 1, 20); // offers 2 and 5
		// Inserting at position 0 moves offers 2 and 5 to positions 1 and 2. This product has
		// HasLine set to true.
		list.add(0, new Gson().fromJson("{\"ID\":\"9\",\"TopBidPrice\":\"0.9540\",\"HasLine\":true}", Product.class));
		Product[] detail = new Product[2];
		GuanZhuProductListAdapter adapter = new GuanZhuProductListAdapter(app, list,
				new GuanZhuProductListAdapter.ItemViewOnClick() {
					public void OnItemBtnDetailClick(Product product) {
						detail[0] = product;
					}

					public void OnItemBtnFavClick(View v, Product product) {
						detail[1] = product;
					}
				});
		LinearLayout parent = new LinearLayout(app);
		// A null convertView makes the adapter inflate a new row.
		View row = adapter.getView(0, null, parent);
		TextView topBid = row.findViewById(R.id.tvTopBidPrice);
		// The HasLine product's top bid is struck through. Masking isolates that flag from others
		// such as anti-aliasing.
		assertEquals(Paint.STRIKE_THRU_TEXT_FLAG, topBid.getPaint().getFlags() & Paint.STRIKE_THRU_TEXT_FLAG);

		// The row recycled for offer 2 shows its figures, without the strike-through.
		row = adapter.getView(1, row, parent);
		// The same row view is reused, so the topBid reference still points into it.
		assertEquals("0.8730|0.8480|300|1|2|4|2|30|36|25|0.45|", text(row, R.id.tvOfferPrice, R.id.tvTopBidPrice,
				R.id.tvBales, R.id.tvZaBales, R.id.tvCone, R.id.tvCtwo, R.id.tvLeaf, R.id.tvStp, R.id.tvMic, R.id.tvStr,
				R.id.tvLRR));
		// Because topBid belongs to the reused view, this shows the adapter clears the
		// strike-through set for the previous product.
		assertEquals(0, topBid.getPaint().getFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
		row.findViewById(R.id.imgDetail).performClick();
		// assertSame proves the listener receives the very product object at position 1.
		assertSame(list.get(1), detail[0]);
		row.findViewById(R.id.imgFav).performClick();
		assertSame(list.get(1), detail[1]);
	}

	@Test
	public void indexRowsShowTheirFigures() {
		ArrayList<Product> list = new ProductDao().getList(1, 1, 2, null, null, null, null, null); // offers 1 and 2
		// A null listener is enough because no button is clicked in this test.
		IndexProductListAdapter adapter = new IndexProductListAdapter(app, list, null);
		assertEquals(2, adapter.getCount());
		// Position 1 is offer 2, the same offer whose figures the favourite test reads.
		View row = adapter.getView(1, null, new LinearLayout(app));
		assertEquals("0.8730|0.8480|300|30|36|25|美棉|", text(row, R.id.tvOfferPrice, R.id.tvLevel, R.id.tvBales,
				R.id.tvStp, R.id.tvMic, R.id.tvStr, R.id.tvAddress));
	}
}
