/*
 * Opens the offer screen on a product taken from the server's first page of offers and drives its
 * three tabs: a bid that needs an SMS code, a purchase at the seller's price, and a plain message,
 * plus the star. A bid goes price, port, submit, then a code popup with a countdown on its OK
 * button. The code is typed or filled in from an incoming SMS broadcast, then OK is pressed, after
 * which the result figures show and PriceObjDao lists the bid. The countdown is reached through
 * the private vcodeTime field, and the @After method sets it to -1 to stop it.
 */
package com.weltaro.cotton.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.weltaro.cotton.AppTestBase;
import com.weltaro.cotton.dao.PriceObjDao;
import com.weltaro.cotton.dao.ProductDao;
import com.weltaro.cotton.domain.PriceObj;
import com.weltaro.cotton.domain.Product;
import com.weltaro.cottonphone.R;
import com.weltaro.stub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The offer screen (Cotton_SupplyInfo): bid, buy at the seller's price, message, star. */
public class OfferScreenTest extends AppTestBase {

	private Cotton_SupplyInfo screen;

	/** Opens the offer screen as buyer on the offer with this ID, once its ports are shown. */
	private void open(String id) {
		int uid = loginAs("buyer", "123456").getID();
		// Stays null if the ID is not among the first 20 offers, and the screen is then opened
		// with a null product extra.
		Product product = null;
		for (Object row : (List<?>) new ProductDao().getNewJsonList(uid, 1, 20, null).getContent()) {
			if (((Product) row).getID().equals(id)) {
				product = (Product) row;
			}
		}
		screen = Robolectric.buildActivity(Cotton_SupplyInfo.class,
				new Intent(app, Cotton_SupplyInfo.class).putExtra("product", product)).setup().get();
		// The screen counts as ready once its four port buttons are laid out.
		waitFor(() -> ports().getChildCount() == 4);
	}

	private ViewGroup ports() {
		return screen.findViewById(R.id.linlayGKList);
	}

	private void click(int id) {
		screen.findViewById(id).performClick();
	}

	private void type(int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private void pickPort(int index) {
		click(R.id.btnGangkou);
		// Opens the port list first, then presses the port button at this index; the tests check
		// that 0 is 青岛港 and 1 is 上海港.
		ports().getChildAt(index).findViewById(R.id.gkListBtn).performClick();
	}

	private void submit() {
		click(R.id.BtnTopSearch);
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The title of the popup the screen lays over itself; "" while there is none. */
	private String popupTitle() {
		TextView title = screen.findViewById(R.id.TvDialogTitle);
		// The title view exists only while a popup is on the screen, so null means there is none.
		return title == null ? "" : title.getText().toString();
	}

	/** Whether a code popup shows its countdown ("确定(179)"…), as it does a second after opening. */
	private boolean countingDown() {
		Button ok = screen.findViewById(R.id.BtnDialogOk);
		// OK reads 确定(n) while the countdown runs and 重新发送 once it ends, so the prefix tells the
		// two states apart.
		return ok != null && ok.getText().toString().startsWith("确定(");
	}

	/** Sets the seconds left on the SMS code countdown (the timer ticks once a second). */
	private void setCountdown(int seconds) throws Exception {
		// vcodeTime is private, so it is set through reflection.
		Field left = Cotton_SupplyInfo.class.getDeclaredField("vcodeTime");
		left.setAccessible(true);
		left.setInt(screen, seconds);
	}

	/** Stops a countdown a failed test may have left running. */
	@After
	public void stopCountdown() throws Exception {
		// Only a test that opened the screen can have a countdown to stop.
		if (screen != null) {
			setCountdown(-1);
		}
	}

	/** Bids 0.86 at 青岛港 and waits for the SMS-code popup (qtp's Type 6) and its countdown. */
	private EditText bidForCode() {
		type(R.id.etPrice, "0.86");
		pickPort(0);
		submit();
		waitFor(this::countingDown);
		EditText code = screen.findViewById(R.id.etVcode);
		assertEquals(View.VISIBLE, code.getVisibility());
		return code;
	}

	/** An incoming SMS (a GSM SMS-DELIVER PDU with a UCS-2 body) as the phone broadcasts it. */
	private static Intent sms(String body) throws Exception {
		// UTF-16 big-endian gives the UCS-2 body at two bytes per character; the length sits in
		// one byte, so the body must stay within 255 bytes.
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(new byte[] { 0x00, 0x04, 0x08, (byte) 0x81, 0x01, (byte) 0x96, 0x10, 0x32, 0x00, 0x08,
				0x42, 0x10, 0x11, 0x21, 0x43, 0x65, 0x00, (byte) text.length });
		pdu.write(text);
		// The PDUs travel as an Object array of byte arrays under "pdus", the form of Android's
		// SMS_RECEIVED broadcast.
		return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus",
				new Object[] { pdu.toByteArray() });
	}

	private static String dialogText(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Reads the latest Dialog, unlike popupTitle, which reads the popup laid over the screen;
		// gives "" when no dialog is showing.
		return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(id)).getText().toString() : "";
	}

