/*
 * Holds one listed product's display data; rate, investDuration and iD are strings.
 */
package com.privovex.onepurse.bean;

public class CollectItem {
	public String productName;
	public String platFormName;
	public String rate;
	public String investDuration;
	public double investTotal;
	public double investSurplus;
	public double investMinMoney;
	public int productCategory;
	public double price;
	
	public String iD;
	/**
	 * Starts false for every new item.
	 */
	public boolean isClick = false;
	
}
