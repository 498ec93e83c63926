// Part of the stand-in for the app's backend server (tests and local runs only).
package stubserver;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

/** Buying: the buy page, vouchers, experience money, payments (products, goods, entrust orders), delivery addresses. */
public class TradeApi extends Api {
	final Catalog cat;

	public TradeApi(State st) {
		super(st);
		cat = st.part(Catalog.class);
	}

	@Override
	public void register(Map<String, Handler> m) {
		m.put("getProductInfoOnBuypage", this::buyPage);
		m.put("getUseableVoucher", this::useableVouchers);
		m.put("getOverdueVocher", r -> vouchers(r, true));
		m.put("getUnOverdueVocher", r -> vouchers(r, false));
		m.put("getAvailableOJG", this::availableOjg);
		m.put("getUnAvailableOJG", this::unavailableOjg);
		m.put("payOrderSplit", r -> pay(r, "payPwd", r.getInt("voucherID", 0), r.getInt("raiseID", 0)));
		m.put("payOrder", r -> pay(r, "payPwd", 0, 0));
		m.put("payEntrustOrder", r -> entrust(r, null));
		m.put("payEntrustOrderMerchandiser", r -> entrust(r, r.get("orderid")));
		m.put("getOrderDetailEntrust", this::entrustDetail);
		m.put("getUserAddressList", this::addresses);
		m.put("addUserAddress", this::addAddress);
		m.put("updateUserAddressDefault", this::setDefaultAddress);
		m.put("deleteUserAddress", this::deleteAddress);
	}

	/** The request's user with the orders brought up to now (matured ones paid back), or null. */
	User me(Req r) {
		User u = user(r);
		if (u != null) cat.settle(u, State.now(), true);
		return u;
	}

	/** Whether the coupon can go with a purchase of amount of the product (type 1/2 vouchers, 3 rate-raise coupons). */
	static boolean fits(Voucher v, Catalog.Product p, double amount) {
		if (p == null || p.isExperience == 1 || p.category == 5 || amount < v.satisfying) return false;
		return v.voucherType != 3 || !p.current();
	}

	static JsonObject coupon(Voucher v) {
		return obj("iD", v.id, "voucherType", v.voucherType, "voucherTypeName", v.voucherTypeName, "amount", ProductApi.num(v.amount),
				"satisfying", v.satisfying, "endDate", v.endDate, "userRule", v.userRule);
	}

	JsonObject buyPage(Req r) {
		User u = me(r);
		if (u == null) return fail(NOT_LOGGED_IN);
		Catalog.Product p = cat.product(r.get("productID"));
		if (p == null) return fail("产品不存在");
		long now = State.now();
		int vouchers = 0, raises = 0;
		for (Voucher v : u.vouchers)
			if (v.usable(now) && fits(v, p, Double.MAX_VALUE)) {
				if (v.voucherType == 3) raises++;
				else vouchers++;
			}
		User.Card c = u.defaultCard();
		Catalog.Address a = cat.defaultAddress(u);
		return ok(obj("productName", p.name, "productLogo", st.url("product/" + p.id + "/logo.png"), "price", p.price,
				"investMinMoney", p.minMoney, "investUnit", p.unit, "investSurplus", p.surplus(), "isExperience", p.isExperience,
				"OJGAmount", cat.ojg(u, now), "balance", u.balance, "bankname", c == null ? "" : c.bankName, "cardnumber", c == null ? "" : c.cardNumber,
				"riskContent", cat.platform(p).risk, "voucherCount", vouchers, "raiseCount", raises,
				"userAddress", a == null ? JsonNull.INSTANCE : address(a)));
	}

