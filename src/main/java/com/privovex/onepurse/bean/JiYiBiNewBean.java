/*
 * Carries the same String fields as JiYiBiBean plus salePrice and a block of product and market
 * fields such as productCode, valueDate and nowPrice. It has no methods and no type link to
 * JiYiBiBean, so converting between them means copying field by field.
 */
package com.privovex.onepurse.bean;

public class JiYiBiNewBean {
	public String amount;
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
	public String salePrice;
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
	public String investDate;
	public String investTotal;
	public String investSurplus;

	/**
	 * The fields from here down have no counterpart in JiYiBiBean.
	 */
	public String productCode;
	public String financeType;
	public String valueDate;
	public String incomeType;
	public String stockMarket;
	public String nowPrice;
	
	public String expiryDate; //到期日
	public String minRate; //最小预期收益率
	public String maxRate; //最大预期收益率
	public String isCompoundInteres; //O不可复利，1可复利
	
}
