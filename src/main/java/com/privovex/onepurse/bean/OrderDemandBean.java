/*
 * Holds one order's fields, all as strings, plus a list of SubList entries that each pair an
 * income with its date strings.
 */
package com.privovex.onepurse.bean;

import java.util.List;

public class OrderDemandBean {
	public String remark;
	public String platFormName;
	public String productOrderID;
	/**
	 * ransomTime and list are the only fields OrderRegularBean does not also have.
	 */
	public String ransomTime;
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
	public List<SubList> list;

	/**
	 * SubList is an inner class, so building one needs an enclosing OrderDemandBean. list stays
	 * null until assigned.
	 */
	public class SubList {
		public String income;
		public String dateString;
		public String incomeDate;
	}

}