	/** useState 1: the coupons of voucherType (0: all) that fit this amount and product; 2: the unused, unexpired rest. */
	JsonObject useableVouchers(Req r) {
		User u = me(r);
		if (u == null) return fail(NOT_LOGGED_IN);
		Catalog.Product p = cat.product(r.get("productID"));
		double amount = r.getDouble("amount");
		int type = r.getInt("voucherType", 0);
		boolean usable = r.getInt("useState", 1) == 1;
		long now = State.now();
		List<Voucher> l = new ArrayList<Voucher>();
		for (Voucher v : u.vouchers)
			if ((type == 0 || v.voucherType == type) && v.usable(now) && fits(v, p, Double.isNaN(amount) ? 0 : amount) == usable) l.add(v);
		l.sort((a, b) -> Long.compare(a.endDate, b.endDate));
		JsonArray a = new JsonArray();
		for (Voucher v : l) a.add(coupon(v));
		return ok(a);
	}

	/** getOverdueVocher: unused coupons past their end date, latest first; getUnOverdueVocher: the usable ones, soonest first. */
	JsonObject vouchers(Req r, boolean expired) {
		User u = me(r);
		if (u == null) return fail(NOT_LOGGED_IN);
		int type = r.getInt("voucherType", 0);
		long now = State.now();
		List<Voucher> l = new ArrayList<Voucher>();
		for (Voucher v : u.vouchers)
			if ((type == 0 || v.voucherType == type) && !v.used && v.endDate <= now == expired) l.add(v);
		l.sort((a, b) -> expired ? Long.compare(b.endDate, a.endDate) : Long.compare(a.endDate, b.endDate));
		JsonArray a = new JsonArray();
		for (Voucher v : l) a.add(coupon(v));
		return ok(a);
	}

	JsonObject grant(Catalog.Grant g) {
		return obj("createtime", Catalog.date(g.createTime, "yyyy-MM-dd"), "overdate", Catalog.date(g.overTime, "yyyy-MM-dd"), "unuseamount", g.unused);
	}

	/** Experience money left, its grants, and the open experience product to spend it on (productID 0: none). */
	JsonObject availableOjg(Req r) {
		User u = me(r);
		if (u == null) return fail(NOT_LOGGED_IN);
		long now = State.now();
		JsonArray a = new JsonArray();
		for (Catalog.Grant g : cat.grants(u))
			if (g.overTime > now && g.unused > 0) a.add(grant(g));
		Catalog.Product exp = null;
		for (Catalog.Product p : cat.products.values())
			if (exp == null && p.isExperience == 1 && !p.ended(now)) exp = p;
		return ok(obj("amount", State.money(cat.ojg(u, now)), "productID", exp == null ? 0 : exp.id, "productType", exp == null ? 0 : exp.category,
				"list", a));
	}

	JsonObject unavailableOjg(Req r) {
		User u = me(r);
		if (u == null) return fail(NOT_LOGGED_IN);
		long now = State.now();
		JsonArray a = new JsonArray();
		for (Catalog.Grant g : cat.grants(u))
			if (g.overTime <= now) a.add(grant(g));
		return ok(a);
	}

	/** The pay password check shared by the payments: null when good. */
	String payPwd(User u, String pwd) {
		if (u.payPwd == null) return "请先设置支付密码";
		return st.checkPayPwd(u, pwd) ? null : "支付密码错误";
	}

