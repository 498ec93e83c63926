// Stand-in for EaseUI (Hyphenate chat UI kit): own code written from the callers; only the members the app calls.
package com.hyphenate.easeui.widget.chatrow;

import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;

public interface EaseCustomChatRowProvider {
	int getCustomChatRowTypeCount();

	/** 0 for a message the default rows draw, 1..count for a custom row type. */
	int getCustomChatRowType(EMMessage message);

	EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter);
}
