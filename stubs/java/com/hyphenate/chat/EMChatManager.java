// Stand-in for Hyphenate IM SDK (the IM client, no server here): own code written from the callers; only the members the app calls.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
	private final Map<String, Map<String, EMConversation>> conversationsByUser = new HashMap<String, Map<String, EMConversation>>();
	private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<EMMessageListener>();

	private synchronized Map<String, EMConversation> conversations() {
		String user = String.valueOf(EMClient.getInstance().getCurrentUser());
		Map<String, EMConversation> map = conversationsByUser.get(user);
		if (map == null) {
			map = new HashMap<String, EMConversation>();
			conversationsByUser.put(user, map);
		}
		return map;
	}

	public synchronized EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
		Map<String, EMConversation> map = conversations();
		EMConversation conversation = map.get(id);
		if (conversation == null && createIfNotExists) {
			conversation = new EMConversation(id, type);
			map.put(id, conversation);
		}
		return conversation;
	}

	public void addMessageListener(EMMessageListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeMessageListener(EMMessageListener listener) {
		listeners.remove(listener);
	}

	/** Sending is local: it fails only when nobody is logged in. */
	public void sendMessage(EMMessage message) {
		EMConversation.EMConversationType type = EMConversation.EMConversationType.values()[message.getChatType().ordinal()];
		getConversation(message.getTo(), type, true).appendMessage(message);
		boolean ok = EMClient.getInstance().getCurrentUser() != null;
		message.setStatus(ok ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL);
		EMCallBack callback = message.getMessageStatusCallback();
		if (callback != null) {
			if (ok) {
				callback.onSuccess();
			} else {
				callback.onError(201, "未登录");
			}
		}
	}

	public void ackMessageRead(String from, String msgId) throws HyphenateException {
		if (EMClient.getInstance().getCurrentUser() == null) {
			throw new HyphenateException("未登录");
		}
		EMConversation conversation = getConversation(from, EMConversation.EMConversationType.Chat, false);
		EMMessage message = conversation == null ? null : conversation.findMessage(msgId);
		if (message != null) {
			message.setAcked(true);
			message.setUnread(false);
		}
	}

	/**
	 * What the IM server's push does (there is none here; this is how an incoming message is
	 * handed in): stores it unread in the sender's conversation, then tells the listeners.
	 */
	public void receiveMessage(EMMessage message) {
		EMConversation.EMConversationType type = EMConversation.EMConversationType.values()[message.getChatType().ordinal()];
		getConversation(message.getFrom(), type, true).appendMessage(message);
		List<EMMessage> messages = Collections.singletonList(message);
		for (EMMessageListener listener : listeners) {
			listener.onMessageReceived(messages);
		}
	}
}
