/*
 * Holds one listed product row with numeric price, rate, amount and count fields and seven int tag
 * slots.
 */
package com.privovex.onepurse.bean;

/*
 * 首页p2p list
 */
public class PeertopeerItem {
	public String productCategory;
	public String platFormName;
	public String productFrom;
	public String productLogo;
	public String productName;
	public double price;
	public double rate;
	public double maxRate;
	public double minRate;
	public double investTotal;
	public double investSurplus;
	public int investPeopleNumber;
	public double investMinMoney;
	public int id;
	public int isExperience;
	public int endState;
	public int investDuration;

	/**
	 * tag1 to tag7 are ints here, whereas ProductDetail and ProductShangPinDetailBean hold their
	 * tags as strings.
	 */
	public int tag1;
	public int tag2;
	public int tag3;
	public int tag4;
	public int tag5;
	public int tag6;
	public int tag7;
	public long productEndDate;
}
