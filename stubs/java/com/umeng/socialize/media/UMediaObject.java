// Stand-in for Umeng social SDK (share panel; nothing is sent anywhere): own code written from the callers; only the members the app calls.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMediaObject {
	/** The one platform this media is for, or null for all. */
	SHARE_MEDIA getTargetPlatform();
}
