// Part of the stand-in for the app's backend server (tests and local runs only).
package stubserver;

import java.util.ArrayList;
import java.util.List;

/** An account with its wallet. Fields are public so that tests and other Api classes can read and set them. */
public class User {
	/** A bound bank card. */
	public static class Card {
		public int id;
		public String bankCode, bankName, cardNumber, mobile;
		public boolean isDefault;
	}

	/** A line of the user's bill (账单): typeId 1 投资, 2 收益, 3 充值, 4 提现; amount signed (+ in, − out). */
	public static class Bill {
		public int typeId;
		public String typeName, platFormType = "", remark = "";
		public double amount;
		public long time; // epoch seconds
	}

	public int id;
	public String phone, pwd;
	public String payPwd; // null: not set
	public String webName = "", gender = "0", icon = ""; // icon: a path under /files/ or a full URL
	public String realName = "", idNo = ""; // identity bound with the first card
	public String imUser, imPwd;
	public double balance;
	public final List<Card> cards = new ArrayList<Card>();
	public final List<Bill> bills = new ArrayList<Bill>();
	/** The pay-password find-back code that passed payPwdAuthentication, awaiting resettingPayPwd. */
	public String payPwdAuthCode;

	// Filled by the product, purchase and combination endpoints; read by getUserFund135.
	public final List<Order> orders = new ArrayList<Order>();
	public final List<Voucher> vouchers = new ArrayList<Voucher>();
	public final List<String> collections = new ArrayList<String>(); // product IDs
	public final List<Object> combinations = new ArrayList<Object>();
	public double ojgAmount; // 体验金

	public Card card(int cardId) {
		for (Card c : cards)
			if (c.id == cardId) return c;
		return null;
	}

	public Card defaultCard() {
		for (Card c : cards)
			if (c.isDefault) return c;
		return cards.isEmpty() ? null : cards.get(0);
	}
}
