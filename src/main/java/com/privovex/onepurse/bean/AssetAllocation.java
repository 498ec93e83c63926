/*
 * Holds income, available balance, invested total, offline cash and per-product-type order counts
 * and amounts.
 */
package com.privovex.onepurse.bean;

import java.util.List;

public class AssetAllocation {
	public double totalIncome;
	public double availableBalance;
	public double totalInvest;
	public double offlineCash;
	
	/*orderNum 该产品总数
	orderAmount 该产品金额*/
	public List<CategoryItem> orderList;
	public class CategoryItem {
		public int productType;
		public int orderNum;
		public double orderAmount;
	}
}
