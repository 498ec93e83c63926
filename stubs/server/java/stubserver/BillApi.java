// Part of the stand-in for the app's backend server (tests and local runs only).
package stubserver;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 记一笔: investments the user records by hand (stock, fund, P2P, cash, bank product, crowdfunding, or the old generic
 * form). Each is a Bill, an Order with offline=true and productId "0" kept in User.orders, so it counts in the total
 * assets and shows in the investment records like the orders made in the app.
 */
public class BillApi extends Api {
	/** An offline bill: the Order fields the lists read, plus what the forms send. */
	public static class Bill extends Order {
		public String kind = "", stockMarket = "", productCode = "";
		public double orderNum, salePrice, nowPrice, minRate;
		public int incomeType, financeType, compound, billStatus = 1; // billStatus 1 进行中, 2 已完成
		public long investDate, createTime, updateTime;
	}

	/** Stock markets, stocks by market and code, funds by code (seed keys stockMarkets, stocks, funds). */
	public static class Market {
		public final Map<String, String> markets = new LinkedHashMap<String, String>();
		public final Map<String, Map<String, String>> stocks = new HashMap<String, Map<String, String>>();
		public final Map<String, String> funds = new HashMap<String, String>();

		public Market(State st) {
			for (Map.Entry<String, JsonElement> e : st.seed.getAsJsonObject("stockMarkets").entrySet())
				markets.put(e.getKey(), e.getValue().getAsString());
			for (Map.Entry<String, JsonElement> e : st.seed.getAsJsonObject("stocks").entrySet()) {
				Map<String, String> m = new HashMap<String, String>();
				for (Map.Entry<String, JsonElement> s : e.getValue().getAsJsonObject().entrySet()) m.put(s.getKey(), s.getValue().getAsString());
				stocks.put(e.getKey(), m);
			}
			for (Map.Entry<String, JsonElement> e : st.seed.getAsJsonObject("funds").entrySet()) funds.put(e.getKey(), e.getValue().getAsString());
		}

		public String stock(String market, String code) {
			Map<String, String> m = stocks.get(market);
			return m == null ? null : m.get(code);
		}
	}

	/** Product type of each form: 0 现金, 1 网贷, 2 银行理财, 3 股票, 4 众筹, 6 基金 (the old form sends its own). */
	static final Map<String, Integer> TYPES = new HashMap<String, Integer>();
	static {
		TYPES.put("stock", 3);
		TYPES.put("fund", 6);
		TYPES.put("net", 1);
		TYPES.put("money", 0);
		TYPES.put("bank", 2);
		TYPES.put("crowd", 4);
	}

	public BillApi(State st) {
		super(st);
	}

	@Override
	public void register(Map<String, Handler> m) {
		m.put("getStockMarket", r -> ok(json(market().markets)));
		m.put("getStockInfo", this::getStockInfo);
		m.put("getFundInfo", this::getFundInfo);
		for (String k : TYPES.keySet()) {
			String name = Character.toUpperCase(k.charAt(0)) + k.substring(1);
			m.put("add" + name, r -> save(r, k, !k.equals("fund") || r.get("id").isEmpty() ? 0 : r.getInt("id", -1)));
			m.put("update" + name, r -> save(r, k, r.getInt("id", -1)));
		}
		m.remove("updateFund"); // no caller: the fund form's edit sends addFund with id
		m.put("addOfflineBill", r -> save(r, "bill", 0));
		m.put("updateOffLineProductOrder", r -> save(r, "bill", r.getInt("id", -1)));
		m.put("getOfflineBillByID", this::getOfflineBillByID);
		m.put("deleteOfflineBill", this::deleteOfflineBill);
	}

	Market market() {
		return st.part(Market.class);
	}

	JsonObject getStockInfo(Req r) {
		String market = r.get("stockMarket"), code = r.get("stockCode");
		if (!market().markets.containsKey(market)) return fail("请选择股票市场！");
		String name = market().stock(market, code);
		return name == null ? ok("未找到该股票", obj()) : ok(obj("stockName", name));
	}

	JsonObject getFundInfo(Req r) {
		String name = market().funds.get(r.get("fundCode"));
		return name == null ? ok("未找到该基金", obj()) : ok(obj("fundName", name));
	}

	/** The user's offline bill by id, or null. */
	public static Bill bill(User u, int id) {
		for (Order o : u.orders)
			if (o.id == id && o instanceof Bill) return (Bill) o;
		return null;
	}

