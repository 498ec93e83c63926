/*
 * Holds one article's id, title, author, creation time, full content and brief text.
 */
package com.privovex.onepurse.bean;

/*
 * 看一看 webview detail
 */
public class articleDetail {
	public int articleId;
	public String articleTitle;
	public String articleAuthor;
	public String createTime;
	public String articleContent;
	public String articleBrief;
	

}
