package com.privovex.onepurse.bean;

import java.util.List;

/**
 * Demand investment totals with one item per order. Amounts are doubles, and units are separate
 * strings.
 */
public class HuoQiInvestListBean {
	
	/**
	 * incomeAmount : 0 incomeUnit : 元 investAmount : 20000 investUnit : 元
	 * orderItemsList : [{"amount":"10000 元","createTime":1462550398000,"dayExpectIncome":"0.25"
	 * ,"id":1,"incomeUnit":"元","platFormId":1,"platFormName":"自营",
	 * "productId":1,"productName"
	 * :"名钱包现价大于300.00元(回) 短期回款，受托管理活期宝0u0","unit":"元","userId":1}]
	 * userId : 1
	 */

	public double incomeAmount;
	public String incomeUnit;
	public double investAmount;
	public String investUnit;
	public int userId;
	public List<HuoQiInvestListItem> orderItemsList;
	
	/**
	 * Non-static inner class, so each instance needs an enclosing HuoQiInvestListBean.
	 */
	public class HuoQiInvestListItem{
		/**
		 * amount : 10000 元
		 * createTime : 1462550398000
		 * dayExpectIncome : 0.25
		 * id : 1
		 * incomeUnit : 元
		 * platFormId : 1
		 * platFormName : 自营
		 * productId : 1
		 * productName : 名钱包现价大于300.00元(回) 短期回款，受托管理活期宝0u0
		 * unit : 元
		 * userId : 1
		 */
		public double amount;
		public long createTime;
		public double dayExpectIncome;
		public int id;
		public String incomeUnit;
		public int platFormId;
		public String platFormName;
		public int productId;
		public String productName;
		public String unit;
		public int userId;
		
		
	}
	
}
