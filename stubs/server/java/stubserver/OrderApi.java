// Part of the stand-in for the app's backend server (tests and local runs only).
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** The user's orders: investment records and totals, order details, redemption, and the 活期 (demand deposit) holdings. */
public class OrderApi extends Api {
	final Catalog cat;

	public OrderApi(State st) {
		super(st);
		cat = st.part(Catalog.class);
	}

	@Override
	public void register(Map<String, Handler> m) {
		m.put("getUserOrderListByProductTypeNew", this::orders);
		m.put("getUserOrderListByProductType", this::orders);
		m.put("getUserInvestIncome", this::totals);
		m.put("getOrderDetailRegular", r -> detail(r, false));
		m.put("getOrderDetailDemand", r -> detail(r, true));
		m.put("ransomProductOrder", this::ransom);
		m.put("getCurrentProductOrderList", this::holdings);
		m.put("getCurrentProductOrderDetail", this::holding);
		m.put("getRedeemAmount", this::redeemable);
		m.put("setRedeemAmount", this::redeemPart);
		m.put("getCurrentProductOrderDetailListPage", this::records);
		m.put("getCurrentInComeNoteListPage", this::incomeNotes);
	}

	User me(Req r) {
		User u = user(r);
		if (u != null) cat.settle(u, State.now(), true);
		return u;
	}

	/** Income to date; for 活期 all that was earned, redeemed or not. */
	static double income(Order o, long now) {
		return o.current ? o.earned(now) : o.income;
	}

	static String secs(long t) {
		return String.valueOf(t);
	}

	// ---- investment records ----

	/** A field of the order by the names the asset filters use, or null when unknown. */
	static Object field(Order o, String f) {
		switch (f.toLowerCase()) {
		case "producttype": return o.productType;
		case "productid": return o.productId;
		case "platformid": return o.platformId;
		case "platformname": return o.platformName;
		case "amount": case "orderamount": return o.amount;
		case "rate": case "incomerate": return o.rate;
		case "orderstatus": case "status": return o.status;
		case "duration": case "investduration": case "orderduration": return o.duration;
		case "createtime": case "orderdate": case "buytime": return o.time;
		case "isexperience": return o.isExperience;
		case "current": return o.current ? 1 : 0;
		default: return null;
		}
	}

	/** whereFilter / offWhereFilter: a JSON list of {Field, Method eq|lt|gt|Bt, Value ("a|b" for Bt)}; unknown fields pass. */
	static boolean matches(Order o, String filters) {
		if (filters.isEmpty()) return true;
		JsonArray a;
		try {
			JsonElement e = JsonParser.parseString(filters);
			a = e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
			if (e.isJsonObject()) a.add(e);
		} catch (RuntimeException ex) {
			return true;
		}
		for (JsonElement e : a) {
			JsonObject f = e.getAsJsonObject();
			Object v = f.has("Field") ? field(o, f.get("Field").getAsString()) : null;
			if (v == null || !f.has("Value")) continue;
			String m = f.has("Method") ? f.get("Method").getAsString() : "eq", val = f.get("Value").getAsString();
			if (!(v instanceof Number)) {
				if (!String.valueOf(v).equals(val)) return false;
				continue;
			}
			double x = ((Number) v).doubleValue();
			try {
				if (m.equalsIgnoreCase("Bt")) {
					String[] b = val.split("\\|");
					if (x < Double.parseDouble(b[0]) || x > Double.parseDouble(b[1])) return false;
				} else if (m.equalsIgnoreCase("lt") ? x >= Double.parseDouble(val) : m.equalsIgnoreCase("gt") ? x <= Double.parseDouble(val)
						: x != Double.parseDouble(val)) {
					return false;
				}
			} catch (RuntimeException ex) {
				// a value that is not a number leaves the condition out
			}
		}
		return true;
	}

	/**
	 * The user's orders: statusType (or orderStatus) 1 in progress, 2 ended, 0 all; productType 0 all; orderType 0 all,
	 * 1 bought here, 2 记一笔; whereFilter applies to bought ones, offWhereFilter to 记一笔 ones.
	 */
	List<Order> select(User u, Req r, String statusKey) {
		int status = r.getInt(statusKey, 0), type = r.getInt("productType", 0), orderType = r.getInt("orderType", 0);
		List<Order> l = new ArrayList<Order>();
		for (Order o : u.orders) {
			if (status == 1 && o.ended || status == 2 && !o.ended) continue;
			if (type != 0 && o.productType != type) continue;
			if (orderType == 1 && o.offline || orderType == 2 && !o.offline) continue;
			if (!matches(o, r.get(o.offline ? "offWhereFilter" : "whereFilter"))) continue;
			l.add(o);
		}
		return l;
	}

