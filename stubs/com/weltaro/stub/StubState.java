// State and calls of the server stand-in (StubServer): the seed tree of stub-data.json, changed in
// memory by the calls; call(params) answers one /api request the way ../shared/API.md describes.
// Not thread-safe by itself: StubServer runs every request under one lock.
package com.weltaro.stub;

import com.google.gson.JsonParser;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Iterator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

final class StubState {
	private static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/*
	 * qtp's figures. NetWeight = Bales x 480 lb; Dun = NetWeight x 0.45359237 / 1000 (tonnes).
	 * CIFPrice (USD/lb) = Price when IsCif is true, else Price + the port's freight (USD/lb).
	 * TotalPrice = CIFPrice x NetWeight. Tariff lines are RMB per tonne at USD_CNY = 7.10, 13% VAT
	 * included: base = CIFPrice / 0.45359237 x 1000 x 7.10; Tariff1 = base x 1.13 (no duty),
	 * Tariff2 = base x 1.01 x 1.13, Tariff5 = base x 1.40 x 1.13, Tariff3 = base x (1 + r) x 1.13
	 * with the sliding duty r = 9.337/P + 0.026 P - 1 (P = base/1000 in RMB/kg, r kept in 0..40%)
	 * below 15 RMB/kg, else 0.570/P; Tariff4 = r as a percentage.
	 */
	private static final double LB_PER_BALE = 480, KG_PER_LB = 0.45359237, USD_CNY = 7.10, VAT = 0.13;
	// FilterHelper's range indexes split at these bounds (index 1 below the first); crop years 1..3, 4 = other
	private static final double[] MIC = { 35, 37, 43, 50 }, STR = { 24, 26, 29, 31 }, LOAN = { 0.4, 0.5 },
			BALES = { 100, 500, 1000 };
	private static final List<String> YEARS = List.of("2014", "2015", "2016");
	private static final String[] STATUS = { "已超时", "卖家已拒绝", "等待卖家回复" }; // price entries' _status
	private static final Set<String> LISTS = Set.of("qbl", "VQueryOfferList", "qol", "gof", "qplist", "VQueryBargain",
			"VQueryTurnover", "gctl", "qcm", "qpl", "qnklist", "area/list", "member/get_member_address",
			"goods/history", "goods/goods/user_buy", "goods/goods/category_goods", "goods/goods/order_items",
			"goods/goods/tag_list");

	final String base;
	final Map<String, String> sms = new HashMap<>(), passwords = new HashMap<>();
	private final JsonObject db;
	private final Map<String, String> regCodes = new HashMap<>(); // mobile -> code
	private final Map<String, String[]> bidCodes = new HashMap<>(); // member id -> {offer id, code}
	private final Map<String, byte[]> images = new HashMap<>();
	private final SecureRandom rnd = new SecureRandom();
	private Map<String, String> p;

	/** A refused call: answered with error 1 and this message. */
	private static final class No extends RuntimeException {
		private static final long serialVersionUID = 1L;

		No(String message) {
			super(message, null, false, false);
		}
	}

	StubState(JsonObject seed, int port) {
		db = seed;
		base = "http://127.0.0.1:" + port;
		resolveDates(db);
		expand("offers");
		expand("dealPrices");
		for (JsonObject r : rows("dealPrices")) {
			r.addProperty("_day", LocalDate.now().toEpochDay() - r.get("daysAgo").getAsLong());
		}
	}

	String call(Map<String, String> params) {
		p = params;
		String name = p("apiname");
		if (name.isEmpty() && has("mod")) {
			name = p("mod") + "/" + p("act") + (has("do") ? "/" + p("do") : "");
		}
		try {
			return dispatch(name);
		} catch (No e) {
			return envelope(1, e.getMessage(), LISTS.contains(name) ? new JsonArray() : null);
		}
	}

	private String dispatch(String name) {
		switch (name) {
		case "qbl": return list(ads(), "");
		case "Login": return login();
		case "ckt": return checkToken();
		case "reg": return register();
		case "fp": return forgotPassword();
		case "Changepwd": return changePassword();
		case "Changeinfo": return changeInfo();
		case "VQueryOfferList": return offerList();
		case "qol": return oldOfferList();
		case "ms": return star();
		case "gof": return pagedOffers(member("userID").getAsJsonArray("_favs"), false);
		case "gmc": return noticeCount();
		case "gsc": return page();
		case "qplist": return list(pub(rows("ports")), "");
		case "qtp": return trade();
		case "VQueryBargain": return priceEntries();
		case "VQueryTurnover": return deals();
		case "VQueryTurnoverInfo": return dealInfo();
		case "gctl": return contracts();
		case "qct": return contract();
		case "qcm": return notices();
		case "qpl": return paged(rows("terms"));
		case "ps": return historyPrice();
		case "qnklist": return bargains();
		case "cknp": return unreadBargains();
		case "cknr": return readBargain();
		case "getpostnk": return bargainStatus();
		case "ad/welcome": return ok("", ads().get(0));
		case "area/list": return list(pub(rows("areas")), "");
		case "article/article": return ok("", pub(need(find("articles", "art_id", p("art_id")), "没有这篇文章")));
		case "member/add_member_address": return addAddress();
		case "member/get_member_address": return paged(where("addresses", "_uid", p("uid")));
		case "member/del_member_address": return deleteAddress();
		case "member/extend_login": return openIdLogin();
		case "member/member_info": return ok("", pub(member("uid")));
		case "goods/history": return pagedOffers(member("uid").getAsJsonArray("_history"), true);
		case "goods/goods/user_buy": return pagedOffers(dealOffers("_member", s(member("uid"), "ID")), true);
		case "goods/goods/order_items": return list(offerRows(offersOf(dealOffers("OrderID", p("order_id")), true), null), "");
		case "goods/goods/category_goods": return categoryGoods();
		case "goods/goods/tag_list": return taggedGoods();
		default: throw new No("未知接口: " + (name.isEmpty() ? "(没有 apiname)" : name));
		}
	}

