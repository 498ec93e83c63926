// Stand-in for EaseUI (Hyphenate chat UI kit): own code written from the callers; only the members the app calls.
package com.hyphenate.easeui.utils;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.EaseConstant;

public class EaseCommonUtils {
	public static EMConversation.EMConversationType getConversationType(int chatType) {
		if (chatType == EaseConstant.CHATTYPE_SINGLE) {
			return EMConversation.EMConversationType.Chat;
		} else if (chatType == EaseConstant.CHATTYPE_GROUP) {
			return EMConversation.EMConversationType.GroupChat;
		}
		return EMConversation.EMConversationType.ChatRoom;
	}
}
