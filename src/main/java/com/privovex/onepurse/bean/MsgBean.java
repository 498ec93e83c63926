/*
 * Holds one message's id, title, content and push time, all as strings.
 */
package com.privovex.onepurse.bean;

public class MsgBean {
	
	
	public String iD;
	public String title;
	public String content;
	public String pushTime;
}