	@Test
	public void bidGetsItsCodeBySmsIsRecordedAndShowsTheFigures() throws Exception {
		open("2");
		// The details are loaded into the WebView as data rather than from a URL, so the shadow's
		// last load data holds the table HTML.
		assertTrue(shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadData().data
				.contains("<td>2</td></tr>\n<tr><th>颜色级：</th><td>4</td>"));
		assertEquals("青岛港", ((Button) ports().getChildAt(0).findViewById(R.id.gkListBtn)).getText().toString());
		EditText code = bidForCode();
		waitFor(() -> popupTitle().contains("确认以美元0.86每磅进行议价"));

		// The SMS carries the code last sent to buyer, and the screen copies it into the code
		// field by itself.
		screen.sendBroadcast(sms("【棉花交易】您的议价验证码为" + StubServer.lastSmsCode("buyer") + "，请勿泄露。"));
		waitFor(() -> code.getText().toString().equals(StubServer.lastSmsCode("buyer")));
		click(R.id.BtnDialogOk);
		waitFor(() -> popupTitle().startsWith("议价已提交：0.8600 美元/磅"));
		// The totals follow from 0.89: 144000 lb × 0.89 = 128160.00 dollars, and 144000 lb at
		// 0.45359237 kg each ≈ 65.317 t, over 300 bales.
		assertTrue(text(R.id.tvResultPrice).contains("0.8900"));
		assertEquals("总价($):128160.00美元", text(R.id.tvResultlTotalPrice));
		assertEquals("净重:144000磅≈65.317吨", text(R.id.tvResultWeight));
		assertEquals("包数:300包", text(R.id.tvResultNum));
		assertTrue(text(R.id.tvResult1), text(R.id.tvResult1).contains("0关税下折算价格：15742")
				&& text(R.id.tvResult1).contains("滑准税税率：3.24%"));
		// The newest entry on the first page of the bid list must be product 2 at the bid price,
		// written with four decimals.
		PriceObj entry = new PriceObjDao().getList(1, 20, 1, -1).get(0);
		assertEquals("2", entry.getID());
		assertEquals("0.8600", entry.getMyBidPrice());
	}

	@Test
	public void wrongSmsCodeIsRefused() {
		open("2");
		EditText code = bidForCode();
		// Picks whichever of the two six-digit codes differs from the one sent, so the typed code
		// is always wrong.
		code.setText(StubServer.lastSmsCode("buyer").equals("000000") ? "111111" : "000000");
		click(R.id.BtnDialogOk);
		waitFor(() -> dialogText(R.id.TvDialogTitle).equals("验证码错误"));
		assertEquals("操作失敗", dialogText(R.id.TvDialogContent));
		// The newest bid entry must not be this product's, which shows the refused code recorded
		// nothing.
		assertNotEquals("no bid recorded", "2", new PriceObjDao().getList(1, 20, 1, -1).get(0).getID());
	}

