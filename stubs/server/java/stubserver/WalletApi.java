// Part of the stand-in for the app's backend server (tests and local runs only).
package stubserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** Wallet: bank cards (the server stands in for the bank), balance, recharge, withdraw, bills, the wallet summary. */
public class WalletApi extends Api {
	/** Kept back on each withdrawal, as WithDrawActivity shows. */
	public static final double WITHDRAW_FEE = 2;

	public WalletApi(State st) {
		super(st);
	}

	@Override
	public void register(Map<String, Handler> m) {
		m.put("getUserBankList", this::getUserBankList);
		m.put("getUserBindingInfo", this::getUserBindingInfo);
		m.put("sendBindingBankCodeCP0032", this::sendBindingBankCode);
		m.put("bindingBankCP0030", this::bindingBank);
		m.put("setDefaultBankCard", this::setDefaultBankCard);
		m.put("getUserBalance", this::getUserBalance);
		m.put("getUserFund135", this::getUserFund135);
		m.put("rechargeMultiple", this::recharge);
		m.put("withdrawMultiple", this::withdraw);
		m.put("getUserBillMonthWithFilterNew", this::bills);
	}

	JsonObject getUserBankList(Req r) {
		User u = user(r);
		if (u == null) return fail(NOT_LOGGED_IN);
		JsonArray a = new JsonArray();
		for (User.Card c : u.cards)
			a.add(obj("iD", c.id, "bankName", c.bankName, "cardNumber", c.cardNumber, "isDefaultCard", c.isDefault ? 1 : 0));
		return ok(a);
	}

	JsonObject getUserBindingInfo(Req r) {
		User u = user(r);
		if (u == null) return fail(NOT_LOGGED_IN);
		if (u.realName.isEmpty()) return fail("尚未绑定银行卡");
		return ok(obj("userName", u.realName, "IDNo", u.idNo));
	}

	/** Checks the card details, sends a code to the reserved phone and answers a phoneToken for bindingBankCP0030. */
	JsonObject sendBindingBankCode(Req r) {
		User u = user(r);
		if (u == null) return fail(NOT_LOGGED_IN);
		String name = r.get("accountName"), bank = r.get("bankNo"), card = r.get("bankCardNo"), id = r.get("idCardNo"), phone = r.get("mobileNo");
		String bad = checkCard(u, name, bank, card, id, phone);
		if (bad != null) return fail(bad);
		st.issueCode(phone, "bindBank");
		String phoneToken = st.randomHex(8);
		st.pending.put(phoneToken, obj("user", u.id, "name", name, "bank", bank, "card", card, "id", id.toUpperCase(), "phone", phone));
		return ok("验证码已发送", phoneToken);
	}

	private String checkCard(User u, String name, String bank, String card, String id, String phone) {
		if (!st.banks.containsKey(bank)) return "暂不支持该银行";
		if (!card.matches("\\d{16,19}")) return "银行卡号有误";
		if (name.isEmpty()) return "户主真实姓名不能为空";
		if (!id.matches("\\d{15}|\\d{17}[0-9Xx]")) return "身份证号码有误";
		if (!phone.matches(AccountApi.PHONE)) return "手机号格式不正确";
		if (!u.realName.isEmpty() && (!u.realName.equals(name) || !u.idNo.equalsIgnoreCase(id))) return "持卡人须与已绑定的实名信息一致";
		for (User o : st.users)
			for (User.Card c : o.cards)
				if (c.cardNumber.equals(card)) return "该银行卡已绑定";
		return null;
	}

	JsonObject bindingBank(Req r) {
		User u = user(r);
		if (u == null) return fail(NOT_LOGGED_IN);
		JsonObject p = st.pending.get(r.get("phoneToken"));
		if (p == null || p.get("user").getAsInt() != u.id) return fail("请先获取验证码");
		String name = r.get("accountName"), bank = r.get("bankCode"), card = r.get("accountNo"), id = r.get("certNo"), phone = r.get("mobileNo");
		if (!name.equals(p.get("name").getAsString()) || !bank.equals(p.get("bank").getAsString()) || !card.equals(p.get("card").getAsString())
				|| !id.equalsIgnoreCase(p.get("id").getAsString()) || !phone.equals(p.get("phone").getAsString()))
			return fail("绑卡信息与获取验证码时不一致");
		String bad = checkCard(u, name, bank, card, id, phone);
		if (bad != null) return fail(bad);
		if (!st.checkCode(phone, "bindBank", r.get("phoneVerCode"), true)) return fail("验证码错误或已过期");
		st.pending.remove(r.get("phoneToken"));
		st.addCard(u, bank, card, phone);
		u.realName = name;
		u.idNo = id.toUpperCase();
		return ok("成功绑定银行卡", null);
	}

	JsonObject setDefaultBankCard(Req r) {
		User u = user(r);
		if (u == null) return fail(NOT_LOGGED_IN);
		User.Card c = u.card(r.getInt("userBankCardID", -1));
		if (c == null) return fail("银行卡不存在");
		for (User.Card o : u.cards) o.isDefault = o == c;
		return ok(null);
	}

