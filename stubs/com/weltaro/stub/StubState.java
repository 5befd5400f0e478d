// State and calls of the server stand-in (StubServer): the seed tree of stub-data.json, changed in
// memory by the calls; call(params) answers one /api request the way ../shared/API.md describes.
// Not thread-safe by itself: StubServer runs every request under one lock.
package com.weltaro.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

final class StubState {
	private static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/*
	 * qtp's figures. NetWeight = Bales x 480 lb; Dun = NetWeight x 0.45359237 / 1000 (tonnes).
	 * CIFPrice (USD/lb) = Price when IsCif is true, else Price + the port's freight (USD/lb).
	 * TotalPrice = CIFPrice x NetWeight. The tariff lines are RMB per tonne at USD_CNY = 7.10:
	 * base = CIFPrice / 0.45359237 x 1000 x 7.10; with 13% VAT each: Tariff1 = base x 1.13 (0% duty),
	 * Tariff2 = base x 1.01 x 1.13, Tariff5 = base x 1.40 x 1.13, Tariff3 = base x (1 + r) x 1.13 with
	 * the sliding duty r = 9.337/P + 0.026 P - 1 (P = base/1000 RMB/kg, r kept in 0..40%) below
	 * 15 RMB/kg, else 0.570/P; Tariff4 = r as a percentage.
	 */
	private static final double LB_PER_BALE = 480, KG_PER_LB = 0.45359237, USD_CNY = 7.10, VAT = 0.13;
	private static final double[] MIC = { 35, 37, 43, 50 }, STR = { 24, 26, 29, 31 }, LOAN = { 0.4, 0.5 },
			BALES = { 100, 500, 1000 };
	private static final String[] YEARS = { "2014", "2015", "2016" };

	final String base;
	final Map<String, String> sms = new HashMap<>(), passwords = new HashMap<>();
	private final JsonObject db;
	private final Map<String, String> regCodes = new HashMap<>(); // mobile -> code
	private final Map<String, String[]> bidCodes = new HashMap<>(); // member id -> {offer id, code}
	private final Map<String, byte[]> images = new HashMap<>();
	private final SecureRandom rnd = new SecureRandom();
	private Map<String, String> p;

	StubState(JsonObject seed, int port) {
		db = seed;
		base = "http://127.0.0.1:" + port;
		resolveDates(db);
		expand("offers");
		expand("dealPrices");
		long today = LocalDate.now().toEpochDay();
		for (JsonObject r : rows("dealPrices")) {
			r.addProperty("_day", today - r.get("daysAgo").getAsLong());
		}
	}

	// ---------------------------------------------------------------- dispatch

	String call(Map<String, String> params) {
		p = params;
		String name = p("apiname");
		if (name.isEmpty() && !p("mod").isEmpty()) {
			name = p("mod") + "/" + p("act") + (p("do").isEmpty() ? "" : "/" + p("do"));
		}
		switch (name) {
		case "qbl": return ads();
		case "Login": return login();
		case "ckt": return checkToken();
		case "reg": return register();
		case "fp": return forgotPassword();
		case "Changepwd": return changePassword();
		case "Changeinfo": return changeInfo();
		case "VQueryOfferList": return offerList();
		case "qol": return oldOfferList();
		case "ms": return star();
		case "gof": return favourites();
		case "gmc": return noticeCount();
		case "gsc": return page();
		case "qplist": return list(pubAll(rows("ports")), "");
		case "qtp": return trade();
		case "VQueryBargain": return priceEntries();
		case "VQueryTurnover": return deals();
		case "VQueryTurnoverInfo": return dealInfo();
		case "gctl": return contracts();
		case "qct": return contract();
		case "qcm": return notices();
		case "qpl": return list(pubAll(page(rows("terms"))), "");
		case "ps": return historyPrice();
		case "qnklist": return bargains();
		case "cknp": return unreadBargains();
		case "cknr": return readBargain();
		case "getpostnk": return bargainStatus();
		case "ad/welcome": return ok("", ad(rows("ads").get(0)));
		case "area/list": return list(pubAll(rows("areas")), "");
		case "article/article": return article();
		case "member/add_member_address": return addAddress();
		case "member/get_member_address": return addresses();
		case "member/del_member_address": return deleteAddress();
		case "member/extend_login": return openIdLogin();
		case "member/member_info": return memberInfo();
		case "goods/history": return history();
		case "goods/goods/user_buy": return bought();
		case "goods/goods/category_goods": return categoryGoods();
		case "goods/goods/order_items": return orderItems();
		case "goods/goods/tag_list": return taggedGoods();
		default: return error("未知接口: " + (name.isEmpty() ? "(没有 apiname)" : name));
		}
	}

	// ---------------------------------------------------------------- members

	private String login() {
		JsonObject m = find("members", "LoginName", p("UserName"));
		if (m == null || !s(m, "Password").equals(p("Password"))) {
			return error("用户名或密码错误");
		}
		m.addProperty("Token", UUID.randomUUID().toString().replace("-", ""));
		return ok("登录成功", pub(m));
	}

	private String checkToken() {
		JsonObject m = member(p("userID"));
		if (m == null || p("Token").isEmpty() || !p("Token").equals(s(m, "Token"))) {
			return error("您的账号已在其他设备登录");
		}
		return ok("登录有效", null);
	}