	// ---------------------------------------------------------------- members

	private String login() {
		JsonObject m = find("members", "LoginName", p("UserName"));
		if (m == null || !s(m, "Password").equals(p("Password"))) throw new No("用户名或密码错误");
		m.addProperty("Token", UUID.randomUUID().toString().replace("-", ""));
		return ok("登录成功", pub(m));
	}

	private String checkToken() {
		JsonObject m = find("members", "ID", p("userID"));
		if (m == null || !has("Token") || !p("Token").equals(s(m, "Token"))) throw new No("您的账号已在其他设备登录");
		return ok("登录有效", null);
	}

	private String register() {
		String mobile = p("mobile");
		if (!has("mobile") || !has("linkman") || !has("email")) throw new No("请填写手机、联系人和邮箱");
		if (find("members", "Mobile", mobile) != null || find("members", "LoginName", mobile) != null) {
			throw new No("手机号 " + mobile + " 已注册");
		}
		if (!has("code")) {
			regCodes.put(mobile, code(mobile, "注册验证码"));
			return ok("验证码已发送至 " + mobile + "，请输入验证码完成注册", null);
		}
		if (!p("code").equals(regCodes.get(mobile))) throw new No("验证码错误");
		regCodes.remove(mobile);
		JsonObject m = add("members", "ID", nextId("members", "ID"), "LoginName", mobile, "Mobile", mobile, "LinkMan",
				p("linkman"), "Email", p("email"), "Company", p("company"), "MemberType", "1", "CurManager", 1, "CreateDate",
				now(), "_favs", new JsonArray(), "_history", new JsonArray());
		newPassword(m, "SMS to " + mobile);
		return ok("注册成功，登录名为 " + mobile + "，密码已发送至您的手机", pub(m));
	}

	private String forgotPassword() {
		JsonObject m = find("members", "LoginName", p("UserName"));
		if (m == null || !has("email") || !s(m, "Email").equalsIgnoreCase(p("email"))) throw new No("用户名与邮箱不匹配");
		newPassword(m, "mail to " + s(m, "Email"));
		return ok("密码已重置", new JsonPrimitive("新密码已发送到您的邮箱 " + s(m, "Email") + "，请查收"));
	}

	private String changePassword() {
		JsonObject m = member("UserID");
		if (!s(m, "Password").equals(p.get("OldPassword"))) throw new No("原密码错误");
		if (!has("Password")) throw new No("新密码不能为空");
		m.addProperty("Password", p.get("Password"));
		return ok("修改成功", null);
	}

	private String changeInfo() {
		JsonObject m = member("UserID"), other = find("members", "LoginName", p("LoginName"));
		if (!has("LoginName")) throw new No("用户名不能为空");
		if (other != null && other != m) throw new No("用户名 " + p("LoginName") + " 已被使用");
		String[][] fields = { { "LoginName", "LoginName" }, { "CompanyName", "Company" }, { "Mobile", "Mobile" },
				{ "Fax", "Fax" }, { "LinkMan", "LinkMan" }, { "Address", "Address" } };
		for (String[] f : fields) {
			if (p.containsKey(f[0])) m.addProperty(f[1], p(f[0]));
		}
		return ok("修改成功", pub(m));
	}

	private String openIdLogin() {
		JsonObject m = need(has("open_id") ? find("members", "_openId", p("open_id")) : null, "该QQ账号未绑定会员");
		m.addProperty("Token", UUID.randomUUID().toString().replace("-", ""));
		return ok("登录成功", pub(m));
	}

	// ---------------------------------------------------------------- offers

