/*
 * Covers the bargain list seen by an internal-control manager and the bargain detail screen. Every
 * list opened is kept, so closeLists can pause, stop and destroy it after the test and end its
 * periodic check. The base class's LOADED and RELEASED show which list loaded a sound pool and
 * which pools were let go. A check that finds unread bargains loads a new pool, plays nkvoice and
 * reloads the list. bid adds bargains on the stub server, so the timer's next check finds
 * something new.
 */
package com.weltaro.cotton.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldano.view.XListView;
import com.weltaro.cotton.dao.BargainDao;
import com.weltaro.cotton.domain.Bargain;
import com.weltaro.cottonphone.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.List;

/** The internal-control list (Cotton_BargainListAct) and the bargain screen (Cotton_BargainDetailAct). */
@Config(shadows = TradeListsTestBase.RecordingSoundPool.class)
public class InternalControlTest extends TradeListsTestBase {

	/**
	 * Controllers of every list opened in a test, in order; theCheckStopsWithTheScreen removes the
	 * first one itself after closing it.
	 */
	private final List<ActivityController<Cotton_BargainListAct>> lists = new ArrayList<>();

	@After
	public void closeLists() {
		for (ActivityController<Cotton_BargainListAct> c : lists) {
			c.pause().stop().destroy();
		}
	}

	private Cotton_BargainListAct openList() {
		ActivityController<Cotton_BargainListAct> c = Robolectric.buildActivity(Cotton_BargainListAct.class).setup();
		lists.add(c);
		return c.get();
	}

	/** Waits for the check that runs on opening to find the unread bargains, and the reload it starts. */
	private static void waitForFirstCheck(Cotton_BargainListAct list) {
		// The first check creates a sound pool only when it finds unread bargains; the idle
		// afterwards lets the reload it starts finish.
		waitFor(() -> soundOf(list) != null);
		idleFor(700);
	}

	private static int soundsOf(Cotton_BargainListAct list) {
		int n = 0;
		// Counts the entries whose first element is this list, that is, how many sound pools this
		// list loaded; lists opened in the same test are not counted.
		for (Object[] loaded : LOADED) {
			n += loaded[0] == list ? 1 : 0;
		}
		return n;
	}

	private static boolean playedNkVoice(SoundPool pool) {
		ShadowSoundPool shadow = Shadow.extract(pool);
		// Reports the load as finished, so a play made on load completion happens, then asks
		// whether nkvoice was played.
		shadow.notifyResourceLoaded(R.raw.nkvoice, true);
		return shadow.wasResourcePlayed(R.raw.nkvoice);
	}

	@Test
	public void listShowsBargainsBeepsAndReloadsOnUnreadEveryTenSecondsAndOpensABargain() {
		loginAs("manager", "123456");
		Cotton_BargainListAct list = openList();
		XListView lv = list.findViewById(R.id.xlistView);
		list.onRefresh(); // a reload handled before the first page arrives, as the first check's can be
		waitForFirstCheck(list);
		assertTrue(playedNkVoice(soundOf(list)));
		// newest first: 505 .. 503, each once
		assertEquals(6, rows(lv));
		assertEquals("0.7900", text(row(lv, 0), R.id.tvBuyerPrice));
		assertEquals("0.7500", text(row(lv, 5), R.id.tvBuyerPrice));
		// An unread row shows the message icon.
		assertEquals(R.drawable.cotton_ico_message, iconOf((ImageView) row(lv, 0).findViewById(R.id.imgIsRead)));

		clickRow(lv, 1);
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(Cotton_BargainDetailAct.class.getName(), started.getComponent().getClassName());
		// Row 1 is bargain 501, handed to the detail screen serialized under "bargain".
		assertEquals("501", ((Bargain) started.getSerializableExtra("bargain")).getWhir_U_Bargain_PID());

		SoundPool first = soundOf(list);
		// A new bid at 0.6500 for the timer's next check to find.
		bid(1, "7", "0.6500");
		// the timer's next check, 10 s after the first, finds the new bargain unread
		waitFor(() -> soundsOf(list) == 2 && rows(lv) == 7 && "0.6500".equals(text(row(lv, 0), R.id.tvBuyerPrice)));
		assertTrue(playedNkVoice(soundOf(list)));
		// The new check's pool replaces the first, and the first has been released.
		assertTrue(RELEASED.contains(first));
		list.onRefresh();
		lv.onTouchModeChanged(true); // a first touch before the answer lays out the rows
		// A reload raced with a touch-mode layout still leaves each of the seven bargains once.
		waitFor(() -> rows(lv) == 7);
	}

	@Test
	public void aFullPageAfterAShortOneTurnsLoadMoreBackOn() {
		loginAs("manager", "123456");
		Cotton_BargainListAct list = openList();
		XListView lv = list.findViewById(R.id.xlistView);
		waitForFirstCheck(list);
		// Six rows fall short of a page of 20, so the footer is hidden.
		assertEquals(View.GONE, footer(lv).getVisibility());
		for (int i = 1; i <= 15; i++) {
			// Fifteen more bids make 21 bargains, one more than a page.
			bid(1, String.valueOf(i), "0.5000");
		}
		list.myHandler.sendEmptyMessage(2); // what the timer's task does
		// The first page comes back full at 20 rows, so the footer must show again.
		waitFor(() -> rows(lv) == 20 && footer(lv).getVisibility() == View.VISIBLE);
		footer(lv).performClick();
		// Load more fetches the 21st alone, a short page, which hides the footer once more.
		waitFor(() -> rows(lv) == 21 && footer(lv).getVisibility() == View.GONE);
	}

