/*
 * Holds one product entry, mostly as strings, with investSurplus and investTotal as doubles, plus
 * a flag and an isExperience marker.
 */
package com.privovex.onepurse.bean;

public class YiGeBean {

	public String productID;
	public String productName;
	public String productCode;
	public String productLogo;
	public String productShortName;
	public String productCategory;
	public String price;
	public String savingName;
	public String productSummery;
	public String productWord;
	public String rate;
	public String investMinMoney;
	public String investDuration;
	public double investSurplus;
	public double investTotal;
	public String showDate;
	public String praiseCount;
	public String commentCount;
	/**
	 * flag and isExperience are absent from YiGeBeanBefore, which otherwise declares the same
	 * fields.
	 */
	public boolean flag;
	public int isExperience;// 1:体验金 0：否

}
