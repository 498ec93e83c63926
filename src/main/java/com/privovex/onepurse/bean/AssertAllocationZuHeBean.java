/*
 * Holds an id, comment and like counts, and a total amount in both display-string and numeric
 * form, plus per-product-type items that repeat that pair of totals.
 */
package com.privovex.onepurse.bean;

import java.util.List;

public class AssertAllocationZuHeBean {

	public int id;
	public String showTotalAmount;
	public int commentCount;
	public int priseCount;
	public double totalAmount;
	public List<AssertAllocationZuHeItemBean> list;
	
	public class AssertAllocationZuHeItemBean{
		public int productType;
		public int combinationID;
		public String showTotalAmount;
		public double totalAmount;
	}
	
}
