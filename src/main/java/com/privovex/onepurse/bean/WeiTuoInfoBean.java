/*
 * Holds one record's id, amount, remark, failure reason, file path and a long payTime.
 */
package com.privovex.onepurse.bean;

public class WeiTuoInfoBean {
	public String remark;
	public int iD;
	public double amount;
	public String failReason;
	public String filePath;
	public long payTime;
}
