/*
 * Holds one filter entry as an int key with condition and value strings.
 */
package com.privovex.onepurse.bean;

/*
 * 筛选条件
 */
public class PeertopeerSearch {
	public int key;
	public String condition;
	public String value;

}