	/** Newest purchase first; sort "2": by end date (soonest first in progress, latest first when ended), then so. */
	JsonObject orders(Req r) {
		User u = me(r);
		if (u == null) return fail(NOT_LOGGED_IN);
		List<Order> l = select(u, r, "statusType");
		boolean ended = r.getInt("statusType", 0) == 2;
		l.sort((a, b) -> Long.compare(b.time, a.time));
		if ("2".equals(r.get("sort"))) l.sort((a, b) -> ended ? Long.compare(end(b), end(a)) : Long.compare(end(a), end(b)));
		long now = State.now();
		JsonArray a = new JsonArray();
		for (Order o : ProductApi.page(l, r)) {
			Catalog.Product p = cat.product(o.productId);
			a.add(obj("orderId", String.valueOf(o.id), "orderNum", o.orderNo, "productId", o.productId, "productName", o.productName,
					"productType", String.valueOf(o.productType), "productLogo", p == null ? "" : st.url("product/" + p.id + "/logo.png"),
					"platformName", o.platformName, "orderAmount", State.money(o.amount), "incomeAmount", State.money(income(o, now)),
					"incomeRate", ProductApi.num(o.rate + o.raiseRate), "orderDate", secs(o.time), "valueDate", secs(o.valueDate == 0 ? o.time : o.valueDate),
					"incomeDate", secs(end(o) == Long.MAX_VALUE ? o.time : end(o)), "endTime", secs(o.endTime), "orderStatus", String.valueOf(o.status),
					"orderStatusName", o.statusName(), "orderDuration", String.valueOf(o.duration), "endState", p != null && p.ended(now) ? "1" : "0",
					"investSchedule", String.valueOf(p == null ? 0 : p.progress()), "investPeopleNumber", String.valueOf(p == null ? 0 : p.people),
					"filePath", st.url(o.filePath), "isExperience", o.isExperience));
		}
		return ok(a);
	}

	static long end(Order o) {
		return o.endTime != 0 ? o.endTime : o.expiryDate != 0 ? o.expiryDate : Long.MAX_VALUE;
	}

	JsonObject totals(Req r) {
		User u = me(r);
		if (u == null) return fail(NOT_LOGGED_IN);
		double invest = 0, income = 0;
		long now = State.now();
		for (Order o : select(u, r, "orderStatus")) {
			invest += o.amount;
			income += income(o, now);
		}
		return ok(obj("investTotal", State.money(invest), "incomeTotal", State.money(income)));
	}

	// ---- order details and redemption ----

	/**
	 * getOrderDetailRegular / getOrderDetailDemand (id): the user's order. income: regular, expected at the end; 活期, all earned
	 * (amount then is what was put in less what was taken out beyond the income), with its daily income, newest first.
	 */
	JsonObject detail(Req r, boolean demand) {
		User u = me(r);
		if (u == null) return fail(NOT_LOGGED_IN);
		Order o = Catalog.order(u, r.getInt("id", 0));
		if (o == null || o.productType <= 0) return fail("订单不存在");
		long now = State.now();
		JsonObject d = obj("productOrderID", String.valueOf(o.id), "productID", o.productId, "productName", o.productName,
				"productCategory", String.valueOf(o.productType), "platFormName", o.platformName, "amount", State.money(o.current ? o.amount + o.income - o.earned(now) : o.amount),
				"income", State.money(o.current ? o.earned(now) : o.ended ? o.income : o.expectIncome), "minRate", ProductApi.num(o.rate),
				"maxRate", ProductApi.num(o.maxRate), "payTime", secs(o.time), "buyTime", secs(o.time), "valueDate", secs(o.valueDate),
				"expiryDate", secs(o.expiryDate), "endTime", secs(o.endTime), "orderStatus", String.valueOf(o.status), "remark", o.remark,
				"voucherID", String.valueOf(o.voucherId), "voucherName", o.voucherName, "voucherAmount", ProductApi.num(o.voucherAmount),
				"raiseID", String.valueOf(o.raiseId), "raiseName", o.raiseName, "raiseRate", ProductApi.num(o.raiseRate), "isExperience", o.isExperience);
		if (demand) {
			d.addProperty("ransomTime", secs(o.ransomTime));
			JsonArray a = new JsonArray();
			List<double[]> days = o.dailyIncome(now);
			for (int i = days.size() - 1; i >= 0; i--) {
				long day = (long) days.get(i)[0];
				a.add(obj("income", State.money(days.get(i)[1]), "incomeDate", secs(day),
						"dateString", day + Order.DAY == Order.dayStart(now) ? "今天" : Catalog.date(day + Order.DAY, "MM-dd")));
			}
			d.add("list", a);
		}
		return ok(d);
	}

