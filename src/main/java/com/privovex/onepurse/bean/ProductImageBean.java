/*
 * Links an image URL to a product by productID, with its own int id.
 */
package com.privovex.onepurse.bean;

/*
 * 首页
 */
public class ProductImageBean {
	public int id;
	public String productID;
	public String imageUrl;

}
