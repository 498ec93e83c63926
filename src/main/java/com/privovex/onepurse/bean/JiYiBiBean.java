/*
 * Holds one order record with every field, amounts and rates included, kept as String, so numeric
 * use requires parsing.
 */
package com.privovex.onepurse.bean;

public class JiYiBiBean {
	public String amount;// 投资额
	public String orderFrom;
	public String status;
	public String remark;
	public String createTime;
	public String lastUpdateTime;
	public String expectedIncome;
	public String orderNum;
	public String productType;
	public String lastUpdateBy;
	public String price;
	public String id;
	public String userID;
	public String productName;
	public String productID;
	public String investDuration;
	public String rate;
	public String income;
	public String isDelete;
	public String sequence;
	public String createBy;
	public String platFormName;

	/**
	 * These three fields, like the rest, have no defaults and stay null until assigned.
	 */
	public String investDate;
	public String investTotal;
	public String investSurplus;

}