	private String register() {
		String mobile = p("mobile").trim();
		if (mobile.isEmpty() || p("linkman").trim().isEmpty() || p("email").trim().isEmpty()) {
			return error("请填写手机、联系人和邮箱");
		}
		if (find("members", "Mobile", mobile) != null || find("members", "LoginName", mobile) != null) {
			return error("手机号 " + mobile + " 已注册");
		}
		if (p("code").isEmpty()) {
			regCodes.put(mobile, code(mobile, "注册验证码"));
			return ok("验证码已发送至 " + mobile + "，请输入验证码完成注册", null);
		}
		if (!p("code").trim().equals(regCodes.get(mobile))) {
			return error("验证码错误");
		}
		regCodes.remove(mobile);
		JsonObject m = new JsonObject();
		m.addProperty("ID", nextId("members", "ID"));
		m.addProperty("LoginName", mobile);
		m.addProperty("Mobile", mobile);
		m.addProperty("LinkMan", p("linkman").trim());
		m.addProperty("Email", p("email").trim());
		m.addProperty("Company", p("company").trim());
		m.addProperty("MemberType", "1");
		m.addProperty("CurManager", 1);
		m.addProperty("CreateDate", LocalDateTime.now().format(DT));
		m.add("_favs", new JsonArray());
		m.add("_history", new JsonArray());
		db.getAsJsonArray("members").add(m);
		newPassword(m, "SMS to " + mobile);
		return ok("注册成功，登录名为 " + mobile + "，密码已发送至您的手机", pub(m));
	}

	private String forgotPassword() {
		JsonObject m = find("members", "LoginName", p("UserName"));
		if (m == null || p("email").trim().isEmpty() || !s(m, "Email").equalsIgnoreCase(p("email").trim())) {
			return error("用户名与邮箱不匹配");
		}
		newPassword(m, "mail to " + s(m, "Email"));
		return ok("密码已重置", new JsonPrimitive("新密码已发送到您的邮箱 " + s(m, "Email") + "，请查收"));
	}

	private String changePassword() {
		JsonObject m = member(p("UserID"));
		if (m == null) {
			return error("用户不存在");
		}
		if (!s(m, "Password").equals(p("OldPassword"))) {
			return error("原密码错误");
		}
		if (p("Password").isEmpty()) {
			return error("新密码不能为空");
		}
		m.addProperty("Password", p("Password"));
		return ok("修改成功", null);
	}

	private String changeInfo() {
		JsonObject m = member(p("UserID"));
		if (m == null) {
			return error("用户不存在");
		}
		String login = p("LoginName").trim();
		JsonObject other = find("members", "LoginName", login);
		if (login.isEmpty() || (other != null && other != m)) {
			return error(login.isEmpty() ? "用户名不能为空" : "用户名 " + login + " 已被使用");
		}
		String[][] fields = { { "LoginName", "LoginName" }, { "CompanyName", "Company" }, { "Mobile", "Mobile" },
				{ "Fax", "Fax" }, { "LinkMan", "LinkMan" }, { "Address", "Address" } };
		for (String[] f : fields) {
			if (has(f[0])) {
				m.addProperty(f[1], p(f[0]).trim());
			}
		}
		return ok("修改成功", pub(m));
	}

	private String openIdLogin() {
		JsonObject m = find("members", "_openId", p("open_id"));
		if (m == null || p("open_id").isEmpty()) {
			return error("该QQ账号未绑定会员");
		}
		m.addProperty("Token", UUID.randomUUID().toString().replace("-", ""));
		return ok("登录成功", pub(m));
	}

	private String memberInfo() {
		JsonObject m = member(p("uid"));
		return m == null ? error("用户不存在") : ok("", pub(m));
	}

	// ---------------------------------------------------------------- offers

