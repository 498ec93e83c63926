package com.privovex.onepurse.bean;

/*
 * 组合 bean
 */
public class ZuHeBean {

	/**
	 * Amounts are doubles with separate unit strings, so a value is read together with its unit.
	 */
	public double highAmount;
	public double lowAmount;
	public int iD;
	public int priseCount;// 赞的数量
	public double mediumAmount;
	public int totalCount;// 投资人数 单位人
	public String webName;
	public String headUrl;
	public double mediumMinRate;// 利率范围
	public double mediumMaxRate;// 利率范围
	public double highRate;// 利率
	public String lowAmountUnit;// 单位
	public String totalAmountUnit;// 单位
	public double totalAmount;
	public String combinationName;//组合名字
	/**
	 * Defaults to false.
	 */
	public boolean isClick;

}
