/*
 * Repeats MsgBean's four string fields exactly, but the two classes share no type.
 */
package com.privovex.onepurse.bean;

public class MsgDetailBean {
	
	public String iD;
	public String title;
	public String content;
	public String pushTime;
}
