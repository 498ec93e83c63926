/*
 * Has YiGeBean's fields except flag and isExperience, with investSurplus and investTotal as long
 * instead of double.
 */
package com.privovex.onepurse.bean;

/*
 * 益鸽先返回的类
 */
public class YiGeBeanBefore {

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
	/**
	 * As longs these two hold whole numbers only, so a double value needs an explicit cast, which
	 * drops its fraction.
	 */
	public long investSurplus;
	public long investTotal;
	public String showDate;
	public String praiseCount;
	public String commentCount;

}
