/*
 * Holds one feed entry's sender and order fields plus a newsContent object with the product's
 * details.
 */
package com.privovex.onepurse.bean;

import java.util.List;

/*
 * 广场 bean
 */
public class SquareViewBean {
	public int newsType;// 消息类别 0 p2p投资1、黄金投资 2、乐投界3、款宝乐
	public int userID;
	public String webName;
	public String icon;
	public String productOrderID;
	public int productType;
	public String endState;// 0 投标中/销售中 1 已结束/售完
	public int createTime;// 时间
	public int isShowOrder;//是否显示立即购买   0 不显示立即购买   1  显示立即购买
	
	/**
	 * Content is an inner class, so building one needs an enclosing SquareViewBean. newsContent
	 * stays null until set.
	 */
	public Content newsContent;
	public class Content{
		public String produtNote;
		public String logoUrl;
		public double amount;
		public int productID;
		public String productName;
		public double minRate;
		public double maxRate;
		public double investMinMoney;
		/**
		 * investDuration is a double here, unlike the int form in InvestListBean and the string
		 * form in InvestRecord.
		 */
		public double investDuration;
		public List <String> productImage;
	}

}
