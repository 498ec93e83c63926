// Part of the stand-in for the app's backend server (tests and local runs only).
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Total assets and combinations (组合). The assets are the orders the user holds: those made in the app (一个钱包) and
 * the bills recorded by hand (记一笔, BillApi), not ended, experience money left out. A combination is a snapshot of
 * them under a name, kept in User.combinations.
 */
public class AssetApi extends Api {
	/** One holding inside a combination. */
	public static class Item {
		public int id, productId, productType, duration, endState;
		public String productName, productCode, platFormName, rate, minRate, maxRate, orderNum;
		public double price, nowPrice, amount, nowAmount;
	}

	public static class Combination {
		public int id, userId, praise;
		public String name;
		public long time;
		public final List<Item> items = new ArrayList<Item>();
		public final Set<String> praisedBy = new HashSet<String>();

		public double total(int type) {
			double s = 0;
			for (Item i : items)
				if (type == ALL || i.productType == type) s += i.amount;
			return State.round2(s);
		}
	}

	static final int ALL = -99;
	/** The order the types are listed in; names as AssertAllocationAdapter shows them. */
	static final int[] TYPES = { 1, 2, 3, 4, 6, 0, 5, -1 };
	static final String[] TYPE_NAMES = { "网贷", "银行理财", "股票", "众筹", "基金", "现金", "商品", "委托" };
	/** The pages of the total assets: the holdings by product type, by platform. */
	static final String[] PAGES = { "资产类型", "投资平台" };
	/** A filter no order matches (OrderApi.matches format). */
	static final String NONE = "[{\"Field\":\"productType\",\"Method\":\"eq\",\"Value\":\"-99\"}]";

	public AssetApi(State st) {
		super(st);
	}

	@Override
	public void register(Map<String, Handler> m) {
		m.put("getPurseDimensionCount", r -> ok(PAGES.length));
		m.put("getPurseDimensionByPage", this::dimension);
		m.put("addCombination", this::addCombination);
		m.put("getCombinationListByUserID", this::combinations);
		m.put("deleteCombination", this::deleteCombination);
		m.put("getCombinationSecondList", this::second);
		m.put("addCombinationPrise", this::praise);
		m.put("getCombinationThirdList", this::third);
	}

	/** 0 低风险 (cash), 1 中风险 (fixed income and the rest), 2 高风险 (stocks, funds, crowdfunding): the parts of a combination's ring. */
	public static int risk(int type) {
		return type == 0 ? 0 : type == 3 || type == 4 || type == 6 ? 2 : 1;
	}

	/** The user with the orders brought up to now (as the order endpoints do), or null. */
	User me(Req r) {
		User u = user(r);
		if (u != null) st.part(Catalog.class).settle(u, State.now(), true);
		return u;
	}

	/** The orders the user holds now (not ended, experience money left out); searchType 0 all, 1 made in the app, 2 记一笔. */
	public static List<Order> held(User u, int searchType) {
		List<Order> l = new ArrayList<Order>();
		for (Order o : u.orders)
			if (!o.ended && o.isExperience != 1 && o.amount > 0 && (searchType == 0 || o.offline == (searchType == 2))) l.add(o);
		return l;
	}

	/** Sum of the amounts held: the total assets shown under the filter. */
	public static double total(User u, int searchType) {
		double s = 0;
		for (Order o : held(u, searchType)) s += o.amount;
		return State.round2(s);
	}

