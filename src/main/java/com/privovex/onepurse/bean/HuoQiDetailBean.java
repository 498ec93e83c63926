package com.privovex.onepurse.bean;

import java.util.List;

public class HuoQiDetailBean {
	
	/**
	 * aveRate : 0 currentProductId : 1 dateList : [1462550400000] endState : 0
	 * incomeAmount : 0 incomeAmountUnit : 元 productId : 1 redeemingAmount : 0
	 * redeemingAmountUnit : 元 totalAmount : 6000 totalAmountUnit : 元
	 * valueList : [126.8] yesIncomeAmount : 0 yesIncomeAmountUnit : 元
	 */

	public double aveRate;
	public int currentProductId;
	public int endState;
	public double incomeAmount;
	public String incomeAmountUnit;
	public int productId;
	public double redeemingAmount;
	public String redeemingAmountUnit;
	public double totalAmount;
	public String totalAmountUnit;
	public double yesIncomeAmount;
	public String yesIncomeAmountUnit;
	/**
	 * dateList holds millisecond timestamps as in the sample (1462550400000), and valueList holds
	 * doubles such as 126.8.
	 */
	public List<Long> dateList;
	public List<Double> valueList;

	
}
