/*
 * The constructor sets the balance, bank card, product and investment-limit fields. Risk text,
 * address, coupon counts, coin amount and the experience flag are set separately afterwards.
 */
package com.privovex.onepurse.bean;

/*
 * 购买商品前检查条件Bean
 */
public class PurchaseProductBean {
	/**
	 * userbalance goes to balance, bankName and bankNum to bankname and cardnumber, oName, oPrice
	 * and oUrl to productName, price and productLogo, and mInvest, unitInvest and surplusInvest to
	 * the three invest limits.
	 */
	public PurchaseProductBean(double userbalance, String bankName,
			String bankNum, String oName, double oPrice, String oUrl, double mInvest, double unitInvest, double surplusInvest) {
		super();
		balance = userbalance;
		this.bankname = bankName;
		this.cardnumber = bankNum;
		this.productName = oName;
		this.price = oPrice;
		this.productLogo = oUrl;
		this.investMinMoney = mInvest;
		this.investUnit = unitInvest;
		this.investSurplus = surplusInvest;
	}

	public String productName; // 产品名称
	public double price;// 产品价格
	public double investMinMoney;// 最小投资金额
	public double investUnit;// 递增金额
	public double investSurplus;// 剩余可投资
	public double balance;// 可用余额
	public String bankname;// 银行默认绑卡名称
	public String cardnumber;// 银行卡号
	public String riskContent;
	public String productLogo;
	/**
	 * userAddress is an inner addressItem, so building one needs an enclosing PurchaseProductBean.
	 * It stays null until assigned.
	 */
	public addressItem userAddress;
	public int voucherCount;// 可使用的代金券数量
	public int raiseCount;// 可使用的加息券数量
	public double OJGAmount;// 益金币金额
	public int isExperience;// 0 否 1是

	public class addressItem {

		public String userID;
		public String contactName;
		public String phoneNo;
		public String province;
		public String city;
		public String town;
		public String address;
		public String iD;
		/**
		 * isDefault is a String here, whereas ShangPinAddressBean holds it as an int.
		 */
		public String isDefault;

	}

}
