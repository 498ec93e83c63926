package com.privovex.onepurse.bean;

/**
 * Counts and amounts are Strings and must be parsed.
 */
public class OnePurseBean {

	public String userCollectionCount;// 收藏记录

	public String totalIncome;// 累计收益
	public String boxCount;// 投资盒子数量

	public String ojgAmount;// 益金币

	public String expectIncome;// 预期收益
	public String bankCardCount;// 银行卡数量
	public String headLogo; // 主页头像

	public String totalFund; // 资金总额
	public String userBalance;// 可用
	public String voucherCount;// 优惠券
	public String newsCount; // 未读消息条数
	
	public String moneyTitle; // 头部钱数名称
	/**
	 * Unlike the other counts here, this one is an int and defaults to 0.
	 */
	public int currentProductOrderTypeCount; // 用户有效投资个数

}
