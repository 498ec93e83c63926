/*
 * Holds one product line with its quantity and unit price.
 */
package com.privovex.onepurse.bean;

/*
 * 购物车
 */
public class ProductInfo {
	public String token;
	public String productId;
	public String productName;
	public String productFrom;
	public String rate;
	public double price;
	public int num;

	/**
	 * The userId argument is stored in token, and id, name and from go to productId, productName
	 * and productFrom; rate, num and price keep their names.
	 */
	public ProductInfo(String userId, String id, String name, String from,
			String rate, int num, double price) {
		super();
		this.token = userId;
		this.productId = id;
		this.productName = name;
		this.productFrom = from;
		this.rate = rate;
		this.num = num;
		this.price = price;
	}

}
