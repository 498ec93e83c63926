/*
 * Holds a response envelope (code, message and success) around a list of titled groups, each with
 * its own list of child product entries. InvestChildListExt flattens one child entry together with
 * its group's selectCondition, tag and title, plus an isFirst flag, into a single standalone
 * object. Every type here is a plain holder of public fields, and only toString and a constructor
 * add behaviour.
 */
package com.privovex.onepurse.bean;

import java.util.List;

public class InvestListBean{
	/**
	 * Prints the envelope fields and data. The nested types don't override toString, so each entry
	 * in data shows as a default class-and-hash string rather than its contents.
	 */
	@Override
	public String toString() {
		return "InvestListBean [code=" + code + ", message=" + message + ", success=" + success + ", data=" + data + "]";
	}
	public int code;
	public String message;
	public int success;
	public List<InvestList> data;
	
	/**
	 * InvestList and InvestChildList are inner (non-static) classes, so creating one in code needs
	 * an enclosing InvestListBean instance.
	 */
	public class InvestList{
		public String title;
		public String selectCondition;
		public String tag;
		public int productCategory;
		public List<InvestChildList> childList;
		
	}
	public class InvestChildList{
		public int endState;
		public int investDuration;
		public String platFormLogo;
		public String platFormName;
		public int productID;
		public String productLogo;
		public String productName;
		public double rate;
		public int productCategory;
	}
	
	/**
	 * Static, so it can be created without an outer InvestListBean. Its fields are the union of
	 * InvestChildList's and the group-level selectCondition, tag and title.
	 */
	public static class InvestChildListExt{
		public int endState;
		public int investDuration;
		public String platFormLogo;
		public String platFormName;
		public int productID;
		public String productLogo;
		public String productName;
		public double rate;
		public int productCategory;
		public String selectCondition;
		public String tag;
		public String title;
		/**
		 * isFirst is only stored here; its meaning comes from whoever passes it to the
		 * constructor.
		 */
		public boolean isFirst;
		
		public InvestChildListExt(int endState, int investDuration,
				String platFormLogo, String platFormName, int productID,
				String productLogo, String productName, double rate,
				int productCategory, String selectCondition, String tag,
				String title, boolean isFirst) {
			super();
			this.endState = endState;
			this.investDuration = investDuration;
			this.platFormLogo = platFormLogo;
			this.platFormName = platFormName;
			this.productID = productID;
			this.productLogo = productLogo;
			this.productName = productName;
			this.rate = rate;
			this.productCategory = productCategory;
			this.selectCondition = selectCondition;
			this.tag = tag;
			this.title = title;
			this.isFirst = isFirst;
		}
		
		
	}
}
