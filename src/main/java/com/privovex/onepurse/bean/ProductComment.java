/*
 * Holds one comment's id, author name, icon, time and content, plus product and user ids, all as
 * strings.
 */
package com.privovex.onepurse.bean;

/*
 * 评论
 */
public class ProductComment {
	public String id;
	public String webName;
	public String userIcon;
	public String commentTime;
	public String commentContent;
	public String productId;
	public String userId;

	/**
	 * The icon, time and content arguments are stored in userIcon, commentTime and commentContent;
	 * the other arguments map by name.
	 */
	public ProductComment(String id,String webName, String icon, String time,
			String content,String productId,String userId) {
		super();
		this.id=id;
		this.webName = webName;
		this.userIcon=icon;
		this.commentTime = time;
		this.commentContent = content;
		this.productId=productId;
		this.userId=userId;
	}

}