	/**
	 * payOrderSplit / payOrder: amount of productId (goods: Price × orderNum to the address addressid, street as Remark), with a voucher
	 * (voucherID) and a rate-raise coupon (raiseID). The money, less the voucher, leaves the balance (an experience
	 * product is paid with experience money); an order and a bill are recorded and the coupons are used up.
	 */
	JsonObject pay(Req r, String pwdKey, int voucherId, int raiseId) {
		User u = me(r);
		if (u == null) return fail(NOT_LOGGED_IN);
		Catalog.Product p = cat.product(r.get("productId"));
		long now = State.now();
		if (p == null) return fail("产品不存在");
		if (p.ended(now)) return fail("该产品已结束");
		String bad = payPwd(u, r.get(pwdKey));
		if (bad != null) return fail(bad);
		double amount = r.getDouble("amount");
		if (Double.isNaN(amount) || amount <= 0) return fail("请输入正确的购买金额");
		amount = State.round2(amount);
		int num = 1;
		Catalog.Address addr = null;
		if (p.category == 5) {
			num = r.params.containsKey("orderNum") ? r.getInt("orderNum", 0) : 1;
			if (num < 1) return fail("购买数量有误");
			if (num > p.surplus()) return fail("库存不足");
			if (Math.abs(amount - p.price * num) > 0.005) return fail("商品金额有误");
			addr = r.params.containsKey("addressid") ? cat.address(u, r.getInt("addressid", 0)) : cat.defaultAddress(u);
			if (addr == null) return fail("收货地址不能为空");
		} else {
			if (amount < p.minMoney) return fail("购买金额不能低于" + ProductApi.num(p.minMoney) + "元");
			if (amount > p.surplus()) return fail("超出剩余可购金额" + State.money(p.surplus()) + "元");
		}
		Voucher v = voucherId > 0 ? Catalog.voucher(u, voucherId) : null, raise = raiseId > 0 ? Catalog.voucher(u, raiseId) : null;
		if (voucherId > 0 && (v == null || v.voucherType == 3 || !v.usable(now) || !fits(v, p, amount))) return fail("代金券不可用");
		if (raiseId > 0 && (raise == null || raise.voucherType != 3 || !raise.usable(now) || !fits(raise, p, amount))) return fail("加息券不可用");
		double due = State.round2(Math.max(0, amount - (v == null ? 0 : v.amount)));
		if (p.isExperience == 1) {
			if (amount > cat.ojg(u, now)) return fail("体验金余额不足");
			cat.useOjg(u, amount, now);
		} else if (due > u.balance) {
			return fail("账户余额不足");
		} else {
			st.move(u, 1, -due, "购买" + p.name);
		}
		Order o = cat.place(u, p, amount, num, now);
		if (v != null) {
			v.used = true;
			v.orderId = o.id;
			o.voucherId = v.id;
			o.voucherName = v.voucherTypeName;
			o.voucherAmount = v.amount;
		}
		if (raise != null) {
			raise.used = true;
			raise.orderId = o.id;
			o.raiseId = raise.id;
			o.raiseName = raise.voucherTypeName;
			o.raiseRate = raise.amount;
			o.expectIncome = State.round2(o.amount * (o.rate + o.raiseRate) / 100 * o.duration / 365);
		}
		if (addr != null) {
			o.addressId = addr.id;
			String detail = r.get("Remark"); // the street part of the address, as the buy screen shows it
			o.remark = addr.contactName + " " + addr.phoneNo + " " + addr.province + addr.city + addr.town + (detail.isEmpty() ? addr.address : detail);
		}
		return ok("支付成功", obj("orderId", o.id, "orderNo", o.orderNo));
	}

	/**
	 * payEntrustOrder: an order placed by voice (audioFile: base64 of the recording, or an uploaded file) or text
	 * (remark); payEntrustOrderMerchandiser: following another user's entrust order (orderid). Paid from the balance.
	 */
	JsonObject entrust(Req r, String followId) {
		User u = me(r);
		if (u == null) return fail(NOT_LOGGED_IN);
		String bad = payPwd(u, r.get("payPwd"));
		if (bad != null) return fail(bad);
		double amount = r.getDouble("amount");
		if (Double.isNaN(amount) || amount <= 0) return fail("请输入正确的购买金额");
		amount = State.round2(amount);
		Order from = null;
		User owner = null;
		byte[] voice = null;
		String remark = r.get("remark");
		if (followId != null) {
			Object[] x = cat.anyOrder(r.getInt("orderid", 0));
			if (x == null || ((Order) x[1]).productType != -1) return fail("跟单的订单不存在");
			owner = (User) x[0];
			from = (Order) x[1];
			remark = "跟单" + owner.webName + "：" + from.remark;
		} else {
			Req.Upload f = r.files.isEmpty() ? null : r.files.values().iterator().next();
			String b64 = r.get("audioFile");
			if (f != null && f.data.length > 0) voice = f.data;
			else if (!b64.isEmpty()) {
				try {
					voice = Base64.getMimeDecoder().decode(b64.contains("%") ? Req.decode(b64) : b64);
				} catch (IllegalArgumentException e) {
					return fail("录音文件有误");
				}
			}
			if ((voice == null || voice.length == 0) && (remark.isEmpty() || remark.equals("null"))) return fail("请录音或填写委托内容");
			if (remark.equals("null")) remark = "";
		}
		if (amount > u.balance) return fail("账户余额不足");
		st.move(u, 1, -amount, "委托购买");
		Order o = new Order();
		o.id = st.nextId("order");
		o.orderNo = "WT" + Catalog.date(State.now(), "yyyyMMdd") + String.format("%06d", o.id);
		o.productId = "-1";
		o.productName = "委托购买";
		o.productType = -1;
		o.platformName = "一个钱包";
		o.status = 1;
		o.time = State.now();
		o.amount = amount;
		o.remark = remark;
		if (voice != null && voice.length > 0) {
			o.filePath = "voice/" + o.id + ".amr";
			st.files.put(o.filePath, voice);
		} else if (from != null) {
			o.filePath = from.filePath;
		}
		u.orders.add(o);
		return ok("支付成功", obj("orderId", o.id, "orderNo", o.orderNo));
	}

