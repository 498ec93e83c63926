/*
 * Holds one article's id, title and brief text.
 */
package com.privovex.onepurse.bean;

/*
 * 首页看一看 list bean
 */
public class TakeLookItem {
	public int articleId;
	public String articleTitle;
	public String articleBrief;

}
