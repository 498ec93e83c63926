/*
 * Holds a type label, an integer amount and a colour.
 */
package com.privovex.onepurse.bean;

public class AssetItem {
	public int color;
	public String ptype;
	public int amount;
	/**
	 * Arguments come in the order ptype, amount, color, which differs from the field order.
	 */
	public AssetItem(String ptype,int amount,int color){
		this.color=color;
		this.ptype=ptype;
		this.amount=amount;
	}
}