	@Test
	public void anErrorAnswerToTheCheckIsIgnored() {
		loginAs("buyer", "123456"); // not internal control: qnklist and cknp answer error 1
		Cotton_BargainListAct list = openList();
		// The list shows its no-data view once the error has been handled.
		waitFor(() -> list.findViewById(R.id.TvNoData).getVisibility() == View.VISIBLE);
		idleFor(1000);
		// An error answer never loads a sound.
		assertNull(soundOf(list));
	}

	@Test
	public void theCheckStopsWithTheScreen() {
		loginAs("manager", "123456");
		Cotton_BargainListAct list = openList();
		waitForFirstCheck(list);
		// Closing the list must release its pool and stop the timer. After 11 s, more than one 10
		// s period, there is still only the first load.
		lists.remove(0).pause().stop().destroy();
		assertTrue(RELEASED.contains(soundOf(list)));
		idleFor(11000);
		assertEquals(1, soundsOf(list));
	}

	@Test
	public void bargainScreenShowsItsStatusSubmitsAndMarksItRead() {
		loginAs("manager", "123456");
		Cotton_BargainListAct list = openList();
		XListView lv = list.findViewById(R.id.xlistView);
		waitForFirstCheck(list);
		clickRow(lv, 1); // 501, waiting for internal control
		Cotton_BargainDetailAct detail = Robolectric
				.buildActivity(Cotton_BargainDetailAct.class, shadowOf(list).getNextStartedActivity()).setup().get();
		TextView result = detail.findViewById(R.id.tvResult);
		View submit = detail.findViewById(R.id.btnSubmit);
		// The status arrives asynchronously, so poll for the waiting text.
		waitFor(() -> "待内控审批".equals(result.getText().toString()));
		// The bid price label carries the "BidPrice:" prefix and four decimals.
		assertEquals("BidPrice:0.8800", text(detail.getWindow().getDecorView(), R.id.tvBidPrice));
		assertEquals(R.drawable.info, iconOf((ImageView) detail.findViewById(R.id.imgStatus)));
		assertEquals(View.VISIBLE, submit.getVisibility());

		// Opening the detail marks 501 read, so a new list shows the checkbox icon on its row
		// instead of the message icon.
		XListView again = openList().findViewById(R.id.xlistView);
		waitFor(() -> rows(again) == 6);
		assertEquals(R.drawable.cotton_checkbox_on, iconOf((ImageView) row(again, 1).findViewById(R.id.imgIsRead)));

		// Submitting replaces the status with the same text as the toast and hides the button, so
		// it cannot be sent twice.
		submit.performClick();
		waitForToast("已提交卖家，等待回复");
		assertEquals("已提交卖家，等待回复", result.getText().toString());
		assertEquals(View.GONE, submit.getVisibility());
	}

	@Test
	public void eachStatusHasItsIconAndOnlyWaitingOnesCanBeSubmitted() {
		loginAs("manager", "123456");
		Object[][] cases = { // bargain, text, icon, submit shown
				{ "507", "已成交", R.drawable.cotton_ico_ok, View.GONE },
				{ "503", "议价已超时", R.drawable.cotton_ico_error, View.GONE },
				{ "506", "已提交卖家，等待回复", R.drawable.info, View.GONE },
				{ "505", "卖家还价，待内控确认", R.drawable.info, View.VISIBLE } };
		for (Object[] c : cases) {
			Bargain bargain = null;
			// Scans the first page for the case's id; the last match wins, and bargain stays null
			// if none matches.
			for (Bargain b : new BargainDao().getList(1, 20, 2)) {
				bargain = c[0].equals(b.getWhir_U_Bargain_PID()) ? b : bargain;
			}
			Cotton_BargainDetailAct detail = Robolectric.buildActivity(Cotton_BargainDetailAct.class,
					new Intent(app, Cotton_BargainDetailAct.class).putExtra("bargain", bargain)).setup().get();
			TextView result = detail.findViewById(R.id.tvResult);
			waitFor(() -> c[1].equals(result.getText().toString()));
			// The bargain id is the assertion message, so a failure names the case.
			assertEquals((String) c[0], c[2], iconOf((ImageView) detail.findViewById(R.id.imgStatus)));
			assertEquals((String) c[0], c[3], detail.findViewById(R.id.btnSubmit).getVisibility());
			// Only the counter-offer waiting for internal control can be submitted, and doing so
			// confirms the deal.
			if (c[3].equals(View.VISIBLE)) {
				detail.findViewById(R.id.btnSubmit).performClick();
				waitForToast("已确认卖家还价，成交");
			}
		}
	}
}
