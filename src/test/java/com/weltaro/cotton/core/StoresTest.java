/*
 * Each test writes through one manager instance and reads back through a new one built on the same
 * application, so values must come from persistent storage rather than from fields. Defaults are
 * checked before any write. After clearSettings or clearAccessToken, the values are read through
 * yet another new instance. The login case writes through app.mXiaoQu, rebuilt by AppTestBase, and
 * reads through a standalone AccessTokenManager, so both must share storage.
 */
package com.weltaro.cotton.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.weltaro.cotton.AppTestBase;

import org.junit.Test;

/** The stores keep what they are given for a new instance, and clear back to defaults. */
public class StoresTest extends AppTestBase {

	@Test
	public void settingsAndQqTokenAreReadBackByANewInstance() {
		SettingsManager fresh = new SettingsManager(app);
		assertEquals(1, fresh.getmIsLoadImg());
		assertEquals("0", fresh.getmSid());
		assertFalse(fresh.isSettingsExist());
		// After storeSettings, settings count as existing, and the second argument comes back as
		// the district id.
		fresh.storeSettings(0, 310115, 1, "buyer");
		fresh.storeSID("abc123");
		// A separate instance that stores only the remembered name must not reset the settings
		// written just before.
		new SettingsManager(app).storeRememberUserName("buyer2");
		SettingsManager again = new SettingsManager(app);
		assertEquals(0, again.getmIsLoadImg());
		assertEquals(310115, again.getmDistrictId());
		assertTrue(again.isSettingsExist());
		assertEquals("buyer2", again.getmRememberUserName());
		// The SID from storeSID survives the later storeRememberUserName.
		assertEquals("abc123", again.getmSid());

		QQTokenManager qq = new QQTokenManager(app);
		assertFalse(qq.isSettingsExist());
		qq.storeSettings("tok", "pay", "open-1", "7776000", "pf", "key");
		// Reading through both the writer and a new instance shows that the writer updates its own
		// fields as well as storage.
		for (QQTokenManager read : new QQTokenManager[] { qq, new QQTokenManager(app) }) {
			assertTrue(read.isSettingsExist());
			// One joined string shows all six values at once when the assertion fails.
			assertEquals("tok|pay|open-1|7776000|pf|key", read.getAccess_token() + "|" + read.getPay_token() + "|"
					+ read.getOpenid() + "|" + read.getExpires_in() + "|" + read.getPf() + "|" + read.getPfkey());
		}
	}

	@Test
	public void commonHintAndShippingAreReadBackAndClearedToDefaults() {
		CommonManager common = new CommonManager(app);
		common.storeCredit(5);
		common.storeCart(2);
		common.storeLastSearchContent("A15");
		common = new CommonManager(app);
		assertEquals("5|2|A15", common.getNum_credit() + "|" + common.getNum_cart() + "|" + common.getLast_search_content());
		// After clearing, both counts fall back to 0 and the search text to empty.
		common.clearSettings();
		common = new CommonManager(app);
		assertEquals("0|0|", common.getNum_credit() + "|" + common.getNum_cart() + "|" + common.getLast_search_content());

		// The main hint defaults to 1, reads 0 once stored, and returns to 1 after clearSettings.
		assertEquals(1, new HintManager(app).getmHintMain());
		HintManager hint = new HintManager(app);
		hint.storeSettings(0);
		assertEquals(0, hint.getmHintMain());
		assertEquals(0, new HintManager(app).getmHintMain());
		new HintManager(app).clearSettings();
		assertEquals(1, new HintManager(app).getmHintMain());

		ShippingManager shipping = new ShippingManager(app);
		shipping.storeShipping("张三", "13800000001", 31011502, "张江镇示例路2号", 2, "银行转账", "快递");
		// The four-argument call replaces name, mobile, area and address, but keeps the pay and
		// shipping fields from the seven-argument call, as the readback proves.
		shipping.storeShipping("李四", "13800000002", 31010401, "徐家汇街道示例路5号");
		shipping = new ShippingManager(app);
		assertEquals("李四|13800000002|31010401|徐家汇街道示例路5号|2|银行转账|快递",
				shipping.getShipping_name() + "|" + shipping.getMobile() + "|" + shipping.getArea_id() + "|"
						+ shipping.getAddress() + "|" + shipping.getPay_id() + "|" + shipping.getPay_name() + "|"
						+ shipping.getShipping_type_name());
		shipping.clearSettings();
		shipping = new ShippingManager(app);
		// After clearing, the name and pay name are empty and the area and pay ids are 0.
		assertEquals("|0|0|", shipping.getShipping_name() + "|" + shipping.getArea_id() + "|" + shipping.getPay_id()
				+ "|" + shipping.getPay_name());
	}

	@Test
	public void loginIsReadBackThroughXiaoQuAndCleared() {
		// The expiry is read back as the exact long that was stored.
		long expires = System.currentTimeMillis() + 1000;
		app.mXiaoQu.storeAccessToken("buyer-1", "", expires, 1, "buyer", "", "", "", "", "{\"ID\":1}");
		// This replaces the member JSON given to storeAccessToken, which the readback below
		// confirms.
		app.mXiaoQu.setMemberInfoJson("{\"ID\":1,\"LoginName\":\"buyer\"}");
		AccessTokenManager stored = new AccessTokenManager(app);
		assertTrue(stored.isAccessTokenExist());
		assertEquals("buyer-1|1|buyer|" + expires, stored.getmAccessToken() + "|" + stored.getmUid() + "|"
				+ stored.getmName() + "|" + stored.getmExpriesTime());
		assertEquals("{\"ID\":1,\"LoginName\":\"buyer\"}", stored.getmMemberInfoJson());

		// Clearing through XiaoQu also clears what a new AccessTokenManager reads, resetting uid
		// and expiry to 0 and the member JSON to null.
		app.mXiaoQu.clearAccessToken();
		assertFalse(app.mXiaoQu.isAccessTokenExist());
		AccessTokenManager cleared = new AccessTokenManager(app);
		assertFalse(cleared.isAccessTokenExist());
		assertEquals(0, cleared.getmUid());
		assertEquals(0, cleared.getmExpriesTime());
		assertNull(cleared.getmMemberInfoJson());
	}
}
