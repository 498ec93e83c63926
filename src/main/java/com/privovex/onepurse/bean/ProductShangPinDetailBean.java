/*
 * Holds a product detail record close to ProductDetail, with endState as an int and an extra
 * productExpressFee.
 */
package com.privovex.onepurse.bean;

import java.util.List;

/*
 * 商品详情
 */
public class ProductShangPinDetailBean {

	/**
	 * This class lacks ProductDetail's productCode, investSchedule, commentCount, productShowUrl
	 * and platFormId.
	 */
	public String productId;
	public String productName;
	public String platFormName;
	public String productRiskAssessment;
	public int endState;
	public String platFormImage;
	public String productCategory;
	public String productLogo;
	public String investTotal;
	public String investSurplus;
	public String investMinMoney;
	public String investUnit;
	public String investPeopleNumber;
	public String rate;
	public String minRate;
	public String maxRate;
	public String investDuration;
	public String productEndDate;
	public double price;
	public String productSafe;
	public String productNote;
	/**
	 * productExpressFee defaults to 0.0 when unset.
	 */
	public double productExpressFee;

	public String tag1;
	public String tag2;
	public String tag3;
	public String tag4;
	public String tag5;
	public String tag6;
	public String tag7;
	public List<String> productImageArray;
	public int isCollection;// 是否收藏 1-是 0-否
	public String productUrl;
	public int isExperience;// 1:体验金 0：否

}