	@Test
	public void resendAfterTheCountdownAsksTheServerForANewCode() throws Exception {
		open("2");
		bidForCode();
		String first = StubServer.lastSmsCode("buyer");
		// With one second left, the once-a-second timer ends the countdown on its next tick and
		// turns OK into 重新发送.
		setCountdown(1);
		Button ok = screen.findViewById(R.id.BtnDialogOk);
		waitFor(() -> ok.getText().toString().equals("重新发送"));
		ok.performClick();
		// Resending replaces the popup, so its OK button must be a new view, and the new countdown
		// must have started.
		waitFor(() -> screen.findViewById(R.id.BtnDialogOk) != ok && countingDown());
		assertNotEquals("a new code was sent", first, StubServer.lastSmsCode("buyer"));
		assertTrue(popupTitle().contains("确认以美元0.86每磅进行议价"));
		type(R.id.etVcode, StubServer.lastSmsCode("buyer"));
		click(R.id.BtnDialogOk);
		waitFor(() -> popupTitle().startsWith("议价已提交"));
	}

	@Test
	public void buyAtTheSellersPriceAsksToConfirmAndYesRecordsTheDeal() {
		open("2");
		// btnSale switches to buying at the seller's price, which asks for a port and confirmation
		// but no code.
		click(R.id.btnSale);
		((CheckBox) screen.findViewById(R.id.cbCredit)).setChecked(true);
		pickPort(1);
		assertEquals("上海港", text(R.id.btnGangkou));
		submit();
		waitFor(() -> popupTitle().equals("确定提交吗？"));
		// With credit ticked and 上海港 picked, the shown price is 0.8730, not the 0.8900 the bid
		// path shows at 青岛港.
		assertTrue(text(R.id.tvResultPrice).contains("0.8730"));
		assertEquals("共28条", new ProductDao().getNewJsonList(1, 1, 20, null).getMessage());
		click(R.id.BtnDialogOk);
		waitFor(() -> popupTitle().startsWith("下单成功"));
		// A sold offer leaves the offer list, so the total drops by one to 27.
		assertEquals("the offer is sold", "共27条", new ProductDao().getNewJsonList(1, 1, 20, null).getMessage());
	}

	@Test
	public void submitChecksEachTabsInput() {
		open("2");
		// Each tab checks its own fields in order: the bid tab wants a price then a port, the buy
		// tab a port, and the message tab non-blank text.
		submit();
		waitForToast("请输入议价金额");
		type(R.id.etPrice, "0.86");
		submit();
		waitForToast("请选择港口");
		click(R.id.btnSale);
		submit();
		// The buy tab repeats the bid tab's 请选择港口 text, so the third toast is told apart by count
		// rather than by text.
		waitFor(() -> ShadowToast.shownToastCount() == 3);
		assertEquals("请选择港口", ShadowToast.getTextOfLatestToast());
		click(R.id.btnOnlySend);
		// Two spaces count as no text, so blank input is refused like empty input.
		type(R.id.etContent, "  ");
		submit();
		waitForToast("请输入要提交信息");
		// No popup and a hidden result panel show that none of the submits went past its check.
		assertNull("nothing was sent", screen.findViewById(R.id.TvDialogTitle));
		assertEquals(View.GONE, screen.findViewById(R.id.linResult).getVisibility());
	}

	@Test
	public void messageIsSentStarToggledAndBackReturnsTheStar() {
		open("1");
		click(R.id.btnOnlySend);
		type(R.id.etContent, "请问这批棉花何时装船？");
		submit();
		waitFor(() -> dialogText(R.id.TvDialogTitle).equals("消息发送成功"));
		// A successful send clears the message box.
		assertEquals("", text(R.id.etContent));

		View star = screen.findViewById(R.id.imgFav);
		assertFalse(star.isSelected());
		star.performClick();
		assertTrue(star.isSelected());
		waitFor(() -> new ProductDao().getFavList(1, 1, 20).stream().anyMatch(p -> p.getID().equals("1")));
		// Back finishes with result code 100001 and the star state as result 1 or 0, the result
		// the offer list reads to update its row.
		click(R.id.BtnTopBack);
		assertTrue(screen.isFinishing());
		assertEquals(100001, shadowOf(screen).getResultCode());
		assertEquals(1, shadowOf(screen).getResultIntent().getIntExtra("result", -1));
	}
}