	/** Takes amount out of a 活期 holding into the balance, income first; all of it ends the holding (status 6). */
	void redeem(User u, Order o, double amount) {
		Order.Rec rec = new Order.Rec();
		rec.id = st.nextId("rec");
		rec.time = State.now();
		rec.amount = -amount;
		rec.principal = -Math.max(0, State.round2(amount - Math.max(0, o.income)));
		o.recs.add(rec);
		st.move(u, 1, amount, "赎回" + o.productName);
		o.accrue(rec.time);
		if (o.amount + o.income < 0.005) {
			o.ended = true;
			o.status = 6;
			o.ransomTime = rec.time;
			o.endTime = rec.time;
		}
	}

	/** ransomProductOrder (id[, payPassword]): the whole 活期 order back to the balance. */
	JsonObject ransom(Req r) {
		User u = me(r);
		if (u == null) return fail(NOT_LOGGED_IN);
		Order o = Catalog.order(u, r.getInt("id", 0));
		if (o == null) return fail("订单不存在");
		if (!o.current) return fail("定期产品到期自动回款，不能提前赎回");
		if (o.ended) return fail("该订单已赎回");
		if (r.params.containsKey("payPassword")) {
			if (u.payPwd == null) return fail("请先设置支付密码");
			if (!st.checkPayPwd(u, r.get("payPassword"))) return fail("支付密码错误");
		}
		redeem(u, o, State.round2(o.amount + o.income));
		return ok("赎回成功", null);
	}

	// ---- 活期 holdings ----

	Order holdingOf(User u, Req r) {
		Order o = Catalog.order(u, r.getInt("cpoId", 0));
		return o != null && o.current ? o : null;
	}

	JsonObject holdings(Req r) {
		User u = me(r);
		if (u == null) return fail(NOT_LOGGED_IN);
		long now = State.now();
		double invest = 0, income = 0;
		List<Order> l = new ArrayList<Order>();
		for (Order o : u.orders)
			if (o.current && !o.ended) {
				l.add(o);
				invest += o.amount;
				income += o.earned(now);
			}
		l.sort((a, b) -> Long.compare(b.time, a.time));
		JsonArray a = new JsonArray();
		for (Order o : ProductApi.page(l, r)) {
			double value = State.round2(o.amount + o.income);
			a.add(obj("id", o.id, "userId", u.id, "productId", Integer.parseInt(o.productId), "productName", o.productName, "platFormId", o.platformId,
					"platFormName", o.platformName, "amount", value, "unit", "元", "dayExpectIncome", State.round2(value * (o.rate + o.raiseRate) / 36500),
					"incomeUnit", "元", "createTime", o.time * 1000));
		}
		return ok(obj("userId", u.id, "investAmount", State.round2(invest), "investUnit", "元", "incomeAmount", State.round2(income),
				"incomeUnit", "元", "orderItemsList", a));
	}

	/** One holding: totals, yesterday's income, and for the graph the income earned up to each of the last seven days (dateList in seconds). */
	JsonObject holding(Req r) {
		User u = me(r);
		if (u == null) return fail(NOT_LOGGED_IN);
		Order o = holdingOf(u, r);
		if (o == null) return fail("订单不存在");
		long now = State.now(), today = Order.dayStart(now);
		List<double[]> days = o.dailyIncome(now);
		double yesterday = 0;
		JsonArray dates = new JsonArray(), values = new JsonArray();
		for (int k = 6; k >= 0; k--) {
			long d = today - k * Order.DAY;
			double sum = 0;
			for (double[] x : days)
				if (x[0] + Order.DAY <= d) sum += x[1];
			dates.add(d);
			values.add(State.round2(sum));
		}
		for (double[] x : days)
			if ((long) x[0] == today - Order.DAY) yesterday = x[1];
		Catalog.Product p = cat.product(o.productId);
		return ok(obj("currentProductId", o.id, "productId", Integer.parseInt(o.productId), "endState", p == null || p.ended(now) ? 1 : 0,
				"aveRate", o.rate + o.raiseRate, "totalAmount", State.round2(o.amount + o.income), "totalAmountUnit", "元",
				"yesIncomeAmount", yesterday, "yesIncomeAmountUnit", "元", "incomeAmount", o.earned(now), "incomeAmountUnit", "元",
				"redeemingAmount", 0, "redeemingAmountUnit", "元", "dateList", dates, "valueList", values));
	}