	private String offerList() {
		JsonObject m = member(p("userID"));
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject o : rows("offers")) {
			if (!sold(o) && matches(o)) {
				l.add(o);
			}
		}
		return list(offerRows(page(l), m), "共" + l.size() + "条");
	}

	/** FilterHelper's hidden values: grade/leaf/length as such, the other columns a range index. */
	private boolean matches(JsonObject o) {
		String[][] exact = { { "c1", "Cone" }, { "c2", "Ctwo" }, { "Leaf", "Leaf" }, { "stp", "Stp" } };
		for (String[] c : exact) {
			String f = p(c[0]).trim();
			if (!f.isEmpty() && !f.equals("0") && !sameNumber(f, s(o, c[1]))) {
				return false;
			}
		}
		Object[][] ranges = { { "Mic", "Mic", MIC }, { "Str", "Str", STR }, { "Loan", "LRR", LOAN },
				{ "Bales", "Bales", BALES } };
		for (Object[] c : ranges) {
			String f = p((String) c[0]).trim();
			if (!f.isEmpty() && !f.equals("0") && num(f, -1) != band(d(s(o, (String) c[1])), (double[]) c[2])) {
				return false;
			}
		}
		String f = p("CropYear").trim();
		if (!f.isEmpty() && !f.equals("0")) {
			int i = num(f, -1);
			String year = s(o, "CropYear");
			boolean known = List.of(YEARS).contains(year);
			return i >= 1 && i <= YEARS.length ? YEARS[i - 1].equals(year) : i == YEARS.length + 1 && !known;
		}
		return true;
	}

	/** qol: startInput..endInput bound OfferPrice, item is found in the Offer number or the Level,
	 * yearInput is the crop year, sort is "Column asc|desc". */
	private String oldOfferList() {
		List<JsonObject> l = new ArrayList<>();
		double from = d(p("startInput")), to = d(p("endInput"));
		for (JsonObject o : rows("offers")) {
			double price = d(s(o, "OfferPrice"));
			if (sold(o) || (!Double.isNaN(from) && !(price >= from)) || (!Double.isNaN(to) && !(price <= to))
					|| (has("yearInput") && !s(o, "CropYear").equals(p("yearInput").trim()))
					|| (has("item") && !(s(o, "Offer") + " " + s(o, "Level")).contains(p("item").trim()))) {
				continue;
			}
			l.add(o);
		}
		String bad = sort(l, p("sort"));
		return bad != null ? errorList(bad) : list(offerRows(page(l), member(p("userID"))), "共" + l.size() + "条");
	}

	private String star() {
		JsonObject m = member(p("UserID"));
		JsonObject o = find("offers", "ID", p("ProID"));
		if (m == null || o == null) {
			return error(m == null ? "请先登录" : "没有这批棉花: " + p("ProID"));
		}
		JsonArray favs = m.getAsJsonArray("_favs");
		JsonPrimitive id = new JsonPrimitive(s(o, "ID"));
		if (p("Action").equalsIgnoreCase("get")) {
			JsonArray h = m.getAsJsonArray("_history");
			h.remove(id);
			JsonArray nh = new JsonArray();
			nh.add(id);
			nh.addAll(h);
			m.add("_history", nh);
			JsonObject t = new JsonObject();
			t.addProperty("Type", favs.contains(id) ? "1" : "0");
			return t.toString();
		}
		if (!p("Action").equalsIgnoreCase("post")) {
			return error("ms: 未知的 Action " + p("Action"));
		}
		boolean on = p("IsStar").trim().equals("1");
		favs.remove(id);
		if (on) {
			favs.add(id);
		}
		JsonObject c = new JsonObject();
		c.addProperty("ProID", s(o, "ID"));
		c.addProperty("IsStar", on ? "1" : "0");
		return ok(on ? "已关注" : "已取消关注", c);
	}

	private String favourites() {
		JsonObject m = member(p("userID"));
		if (m == null) {
			return errorList("请先登录");
		}
		List<JsonObject> l = offersOf(m.getAsJsonArray("_favs"), false);
		return list(offerRows(page(l), m), "共" + l.size() + "条");
	}

	private String history() {
		JsonObject m = member(p("uid"));
		if (m == null) {
			return errorList("用户不存在");
		}
		return list(offerRows(page(offersOf(m.getAsJsonArray("_history"), true)), m), "");
	}

	private String bought() {
		JsonObject m = member(p("uid"));
		if (m == null) {
			return errorList("用户不存在");
		}
		JsonArray ids = new JsonArray();
		for (JsonObject dl : memberRows("deals", m)) {
			ids.add(s(dl, "PID"));
		}
		return list(offerRows(page(offersOf(ids, true)), m), "");
	}

	private String orderItems() {
		JsonArray ids = new JsonArray();
		for (JsonObject dl : rows("deals")) {
			if (s(dl, "OrderID").equals(p("order_id").trim())) {
				ids.add(s(dl, "PID"));
			}
		}
		return list(offerRows(offersOf(ids, true), null), "");
	}

	private String categoryGoods() {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject g : rows("goods")) {
			if (s(g, "_cid").equals(p("cid").trim()) && l.size() < num(p("count"), Integer.MAX_VALUE)) {
				l.add(g);
			}
		}
		return list(pubAll(l), "");
	}

	/** tag_list: each of is_new, is_best, is_recommend given as 1 requires that tag. */
	private String taggedGoods() {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject g : rows("goods")) {
			if ((!p("is_new").equals("1") || s(g, "_new").equals("1"))
					&& (!p("is_best").equals("1") || s(g, "_best").equals("1"))
					&& (!p("is_recommend").equals("1") || s(g, "_rec").equals("1"))) {
				l.add(g);
			}
		}
		return list(pubAll(page(l)), "");
	}

	private List<JsonObject> offersOf(JsonArray ids, boolean withSold) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement id : ids) {
			JsonObject o = find("offers", "ID", id.getAsString());
			if (o != null && (withSold || !sold(o)) && !l.contains(o)) {
				l.add(o);
			}
		}
		return l;
	}

	/** Product rows as the lists read them: StarStatus and bid are the member's. */
	private JsonArray offerRows(List<JsonObject> l, JsonObject m) {
		JsonArray a = new JsonArray();
		for (JsonObject o : l) {
			JsonObject r = offerRow(o);
			r.addProperty("StarStatus", m != null && m.getAsJsonArray("_favs").contains(o.get("ID")) ? 1 : 0);
			int bid = 0;
			for (JsonObject e : m == null ? List.<JsonObject>of() : memberRows("prices", m)) {
				if (s(e, "ID").equals(s(o, "ID"))) {
					bid = Math.max(bid, num(s(e, "Whir_U_Bargain_PID"), 0));
				}
			}
			r.addProperty("bid", bid);
			a.add(r);
		}
		return a;
	}

	private JsonObject offerRow(JsonObject o) {
		JsonObject r = pub(o);
		r.addProperty("OfferPriceShow", s(o, "OfferPrice").isEmpty() ? "自由议价" : s(o, "OfferPrice"));
		r.addProperty("Level", s(o, "Cone") + s(o, "Ctwo") + "-" + s(o, "Leaf") + "-" + s(o, "Stp"));
		r.addProperty("OrderID", "");
		r.addProperty("IsRead", false);
		r.addProperty("HasLine", false);
		return r;
	}

	// ---------------------------------------------------------------- qtp: bid, buy, message

	private String trade() {
		JsonObject m = member(p("UserID"));
		JsonObject o = find("offers", "ID", p("ProID"));
		if (m == null || o == null) {
			return error(m == null ? "请先登录" : "没有这批棉花: " + p("ProID"));
		}
		String choose = p("Choose").trim();
		if (choose.equals("2")) {
			if (p("Msg").trim().isEmpty()) {
				return error("请输入要提交信息");
			}
			JsonObject msg = new JsonObject();
			msg.addProperty("ID", nextId("messages", "ID"));
			msg.addProperty("_member", s(m, "ID"));
			msg.addProperty("ProID", s(o, "ID"));
			msg.addProperty("Msg", p("Msg").trim());
			msg.addProperty("CreateDate", LocalDateTime.now().format(DT));
			db.getAsJsonArray("messages").add(msg);
			System.out.println("[stub] message to the seller of " + s(o, "Offer") + ": " + p("Msg").trim());
			return ok("消息发送成功", pub(msg));
		}
		if (sold(o)) {
			return error("该批棉花已成交");
		}
		JsonObject port = find("ports", "ID", p("Port"));
		if (port == null) {
			return error("请选择港口");
		}
		boolean cif = p("IsCif").trim().equalsIgnoreCase("true");
		if (choose.equals("1")) {
			double price = d(s(o, "OfferPrice"));
			if (Double.isNaN(price)) {
				return error("该批棉花为自由议价，请出价");
			}
			JsonObject r = figures(o, price, port, cif);
			if (!p("action").equals("postprice")) {
				return ok("请确认", typed(r, "-1", "确定以卖家报价 " + s(o, "OfferPrice") + " 美元/磅购买吗？"));
			}
			String order = recordDeal(m, o, price, port, cif, r);
			return ok("下单成功", typed(r, "0", "下单成功，订单号 " + order));
		}
		if (!choose.equals("0")) {
			return error("qtp: 未知的 Choose " + choose);
		}
		double price = d(p("Price"));
		if (!(price > 0)) {
			return error("请输入正确的议价金额");
		}
		JsonObject r = figures(o, price, port, cif);
		String key = s(m, "ID");
		if (p("Code").trim().isEmpty()) {
			String c = code(s(m, "Mobile"), "议价验证码");
			sms.put(key, c);
			sms.put(s(m, "LoginName"), c);
			bidCodes.put(key, new String[] { s(o, "ID"), c });
			return ok("验证码已发送", typed(r, "6", "验证码已发送至您的手机 " + s(m, "Mobile")));
		}
		String[] want = bidCodes.get(key);
		if (want == null || !want[0].equals(s(o, "ID")) || !want[1].equals(p("Code").trim())) {
			return error("验证码错误");
		}
		bidCodes.remove(key);
		recordBid(m, o, price, port, cif);
		return ok("议价已提交", typed(r, "3", "议价已提交：" + money(price) + " 美元/磅，一小时内卖家接受即成交"));
	}

	private JsonObject figures(JsonObject o, double price, JsonObject port, boolean cif) {
		double lb = d(s(o, "Bales")) * LB_PER_BALE;
		double cifPrice = cif ? price : price + d(s(port, "_freight"));
		double rmbT = cifPrice / KG_PER_LB * 1000 * USD_CNY, kg = rmbT / 1000;
		double rate = kg < 15 ? Math.min(0.40, Math.max(0, 9.337 / kg + 0.026 * kg - 1)) : 0.570 / kg;
		JsonObject r = new JsonObject();
		r.addProperty("CIFPrice", money(cifPrice));
		r.addProperty("TotalPrice", String.format("%.2f", cifPrice * lb));
		r.addProperty("NetWeight", String.format("%.0f", lb));
		r.addProperty("Dun", String.format("%.3f", lb * KG_PER_LB / 1000));
		r.addProperty("Bales", s(o, "Bales"));
		r.addProperty("Tariff1", String.format("%.0f", rmbT * (1 + VAT)));
		r.addProperty("Tariff2", String.format("%.0f", rmbT * 1.01 * (1 + VAT)));
		r.addProperty("Tariff3", String.format("%.0f", rmbT * (1 + rate) * (1 + VAT)));
		r.addProperty("Tariff4", String.format("%.2f%%", rate * 100));
		r.addProperty("Tariff5", String.format("%.0f", rmbT * 1.40 * (1 + VAT)));
		return r;
	}

	private static JsonObject typed(JsonObject r, String type, String msg) {
		r.addProperty("Type", type);
		r.addProperty("Msg", msg);
		return r;
	}

	/** A bid: the member's new price entry (pending one hour), the offer's top bid, and a bargain for
	 * internal control. */
	private void recordBid(JsonObject m, JsonObject o, double price, JsonObject port, boolean cif) {
		LocalDateTime now = LocalDateTime.now();
		String id = String.valueOf(Math.max(nextId("prices", "Whir_U_Bargain_PID"), nextId("bargains", "Whir_U_Bargain_PID")));
		JsonObject e = new JsonObject();
		e.addProperty("Whir_U_Bargain_PID", id);
		e.addProperty("ID", s(o, "ID"));
		e.addProperty("_member", s(m, "ID"));
		e.addProperty("_status", 2);
		e.addProperty("MyBidPrice", money(price));
		e.addProperty("CheckDel", "正常");
		e.addProperty("Port", s(port, "Port"));
		e.addProperty("IsCIF", String.valueOf(cif));
		e.addProperty("CreateDate", now.format(DT));
		e.addProperty("BidValidity", now.plusHours(1).format(DT));
		db.getAsJsonArray("prices").add(e);
		if (!(d(s(o, "TopBidPrice")) >= price)) {
			o.addProperty("TopBidPrice", money(price));
		}
		JsonObject b = new JsonObject();
		b.addProperty("ID", s(o, "ID"));
		b.addProperty("Whir_U_Bargain_PID", id);
		b.addProperty("IsRead", false);
		b.addProperty("BuyerPrice", money(price));
		b.addProperty("HasLine", false);
		b.addProperty("CreateDate", now.format(DT));
		b.addProperty("_res", -1);
		db.getAsJsonArray("bargains").add(b);
	}

	private String recordDeal(JsonObject m, JsonObject o, double price, JsonObject port, boolean cif, JsonObject r) {
		JsonObject dl = new JsonObject();
		String order = String.valueOf(nextId("deals", "OrderID"));
		dl.addProperty("ID", nextId("deals", "ID"));
		dl.addProperty("_member", s(m, "ID"));
		dl.addProperty("PID", s(o, "ID"));
		dl.addProperty("OrderID", order);
		dl.addProperty("BidPrice", money(price));
		dl.addProperty("Port", s(port, "ID"));
		dl.addProperty("IsCIF", String.valueOf(cif));
		dl.addProperty("OfferedTime", LocalDateTime.now().format(DT));
		db.getAsJsonArray("deals").add(dl);
		o.addProperty("_sold", 1);
		JsonObject rec = new JsonObject();
		rec.addProperty("c1c2", s(o, "Cone") + s(o, "Ctwo"));
		for (String[] k : new String[][] { { "leaf", "Leaf" }, { "stp", "Stp" }, { "mic", "Mic" }, { "str", "Str" } }) {
			rec.addProperty(k[0], s(o, k[1]));
		}
		rec.addProperty("price", d(r.get("CIFPrice").getAsString()));
		rec.addProperty("_day", LocalDate.now().toEpochDay());
		db.getAsJsonArray("dealPrices").add(rec);
		return order;
	}

	// ---------------------------------------------------------------- price entries, deals, contracts

	private static final String[] STATUS = { "已超时", "卖家已拒绝", "等待卖家回复" };

	private String priceEntries() {
		JsonObject m = member(p("UserID"));
		if (m == null) {
			return errorList("请先登录");
		}
		String now = LocalDateTime.now().format(DT);
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject e : memberRows("prices", m)) {
			if (num(s(e, "_status"), 0) == 2 && s(e, "BidValidity").compareTo(now) < 0) {
				e.addProperty("_status", 0); // its hour has passed
			}
			if (!has("status") || p("status").trim().equals("-1") || s(e, "_status").equals(p("status").trim())) {
				l.add(e);
			}
		}
		l.sort(Comparator.comparing((JsonObject e) -> s(e, "CreateDate")).reversed());
		JsonArray a = new JsonArray();
		for (JsonObject e : page(l)) {
			JsonObject o = find("offers", "ID", s(e, "ID"));
			JsonObject r = o == null ? new JsonObject() : offerRow(o);
			r.addProperty("BidPrice", o == null ? "" : s(o, "TopBidPrice"));
			r.remove("TopBidPrice");
			r.addProperty("Weight", String.format("%.0f", d(s(r, "Bales")) * LB_PER_BALE));
			for (Map.Entry<String, JsonElement> f : pub(e).entrySet()) {
				r.add(f.getKey(), f.getValue());
			}
			String status = STATUS[num(s(e, "_status"), 0)];
			String del = s(e, "CheckDel");
			r.addProperty("CheckDel", !del.isEmpty() && !del.equals("正常") ? del : o == null ? "该批棉花已下架"
					: sold(o) ? "该批棉花已成交" : "正常");
			r.addProperty("OrderID", "B" + s(e, "Whir_U_Bargain_PID"));
			r.addProperty("OfferTypeID", "1");
			r.addProperty("NotifyStatus", status);
			r.addProperty("PriceMood", status);
			r.addProperty("nkMood", status);
			r.addProperty("CounterTime", s(e, "CreateDate"));
			double less = d(s(r, "OfferPrice")) - d(s(e, "MyBidPrice"));
			r.addProperty("LessMoney", Double.isNaN(less) ? "" : money(less));
			r.addProperty("StarStatus", m.getAsJsonArray("_favs").contains(e.get("ID")) ? 1 : 0);
			r.addProperty("cgsIsRead", true);
			r.addProperty("YN", "N");
			a.add(r);
		}
		return list(a, "共" + l.size() + "条");
	}

	private String deals() {
		JsonObject m = member(p("UserID"));
		if (m == null) {
			return errorList("请先登录");
		}
		List<JsonObject> l = memberRows("deals", m);
		l.sort(Comparator.comparing((JsonObject e) -> s(e, "OfferedTime")).reversed());
		JsonArray a = new JsonArray();
		for (JsonObject dl : page(l)) {
			a.add(dealRow(dl));
		}
		return list(a, "共" + l.size() + "条");
	}

	private String dealInfo() {
		JsonObject m = member(p("UserID"));
		for (JsonObject dl : m == null ? List.<JsonObject>of() : memberRows("deals", m)) {
			if (s(dl, "PID").equals(p("ProductID").trim())) {
				return ok("", dealRow(dl));
			}
		}
		return error("没有这笔成交");
	}

	/** A ChenJiao row, plus the detail keys Cotton_ChenJiaoInfo reads. */
	private JsonObject dealRow(JsonObject dl) {
		JsonObject o = find("offers", "ID", s(dl, "PID")), port = find("ports", "ID", s(dl, "Port"));
		JsonObject r = new JsonObject();
		r.add("ID", dl.get("ID"));
		r.addProperty("TypeID", 1);
		for (String k : new String[] { "PID", "OrderID", "BidPrice", "IsCIF", "OfferedTime" }) {
			r.addProperty(k, s(dl, k));
		}
		for (String k : new String[] { "Bales", "Cone", "Ctwo", "Leaf", "Stp", "Mic", "Str", "CropYear", "LRR",
				"Reduced", "WareHouse", "OfferPrice" }) {
			r.addProperty(k, s(o, k));
		}
		JsonObject f = figures(o, d(s(dl, "BidPrice")), port, s(dl, "IsCIF").equals("true"));
		String ship = LocalDateTime.parse(s(dl, "OfferedTime"), DT).plusDays(30).format(DateTimeFormatter.ofPattern("yyyy-MM"));
		r.addProperty("CreateDate", s(dl, "OfferedTime"));
		r.addProperty("MyOfferPrice", s(o, "OfferPrice"));
		r.addProperty("MyBidPrice", s(dl, "BidPrice"));
		r.addProperty("Weight", f.get("NetWeight").getAsString());
		r.addProperty("ArrivePrice", f.get("CIFPrice").getAsString());
		r.addProperty("TotalPrice", f.get("TotalPrice").getAsString());
		r.addProperty("ShippingTime", ship);
		r.addProperty("MyShippingTime", ship);
		r.addProperty("Port", s(port, "Port"));
		r.addProperty("MyPort", s(port, "Port"));
		double less = d(s(o, "OfferPrice")) - d(s(dl, "BidPrice"));
		r.addProperty("LessMoney", Double.isNaN(less) ? "" : money(less));
		r.addProperty("PriceMood", "已成交");
		r.addProperty("nkMood", "已成交");
		r.addProperty("ordersta", "已下单");
		r.addProperty("byID", s(dl, "_member"));
		r.addProperty("IsRead", "True");
		r.addProperty("cgsIsRead", "True");
		r.addProperty("YN", "N");
		return r;
	}

	private String contracts() {
		JsonObject m = member(p("UserID"));
		if (m == null) {
			return errorList("请先登录");
		}
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject c : rows("contracts")) {
			if (s(c, "MemberID").equals(s(m, "ID"))) {
				l.add(c);
			}
		}
		return list(pubAll(page(l)), "共" + l.size() + "条");
	}

	private String contract() {
		String no = p("ContractNo").trim();
		for (JsonObject c : rows("contracts")) {
			if (s(c, "MemberID").equals(p("UserID").trim()) && !no.isEmpty()
					&& (s(c, "ContrackNumber").equals(no) || s(c, "ContrackNo").equals(no))) {
				return ok("", pub(c));
			}
		}
		return error("没有这份合同: " + no);
	}

	// ---------------------------------------------------------------- notices, pages, ads, ps

	private List<JsonObject> noticesOf(JsonObject m) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject n : rows("notices")) {
			if (s(n, "MemberID").equals("0") || s(n, "MemberID").equals(s(m, "ID"))) {
				l.add(n);
			}
		}
		return l;
	}

	private String notices() {
		JsonObject m = member(p("UserID"));
		if (m == null) {
			return errorList("请先登录");
		}
		List<JsonObject> l = noticesOf(m);
		String bad = sort(l, p("sort").trim().isEmpty() ? "CreateDate desc" : p("sort"));
		return bad != null ? errorList(bad) : list(pubAll(page(l)), "共" + l.size() + "条");
	}

	private String noticeCount() {
		JsonObject m = member(p("UserID"));
		if (m == null) {
			return error("请先登录");
		}
		int n = 0;
		for (JsonObject t : noticesOf(m)) {
			n += s(t, "State").equals("0") ? 1 : 0;
		}
		return ok("", new JsonPrimitive(n));
	}

	private String page() {
		JsonElement html = db.getAsJsonObject("pages").get(p("typeid").trim());
		return html == null ? error("没有这个页面: typeid=" + p("typeid")) : html.getAsString();
	}

	private String ads() {
		JsonArray a = new JsonArray();
		for (JsonObject ad : rows("ads")) {
			a.add(ad(ad));
		}
		return list(a, "");
	}

	private JsonObject ad(JsonObject ad) {
		JsonObject r = new JsonObject();
		r.addProperty("ImgUrl", base + "/img/" + s(ad, "name"));
		return r;
	}

	byte[] image(String name) throws Exception {
		JsonObject ad = find("ads", "name", name);
		if (ad == null) {
			return null;
		}
		if (!images.containsKey(name)) {
			System.setProperty("java.awt.headless", "true");
			BufferedImage img = new BufferedImage(480, 200, BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics2D g = img.createGraphics();
			g.setColor(Color.decode(s(ad, "color")));
			g.fillRect(0, 0, 480, 200);
			g.dispose();
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			ImageIO.write(img, "png", b);
			images.put(name, b.toByteArray());
		}
		return images.get(name);
	}

	String versionXml() {
		JsonObject v = db.getAsJsonObject("version");
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<info><version>" + xml(s(v, "version"))
				+ "</version><url>" + base + "/mobile/guanjia.apk</url><description>" + xml(s(v, "description"))
				+ "</description></info>\n";
	}

	/** ps: CIF averages of the grade's recorded deals over 1, 3, 6, 12 months, then over all time. */
	private String historyPrice() {
		String g = p("C1C2").trim(), leaf = p("Leaf").trim(), stp = p("Stpl").trim();
		if (g.isEmpty() || leaf.isEmpty() || stp.isEmpty()) {
			return error("请输入等级、叶屑和长度");
		}
		double mic = d(p("Mic")), str = d(p("Str"));
		long today = LocalDate.now().toEpochDay();
		int[] days = { 30, 91, 182, 365, Integer.MAX_VALUE };
		double[] sum = new double[5];
		int[] n = new int[5];
		for (JsonObject r : rows("dealPrices")) {
			if (!sameNumber(g, s(r, "c1c2")) || !sameNumber(leaf, s(r, "leaf")) || !sameNumber(stp, s(r, "stp"))
					|| (!Double.isNaN(mic) && band(mic, MIC) != band(d(s(r, "mic")), MIC))
					|| (!Double.isNaN(str) && band(str, STR) != band(d(s(r, "str")), STR))) {
				continue;
			}
			for (int i = 0; i < 5; i++) {
				if (today - r.get("_day").getAsLong() <= days[i]) {
					sum[i] += r.get("price").getAsDouble();
					n[i]++;
				}
			}
		}
		if (n[4] == 0) {
			return error("没有找到该等级(" + g + "-" + leaf + "-" + stp + ")的成交记录");
		}
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < 5; i++) {
			b.append(i > 0 ? "|" : "").append(n[i] == 0 ? "无" : money(sum[i] / n[i]));
		}
		return ok("", new JsonPrimitive(b.toString()));
	}

	// ---------------------------------------------------------------- internal control

	private static String resText(int res) {
		switch (res) {
		case 0: return "已成交";
		case 1: return "卖家已拒绝";
		case 2: return "议价已超时";
		case -2: return "已提交卖家，等待回复";
		case 3: return "卖家已还价";
		case -3: return "买家已撤回";
		case 4: return "卖家还价，待内控确认";
		default: return "待内控审批";
		}
	}

	private String bargains() {
		JsonObject m = member(p("UserID"));
		if (m == null || num(s(m, "CurManager"), 0) != 2) {
			return errorList("没有内控权限");
		}
		List<JsonObject> l = rows("bargains");
		l.sort(Comparator.comparing((JsonObject b) -> s(b, "CreateDate")).reversed());
		JsonArray a = new JsonArray();
		for (JsonObject b : page(l)) {
			JsonObject o = find("offers", "ID", s(b, "ID")), r = pub(b);
			int res = num(s(b, "_res"), -1);
			r.addProperty("Offer", s(o, "Offer"));
			r.addProperty("Bales", s(o, "Bales"));
			r.addProperty("SellerPrice", s(o, "OfferPrice"));
			r.addProperty("OfferPrice", s(o, "OfferPrice"));
			double less = d(s(o, "OfferPrice")) - d(s(b, "BuyerPrice"));
			r.addProperty("LessMoney", Double.isNaN(less) ? "" : money(less));
			r.addProperty("PriceMood", resText(res));
			r.addProperty("CurrentStatus", new String[] { "Withdrawn", "Submitted", "Pending", "Deal", "Rejected",
					"Timeout", "Countered", "ToConfirm" }[Math.max(0, Math.min(7, res + 3))]);
			r.addProperty("Deal", res == 0 || res == 1 || res == 2 || res == -3 ? "N" : "Y");
			a.add(r);
		}
		return list(a, "共" + l.size() + "条");
	}

	private String unreadBargains() {
		JsonObject m = member(p("userID"));
		if (m == null || num(s(m, "CurManager"), 0) != 2) {
			return error("没有内控权限");
		}
		int n = 0;
		for (JsonObject b : rows("bargains")) {
			n += b.get("IsRead").getAsBoolean() ? 0 : 1;
		}
		JsonObject r = new JsonObject();
		r.addProperty("error", 0);
		r.addProperty("message", n);
		return r.toString();
	}

	/** cknr marks the bargain read; isread is what the screen knew (it sends false on opening). */
	private String readBargain() {
		JsonObject b = find("bargains", "Whir_U_Bargain_PID", p("bid").trim());
		if (b == null) {
			return error("没有这条议价: " + p("bid"));
		}
		b.addProperty("IsRead", true);
		return ok("已读", null);
	}

	/** getpostnk: get answers Res/Result/BidPrice; post submits a bargain waiting for internal control
	 * (Res -1: on to the seller, Res 4: the seller's counter is accepted). */
	private String bargainStatus() {
		JsonObject b = find("bargains", "Whir_U_Bargain_PID", p("bargainid").trim());
		if (b != null && has("ProID") && !s(b, "ID").equals(p("ProID").trim())) {
			b = null;
		}
		int res = b == null ? 1 : num(s(b, "_res"), -1);
		if (p("action").equals("post")) {
			if (b == null || (res != -1 && res != 4)) {
				return error(b == null ? "没有这条议价" : "当前状态不能提交: " + resText(res));
			}
			b.addProperty("_res", res == 4 ? 0 : -2);
			b.addProperty("IsRead", true);
			return ok(res == 4 ? "已确认卖家还价，成交" : "已提交卖家，等待回复", null);
		}
		JsonObject r = new JsonObject();
		r.addProperty("Res", String.valueOf(res));
		r.addProperty("Result", b == null ? "没有这条议价" : resText(res));
		r.addProperty("BidPrice", s(b, "BuyerPrice"));
		return r.toString();
	}

	// ---------------------------------------------------------------- mod/act leftovers

	private String article() {
		JsonObject a = find("articles", "art_id", p("art_id").trim());
		return a == null ? error("没有这篇文章: " + p("art_id")) : ok("", pub(a));
	}

	private String addAddress() {
		JsonObject m = member(p("uid"));
		if (m == null || find("areas", "area_id", p("area_id").trim()) == null) {
			return error(m == null ? "用户不存在" : "没有这个地区: " + p("area_id"));
		}
		for (String k : new String[] { "name", "mobile", "address" }) {
			if (p(k).trim().isEmpty()) {
				return error("请填写 " + k);
			}
		}
		JsonObject a = new JsonObject();
		a.addProperty("addr_id", nextId("addresses", "addr_id"));
		a.addProperty("_uid", s(m, "ID"));
		a.addProperty("area_id", num(p("area_id"), 0));
		for (String k : new String[] { "name", "mobile", "address" }) {
			a.addProperty(k, p(k).trim());
		}
		db.getAsJsonArray("addresses").add(a);
		return ok("添加成功", pub(a));
	}

	private String addresses() {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject a : rows("addresses")) {
			if (s(a, "_uid").equals(p("uid").trim())) {
				l.add(a);
			}
		}
		return list(pubAll(page(l)), "共" + l.size() + "条");
	}

	private String deleteAddress() {
		JsonObject a = find("addresses", "addr_id", p("addr_id").trim());
		if (a == null) {
			return error("没有这个地址: " + p("addr_id"));
		}
		db.getAsJsonArray("addresses").remove(a);
		return ok("删除成功", null);
	}

	// ---------------------------------------------------------------- helpers

	private String p(String k) {
		String v = p.get(k);
		if (v == null) {
			for (Map.Entry<String, String> e : p.entrySet()) {
				if (e.getKey().equalsIgnoreCase(k)) {
					return e.getValue();
				}
			}
		}
		return v == null ? "" : v;
	}

	private boolean has(String k) {
		return !p(k).trim().isEmpty();
	}

	private List<JsonObject> rows(String table) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : db.getAsJsonArray(table)) {
			l.add(e.getAsJsonObject());
		}
		return l;
	}

	private List<JsonObject> memberRows(String table, JsonObject m) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject r : rows(table)) {
			if (s(r, "_member").equals(s(m, "ID"))) {
				l.add(r);
			}
		}
		return l;
	}

	private JsonObject find(String table, String key, String value) {
		for (JsonObject r : rows(table)) {
			if (s(r, key).equals(value)) {
				return r;
			}
		}
		return null;
	}

	private JsonObject member(String id) {
		return id.trim().isEmpty() ? null : find("members", "ID", id.trim());
	}

	private int nextId(String table, String key) {
		int max = 0;
		for (JsonObject r : rows(table)) {
			max = Math.max(max, num(s(r, key), 0));
		}
		return max + 1;
	}

	private static boolean sold(JsonObject o) {
		return s(o, "_sold").equals("1");
	}

	private List<JsonObject> page(List<JsonObject> l) {
		int index = Math.max(1, num(has("pageIndex") ? p("pageIndex") : p("page_index"), 1));
		int size = num(has("pageSize") ? p("pageSize") : p("page_size"), 20);
		size = size > 0 ? size : 20;
		long from = (long) (index - 1) * size;
		return from >= l.size() ? List.of() : l.subList((int) from, (int) Math.min(l.size(), from + size));
	}

	/** Orders by "Column asc|desc" (numbers as numbers); answers the complaint, or null when done. */
	private static String sort(List<JsonObject> l, String sort) {
		String[] w = sort.trim().split("\\s+");
		if (w[0].isEmpty()) {
			return null;
		}
		boolean known = false;
		for (JsonObject r : l) {
			known |= r.has(w[0]) && !w[0].startsWith("_");
		}
		if ((!known && !l.isEmpty()) || w.length > 2 || (w.length == 2 && !w[1].matches("(?i)asc|desc"))) {
			return "排序无效: " + sort.trim();
		}
		Comparator<JsonObject> c = (a, b) -> {
			String x = s(a, w[0]), y = s(b, w[0]);
			double dx = d(x), dy = d(y);
			return Double.isNaN(dx) || Double.isNaN(dy) ? x.compareTo(y) : Double.compare(dx, dy);
		};
		l.sort(w.length == 2 && w[1].equalsIgnoreCase("desc") ? c.reversed() : c);
		return null;
	}

	private String code(String to, String what) {
		String c = String.format("%06d", rnd.nextInt(1_000_000));
		sms.put(to, c);
		System.out.println("[stub] SMS to " + to + ": " + what + " " + c);
		return c;
	}

	private void newPassword(JsonObject m, String to) {
		String pw = String.format("%06d", rnd.nextInt(1_000_000));
		m.addProperty("Password", pw);
		for (String k : new String[] { "LoginName", "Mobile", "ID" }) {
			if (!s(m, k).isEmpty()) {
				passwords.put(s(m, k), pw);
			}
		}
		System.out.println("[stub] " + to + ": 登录名 " + s(m, "LoginName") + " 新密码 " + pw);
	}

	static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static double d(String v) {
		try {
			return Double.parseDouble(v.trim());
		} catch (Exception e) {
			return Double.NaN;
		}
	}

	private static int num(String v, int def) {
		double x = d(v);
		return Double.isNaN(x) || x != Math.rint(x) ? def : (int) x;
	}

	private static boolean sameNumber(String a, String b) {
		return a.trim().equals(b.trim()) || (!Double.isNaN(d(a)) && d(a) == d(b));
	}

	/** 1-based index of the range value falls in, ranges split at the bounds. */
	private static int band(double v, double[] bounds) {
		int i = 1;
		for (double b : bounds) {
			i += v >= b ? 1 : 0;
		}
		return Double.isNaN(v) ? -2 : i;
	}

	private static String money(double v) {
		return String.format("%.4f", v);
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** A copy without the stand-in's own keys (those starting with _) and without Password. */
	private static JsonObject pub(JsonObject o) {
		JsonObject c = new JsonObject();
		for (Map.Entry<String, JsonElement> e : o.entrySet()) {
			if (!e.getKey().startsWith("_") && !e.getKey().equals("Password")) {
				c.add(e.getKey(), e.getValue().deepCopy());
			}
		}
		return c;
	}

	private static JsonArray pubAll(List<JsonObject> l) {
		JsonArray a = new JsonArray();
		for (JsonObject o : l) {
			a.add(pub(o));
		}
		return a;
	}

	static String envelope(int error, String message, JsonElement content) {
		JsonObject o = new JsonObject();
		o.addProperty("error", error);
		o.addProperty("message", message);
		o.add("content", content == null ? JsonNull.INSTANCE : content);
		return o.toString();
	}

	private static String ok(String message, JsonElement content) {
		return envelope(0, message, content);
	}

	private static String list(JsonArray rows, String message) {
		return envelope(0, message, rows);
	}

	private static String error(String message) {
		return envelope(1, message, null);
	}

	/** An error for list calls: content stays an (empty) list, as the DAOs iterate it. */
	private static String errorList(String message) {
		return envelope(1, message, new JsonArray());
	}

	/** "@-N" / "@+N" (days, fractions allowed) become date-times relative to now. */
	private static void resolveDates(JsonElement e) {
		if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
				JsonElement v = f.getValue();
				if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && v.getAsString().matches("@[+-]\\d+(\\.\\d+)?")) {
					double days = Double.parseDouble(v.getAsString().substring(1));
					f.setValue(new JsonPrimitive(LocalDateTime.now().plusMinutes(Math.round(days * 1440)).format(DT)));
				} else {
					resolveDates(v);
				}
			}
		} else if (e.isJsonArray()) {
			for (JsonElement x : e.getAsJsonArray()) {
				resolveDates(x);
			}
		}
	}

	/** {"cols":[...],"rows":[[...],...]} becomes an array of objects. */
	private void expand(String table) {
		JsonObject t = db.getAsJsonObject(table);
		JsonArray cols = t.getAsJsonArray("cols"), out = new JsonArray();
		for (JsonElement row : t.getAsJsonArray("rows")) {
			JsonObject o = new JsonObject();
			for (int i = 0; i < cols.size(); i++) {
				o.add(cols.get(i).getAsString(), row.getAsJsonArray().get(i));
			}
			out.add(o);
		}
		db.add(table, out);
	}
}
