/*
 * Holds a response code, message and success value together with a list of banner entries.
 */
package com.privovex.onepurse.bean;

import java.util.List;

public class InvestBannerBean {
	/**
	 *code:0
	 data:[imgUrl,
	 isWriteToken: 2,
	 redirectType: 1,
	 redirectUrl
	 ] 1=网页链接，2=原生跳转，-1=无跳转
	 message:""
	 succes:1
	 */

	public int code;
	public String message;
	public int success;
	public List<BannerBean> data;
	
	/**
	 * Each entry pairs an image URL with a redirect type, a target URL and a token flag.
	 */
	public class BannerBean{
		public String imgUrl;
		public int isWriteToken;
		public int redirectType;
		public String redirectUrl;
	}
}
