// Part of the stand-in for the app's backend server (tests and local runs only).
package stubserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A user's order (kept in User.orders). The purchase endpoints own this class and may add fields;
 * WalletApi.getUserFund135 reads amount, income, expectIncome, ended, current and productId.
 * Kinds: regular (duration days, income at the end), 活期 (current: buys and redemptions in recs, income daily),
 * goods (productType 5), entrust (productType -1, a voice or text order), 记一笔 (offline: recorded by the user).
 */
public class Order {
	public int id;
	public String productId = "", productName = "";
	public int productType;
	public double amount;       // principal still held
	public double income;       // income to date (活期: not yet redeemed)
	public double expectIncome; // income expected at the end
	public boolean current;     // 活期 (demand deposit)
	public boolean ended;
	public long time;           // epoch seconds

	/** One 活期 buy (+) or redemption (−); principal is the part of amount that is principal. */
	public static class Rec {
		public int id;
		public long time;
		public double amount, principal;
	}

	public static final long DAY = 86400;
	public String orderNo = "", platformName = "", remark = "", filePath = "", failReason = "";
	public int platformId, duration, isExperience, num = 1, addressId, voucherId, raiseId;
	/** 1 处理中, 2 投资成功, 3 已到期/已完成, 4 已撤单, 5 计息中, 6 已赎回 */
	public int status = 2;
	public double rate, maxRate, raiseRate, voucherAmount, price;
	public String voucherName = "", raiseName = "";
	public long valueDate, expiryDate, endTime, ransomTime;
	public boolean offline;
	public final List<Rec> recs = new ArrayList<Rec>();

	public static long dayStart(long t) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(t * 1000);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis() / 1000;
	}

	public boolean goods() {
		return productType == 5;
	}

	/** 活期: the income of each whole day from the day after the first buy to yesterday: {dayStart, income}. */
	public List<double[]> dailyIncome(long now) {
		List<double[]> out = new ArrayList<double[]>();
		if (!current || recs.isEmpty()) return out;
		for (long d = dayStart(recs.get(0).time) + DAY; d < dayStart(now) && (ransomTime == 0 || d < ransomTime); d += DAY) {
			double p = 0;
			for (Rec r : recs)
				if (r.time < d) p += r.principal;
			if (p > 0) out.add(new double[] { d, State.round2(p * (rate + raiseRate) / 36500) });
		}
		return out;
	}

	/** 活期: all income earned so far, redeemed or not. */
	public double earned(long now) {
		double s = 0;
		for (double[] d : dailyIncome(now)) s += d[1];
		return State.round2(s);
	}

	/** Brings amount, income and status up to now (maturity is paid by TradeApi.settle). */
	public void accrue(long now) {
		if (offline || productType <= 0 || goods()) return;
		if (current) {
			double p = 0, paid = 0;
			for (Rec r : recs) {
				p += r.principal;
				if (r.amount < 0) paid += r.principal - r.amount;
			}
			amount = State.round2(p);
			income = State.round2(earned(now) - paid);
			expectIncome = State.round2((amount + income) * (rate + raiseRate) / 36500);
			if (!ended) status = dayStart(now) > dayStart(time) ? 5 : 2;
			return;
		}
		long days = Math.max(0, Math.min(duration, (now - valueDate) / DAY));
		income = State.round2(amount * (rate + raiseRate) / 100 * days / 365);
		if (!ended) status = now < valueDate ? 2 : 5;
	}

	public String statusName() {
		switch (status) {
		case 1: return "处理中";
		case 3: return goods() ? "已完成" : "已到期";
		case 4: return "已撤单";
		case 5: return "计息中";
		case 6: return "已赎回";
		default: return goods() ? "已付款" : "投资成功";
		}
	}
}
