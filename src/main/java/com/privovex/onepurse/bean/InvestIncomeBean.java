/*
 * Holds income and invested totals, both kept as strings.
 */
package com.privovex.onepurse.bean;

public class InvestIncomeBean {
	
	/**
	 * incomeTotal : 6452.9973591500006 investTotal : 24001.0433481
	 */

	public String incomeTotal;
	public String investTotal;

}
