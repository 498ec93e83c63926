// Stand-in for Umeng social SDK (share panel; nothing is sent anywhere): own code written from the callers; only the members the app calls.
package com.umeng.socialize.bean;

import com.umeng.socialize.media.UMediaObject;

import java.util.EnumMap;
import java.util.Map;

/** What a share service holds: the common media, and each platform's own content. */
public class SocializeEntity {
	private UMediaObject shareMedia;
	private final Map<SHARE_MEDIA, UMediaObject> platformMedia = new EnumMap<SHARE_MEDIA, UMediaObject>(SHARE_MEDIA.class);

	public SocializeEntity(String descriptor) {
	}

	public void setShareMedia(UMediaObject media) {
		SHARE_MEDIA platform = media.getTargetPlatform();
		if (platform == null) {
			shareMedia = media;
		} else {
			platformMedia.put(platform, media);
		}
	}

	/** The platform's own content if it has one, else the common media. */
	public UMediaObject getShareMedia(SHARE_MEDIA platform) {
		UMediaObject media = platformMedia.get(platform);
		return media != null ? media : shareMedia;
	}
}
