// Stand-in for Hyphenate IM SDK (the IM client, no server here): own code written from the callers; only the members the app calls.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class EMMessage {
	/**
	 * Only text messages exist here, while the Hyphenate SDK's Type also has image, voice, video,
	 * location, file and command messages.
	 */
	public enum Type {
		TXT
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public enum Status {
		SUCCESS, FAIL, INPROGRESS, CREATE
	}

	public enum ChatType {
		Chat, GroupChat, ChatRoom
	}

	private static final AtomicLong ids = new AtomicLong();

	private final Type type;
	private final Direct direct;
	private final String msgId;
	private final long msgTime = System.currentTimeMillis();
	private final Map<String, Object> attributes = new HashMap<String, Object>();
	private ChatType chatType = ChatType.Chat;
	private Status status = Status.CREATE;
	private String from;
	private String to;
	private EMMessageBody body;
	private boolean acked;
	private boolean unread;
	private EMCallBack statusCallback;

	private EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
		this.msgId = msgTime + "-" + ids.incrementAndGet();
	}

	public static EMMessage createTxtSendMessage(String content, String username) {
		EMMessage message = new EMMessage(Type.TXT, Direct.SEND);
		message.from = EMClient.getInstance().getCurrentUser();
		message.to = username;
		message.body = new EMTextMessageBody(content);
		return message;
	}

	public static EMMessage createReceiveMessage(Type type) {
		EMMessage message = new EMMessage(type, Direct.RECEIVE);
		message.to = EMClient.getInstance().getCurrentUser();
		message.unread = true;
		message.status = Status.SUCCESS;
		return message;
	}

	public void addBody(EMMessageBody body) {
		this.body = body;
	}

	public EMMessageBody getBody() {
		return body;
	}

	public Type getType() {
		return type;
	}

	public Direct direct() {
		return direct;
	}

	public Status status() {
		return status;
	}

	void setStatus(Status status) {
		this.status = status;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public String getMsgId() {
		return msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public boolean isAcked() {
		return acked;
	}

	void setAcked(boolean acked) {
		this.acked = acked;
	}

	public boolean isUnread() {
		return unread;
	}

	void setUnread(boolean unread) {
		this.unread = unread;
	}

	public void setMessageStatusCallback(EMCallBack callback) {
		this.statusCallback = callback;
	}

	EMCallBack getMessageStatusCallback() {
		return statusCallback;
	}

	/**
	 * Only JSON objects can be stored here, while the SDK also has setAttribute for strings,
	 * numbers, booleans and JSON arrays.
	 */
	public void setAttribute(String key, JSONObject value) {
		attributes.put(key, value);
	}

	/** A JSON attribute reads back as its text, as the SDK stores it. */
	public String getStringAttribute(String key, String defaultValue) {
		Object value = attributes.get(key);
		return value == null ? defaultValue : value.toString();
	}

	public String getStringAttribute(String key) throws HyphenateException {
		Object value = attributes.get(key);
		if (value == null) {
			throw new HyphenateException("attribute " + key + " not found");
		}
		return value.toString();
	}

	public JSONObject getJSONObjectAttribute(String key) throws HyphenateException {
		Object value = attributes.get(key);
		if (value instanceof JSONObject) {
			return (JSONObject) value;
		}
		if (value == null) {
			throw new HyphenateException("attribute " + key + " not found");
		}
		try {
			return new JSONObject(value.toString());
		} catch (JSONException e) {
			throw new HyphenateException("attribute " + key + " is not a JSON object");
		}
	}
}