	/**
	 * One page: the holdings grouped by type (page 1) or platform (page 2), each row with the filters that the
	 * investment records (OrderApi) apply when the row is tapped, so that they list the same orders.
	 */
	JsonObject dimension(Req r) {
		User u = me(r);
		if (u == null) return fail(NOT_LOGGED_IN);
		int page = r.getInt("pageIndex", 1), search = r.getInt("searchType", 0);
		if (page < 1 || page > PAGES.length) return fail("页码有误");
		if (search < 0 || search > 2) return fail("筛选条件有误");
		List<Order> held = held(u, search);
		Map<String, Object[]> rows = new LinkedHashMap<String, Object[]>(); // name -> {productType, filter}
		if (page == 1) {
			for (int i = 0; i < TYPES.length; i++) rows.put(TYPE_NAMES[i], new Object[] { TYPES[i], filter("productType", String.valueOf(TYPES[i])) });
		} else {
			for (Order o : held)
				rows.putIfAbsent(o.platformName.isEmpty() ? "其他" : o.platformName, new Object[] { rows.size() + 1, filter("platformName", o.platformName) });
		}
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Map.Entry<String, Object[]> e : rows.entrySet()) {
			String f = (String) e.getValue()[1];
			int n = 0;
			double sum = 0;
			for (Order o : held)
				if (OrderApi.matches(o, f)) {
					n++;
					sum += o.amount;
				}
			if (n > 0) list.add(obj("productType", e.getValue()[0], "productTypeName", e.getKey(), "orderNum", n, "orderAmount", State.round2(sum),
					"whereFilter", search == 2 ? NONE : f, "offWhereFilter", search == 1 ? NONE : f));
		}
		if (page == 2) list.sort((a, b) -> Double.compare(b.get("orderAmount").getAsDouble(), a.get("orderAmount").getAsDouble()));
		String[] titles = { "总资产（元）", "一个钱包资产（元）", "记一笔资产（元）" };
		return ok(obj("pageTitle", PAGES[page - 1], "title", titles[search], "investTotal", State.money(total(u, search)), "list", list));
	}

	/** [{Field, Method eq, Value}] with experience money left out, as OrderApi.matches reads it. */
	static String filter(String field, String value) {
		JsonArray a = new JsonArray();
		a.add(obj("Field", field, "Method", "eq", "Value", value));
		a.add(obj("Field", "isExperience", "Method", "eq", "Value", "0"));
		return a.toString();
	}

	// ---- combinations ----

	static String num(double d) {
		return BillApi.num(State.round2(d));
	}

	/** The page pageIndex (1-based) of pageSize rows. */
	static <T> List<T> page(List<T> l, Req r) {
		int page = Math.max(1, r.getInt("pageIndex", 1)), size = Math.max(1, r.getInt("pageSize", 10));
		return l.subList(Math.min(l.size(), (page - 1) * size), Math.min(l.size(), page * size));
	}

	/** A combination by id, whoever owns it, or null. */
	public static Combination combination(State st, int id) {
		for (User u : st.users)
			for (Object o : u.combinations)
				if (((Combination) o).id == id) return (Combination) o;
		return null;
	}

	/** A holding as it is put in a combination. */
	Item item(Order o) {
		Item i = new Item();
		i.productType = o.productType;
		i.productName = o.productName;
		i.platFormName = o.platformName;
		i.duration = o.current ? 0 : o.duration;
		i.orderNum = o.orderNo;
		i.amount = o.amount;
		i.price = o.price;
		i.productCode = "";
		double min = o.rate, max = o.maxRate > 0 ? o.maxRate : o.rate;
		i.nowAmount = State.round2(o.amount + (o.current ? o.income : Math.max(o.income, o.expectIncome)));
		if (o instanceof BillApi.Bill) {
			BillApi.Bill b = (BillApi.Bill) o;
			i.productCode = b.productCode;
			min = b.minRate;
			if (b.productType == 3 || b.productType == 6) i.nowAmount = State.round2(b.orderNum * b.nowPrice);
			if (b.productType == 4) i.nowAmount = b.nowPrice;
			i.nowPrice = b.nowPrice;
		} else {
			i.productId = Integer.parseInt(o.productId.trim().isEmpty() ? "0" : o.productId.trim());
			Catalog.Product p = o.productType > 0 ? st.part(Catalog.class).product(o.productId) : null;
			i.endState = p != null && p.ended(State.now()) ? 1 : 0;
			i.nowPrice = i.nowAmount;
		}
		i.minRate = num(min);
		i.maxRate = num(max);
		boolean fixed = o.productType == 0 || o.productType == 1 || o.productType == 2;
		i.rate = fixed ? (min < max ? num(min) + "-" + num(max) : num(max))
				: i.amount > 0 ? State.money((i.nowAmount - i.amount) / i.amount * 100) : "0.00";
		return i;
	}

	/** combinationName: a new combination of everything the user holds now (all sources). */
	JsonObject addCombination(Req r) {
		User u = me(r);
		if (u == null) return fail(NOT_LOGGED_IN);
		String name = r.get("combinationName");
		if (name.isEmpty()) return fail("请输入组合名称");
		if (name.length() > 20) return fail("组合名称不能超过20个字");
		for (Object o : u.combinations)
			if (((Combination) o).name.equals(name)) return fail("组合名称已存在");
		List<Order> held = held(u, 0);
		if (held.isEmpty()) return fail("您还没有资产，无法生成组合");
		Combination c = new Combination();
		c.id = st.nextId("combination");
		c.userId = u.id;
		c.name = name;
		c.time = State.now();
		for (Order o : held) {
			Item i = item(o);
			i.id = st.nextId("combinationItem");
			c.items.add(i);
		}
		u.combinations.add(c);
		return ok("生成组合成功", obj("id", c.id));
	}

	/** ZuHeBean: the ring splits the amount into 低 (cash), 中 (fixed income, with its rate range) and 高 (with its P/L rate). */
	JsonObject card(Combination c) {
		User owner = st.userById(c.userId);
		double[] amount = new double[3], now = new double[3];
		double minRate = 0, maxRate = 0;
		Set<Integer> investors = new HashSet<Integer>();
		investors.add(c.userId);
		for (Item i : c.items) {
			int k = risk(i.productType);
			amount[k] += i.amount;
			now[k] += i.nowAmount;
			if (k == 1) {
				double lo = Double.parseDouble(i.minRate), hi = Double.parseDouble(i.maxRate);
				minRate = minRate == 0 ? lo : Math.min(minRate, lo);
				maxRate = Math.max(maxRate, hi);
			}
			if (i.productId > 0)
				for (User u : st.users)
					for (Order o : u.orders)
						if (!o.ended && !o.offline && o.productId.equals(String.valueOf(i.productId))) investors.add(u.id);
		}
		return obj("iD", c.id, "webName", owner.webName, "headUrl", st.url(owner.icon), "combinationName", c.name, "priseCount", c.praise,
				"totalCount", investors.size(), "totalAmount", c.total(ALL), "totalAmountUnit", "元", "lowAmount", State.round2(amount[0]),
				"lowAmountUnit", "元", "mediumAmount", State.round2(amount[1]), "mediumMinRate", minRate, "mediumMaxRate", maxRate,
				"highAmount", State.round2(amount[2]), "highRate", amount[2] > 0 ? State.round2((now[2] - amount[2]) / amount[2] * 100) : 0);
	}

	/** The user's combinations, newest first, paged. */
	JsonObject combinations(Req r) {
		User u = user(r);
		if (u == null) return fail(NOT_LOGGED_IN);
		List<Object> l = new ArrayList<Object>(u.combinations);
		Collections.reverse(l);
		JsonArray a = new JsonArray();
		for (Object c : page(l, r)) a.add(card((Combination) c));
		return ok(a);
	}

	JsonObject deleteCombination(Req r) {
		User u = user(r);
		if (u == null) return fail(NOT_LOGGED_IN);
		Combination c = combination(st, r.getInt("id", -1));
		if (c == null || c.userId != u.id) return fail("组合不存在");
		u.combinations.remove(c);
		return ok("删除成功", null);
	}

	/** AssertAllocationZuHeBean: the combination's amount per product type. */
	JsonObject second(Req r) {
		Combination c = combination(st, r.getInt("id", -1));
		if (c == null) return fail("组合不存在");
		Map<Integer, Double> sums = new LinkedHashMap<Integer, Double>();
		for (int t : TYPES)
			if (c.total(t) > 0) sums.put(t, c.total(t));
		JsonArray list = new JsonArray();
		for (Map.Entry<Integer, Double> e : sums.entrySet())
			list.add(obj("productType", e.getKey(), "combinationID", c.id, "showTotalAmount", State.money(e.getValue()), "totalAmount", e.getValue()));
		return ok(obj("id", c.id, "showTotalAmount", State.money(c.total(ALL)), "totalAmount", c.total(ALL), "priseCount", c.praise,
				"commentCount", st.part(Catalog.class).comments(2, c.id).size(), "list", list));
	}

	/** A praise counts once per token or machineID when one is sent (the app sends neither and keeps its own flag). */
	JsonObject praise(Req r) {
		Combination c = combination(st, r.getInt("id", -1));
		if (c == null) return fail("组合不存在");
		User u = user(r);
		String who = u != null ? "u" + u.id : r.get("machineID").isEmpty() ? "" : "m" + r.get("machineID");
		if (!who.isEmpty() && !c.praisedBy.add(who)) return fail("已经点过赞了");
		c.praise++;
		return ok("点赞成功", obj("priseCount", c.praise));
	}

	/** ZuheMutiBean: the combination's holdings of one product type, paged. */
	JsonObject third(Req r) {
		Combination c = combination(st, r.getInt("id", -1));
		if (c == null) return fail("组合不存在");
		int type = r.getInt("productType", ALL);
		List<Item> l = new ArrayList<Item>();
		for (Item i : c.items)
			if (i.productType == type) l.add(i);
		JsonArray a = new JsonArray();
		for (Item i : page(l, r))
			a.add(obj("iD", i.id, "combinationID", c.id, "productID", i.productId, "productType", i.productType, "productName", i.productName,
					"productCode", i.productCode, "platFormName", i.platFormName, "price", i.price, "nowPrice", i.nowPrice, "minRate", i.minRate,
					"maxRate", i.maxRate, "nowAmount", i.nowAmount, "nowAmountUnit", "元", "investDuration", i.duration, "amount", i.amount,
					"amountUnit", "元", "rate", i.rate, "endState", i.endState,
					"orderNum", i.orderNum, "createTime", String.valueOf(c.time), "isDelete", "0"));
		return ok(a);
	}
}
