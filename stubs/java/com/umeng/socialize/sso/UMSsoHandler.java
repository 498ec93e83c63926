// Stand-in for Umeng social SDK (share panel; nothing is sent anywhere): own code written from the callers; only the members the app calls.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

/** One share platform; addToSocialSDK puts it on the share panel. */
public abstract class UMSsoHandler {
	public abstract SHARE_MEDIA getPlatform();

	/** The request code of the platform's authorization screen. */
	public int getRequestCode() {
		return 5650 + getPlatform().ordinal();
	}

	public void addToSocialSDK() {
		new SocializeConfig().setSsoHandler(this);
	}

	/** No platform app is ever opened here to authorize, so no result comes back to take in. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