	/** 7.50 → "7.5" */
	static String num(double d) {
		return new java.math.BigDecimal(Double.toString(d)).stripTrailingZeros().toPlainString();
	}

	static double num(Req r, String k) {
		double d = r.getDouble(k);
		return Double.isNaN(d) ? 0 : d;
	}

	/** Adds (id 0) or updates a bill of the kind from the form's parameters; the parameters are checked as the forms check them. */
	JsonObject save(Req r, String kind, int id) {
		User u = user(r);
		if (u == null) return fail(NOT_LOGGED_IN);
		Bill b = id == 0 ? new Bill() : bill(u, id);
		if (b == null || id != 0 && !b.kind.equals(kind)) return fail("该记录不存在");
		boolean old = kind.equals("bill");
		int status = old ? r.getInt("status", 0) : r.getInt("Status", 0);
		if (status != 1 && status != 2) return fail("请选择投资状态！");
		String platform = r.get("PlatFormName"), name = r.get("ProductName"), code = r.get("ProductCode");
		double amount = num(r, "Amount"), rate = num(r, "Rate"), minRate = num(r, "MinRate"), maxRate = num(r, "MaxRate");
		int incomeType = r.getInt("IncomeType", 0), financeType = r.getInt("FinanceType", -1), days = r.getInt("InvestDuration", 0);
		long date = (long) num(r, "InvestDate");
		double shares = num(r, "OrderNum"), price = num(r, "Price"), sale = num(r, "SalePrice"), now = num(r, "NowPrice"), income = 0;
		String market = "";
		int type;
		if (old) {
			type = r.getInt("productType", 0);
			platform = r.get("platFormName");
			name = r.get("productName");
			amount = num(r, "amount");
			income = num(r, "income");
			date = (long) num(r, "investDate");
			if (type < 1 || type > 6) return fail("请选择产品类型！");
			if (name.isEmpty()) return fail("请输入产品名称！");
			if (platform.isEmpty()) return fail("请输入平台名称！");
			if (amount <= 0) return fail("请输入投资金额！");
			if (r.get("remark").isEmpty()) return fail("请输入备注！");
		} else {
			type = TYPES.get(kind);
			if (kind.equals("stock")) {
				market = r.get("StockMarket");
				if (!market().markets.containsKey(market)) return fail("请选择股票市场！");
				if (code.isEmpty()) return fail("请输入股票代码！");
				name = market().stock(market, code);
				if (name == null) return fail("请输入正确的股票代码获取股票名称！");
				platform = market().markets.get(market);
			} else if (kind.equals("fund")) {
				if (platform.isEmpty()) return fail("请输入基金平台！");
				if (code.isEmpty()) return fail("请输入基金代码！");
				name = market().funds.get(code);
				if (name == null) return fail("请输入正确的基金代码获取基金名称！");
			} else if (kind.equals("money")) {
				if (name.isEmpty()) return fail("请选择银行名称！");
				platform = name;
			} else {
				if (platform.isEmpty()) return fail(kind.equals("bank") ? "请输入银行名称！" : kind.equals("crowd") ? "请输入众筹平台！" : "请输入平台名称！");
				if (name.isEmpty()) return fail(kind.equals("crowd") ? "请输入项目名称！" : "请输入产品名称！");
			}
			if (kind.equals("stock") || kind.equals("fund")) {
				if (shares <= 0) return fail(kind.equals("stock") ? "请输入持有股数！" : "请输入投资份数！");
				if (price <= 0) return fail(kind.equals("stock") ? "请输入买入价格！" : "请输入买入净值！");
				if (kind.equals("stock") && status == 2 && sale <= 0) return fail("请输入卖出价格！");
				amount = State.round2(shares * price);
				if (status == 2 && sale > 0) income = State.round2((sale - price) * shares);
			} else if (amount <= 0) {
				return fail(kind.equals("money") ? "请输入存款金额！" : "请输入投资金额！");
			}
			if (kind.equals("net") || kind.equals("bank")) {
				if (incomeType == 1 && rate <= 0) return fail("请输入固定年化收益率！");
				if (incomeType == 2 && (minRate <= 0 || maxRate < minRate)) return fail("请输入浮动年化收益率！");
				if (incomeType != 1 && incomeType != 2) return fail("请选择收益类型！");
				if (financeType != 1 && financeType != 2) return fail("请选择产品类型！");
				if (financeType == 2 && date <= 0) return fail("请选择购买日期！");
			}
			if (kind.equals("money")) {
				if (financeType != 0 && financeType != 1) return fail("请选择存款类型！");
				if (financeType == 0 && date <= 0) return fail("请选择存款日期！");
				if (rate < 0 || r.get("Rate").isEmpty()) return fail("请填写收益率！");
			}
			if (financeType == 1 && days <= 0 && !kind.equals("crowd")) return fail("请输入投资期限！");
			if (kind.equals("crowd") && (r.get("NowPrice").isEmpty() || now < 0)) return fail("请输入当前价值！");
		}
		if (date < 0 || date > State.now() + Order.DAY) return fail("购买日期有误");
		long t = State.now();
		if (id == 0) {
			b.id = st.nextId("order");
			b.orderNo = "JYB" + Catalog.date(t, "yyyyMMdd") + String.format("%06d", b.id);
			b.createTime = t;
			b.kind = kind;
			b.productId = "0";
			b.offline = true;
			u.orders.add(b);
		}
		b.updateTime = t;
		b.time = date > 0 ? date : b.createTime; // the lists sort and date the rows by time
		b.productType = type;
		b.productName = name;
		b.platformName = platform;
		b.productCode = code;
		b.remark = old ? r.get("remark") : r.get("Remark");
		b.billStatus = status;
		b.ended = status == 2;
		b.status = b.ended ? 3 : 2;
		b.endTime = b.ended ? t : 0;
		b.amount = State.round2(amount);
		b.income = income;
		b.orderNum = shares;
		b.num = (int) Math.max(1, shares);
		b.price = price;
		b.salePrice = sale;
		b.stockMarket = market;
		b.nowPrice = kind.equals("stock") ? (status == 2 ? sale : price) : kind.equals("fund") ? price : now;
		b.incomeType = incomeType;
		b.financeType = Math.max(0, financeType);
		b.compound = r.getInt("IsCompoundInteres", 0);
		b.rate = incomeType == 2 ? minRate : rate;
		b.minRate = incomeType == 2 ? minRate : rate;
		b.maxRate = incomeType == 2 ? maxRate : rate;
		boolean demand = financeType == 2 || kind.equals("money") && financeType == 0; // 活期: no term (current stays false: that is the app's 活期宝)
		b.duration = demand ? 0 : Math.max(0, days);
		b.investDate = date;
		b.valueDate = b.time;
		b.expiryDate = b.duration > 0 ? b.valueDate + b.duration * Order.DAY : 0;
		b.expectIncome = b.duration > 0 ? State.round2(b.amount * b.maxRate / 100 * b.duration / 365) : 0;
		return ok(id == 0 ? "新增记一笔成功" : "修改记一笔成功", obj("id", b.id));
	}

