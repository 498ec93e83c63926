/*
 * Holds a voucher's id, type, amount, threshold, end date and usage rule, all set by the
 * constructor.
 */
package com.privovex.onepurse.bean;

public class CouponBean {

	public int iD;
	public int voucherType;
	public String voucherTypeName;
	/**
	 * A String, while satisfying, the value it is shown against, is a double.
	 */
	public String amount;
	public double satisfying;
	public long endDate;
	public String userRule;

	public CouponBean(int iD, int voucherType, String voucherTypeName, String amount, double satisfying, long endDate,
			String userRule) {
		super();
		this.iD = iD;
		this.voucherType = voucherType;
		this.voucherTypeName = voucherTypeName;
		this.amount = amount;
		this.satisfying = satisfying;
		this.endDate = endDate;
		this.userRule = userRule;
	}

	

}
