/*
 * Static helpers shared by the list-screen tests. They read and tap rows of an XListView whose
 * adapter wraps the real one between a pull header at the first position and a load-more footer at
 * the last. They also find views by their text, keep the main looper busy for a set time and place
 * a bid through the two-step API. RecordingSoundPool is a Robolectric shadow that appends each
 * load to LOADED and each release to RELEASED, and soundOf searches LOADED from its newest entry
 * back. Both lists are static, so entries from earlier loads stay until something clears them.
 */
package com.weltaro.cotton.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldano.view.XListView;
import com.weltaro.cotton.AppTestBase;
import com.weltaro.cotton.api.ApiTool;
import com.weltaro.stub.StubServer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Helpers for the list screens' tests: rows, the load-more footer, bids, and played sounds. */
abstract class TradeListsTestBase extends AppTestBase {

	/** Rows shown (without the pull header and the load-more footer). */
	static int rows(XListView lv) {
		// Counts through the wrapped adapter so the header and footer added by
		// HeaderViewListAdapter are left out; for example, 10 data rows give an outer count of 12
		// and a result of 10.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	static View row(XListView lv, int i) {
		// Asks the outer adapter, so data row i sits at position i + 1 behind the pull header and
		// row 0 is built from position 1; with no convertView passed, each call builds a fresh
		// view.
		return lv.getAdapter().getView(i + 1, null, lv);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Taps row i (the list's positions count the pull header). */
	static void clickRow(XListView lv, int i) {
		// Position and id are both shifted by one, as in row(), so the item click listener sees
		// the outer-adapter position the real list would report.
		lv.performItemClick(row(lv, i), i + 1, i + 1);
	}

	/** The load-more footer ("查看更多"): shown while load more is on; a tap loads the next page. */
	static View footer(XListView lv) {
		// The footer is the outer adapter's last item, and the load-more view is that item's first
		// child, so the child is returned rather than its wrapper.
		return ((ViewGroup) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv)).getChildAt(0);
	}

	/** The first view under root (depth first) showing this text. */
	static View byText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		// Depth first, in child order: a text repeated in two rows yields the earlier one, and the
		// result is null when nothing matches or root is neither a matching TextView nor a
		// ViewGroup.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = byText(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The drawable resource an ImageView shows. */
	static int iconOf(ImageView view) {
		// Reads the resource id that Robolectric's drawable shadow recorded when the drawable was
		// created, so tests can compare it against R.drawable ids.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/** Keeps the main looper running for a while (for answers that show nothing). */
	static void idleFor(long ms) {
		// The deadline is fixed before waiting, and waitFor polls until wall-clock time passes it;
		// a test uses this when the expected outcome is that nothing changes.
		long end = System.currentTimeMillis() + ms;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** A bid of the member on an offer, with its SMS code, as the offer screen sends it. */
	static void bid(int uid, String proId, String price) {
		// The same map is sent twice. The first request carries no Code, and the SMS code for this
		// member is then read back from the stub. The second request adds that code and action
		// postprice, and a reply without "error":0 fails the test.
		Map<String, String> map = new HashMap<String, String>();
		map.put("apiname", "qtp");
		map.put("ProID", proId);
		map.put("Price", price);
		map.put("Port", "1");
		map.put("UserID", String.valueOf(uid));
		map.put("Choose", "0");
		map.put("IsCif", "false");
		ApiTool.requestApi(map);
		map.put("Code", StubServer.lastSmsCode(String.valueOf(uid)));
		map.put("action", "postprice");
		if (!ApiTool.requestApi(map).contains("\"error\":0")) {
			throw new AssertionError("bid refused");
		}
	}

	/** SoundPools loaded so far, with the context that loaded them. */
	static final List<Object[]> LOADED = new ArrayList<Object[]>();
	/**
	 * Pools whose release() ran, in call order, so a test can check that a screen freed the pool
	 * it loaded.
	 */
	static final List<SoundPool> RELEASED = new ArrayList<SoundPool>();

	/** The SoundPool this context loaded last, or null. */
	static SoundPool soundOf(Context context) {
		// Walks from the end so the newest load by this context wins; contexts are compared by
		// identity, not equals.
		for (int i = LOADED.size() - 1; i >= 0; i--) {
			if (LOADED.get(i)[0] == context) {
				return (SoundPool) LOADED.get(i)[1];
			}
		}
		return null;
	}

	/** Robolectric's SoundPool, which also notes who loaded a sound. */
	@Implements(SoundPool.class)
	public static class RecordingSoundPool extends ShadowSoundPool {
		@RealObject
		private SoundPool pool;

		@Implementation
		@Override
		protected int load(Context context, int resId, int priority) {
			// Pairs the calling context with the real SoundPool this shadow belongs to, then
			// delegates to Robolectric's load so the sound id it returns is unchanged.
			LOADED.add(new Object[] { context, pool });
			return super.load(context, resId, priority);
		}

		@Implementation
		protected void release() {
			// Keeps the real pool object so it can be matched against what soundOf returned.
			RELEASED.add(pool);
		}
	}
}
