package com.privovex.onepurse.bean;

/**
 * Redemption data. allAmount is a double, for example 5000.14.
 */
public class HuoQiShuHuiBean {
	
	/**
	 * allAmount : 5000.14 id : 1 productId : 1 productName : 华为手机 productRule :
	 * 规则 userId : 1
	 */

	public double allAmount;
	public int id;
	public int productId;
	public String productName;
	public String productRule;
	public int userId;
	

}
