// Stand-in for Umeng social SDK (share panel; nothing is sent anywhere): own code written from the callers; only the members the app calls.
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SinaSsoHandler extends UMSsoHandler {
	@Override
	public SHARE_MEDIA getPlatform() {
		return SHARE_MEDIA.SINA;
	}
}
