/*
 * Mirrors OrderDemandBean's string fields, without ransomTime or the income list, and adds an int
 * isExperience flag.
 */
package com.privovex.onepurse.bean;

public class OrderRegularBean {
	public String remark;
	public String platFormName;
	public String productOrderID;
	public String amount;
	public String voucherName;
	public String productID;
	public String expiryDate;
	public String raiseRate;
	public String valueDate;
	public String income;
	public String voucherID;
	public String endTime;
	public String buyTime;
	public String voucherAmount;
	public String minRate;
	public String payTime;
	public String productCategory;
	public String raiseName;
	public String productName;
	public String maxRate;
	public String raiseID;
	public String orderStatus;
	/**
	 * isExperience is the only non-String field, and it defaults to 0 when unset.
	 */
	public int isExperience;

	
	
}
