/*
 * Holds one filter condition: a field name, method, value and value type.
 */
package com.privovex.onepurse.bean;

public class Filters {

	public String Field; // Account
	public String Method; // Bt,eq,lt,gt
	public String Value; // 1992-04-04|1992-12-04
	public int ValueType; // 2
}
