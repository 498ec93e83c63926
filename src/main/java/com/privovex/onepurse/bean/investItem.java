/*
 * Holds one order row in which every field is a string except the int isExperience flag.
 */
package com.privovex.onepurse.bean;

public class investItem {
	public String orderId;// 订单Id
	public String productLogo;
	public String orderAmount;
	public String endState;
	public String productName;
	/**
	 * incomeDate and valueDate are declared together on one line but are two separate fields.
	 */
	public String incomeDate, valueDate;
	public String productId;
	public String productType;
	public String incomeAmount;
	public String endTime;
	public String incomeRate;
	public String platformName;
	public String orderDate;
	public String orderNum;
	public String orderStatus;
	public String orderStatusName;
	public String orderDuration;
	public String investSchedule;
	public String investPeopleNumber;
	public String filePath;

	public int isExperience; // 1 是 0 否

}