	JsonObject entrustDetail(Req r) {
		Object[] x = cat.anyOrder(r.getInt("id", 0));
		if (x == null || ((Order) x[1]).productType != -1) return fail("订单不存在");
		Order o = (Order) x[1];
		return ok(obj("iD", o.id, "amount", o.amount, "remark", o.remark, "failReason", o.failReason, "filePath", st.url(o.filePath), "payTime", o.time));
	}

	// ---- delivery addresses ----

	JsonObject address(Catalog.Address a) {
		return obj("iD", String.valueOf(a.id), "userID", String.valueOf(a.userId), "contactName", a.contactName, "phoneNo", a.phoneNo,
				"province", a.province, "city", a.city, "town", a.town, "address", a.address, "isDefault", a.isDefault ? 1 : 0);
	}

	JsonObject addresses(Req r) {
		User u = user(r);
		if (u == null) return fail(NOT_LOGGED_IN);
		List<Catalog.Address> l = cat.addresses(u);
		l.sort((a, b) -> a.isDefault == b.isDefault ? a.id - b.id : a.isDefault ? -1 : 1);
		JsonArray a = new JsonArray();
		for (Catalog.Address x : l) a.add(address(x));
		return ok(a);
	}

	/** contactName, phoneNo, province, city, town, address; isDefault "1" makes it the default (the first one is anyway). */
	JsonObject addAddress(Req r) {
		User u = user(r);
		if (u == null) return fail(NOT_LOGGED_IN);
		if (r.get("contactName").isEmpty()) return fail("收货人姓名不能为空");
		if (!r.get("phoneNo").matches(AccountApi.PHONE)) return fail("手机号格式不正确");
		if (r.get("province").isEmpty() || r.get("city").isEmpty()) return fail("请选择所在地区");
		if (r.get("address").isEmpty()) return fail("详细地址不能为空");
		Catalog.Address a = cat.addAddress(u, r.get("contactName"), r.get("phoneNo"), r.get("province"), r.get("city"), r.get("town"), r.get("address"));
		if ("1".equals(r.get("isDefault")))
			for (Catalog.Address x : cat.addresses(u)) x.isDefault = x == a;
		return ok("添加地址成功", address(a));
	}

	JsonObject setDefaultAddress(Req r) {
		User u = user(r);
		if (u == null) return fail(NOT_LOGGED_IN);
		Catalog.Address a = cat.address(u, r.getInt("id", 0));
		if (a == null) return fail("地址不存在");
		for (Catalog.Address x : cat.addresses(u)) x.isDefault = x == a;
		return ok("设置成功", null);
	}

	JsonObject deleteAddress(Req r) {
		User u = user(r);
		if (u == null) return fail(NOT_LOGGED_IN);
		Catalog.Address a = cat.address(u, r.getInt("id", 0));
		if (a == null) return fail("地址不存在");
		cat.addresses.remove(a);
		List<Catalog.Address> rest = cat.addresses(u);
		if (a.isDefault && !rest.isEmpty()) rest.get(0).isDefault = true;
		return ok("删除成功", null);
	}
}
