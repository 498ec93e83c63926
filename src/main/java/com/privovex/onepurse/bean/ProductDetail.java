/*
 * Holds a product detail record, mostly as strings, with price a double, endState a long, and
 * collection, comment, platform and experience values as ints.
 */
package com.privovex.onepurse.bean;

import java.util.List;

/*
 * p2p产品详情
 */
public class ProductDetail {
	public String productId;
	public String productName;
	public String platFormName;
	public String productRiskAssessment;
	public long endState;
	public String platFormImage;
	public String productCategory;
	public String productCode;
	public String productLogo;
	public String investTotal;
	public String investSurplus;
	public String investMinMoney;
	public String investUnit;
	public String investPeopleNumber;
	public String investSchedule;// 众筹进度（百分比）
	public String rate;
	public String minRate;
	public String maxRate;
	public String investDuration;
	public String productEndDate;
	public double price;
	public String productSafe;
	public String productNote;

	/**
	 * The seven tags are strings here, unlike the int tags of PeertopeerItem.
	 */
	public String tag1;
	public String tag2;
	public String tag3;
	public String tag4;
	public String tag5;
	public String tag6;
	public String tag7;
	/**
	 * productImageArray is null until assigned, so readers must check it before iterating.
	 */
	public List<String> productImageArray;
	public int isCollection;// 是否收藏 1-是 0-否
	public int commentCount;// 评论个数
	public String productShowUrl;
	public int platFormId;
	public int isExperience;// 1:体验金 0：否
	public String productUrl;

}