	JsonObject getUserBalance(Req r) {
		User u = user(r);
		if (u == null) return fail(NOT_LOGGED_IN);
		return ok(u.balance);
	}

	/** The wallet tab's summary; newsCount counts the notices pushed after lastUpdateTime (epoch seconds). */
	JsonObject getUserFund135(Req r) {
		User u = user(r);
		if (u == null) return fail(NOT_LOGGED_IN);
		double held = 0, income = 0, expect = 0;
		Set<String> current = new HashSet<String>();
		for (Order o : u.orders) {
			income += o.income;
			if (o.ended) continue;
			held += o.amount;
			expect += o.expectIncome;
			if (o.current) current.add(o.productId);
		}
		int vouchers = 0, news = 0;
		for (Voucher v : u.vouchers)
			if (v.usable(State.now())) vouchers++;
		long since = r.getInt("lastUpdateTime", 0);
		for (State.Notice n : st.notices)
			if (n.pushTime > since) news++;
		return ok(obj("totalFund", State.money(u.balance + held), "moneyTitle", "总资产(元)", "userBalance", State.money(u.balance),
				"totalIncome", State.money(income), "expectIncome", State.money(expect), "bankCardCount", String.valueOf(u.cards.size()),
				"boxCount", String.valueOf(u.combinations.size()), "userCollectionCount", String.valueOf(u.collections.size()),
				"voucherCount", String.valueOf(vouchers), "ojgAmount", State.money(u.ojgAmount), "newsCount", String.valueOf(news),
				"headLogo", st.url(u.icon), "currentProductOrderTypeCount", current.size()));
	}

	/** The amount, the card and the pay password of a recharge or withdrawal; null when all are good. */
	private String checkPayment(User u, Req r, double amount) {
		if (Double.isNaN(amount) || amount <= 0) return "金额有误";
		if (new java.math.BigDecimal(r.get("amount")).stripTrailingZeros().scale() > 2) return "金额最多两位小数";
		if (u.card(r.getInt("userBankCardID", -1)) == null) return "银行卡不存在";
		if (u.payPwd == null) return "请先设置支付密码";
		if (!st.checkPayPwd(u, r.get("payPwd"))) return "支付密码错误";
		return null;
	}

	JsonObject recharge(Req r) {
		User u = user(r);
		if (u == null) return fail(NOT_LOGGED_IN);
		double amount = r.getDouble("amount");
		String bad = checkPayment(u, r, amount);
		if (bad != null) return fail(bad);
		User.Card c = u.card(r.getInt("userBankCardID", -1));
		st.move(u, 3, amount, "从" + c.bankName + "(" + last4(c) + ")充值");
		return ok("充值成功", null);
	}

	JsonObject withdraw(Req r) {
		User u = user(r);
		if (u == null) return fail(NOT_LOGGED_IN);
		double amount = r.getDouble("amount");
		String bad = checkPayment(u, r, amount);
		if (bad != null) return fail(bad);
		if (amount + WITHDRAW_FEE > u.balance) return fail("余额不足");
		User.Card c = u.card(r.getInt("userBankCardID", -1));
		st.move(u, 4, -(amount + WITHDRAW_FEE), "提现到" + c.bankName + "(" + last4(c) + ")" + State.money(amount) + "元，手续费" + State.money(WITHDRAW_FEE) + "元");
		return ok("提现申请已提交", null);
	}

	static String last4(User.Card c) {
		return c.cardNumber.substring(c.cardNumber.length() - 4);
	}

	/** Bills of a month (year and month 0: all), newest first by time, of one type (billType 0: all), paged; with the total. */
	JsonObject bills(Req r) {
		User u = user(r);
		if (u == null) return fail(NOT_LOGGED_IN);
		int year = r.getInt("year", 0), month = r.getInt("month", 0), type = r.getInt("billType", 0);
		int page = Math.max(1, r.getInt("pageIndex", 1)), size = Math.max(1, r.getInt("pageSize", 10));
		List<User.Bill> list = new ArrayList<User.Bill>();
		double total = 0;
		Calendar cal = Calendar.getInstance();
		List<User.Bill> all = new ArrayList<User.Bill>(u.bills);
		Collections.reverse(all); // the latest written first among equal times
		all.sort((x, y) -> Long.compare(y.time, x.time));
		for (User.Bill b : all) {
			cal.setTimeInMillis(b.time * 1000);
			if (year != 0 && cal.get(Calendar.YEAR) != year || month != 0 && cal.get(Calendar.MONTH) + 1 != month) continue;
			if (type != 0 && b.typeId != type) continue;
			list.add(b);
			total += b.amount;
		}
		JsonArray a = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) {
			User.Bill b = list.get(i);
			cal.setTimeInMillis(b.time * 1000);
			a.add(obj("consumeTypeId", b.typeId, "consumeTypeName", b.typeName, "platFormType", b.platFormType, "consumeAmount", b.amount,
					"consumeTime", String.valueOf(b.time), "day", cal.get(Calendar.DAY_OF_MONTH), "month", cal.get(Calendar.MONTH) + 1, "remark", b.remark));
		}
		return ok(obj("totalBillAmount", State.round2(total), "totalCount", list.size(), "userBillMonths", a));
	}
}
