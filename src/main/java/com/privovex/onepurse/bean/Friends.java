package com.privovex.onepurse.bean;

public class Friends {
	
	/**
	 * webName : test10
	 * followID : 0 id : 65 totalAmount : 0 sumTotal : 0 isShowOrder : 0
	 */

	public String icon;
	public String webName;
	public int followID;// 0.非好友 1.好友
	public int id;
	public double totalAmount;//收益
	public double sumTotal;//总资产
	public int isShowOrder;//0 不公开 1公开

	/**
	 * Parameter order matches field order. followID and isShowOrder are plain ints, so other
	 * values pass unchecked.
	 */
	public Friends(String icon, String webName, int followID, int id, double totalAmount, double sumTotal,
			int isShowOrder) {
		super();
		this.icon = icon;
		this.webName = webName;
		this.followID = followID;
		this.id = id;
		this.totalAmount = totalAmount;
		this.sumTotal = sumTotal;
		this.isShowOrder = isShowOrder;
	}

	
}
