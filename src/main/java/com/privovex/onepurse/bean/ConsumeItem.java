/*
 * Holds a bill's total amount and its list of records.
 */
package com.privovex.onepurse.bean;

import java.util.List;

/**
 * 账单
 */

public class ConsumeItem {
	public double totalBillAmount;
	public List<FundRecord> userBillMonths;
	/**
	 * Non-static inner class, so creating one in Java code needs an enclosing ConsumeItem
	 * instance.
	 */
	public class FundRecord {
		public int consumeTypeId;
		public String consumeTypeName;
		public String platFormType;
		public double consumeAmount;
		public String consumeTime;
		public int day;
		public int month;
		public String remark;
	}
}
