/*
 * Holds one bill record with a showTime flag; every field is set through the constructor.
 */
package com.privovex.onepurse.bean;

/**
 * 账单
 */

public class ConsumeItemEx {
	public String consumeTypeName;
	public String platFormType;
	public double consumeAmount;
	public String consumeTime;
	public int day;
	/**
	 * Boxed Boolean, so unlike a primitive it can hold null.
	 */
	public Boolean showTime;
	public int consumeTypeId;
	public String remark;
	/**
	 * Argument order matches the field order, with consumeTypeId and remark last.
	 */
	public ConsumeItemEx(String consumeTypeName,String platFormType, double consumeAmount, String consumeTime, int day,
			Boolean showTime,int consumeTypeId,String remark) {
		super();
		this.consumeTypeName = consumeTypeName;
		this.platFormType = platFormType;
		this.consumeAmount = consumeAmount;
		this.consumeTime = consumeTime;
		this.day = day;
		this.showTime = showTime;
		this.consumeTypeId=consumeTypeId;
		this.remark=remark;
	}
	
}