	private String offerList() {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject o : rows("offers")) {
			if (!sold(o) && matches(o)) l.add(o);
		}
		return list(offerRows(page(l), find("members", "ID", p("userID"))), "共" + l.size() + "条");
	}

	/** FilterHelper's hidden values: "" or "0" all; grade, leaf, length as such; else a range index. */
	private boolean matches(JsonObject o) {
		String[][] exact = { { "c1", "Cone" }, { "c2", "Ctwo" }, { "Leaf", "Leaf" }, { "stp", "Stp" } };
		for (String[] c : exact) {
			if (filtered(c[0]) && !sameNumber(p(c[0]), s(o, c[1]))) return false;
		}
		Object[][] ranges = { { "Mic", "Mic", MIC }, { "Str", "Str", STR }, { "Loan", "LRR", LOAN }, { "Bales", "Bales", BALES } };
		for (Object[] c : ranges) {
			String col = (String) c[0];
			if (filtered(col) && num(p(col), -1) != band(d(s(o, (String) c[1])), (double[]) c[2])) return false;
		}
		int y = num(p("CropYear"), -1);
		String year = s(o, "CropYear");
		return !filtered("CropYear") || (y >= 1 && y <= 3 ? YEARS.get(y - 1).equals(year) : y == 4 && !YEARS.contains(year));
	}

	private boolean filtered(String col) {
		return has(col) && !p(col).equals("0");
	}

	/** qol: startInput..endInput bound OfferPrice, item is looked for in the Offer number and the
	 * Level, yearInput is the crop year, sort is "Column asc|desc". */
	private String oldOfferList() {
		List<JsonObject> l = new ArrayList<>();
		double from = d(p("startInput")), to = d(p("endInput"));
		for (JsonObject o : rows("offers")) {
			double price = d(s(o, "OfferPrice"));
			if (sold(o) || (!Double.isNaN(from) && !(price >= from)) || (!Double.isNaN(to) && !(price <= to))
					|| (has("yearInput") && !s(o, "CropYear").equals(p("yearInput")))
					|| (has("item") && !(s(o, "Offer") + " " + level(o)).contains(p("item")))) {
				continue;
			}
			l.add(o);
		}
		sort(l, p("sort"));
		return list(offerRows(page(l), find("members", "ID", p("userID"))), "共" + l.size() + "条");
	}

	private String star() {
		JsonObject m = member("UserID");
		JsonPrimitive id = new JsonPrimitive(s(need(find("offers", "ID", p("ProID")), "没有这批棉花"), "ID"));
		JsonArray favs = m.getAsJsonArray("_favs");
		if (p("Action").equalsIgnoreCase("get")) { // the product page: also the member's history
			JsonArray h = new JsonArray();
			h.add(id);
			remove(m.getAsJsonArray("_history"), id);
			h.addAll(m.getAsJsonArray("_history"));
			m.add("_history", h);
			return obj("Type", contains(favs, id) ? "1" : "0").toString();
		}
		if (!p("Action").equalsIgnoreCase("post")) throw new No("ms: 未知的 Action " + p("Action"));
		boolean on = p("IsStar").equals("1");
		remove(favs, id);
		if (on) favs.add(id);
		return ok(on ? "已关注" : "已取消关注", obj("ProID", id, "IsStar", on ? "1" : "0"));
	}

	private String pagedOffers(JsonArray ids, boolean withSold) {
		List<JsonObject> l = offersOf(ids, withSold);
		return list(offerRows(page(l), find("members", "ID", p("userID").isEmpty() ? p("uid") : p("userID"))), "共" + l.size() + "条");
	}

	private JsonArray dealOffers(String key, String value) {
		JsonArray ids = new JsonArray();
		for (JsonObject dl : where("deals", key, value)) ids.add(new JsonPrimitive(s(dl, "PID")));
		return ids;
	}

	private String categoryGoods() {
		List<JsonObject> l = where("goods", "_cid", p("cid"));
		return list(pub(l.subList(0, Math.min(l.size(), Math.max(0, num(p("count"), l.size()))))), "");
	}

	/** tag_list: each of is_new, is_best, is_recommend given as 1 requires that tag. */
	private String taggedGoods() {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject g : rows("goods")) {
			if ((!p("is_new").equals("1") || s(g, "_new").equals("1")) && (!p("is_best").equals("1") || s(g, "_best").equals("1"))
					&& (!p("is_recommend").equals("1") || s(g, "_rec").equals("1"))) {
				l.add(g);
			}
		}
		return paged(l);
	}

	private List<JsonObject> offersOf(JsonArray ids, boolean withSold) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement id : ids) {
			JsonObject o = find("offers", "ID", id.getAsString());
			if (o != null && (withSold || !sold(o)) && !l.contains(o)) l.add(o);
		}
		return l;
	}

	/** Product rows: StarStatus and bid (the latest price entry's id) are the member's. */
	private JsonArray offerRows(List<JsonObject> l, JsonObject m) {
		JsonArray a = new JsonArray();
		for (JsonObject o : l) {
			JsonObject r = offerRow(o);
			int bid = 0;
			for (JsonObject e : m == null ? List.<JsonObject>of() : where("prices", "_member", s(m, "ID"))) {
				if (s(e, "ID").equals(s(o, "ID"))) bid = Math.max(bid, num(s(e, "Whir_U_Bargain_PID"), 0));
			}
			r.addProperty("StarStatus", m != null && contains(m.getAsJsonArray("_favs"), o.get("ID")) ? 1 : 0);
			r.addProperty("bid", bid);
			a.add(r);
		}
		return a;
	}

	private JsonObject offerRow(JsonObject o) {
		JsonObject r = pub(o);
		r.addProperty("OfferPriceShow", s(o, "OfferPrice").isEmpty() ? "自由议价" : s(o, "OfferPrice"));
		r.addProperty("Level", level(o));
		r.addProperty("OrderID", "");
		r.addProperty("IsRead", false);
		r.addProperty("HasLine", false);
		return r;
	}

	private static String level(JsonObject o) {
		return s(o, "Cone") + s(o, "Ctwo") + "-" + s(o, "Leaf") + "-" + s(o, "Stp");
	}

	// ---------------------------------------------------------------- qtp: Choose 0 bid, 1 buy, 2 message

	private String trade() {
		JsonObject m = member("UserID"), o = need(find("offers", "ID", p("ProID")), "没有这批棉花");
		String choose = p("Choose");
		if (choose.equals("2")) {
			if (!has("Msg")) throw new No("请输入要提交信息");
			JsonObject msg = add("messages", "ID", nextId("messages", "ID"), "_member", s(m, "ID"), "ProID", s(o, "ID"), "Msg",
					p("Msg"), "CreateDate", now());
			System.out.println("[stub] message to the seller of " + s(o, "Offer") + ": " + p("Msg"));
			return ok("消息发送成功", pub(msg));
		}
		if (sold(o)) throw new No("该批棉花已成交");
		JsonObject port = need(find("ports", "ID", p("Port")), "请选择港口");
		boolean cif = p("IsCif").equalsIgnoreCase("true");
		if (choose.equals("1")) {
			double price = d(s(o, "OfferPrice"));
			if (Double.isNaN(price)) throw new No("该批棉花为自由议价，请出价");
			JsonObject r = figures(o, price, port, cif);
			if (!p("action").equals("postprice")) {
				return ok("请确认", typed(r, "-1", "确定以卖家报价 " + s(o, "OfferPrice") + " 美元/磅购买吗？"));
			}
			return ok("下单成功", typed(r, "0", "下单成功，订单号 " + recordDeal(m, o, price, port, cif, r)));
		}
		if (!choose.equals("0")) throw new No("qtp: 未知的 Choose " + choose);
		double price = d(p("Price"));
		if (!(price > 0)) throw new No("请输入正确的议价金额");
		JsonObject r = figures(o, price, port, cif);
		if (!has("Code")) {
			String c = code(s(m, "Mobile"), "议价验证码");
			sms.put(s(m, "ID"), c);
			sms.put(s(m, "LoginName"), c);
			bidCodes.put(s(m, "ID"), new String[] { s(o, "ID"), c });
			return ok("验证码已发送", typed(r, "6", "验证码已发送至您的手机 " + s(m, "Mobile")));
		}
		String[] want = bidCodes.get(s(m, "ID"));
		if (want == null || !want[0].equals(s(o, "ID")) || !want[1].equals(p("Code"))) throw new No("验证码错误");
		bidCodes.remove(s(m, "ID"));
		recordBid(m, o, price, port, cif);
		return ok("议价已提交", typed(r, "3", "议价已提交：" + money(price) + " 美元/磅，一小时内卖家接受即成交"));
	}

	private JsonObject figures(JsonObject o, double price, JsonObject port, boolean cif) {
		double lb = d(s(o, "Bales")) * LB_PER_BALE, cifPrice = cif ? price : price + d(s(port, "_freight"));
		double base = cifPrice / KG_PER_LB * 1000 * USD_CNY, kg = base / 1000;
		double rate = kg < 15 ? Math.min(0.40, Math.max(0, 9.337 / kg + 0.026 * kg - 1)) : 0.570 / kg;
		JsonObject r = obj("CIFPrice", money(cifPrice), "TotalPrice", String.format("%.2f", cifPrice * lb), "NetWeight",
				String.format("%.0f", lb), "Dun", String.format("%.3f", lb * KG_PER_LB / 1000), "Bales", s(o, "Bales"));
		double[] tariffs = { 0, 0.01, rate, -1, 0.40 };
		for (int i = 0; i < 5; i++) {
			r.addProperty("Tariff" + (i + 1), i == 3 ? String.format("%.2f%%", rate * 100)
					: String.format("%.0f", base * (1 + tariffs[i]) * (1 + VAT)));
		}
		return r;
	}

	private static JsonObject typed(JsonObject r, String type, String msg) {
		r.addProperty("Type", type);
		r.addProperty("Msg", msg);
		return r;
	}

	/** A bid: the member's new price entry (pending for an hour), the offer's top bid, and a bargain
	 * waiting for internal control. */
	private void recordBid(JsonObject m, JsonObject o, double price, JsonObject port, boolean cif) {
		String id = String.valueOf(Math.max(nextId("prices", "Whir_U_Bargain_PID"), nextId("bargains", "Whir_U_Bargain_PID")));
		add("prices", "Whir_U_Bargain_PID", id, "ID", s(o, "ID"), "_member", s(m, "ID"), "_status", 2, "MyBidPrice", money(price),
				"CheckDel", "正常", "Port", s(port, "Port"), "IsCIF", String.valueOf(cif), "CreateDate", now(), "BidValidity",
				LocalDateTime.now().plusHours(1).format(DT));
		if (!(d(s(o, "TopBidPrice")) >= price)) o.addProperty("TopBidPrice", money(price));
		add("bargains", "ID", s(o, "ID"), "Whir_U_Bargain_PID", id, "IsRead", false, "BuyerPrice", money(price), "HasLine", false,
				"CreateDate", now(), "_res", -1);
	}

	/** A purchase: the member's deal, the offer sold (out of the lists), and a price for ps. */
	private String recordDeal(JsonObject m, JsonObject o, double price, JsonObject port, boolean cif, JsonObject r) {
		String order = String.valueOf(nextId("deals", "OrderID"));
		add("deals", "ID", nextId("deals", "ID"), "_member", s(m, "ID"), "PID", s(o, "ID"), "OrderID", order, "BidPrice",
				money(price), "Port", s(port, "ID"), "IsCIF", String.valueOf(cif), "OfferedTime", now());
		o.addProperty("_sold", 1);
		add("dealPrices", "c1c2", s(o, "Cone") + s(o, "Ctwo"), "leaf", s(o, "Leaf"), "stp", s(o, "Stp"), "mic", s(o, "Mic"),
				"str", s(o, "Str"), "price", d(s(r, "CIFPrice")), "_day", LocalDate.now().toEpochDay());
		return order;
	}

	// ---------------------------------------------------------------- price entries, deals, contracts

	private String priceEntries() {
		JsonObject m = member("UserID");
		String now = now(), status = p("status");
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject e : where("prices", "_member", s(m, "ID"))) {
			if (s(e, "_status").equals("2") && s(e, "BidValidity").compareTo(now) < 0) e.addProperty("_status", 0);
			if (s(e, "_status").equals(status.isEmpty() ? "2" : status)) l.add(e); // no status: still waiting
		}
		l.sort(Comparator.comparing((JsonObject e) -> s(e, "CreateDate")).reversed());
		JsonArray a = new JsonArray();
		for (JsonObject e : page(l)) {
			JsonObject o = find("offers", "ID", s(e, "ID")), r = o == null ? new JsonObject() : offerRow(o);
			String mood = STATUS[num(s(e, "_status"), 0)], del = s(e, "CheckDel");
			r.addProperty("BidPrice", s(o, "TopBidPrice"));
			r.remove("TopBidPrice");
			r.addProperty("Weight", String.format("%.0f", d(s(o, "Bales")) * LB_PER_BALE));
			pub(e).entrySet().forEach(f -> r.add(f.getKey(), f.getValue()));
			r.addProperty("CheckDel", !del.isEmpty() && !del.equals("正常") ? del
					: o == null ? "该批棉花已下架" : sold(o) ? "该批棉花已成交" : "正常");
			r.addProperty("OrderID", "B" + s(e, "Whir_U_Bargain_PID"));
			r.addProperty("OfferTypeID", "1");
			r.addProperty("CounterTime", s(e, "CreateDate"));
			for (String k : new String[] { "NotifyStatus", "PriceMood", "nkMood" }) r.addProperty(k, mood);
			r.addProperty("LessMoney", money(d(s(o, "OfferPrice")) - d(s(e, "MyBidPrice"))));
			r.addProperty("StarStatus", contains(m.getAsJsonArray("_favs"), e.get("ID")) ? 1 : 0);
			r.addProperty("cgsIsRead", true);
			r.addProperty("YN", "N");
			a.add(r);
		}
		return list(a, "共" + l.size() + "条");
	}

	private String deals() {
		List<JsonObject> l = where("deals", "_member", s(member("UserID"), "ID"));
		l.sort(Comparator.comparing((JsonObject e) -> s(e, "OfferedTime")).reversed());
		JsonArray a = new JsonArray();
		for (JsonObject dl : page(l)) a.add(dealRow(dl));
		return list(a, "共" + l.size() + "条");
	}

	private String dealInfo() {
		for (JsonObject dl : where("deals", "_member", s(member("UserID"), "ID"))) {
			if (s(dl, "PID").equals(p("ProductID"))) return ok("", dealRow(dl));
		}
		throw new No("没有这笔成交");
	}

	/** A ChenJiao row, with the detail keys Cotton_ChenJiaoInfo reads. */
	private JsonObject dealRow(JsonObject dl) {
		JsonObject o = find("offers", "ID", s(dl, "PID")), port = find("ports", "ID", s(dl, "Port")), r = new JsonObject();
		JsonObject f = figures(o, d(s(dl, "BidPrice")), port, s(dl, "IsCIF").equals("true"));
		String ship = LocalDateTime.parse(s(dl, "OfferedTime"), DT).plusDays(30).format(DateTimeFormatter.ofPattern("yyyy-MM"));
		r.add("ID", dl.get("ID"));
		r.addProperty("TypeID", 1);
		for (String k : new String[] { "PID", "OrderID", "BidPrice", "IsCIF", "OfferedTime" }) r.addProperty(k, s(dl, k));
		for (String k : new String[] { "Bales", "Cone", "Ctwo", "Leaf", "Stp", "Mic", "Str", "CropYear", "LRR", "Reduced",
				"WareHouse", "OfferPrice" }) {
			r.addProperty(k, s(o, k));
		}
		String[][] more = { { "CreateDate", s(dl, "OfferedTime") }, { "MyOfferPrice", s(o, "OfferPrice") },
				{ "MyBidPrice", s(dl, "BidPrice") }, { "Weight", s(f, "NetWeight") }, { "ArrivePrice", s(f, "CIFPrice") },
				{ "TotalPrice", s(f, "TotalPrice") }, { "ShippingTime", ship }, { "MyShippingTime", ship },
				{ "Port", s(port, "Port") }, { "MyPort", s(port, "Port") },
				{ "LessMoney", money(d(s(o, "OfferPrice")) - d(s(dl, "BidPrice"))) }, { "PriceMood", "已成交" },
				{ "nkMood", "已成交" }, { "ordersta", "已下单" }, { "byID", s(dl, "_member") }, { "IsRead", "True" },
				{ "cgsIsRead", "True" }, { "YN", "N" } };
		for (String[] kv : more) r.addProperty(kv[0], kv[1]);
		return r;
	}

	private String contracts() {
		return paged(where("contracts", "MemberID", s(member("UserID"), "ID")));
	}

	private String contract() {
		for (JsonObject c : where("contracts", "MemberID", p("UserID"))) {
			if (has("ContractNo") && (s(c, "ContrackNumber").equals(p("ContractNo")) || s(c, "ContrackNo").equals(p("ContractNo")))) {
				return ok("", pub(c));
			}
		}
		throw new No("没有这份合同: " + p("ContractNo"));
	}

	// ---------------------------------------------------------------- notices, pages, ads, ps

	private List<JsonObject> noticesOf(JsonObject m) {
		List<JsonObject> l = where("notices", "MemberID", "0");
		l.addAll(where("notices", "MemberID", s(m, "ID")));
		l.sort(Comparator.comparing((JsonObject n) -> num(s(n, "ID"), 0)));
		return l;
	}

	private String notices() {
		List<JsonObject> l = noticesOf(member("UserID"));
		sort(l, has("sort") ? p("sort") : "CreateDate desc");
		return paged(l);
	}

	private String noticeCount() {
		return ok("", new JsonPrimitive(where(noticesOf(member("UserID")), "State", "0").size()));
	}

	private String page() {
		JsonElement html = db.getAsJsonObject("pages").get(p("typeid"));
		if (html == null) throw new No("没有这个页面: typeid=" + p("typeid"));
		return html.getAsString();
	}

	private JsonArray ads() {
		JsonArray a = new JsonArray();
		for (JsonObject ad : rows("ads")) a.add(obj("ImgUrl", base + "/img/" + s(ad, "name")));
		return a;
	}

	/** A seeded ad's image: a solid-colour PNG. */
	byte[] image(String name) throws Exception {
		JsonObject ad = find("ads", "name", name);
		if (ad != null && !images.containsKey(name)) {
			System.setProperty("java.awt.headless", "true");
			BufferedImage img = new BufferedImage(480, 200, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(Color.decode(s(ad, "color")));
			g.fillRect(0, 0, 480, 200);
			g.dispose();
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			ImageIO.write(img, "png", b);
			images.put(name, b.toByteArray());
		}
		return ad == null ? null : images.get(name);
	}

	String versionXml() {
		JsonObject v = db.getAsJsonObject("version");
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<info><version>" + xml(s(v, "version")) + "</version><url>" + base
				+ "/mobile/guanjia.apk</url><description>" + xml(s(v, "description")) + "</description></info>\n";
	}

	/** ps: average CIF prices of the grade's recorded deals over the last 1, 3, 6, 12 months, and over
	 * all time (the house price); Mic and Str, when given, must fall in the same filter range. */
	private String historyPrice() {
		if (!has("C1C2") || !has("Leaf") || !has("Stpl")) throw new No("请输入等级、叶屑和长度");
		double mic = d(p("Mic")), str = d(p("Str"));
		int[] days = { 30, 91, 182, 365, Integer.MAX_VALUE }, n = new int[5];
		double[] sum = new double[5];
		for (JsonObject r : rows("dealPrices")) {
			if (!sameNumber(p("C1C2"), s(r, "c1c2")) || !sameNumber(p("Leaf"), s(r, "leaf")) || !sameNumber(p("Stpl"), s(r, "stp"))
					|| (!Double.isNaN(mic) && band(mic, MIC) != band(d(s(r, "mic")), MIC))
					|| (!Double.isNaN(str) && band(str, STR) != band(d(s(r, "str")), STR))) {
				continue;
			}
			for (int i = 0; i < 5; i++) {
				if (LocalDate.now().toEpochDay() - r.get("_day").getAsLong() <= days[i]) {
					sum[i] += r.get("price").getAsDouble();
					n[i]++;
				}
			}
		}
		if (n[4] == 0) throw new No("没有找到等级 " + p("C1C2") + "-" + p("Leaf") + "-" + p("Stpl") + " 的成交记录");
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < 5; i++) b.append(i > 0 ? "|" : "").append(n[i] == 0 ? "无" : money(sum[i] / n[i]));
		return ok("", new JsonPrimitive(b.toString()));
	}

	// ---------------------------------------------------------------- internal control (CurManager 2)

	/** Bargain states (_res, getpostnk's Res): -1 and 4 wait for internal control (the screen offers
	 * its submit button for them), the others are shown as they are. */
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

	private JsonObject manager(String key) {
		JsonObject m = member(key);
		if (num(s(m, "CurManager"), 0) != 2) throw new No("没有内控权限");
		return m;
	}

	private String bargains() {
		manager("UserID");
		List<JsonObject> l = rows("bargains");
		l.sort(Comparator.comparing((JsonObject b) -> s(b, "CreateDate")).reversed());
		JsonArray a = new JsonArray();
		for (JsonObject b : page(l)) {
			JsonObject o = find("offers", "ID", s(b, "ID")), r = pub(b);
			int res = num(s(b, "_res"), -1);
			for (String[] kv : new String[][] { { "Offer", "Offer" }, { "Bales", "Bales" }, { "SellerPrice", "OfferPrice" },
					{ "OfferPrice", "OfferPrice" } }) {
				r.addProperty(kv[0], s(o, kv[1]));
			}
			r.addProperty("LessMoney", money(d(s(o, "OfferPrice")) - d(s(b, "BuyerPrice"))));
			r.addProperty("PriceMood", resText(res));
			r.addProperty("CurrentStatus", new String[] { "Withdrawn", "Submitted", "Pending", "Deal", "Rejected", "Timeout",
					"Countered", "ToConfirm" }[Math.max(0, Math.min(7, res + 3))]);
			r.addProperty("Deal", res == 0 || res == 1 || res == 2 || res == -3 ? "N" : "Y");
			a.add(r);
		}
		return list(a, "共" + l.size() + "条");
	}

	private String unreadBargains() {
		manager("userID");
		return obj("error", 0, "message", where("bargains", "IsRead", "false").size()).toString();
	}

	/** cknr marks the bargain read (its isread is what the screen knew: it sends false on opening). */
	private String readBargain() {
		need(find("bargains", "Whir_U_Bargain_PID", p("bid")), "没有这条议价").addProperty("IsRead", true);
		return ok("已读", null);
	}

	/** getpostnk: get tells the state; post submits a waiting bargain: -1 goes on to the seller, 4
	 * (the seller's counter) becomes the deal. */
	private String bargainStatus() {
		JsonObject b = find("bargains", "Whir_U_Bargain_PID", p("bargainid"));
		b = b != null && (!has("ProID") || s(b, "ID").equals(p("ProID"))) ? b : null;
		int res = b == null ? 1 : num(s(b, "_res"), -1);
		if (p("action").equals("post")) {
			if (b == null || (res != -1 && res != 4)) throw new No(b == null ? "没有这条议价" : "当前状态不能提交: " + resText(res));
			b.addProperty("_res", res == 4 ? 0 : -2);
			b.addProperty("IsRead", true);
			return ok(res == 4 ? "已确认卖家还价，成交" : "已提交卖家，等待回复", null);
		}
		return obj("Res", String.valueOf(res), "Result", b == null ? "没有这条议价" : resText(res), "BidPrice",
				s(b, "BuyerPrice")).toString();
	}

	// ---------------------------------------------------------------- addresses

	private String addAddress() {
		JsonObject m = member("uid");
		need(find("areas", "area_id", p("area_id")), "没有这个地区: " + p("area_id"));
		for (String k : new String[] { "name", "mobile", "address" }) {
			if (!has(k)) throw new No("请填写 " + k);
		}
		return ok("添加成功", pub(add("addresses", "addr_id", nextId("addresses", "addr_id"), "_uid", s(m, "ID"), "area_id",
				num(p("area_id"), 0), "name", p("name"), "mobile", p("mobile"), "address", p("address"))));
	}

	private String deleteAddress() {
		remove(db.getAsJsonArray("addresses"), need(find("addresses", "addr_id", p("addr_id")), "没有这个地址: " + p("addr_id")));
		return ok("删除成功", null);
	}

	// ---------------------------------------------------------------- helpers

	/** A parameter, trimmed ("" when absent); the name's case does not matter (proid, ProID). */
	private String p(String k) {
		String v = p.get(k);
		for (Map.Entry<String, String> e : p.entrySet()) {
			if (v == null && e.getKey().equalsIgnoreCase(k)) v = e.getValue();
		}
		return v == null ? "" : v.trim();
	}

	private boolean has(String k) {
		return !p(k).isEmpty();
	}

	/** The member named by that parameter, or the call is refused. */
	private JsonObject member(String key) {
		return need(find("members", "ID", p(key)), has(key) ? "用户不存在" : "请先登录");
	}

	private static <T> T need(T v, String complaint) {
		if (v == null) throw new No(complaint);
		return v;
	}

	private List<JsonObject> rows(String table) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : db.getAsJsonArray(table)) l.add(e.getAsJsonObject());
		return l;
	}

	private List<JsonObject> where(String table, String key, String value) {
		return where(rows(table), key, value);
	}

	private static List<JsonObject> where(List<JsonObject> rows, String key, String value) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject r : rows) {
			if (s(r, key).equals(value)) l.add(r);
		}
		return l;
	}

	private JsonObject find(String table, String key, String value) {
		List<JsonObject> l = where(table, key, value);
		return l.isEmpty() || value.isEmpty() ? null : l.get(0);
	}

	private int nextId(String table, String key) {
		int max = 0;
		for (JsonObject r : rows(table)) max = Math.max(max, num(s(r, key), 0));
		return max + 1;
	}

	private static boolean sold(JsonObject o) {
		return s(o, "_sold").equals("1");
	}

	/** The page asked for (pageIndex/pageSize or page_index/page_size, pages from 1, 20 a page). */
	private List<JsonObject> page(List<JsonObject> l) {
		int index = Math.max(1, num(has("pageIndex") ? p("pageIndex") : p("page_index"), 1));
		int size = num(has("pageSize") ? p("pageSize") : p("page_size"), 20);
		long from = (long) (index - 1) * (size > 0 ? size : 20);
		return from >= l.size() ? List.of() : l.subList((int) from, (int) Math.min(l.size(), from + (size > 0 ? size : 20)));
	}

	private String paged(List<JsonObject> l) {
		return list(pub(page(l)), "共" + l.size() + "条");
	}

	/** Orders by "Column asc|desc" (as the app sends it, spaces around allowed; numbers as numbers). */
	private static void sort(List<JsonObject> l, String sort) {
		String[] w = sort.trim().split("\\s+");
		if (w[0].isEmpty()) return;
		boolean known = l.isEmpty();
		for (JsonObject r : l) known |= r.has(w[0]) && !w[0].startsWith("_");
		if (!known || w.length > 2 || (w.length == 2 && !w[1].matches("(?i)asc|desc"))) throw new No("排序无效: " + sort.trim());
		Comparator<JsonObject> c = (a, b) -> {
			String x = s(a, w[0]), y = s(b, w[0]);
			return Double.isNaN(d(x)) || Double.isNaN(d(y)) ? x.compareTo(y) : Double.compare(d(x), d(y));
		};
		l.sort(w.length == 2 && w[1].equalsIgnoreCase("desc") ? c.reversed() : c);
	}

	/** A new 6-digit code "sent" to a mobile: printed and kept. */
	private String code(String to, String what) {
		String c = String.format("%06d", rnd.nextInt(1_000_000));
		sms.put(to, c);
		System.out.println("[stub] SMS to " + to + ": " + what + " " + c);
		return c;
	}

	private void newPassword(JsonObject m, String to) {
		String pw = String.format("%06d", rnd.nextInt(1_000_000));
		m.addProperty("Password", pw);
		for (String k : new String[] { "LoginName", "Mobile", "ID" }) passwords.put(s(m, k), pw);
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

	/** The 1-based range index of v, ranges split at the bounds. */
	private static int band(double v, double[] bounds) {
		int i = 1;
		for (double b : bounds) i += v >= b ? 1 : 0;
		return Double.isNaN(v) ? -2 : i;
	}

	/** Prices in USD/lb with four decimals ("" when unknown). */
	private static String money(double v) {
		return Double.isNaN(v) ? "" : String.format("%.4f", v);
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** A copy without the stand-in's own keys (starting with _) and without Password. */
	private static JsonObject pub(JsonObject o) {
		JsonObject c = new JsonObject();
		for (Map.Entry<String, JsonElement> e : o.entrySet()) {
			if (!e.getKey().startsWith("_") && !e.getKey().equals("Password")) c.add(e.getKey(), new JsonParser().parse(e.getValue().toString()));
		}
		return c;
	}

	private static JsonArray pub(List<JsonObject> l) {
		JsonArray a = new JsonArray();
		for (JsonObject o : l) a.add(pub(o));
		return a;
	}

	static String envelope(int error, String message, JsonElement content) {
		return obj("error", error, "message", message, "content", content == null ? JsonNull.INSTANCE : content).toString();
	}

	private static final Gson GSON = new Gson();

	/** An object of key, value pairs. */
	private static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
		return o;
	}

	/** A new row of the table. */
	private JsonObject add(String table, Object... kv) {
		JsonObject o = obj(kv);
		db.getAsJsonArray(table).add(o);
		return o;
	}

	private static String now() {
		return LocalDateTime.now().format(DT);
	}

	private static String ok(String message, JsonElement content) {
		return envelope(0, message, content);
	}

	private static String list(JsonArray rows, String message) {
		return envelope(0, message, rows);
	}

	/** "@-N" / "@+N" (days, fractions allowed) become date-times that far from now. */
	private static void resolveDates(JsonElement e) {
		if (e.isJsonArray()) e.getAsJsonArray().forEach(StubState::resolveDates);
		if (!e.isJsonObject()) return;
		for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
			String v = f.getValue().isJsonPrimitive() ? f.getValue().getAsString() : "";
			if (v.matches("@[+-]\\d+(\\.\\d+)?")) {
				f.setValue(new JsonPrimitive(LocalDateTime.now().plusMinutes(Math.round(Double.parseDouble(v.substring(1)) * 1440)).format(DT)));
			} else {
				resolveDates(f.getValue());
			}
		}
	}

	/** {"cols":[...],"rows":[[...],...]} becomes an array of objects. */
	private void expand(String table) {
		JsonObject t = db.getAsJsonObject(table);
		JsonArray cols = t.getAsJsonArray("cols"), out = new JsonArray();
		for (JsonElement row : t.getAsJsonArray("rows")) {
			JsonObject o = new JsonObject();
			for (int i = 0; i < cols.size(); i++) o.add(cols.get(i).getAsString(), row.getAsJsonArray().get(i));
			out.add(o);
		}
		db.add(table, out);
	}

	/** JsonArray.contains and remove, which this Gson lacks (it matches the app's Gson). */
	private static boolean contains(JsonArray a, JsonElement e) {
		for (JsonElement x : a) if (x.equals(e)) return true;
		return false;
	}

	private static void remove(JsonArray a, JsonElement e) {
		for (Iterator<JsonElement> it = a.iterator(); it.hasNext();) if (it.next().equals(e)) it.remove();
	}
}
