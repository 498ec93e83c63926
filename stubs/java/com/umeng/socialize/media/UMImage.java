// Stand-in for Umeng social SDK (share panel; nothing is sent anywhere): own code written from the callers; only the members the app calls.
package com.umeng.socialize.media;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** A picture to share: an image URL or a drawable of the app. */
public class UMImage implements UMediaObject {
	public UMImage(Context context, String imageUrl) {
	}

	public UMImage(Context context, int resId) {
	}

	@Override
	public SHARE_MEDIA getTargetPlatform() {
		return null;
	}
}
