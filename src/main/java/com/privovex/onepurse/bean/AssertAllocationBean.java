/*
 * Holds one product type's name, order count and order amount.
 */
package com.privovex.onepurse.bean;

public class AssertAllocationBean {
	
	public int productType;
	public String productTypeName;
	public int orderNum;
	public double orderAmount;
}
