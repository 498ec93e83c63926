// Stand-in for Umeng social SDK (share panel; nothing is sent anywhere): own code written from the callers; only the members the app calls.
package com.umeng.socialize.media;

/** What one platform shares; nothing is sent: only the title and link are kept. */
public abstract class BaseShareContent implements UMediaObject {
	private String title;
	private String targetUrl;

	public void setShareContent(String shareContent) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setShareImage(UMImage shareImage) {
	}
}
