// Stand-in for Hyphenate IM SDK (the IM client, no server here): own code written from the callers; only the members the app calls.
package com.hyphenate.chat;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.EMCallBack;

/**
 * There is no IM server: login and logout succeed locally and call back at once, on the caller's
 * thread. Conversations live in memory, one set per logged-in user, for as long as the application
 * that called init lives (a new application, as each test has, starts with none).
 */
public class EMClient {
	private static EMClient instance;
	private EMChatManager chatManager = new EMChatManager();
	private Context appContext;
	private String currentUser;

	public static synchronized EMClient getInstance() {
		if (instance == null) {
			instance = new EMClient();
		}
		return instance;
	}

	public synchronized void init(Context context, EMOptions options) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (app != appContext) {
			appContext = app;
			chatManager = new EMChatManager();
			currentUser = null;
		}
	}

	public void login(String username, String password, EMCallBack callback) {
		if (appContext == null) {
			callback.onError(1, "SDK未初始化");
		} else if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			callback.onError(101, "用户名或密码为空");
		} else {
			currentUser = username;
			callback.onSuccess();
		}
	}

	public void logout(boolean unbindToken, EMCallBack callback) {
		currentUser = null;
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public EMChatManager chatManager() {
		return chatManager;
	}
}
