/*
 * Has the same fields and constructor order as ProductInfo, plus an isCheck flag set from the last
 * argument.
 */
package com.privovex.onepurse.bean;

/*
 * 购物车加checkbox
 */
public class ProductInfoCheck {
	public String token;
	public String productId;
	public String productName;
	public String productFrom;
	public String rate;
	public double price;
	public int num;
	public boolean isCheck;

	/**
	 * userId is stored in token and ischeck becomes isCheck, so the boolean comes after price in
	 * the argument order.
	 */
	public ProductInfoCheck(String userId, String id, String name,
			String from, String rate, int num, double price, boolean ischeck) {
		super();
		this.token = userId;
		this.productId = id;
		this.productName = name;
		this.productFrom = from;
		this.rate = rate;
		this.num = num;
		this.price = price;
		this.isCheck = ischeck;
	}

}
