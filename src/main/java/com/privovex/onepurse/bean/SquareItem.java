/*
 * Holds one activity entry: buyer, product and order ids, product name, amounts, rate text and buy
 * time.
 */
package com.privovex.onepurse.bean;

/*
 * 广场 投资动态 bean
 */
public class SquareItem {
	public String buyerWebName;
	public String buyerIcon;
	public int buyerId;
	public int productId;
	public int orderId;
	public String productName;
	public double investTotal;
	public double investSurplus;
	public String incomeRate;
	public int productType;// 0 p2p投资1、黄金投资 2、乐投界3、款宝乐
	public double orderAmount;// 投资金额
	public String buyTime;

}
