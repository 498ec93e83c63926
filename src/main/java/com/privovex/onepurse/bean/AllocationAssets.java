/*
 * Holds a titled investment total with a list of per-product-type entries, each giving an order
 * count, amount and two filter strings.
 */
package com.privovex.onepurse.bean;

import java.util.List;

public class AllocationAssets {
	public String investTotal;
	public String title;
	/*orderNum 该产品总数
	orderAmount 该产品金额*/
	public List<CategoryItem> list;
	/**
	 * Non-static inner class, so creating one in Java code needs an enclosing AllocationAssets
	 * instance.
	 */
	public class CategoryItem {
		public int productType;
		public String productTypeName;
		public int orderNum;
		public double orderAmount;
        public String whereFilter;
        public String offWhereFilter;
	}
	public String pageTitle;

	@Override
	public String toString() {
		// Leaves out pageTitle; list entries print with Object's default toString.
		return "AllocationAssets [investTotal=" + investTotal + ", title="
				+ title + ", list=" + list + "]";
	}

}
