package com.privovex.onepurse.bean;

public class HuoQiIncomeRecordBean {
	
	/**
	 * createTime : 1462550403000 createTimeStr : 2016-05-06 incomeDate :
	 * 1462550400000 incomeDateStr : 2016年05月06日 incomeMoney : 0.25 rate : 0.25
	 * currentProductOrdedrId : 4 id : 4
	 */

	public long createTime;
	public String createTimeStr;
	public int currentProductOrdedrId;
	public int id;
	/**
	 * Millisecond timestamp. incomeDateStr carries the same date as text.
	 */
	public long incomeDate;
	public String incomeDateStr;
	public double incomeMoney;
	public double rate;

	

}
