// Stand-in for Hyphenate IM SDK (the IM client, no server here): own code written from the callers; only the members the app calls.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

/** A conversation's messages, kept in memory. */
public class EMConversation {
	public enum EMConversationType {
		Chat, GroupChat, ChatRoom
	}

	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	EMConversation(String id, EMConversationType type) {
	}

	public synchronized void appendMessage(EMMessage message) {
		messages.add(message);
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	public synchronized int getUnreadMsgCount() {
		int count = 0;
		for (EMMessage message : messages) {
			if (message.isUnread()) {
				count++;
			}
		}
		return count;
	}

	public synchronized void markAllMessagesAsRead() {
		for (EMMessage message : messages) {
			message.setUnread(false);
		}
	}

	synchronized EMMessage findMessage(String msgId) {
		for (EMMessage message : messages) {
			if (message.getMsgId().equals(msgId)) {
				return message;
			}
		}
		return null;
	}
}
