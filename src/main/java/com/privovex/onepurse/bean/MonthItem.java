/*
 * Pairs a month label with a boxed Boolean flag, which, unlike boolean, can be null.
 */
package com.privovex.onepurse.bean;

public class MonthItem {
	public String monthtab;
	public Boolean monthtag;
}
