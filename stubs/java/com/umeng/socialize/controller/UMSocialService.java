// Stand-in for Umeng social SDK (share panel; nothing is sent anywhere): own code written from the callers; only the members the app calls.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;

import java.util.List;

public class UMSocialService {
	private final SocializeEntity entity;
	private final SocializeConfig config = new SocializeConfig();

	UMSocialService(String descriptor) {
		entity = new SocializeEntity(descriptor);
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public SocializeEntity getEntity() {
		return entity;
	}

	public void setShareContent(String content) {
	}

	/** A UMImage is shared on every platform; a platform's share content only on its platform. */
	public void setShareMedia(UMediaObject media) {
		entity.setShareMedia(media);
	}

	public void registerListener(SocializeListeners.SnsPostListener listener) {
		config.registerListener(listener);
	}

	public void unregisterListener(SocializeListeners.SnsPostListener listener) {
		config.unregisterListener(listener);
	}

	/** The share panel: a list of the added platforms; choosing one reports the share to the listeners. */
	public void openShare(Activity activity, boolean isDirectShare) {
		final List<SHARE_MEDIA> platforms = config.getPlatforms();
		String[] names = new String[platforms.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = platforms.get(i).toString();
		}
		new AlertDialog.Builder(activity).setTitle("分享到").setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				share(platforms.get(which));
			}
		}).setNegativeButton("取消", null).show();
	}

	private void share(SHARE_MEDIA platform) {
		for (SocializeListeners.SnsPostListener listener : config.getListeners()) {
			listener.onStart();
		}
		for (SocializeListeners.SnsPostListener listener : config.getListeners()) {
			listener.onComplete(platform, StatusCode.ST_CODE_SUCCESSED, entity);
		}
	}
}
