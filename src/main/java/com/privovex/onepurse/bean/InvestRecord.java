/*
 * Holds one investment order's product, rate, amount and audit fields plus a list of Image
 * entries, with no behaviour.
 */
package com.privovex.onepurse.bean;

import java.util.List;

public class InvestRecord{

	public int orderId;
	public double maxRate;
	public String sequence;
	public int lastUpdateBy;
	public int userid;
	public String icon;
	public int productId;
	/**
	 * investDuration and endState are strings here, unlike the int fields of the same names in
	 * InvestListBean, so they need parsing before numeric use.
	 */
	public String investDuration;
	public String productSummery;
	public String isDelete;
	public String productName;
	public double investMinMoney;
	public List<Image> imageUrl;
	public String webName;
	public int createTime;
	public int productType;
	public double minRate;
	public int lastUpdateTime;
	public String endState;
	public int buyTime;
	public int createBy;
	public double amount;
	
	
	/**
	 * Image is an inner class, so building one needs an enclosing InvestRecord.
	 */
	public class Image{
		public String imageNote;
		public int lastUpdateBy;
		public int iD;
		public int productID;
		public int lastUpdateTime;
		public String imageUrl;
		public int createBy;
		public String sequence;
		public int createTime;
		public String isDelete;
	}

}
