// Stand-in for Umeng social SDK (share panel; nothing is sent anywhere): own code written from the callers; only the members the app calls.
package com.umeng.socialize.bean;

import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The platforms added with addToSocialSDK / setSsoHandler are app-wide (the share panel offers
 * them); the post listeners belong to one share service.
 */
public class SocializeConfig {
	private static final Map<SHARE_MEDIA, UMSsoHandler> handlers = new EnumMap<SHARE_MEDIA, UMSsoHandler>(SHARE_MEDIA.class);
	private final List<SocializeListeners.SnsPostListener> listeners = new CopyOnWriteArrayList<SocializeListeners.SnsPostListener>();

	public void setSsoHandler(UMSsoHandler handler) {
		synchronized (handlers) {
			handlers.put(handler.getPlatform(), handler);
		}
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		synchronized (handlers) {
			for (UMSsoHandler handler : handlers.values()) {
				if (handler.getRequestCode() == requestCode) {
					return handler;
				}
			}
		}
		return null;
	}

	public List<SHARE_MEDIA> getPlatforms() {
		synchronized (handlers) {
			return new ArrayList<SHARE_MEDIA>(handlers.keySet());
		}
	}

	public void registerListener(SocializeListeners.SnsPostListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unregisterListener(SocializeListeners.SnsPostListener listener) {
		listeners.remove(listener);
	}

	public void cleanListeners() {
		listeners.clear();
	}

	public List<SocializeListeners.SnsPostListener> getListeners() {
		return listeners;
	}
}
