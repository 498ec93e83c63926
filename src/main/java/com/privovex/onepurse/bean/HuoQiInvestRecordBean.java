package com.privovex.onepurse.bean;

public class HuoQiInvestRecordBean {
	
	/**
	 * amount : 2000 createTime : 1452546002000 id : 3 status : 0 statusDesc : 处理中
	 */

	public double amount;
	public long createTime;
	public int id;
	/**
	 * Numeric status code. statusDesc is its text, for example 0 with 处理中.
	 */
	public int status;
	public String statusDesc;
	

	
}
