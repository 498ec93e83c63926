// Stand-in for Umeng social SDK (share panel; nothing is sent anywhere): own code written from the callers; only the members the app calls.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN("微信"), WEIXIN_CIRCLE("微信朋友圈"), QQ("QQ"), QZONE("QQ空间"), SINA("新浪微博");

	private final String label;

	SHARE_MEDIA(String label) {
		this.label = label;
	}

	/** The name the share panel shows. */
	@Override
	public String toString() {
		return label;
	}
}
