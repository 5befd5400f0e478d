package com.weltaro.cotton.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.weltaro.cotton.AppTestBase;
import com.weltaro.cotton.adapter.DistrictExpandableAdapter;
import com.weltaro.cotton.core.SettingsManager;
import com.weltaro.cotton.domain.Area;
import com.weltaro.cotton.domain.CaiGou;
import com.weltaro.cotton.domain.JsonList;
import com.weltaro.cotton.domain.JsonModel;
import com.weltaro.cotton.domain.Member;
import com.weltaro.cotton.domain.MemberAddress;
import com.weltaro.cotton.domain.Product;
import com.weltaro.cotton.util.FileHelper;
import com.weltaro.cottonphone.R;
import com.weltaro.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** The DAO calls no screen uses yet, the district picker and the response cache. */
public class OfferedCallsTest extends AppTestBase {

	/**
	 * Joins product IDs with commas so that order and membership fit in one assertion.
	 */
	private static String ids(List<Product> list) {
		return list.stream().map(Product::getID).collect(Collectors.joining(","));
	}

	private static String json(Object o) {
		return new Gson().toJson(o);
	}

	@Test
	public void memberAddressesAreAddedListedAndDeleted() {
		MemberAddressDao dao = new MemberAddressDao();
		JsonModel added = dao.addMemberAddress(1, 31010401, "张三", "13800000001", "徐家汇街道示例路5号");
		assertEquals(0, added.getError());
		// Gson parses untyped content into a Map whose numbers are Double, so the id goes through
		// Number.intValue.
		int id = ((Number) ((Map<?, ?>) added.getContent()).get("addr_id")).intValue();
		ArrayList<MemberAddress> list = dao.getlist(1, 1, 20);
		// Two addresses exist before the add, as the cache test also shows, so there are three
		// after it.
		assertEquals(3, list.size());
		assertTrue(json(list), json(list).contains("徐家汇街道示例路5号"));

		assertEquals(0, dao.delMemberAddress(id).getError());
		String after = json(dao.getlist(1, 1, 20));
		// Only the added address is removed; an address that existed before stays.
		assertTrue(after, !after.contains("徐家汇街道示例路5号") && after.contains("张江镇示例路2号"));
	}