	JsonObject redeemable(Req r) {
		User u = me(r);
		if (u == null) return fail(NOT_LOGGED_IN);
		Order o = holdingOf(u, r);
		if (o == null) return fail("订单不存在");
		if (o.ended) return fail("该笔活期已全部赎回");
		return ok(obj("id", o.id, "userId", u.id, "productId", Integer.parseInt(o.productId), "productName", o.productName,
				"allAmount", State.round2(o.amount + o.income), "productRule", "赎回金额实时转入账户余额，先赎回收益再赎回本金；赎回部分当日起不再计息。"));
	}

	/** setRedeemAmount (cpoId, amount, payStr): part of a holding, up to what it holds. */
	JsonObject redeemPart(Req r) {
		User u = me(r);
		if (u == null) return fail(NOT_LOGGED_IN);
		Order o = holdingOf(u, r);
		if (o == null || o.ended) return fail("订单不存在");
		if (u.payPwd == null) return fail("请先设置支付密码");
		if (!st.checkPayPwd(u, r.get("payStr"))) return fail("支付密码错误");
		double amount = r.getDouble("amount");
		if (Double.isNaN(amount) || amount <= 0) return fail("请输入正确的赎回金额");
		amount = State.round2(amount);
		if (amount > State.round2(o.amount + o.income)) return fail("赎回金额超过可赎回金额");
		redeem(u, o, amount);
		return ok("赎回成功", null);
	}

	/** The 活期 holdings that cpoId names ("" or 0: all of the user's, ended ones too). */
	List<Order> named(User u, Req r) {
		List<Order> l = new ArrayList<Order>();
		int id = r.getInt("cpoId", 0);
		for (Order o : u.orders)
			if (o.current && (id == 0 || o.id == id)) l.add(o);
		return l;
	}

	/** Buys and redemptions, newest first (createTime in ms). */
	JsonObject records(Req r) {
		User u = me(r);
		if (u == null) return fail(NOT_LOGGED_IN);
		List<Order.Rec> l = new ArrayList<Order.Rec>();
		for (Order o : named(u, r)) l.addAll(o.recs);
		l.sort((a, b) -> a.time != b.time ? Long.compare(b.time, a.time) : b.id - a.id);
		JsonArray a = new JsonArray();
		for (Order.Rec x : ProductApi.page(l, r))
			a.add(obj("id", x.id, "amount", Math.abs(x.amount), "createTime", x.time * 1000, "status", x.amount > 0 ? 1 : 2,
					"statusDesc", x.amount > 0 ? "转入成功" : "赎回成功"));
		return ok(a);
	}

	/** Daily income notes, newest first (times in ms). */
	JsonObject incomeNotes(Req r) {
		User u = me(r);
		if (u == null) return fail(NOT_LOGGED_IN);
		long now = State.now();
		List<Object[]> l = new ArrayList<Object[]>();
		for (Order o : named(u, r))
			for (double[] d : o.dailyIncome(now)) l.add(new Object[] { o, d });
		l.sort((a, b) -> Double.compare(((double[]) b[1])[0], ((double[]) a[1])[0]));
		JsonArray a = new JsonArray();
		for (Object[] x : ProductApi.page(l, r)) {
			Order o = (Order) x[0];
			long day = (long) ((double[]) x[1])[0];
			a.add(obj("id", o.id * 100000 + (int) (day / Order.DAY % 100000), "currentProductOrdedrId", o.id, "incomeMoney", ((double[]) x[1])[1],
					"rate", o.rate + o.raiseRate, "incomeDate", day * 1000, "incomeDateStr", Catalog.date(day, "yyyy年MM月dd日"),
					"createTime", (day + Order.DAY) * 1000, "createTimeStr", Catalog.date(day + Order.DAY, "yyyy-MM-dd HH:mm")));
		}
		return ok(a);
	}
}