	/** JiYiBiBean / JiYiBiNewBean: every field a String. */
	public static JsonObject detail(Bill b) {
		return obj("id", String.valueOf(b.id), "productID", "0", "productType", String.valueOf(b.productType), "productName", b.productName,
				"platFormName", b.platformName, "productCode", b.productCode, "stockMarket", b.stockMarket, "amount", num(b.amount),
				"orderNum", num(b.orderNum), "price", num(b.price), "salePrice", num(b.salePrice),
				"nowPrice", num(b.nowPrice), "status", String.valueOf(b.billStatus), "remark", b.remark,
				"investDate", String.valueOf(b.investDate), "valueDate", String.valueOf(b.valueDate), "expiryDate", String.valueOf(b.expiryDate),
				"createTime", String.valueOf(b.createTime), "lastUpdateTime", String.valueOf(b.updateTime), "income", State.money(b.income),
				"expectedIncome", State.money(b.expectIncome), "incomeType", String.valueOf(b.incomeType),
				"financeType", String.valueOf(b.financeType), "investDuration", String.valueOf(b.duration), "rate", num(b.rate),
				"minRate", num(b.minRate), "maxRate", num(b.maxRate), "isCompoundInteres", String.valueOf(b.compound),
				"orderFrom", "2", "isDelete", "0");
	}

	JsonObject getOfflineBillByID(Req r) {
		User u = user(r);
		if (u == null) return fail(NOT_LOGGED_IN);
		Bill b = bill(u, r.getInt("id", -1));
		return b == null ? fail("该记录不存在") : ok(detail(b));
	}

	/** The row's productType must be the bill's. */
	JsonObject deleteOfflineBill(Req r) {
		User u = user(r);
		if (u == null) return fail(NOT_LOGGED_IN);
		Bill b = bill(u, r.getInt("id", -1));
		if (b == null || b.productType != r.getInt("productType", -99)) return fail("该记录不存在");
		u.orders.remove(b);
		return ok("删除记一笔成功", null);
	}
}