	@Test
	public void districtPickerGroupsAreasAndStoresThePickedDistrict() {
		ArrayList<Area> areas = new AreaDao().getlist();
		assertEquals(8, areas.size());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		int[] told = new int[1];
		DistrictExpandableAdapter adapter = new DistrictExpandableAdapter(activity, areas, id -> told[0] = id);
		assertEquals(3, adapter.getGroupCount());
		assertEquals("浦东新区", adapter.getGroup(0));
		assertEquals(2, adapter.getChildrenCount(0));
		// A child reads as the name, a dash, then the area id.
		assertEquals("张江镇-31011502", adapter.getChild(0, 1));
		assertEquals(1, adapter.getChildrenCount(2));

		// In a real list, showing a group picks nothing; a tap on a child picks its district.
		ExpandableListView list = new ExpandableListView(activity);
		// The list is measured and laid out at 320 by 480 so that it creates its row views;
		// without layout, getChildAt returns nothing.
		list.setAdapter(adapter);
		list.expandGroup(0);
		list.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY));
		list.layout(0, 0, 320, 480);
		// Five rows: three group headers plus the two children of the expanded first group.
		assertEquals(5, list.getChildCount());
		// Adding the callback value to the stored district id checks in one assertion that both
		// are still 0.
		assertEquals(0, told[0] + new SettingsManager(activity).getmDistrictId());
		// Row 2 is the second child of group 0, after header 0 and child 0.
		list.getChildAt(2).performClick(); // 张江镇
		assertEquals(31011502, told[0]);
		// The pick is written to SettingsManager as well as reported to the callback.
		assertEquals(31011502, new SettingsManager(activity).getmDistrictId());

		LinearLayout parent = new LinearLayout(activity);
		View row = adapter.getChildView(0, 1, false, null, parent);
		assertEquals("张江镇", ((TextView) row.findViewById(R.id.childLabel)).getText().toString());
		// The icon shows because this child's id is the district just stored.
		assertEquals(View.VISIBLE, row.findViewById(R.id.ImgIco).getVisibility());
		// The same row recycled for another district hides the check icon.
		row = adapter.getChildView(1, 0, false, row, parent);
		assertEquals("徐家汇街道", ((TextView) row.findViewById(R.id.childLabel)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.ImgIco).getVisibility());
	}

	@Test
	public void articleWelcomeAdMemberAndContractCalls() {
		// The article is checked through its JSON text because Article has no getters.
		assertTrue(json(new ArticleDao().getArticle(1)).contains("美棉市场周报"));
		// The ad image address is built from StubServer.baseUrl().
		assertEquals(StubServer.baseUrl() + "/img/ad1.png",
				((Map<?, ?>) new AdDao().getWeilcomeAd().getContent()).get("ImgUrl"));

		MemberDao members = new MemberDao();
		assertEquals("buyer", members.getMemberInfo(1, 0).getLoginName());
		// extend_login finds a member by an external open id; an unknown id gives null.
		Member byQq = members.extend_login("qq-openid-buyer");
		assertEquals(1, byQq.getID());
		assertTrue(byQq.getToken().length() > 0);
		assertNull(members.extend_login("qq-openid-unknown"));

		// BargainDao and ContractTrackDao both return contract tracks; here one contract is
		// finished and one is not.
		CaiGou first = new BargainDao().getContractTrack(1, "HT2024001");
		assertEquals("BL-0001", first.getBillNumber());
		assertTrue(first.isIsFinish());
		CaiGou second = new ContractTrackDao().getContractTrack(1, "HT2024002");
		assertEquals("41-4-34", second.getCottonLevel());
		assertTrue(!second.isIsFinish());
	}

	@Test
	public void productListsOfferedToOtherCode() {
		ProductDao dao = new ProductDao();
		// qol: a price range sorted by price, the offer number, the crop year; page 2 of all.
		assertEquals("17,18,25,1,26", ids(dao.getList(1, 1, 20, "0.9", "0.95", null, "", "OfferPrice desc")));
		// An empty string and null both mean no filter, as the price-range and crop-year results
		// show.
		assertEquals("3", ids(dao.getList(1, 1, 20, "", null, "A1503", null, null)));
		assertEquals("4,11,18,25", ids(dao.getList(1, 1, 20, null, null, null, "2013", null)));
		// Page 2 of size 20 holds 8 offers, so with a full first page, 28 offers match.
		assertEquals(8, dao.getList(1, 2, 20, null, null, null, null, null).size());
		JsonList page = dao.getJsonList(1, 1, 20, null, null, "A151", "2015", null);
		// The message reports the total match count next to the page content.
		assertEquals("共2条", page.getMessage());
		assertEquals("13,16", ids(page.getContent()));

		assertEquals("3,2", ids(dao.getHistoryList(1, 1, 20)));
		assertEquals("29,30,31", ids(dao.getCommentProductList(1, 1, 20)));
		assertEquals("G1", ids(dao.getGoodsByCategoryId(1, 1)));
		assertEquals("30", ids(dao.getOrderItems(100102)));
		assertEquals("G1,G3", ids(dao.getMainProductList(1, 0, 0, 1, 20)));
		assertEquals("G2", ids(dao.getMainProductList(0, 1, 1, 1, 20)));
	}

	@Test
	public void cachedAnswersLastTheirCacheTime() {
		FileHelper files = new FileHelper(app);
		// cotton/ must exist first because createSDDir creates only one level.
		files.createSDDir("cotton/");
		files.createSDDir("cotton/json/");
		File dir = new File(Environment.getExternalStorageDirectory(), "cotton/json/");
		MemberAddressDao dao = new MemberAddressDao(); // its list is cached for 1 s
		// This first call fetches from the server and writes its answer into cotton/json/.
		assertEquals(2, dao.getlist(1, 1, 20).size());
		// The add goes straight to the server; the cached list still holds two addresses.
		dao.addMemberAddress(1, 31010401, "张三", "13800000001", "新地址");

		for (File f : dir.listFiles()) {
			// Setting the files' time to now keeps them inside the 1 s lifetime, so the old answer
			// is served.
			f.setLastModified(System.currentTimeMillis());
		}
		assertEquals(2, dao.getlist(1, 1, 20).size());
		for (File f : dir.listFiles()) {
			// Backdating the files by 2 s makes them older than 1 s, so the list is fetched again
			// and now shows the added address.
			f.setLastModified(System.currentTimeMillis() - 2000);
		}
		assertEquals(3, dao.getlist(1, 1, 20).size());

		// An error answer is not cached.
		int cached = dir.listFiles().length;
		// The unknown sort column makes the server answer with error 1, and the unchanged file
		// count shows no cache file was written for it.
		assertEquals(1, new ProductDao().getJsonList(1, 1, 20, null, null, null, null, "NoSuchColumn asc").getError());
		assertEquals(cached, dir.listFiles().length);
	}
}
