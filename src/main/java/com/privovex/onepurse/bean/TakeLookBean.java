/*
 * Holds one article summary with an int id and counters, a long showTime and a boolean flag.
 */
package com.privovex.onepurse.bean;

/*
 * 看一看
 */
public class TakeLookBean    {

	public int iD;
	public String title;
	public String author;
	public long showTime;
	public int praiseCount;
	public int commentCount;
	public String articleDesc;
	public boolean flag;
	
}
