// Stand-in for EaseUI (Hyphenate chat UI kit): own code written from the callers; only the members the app calls.
package com.hyphenate.easeui.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.widget.EaseChatInputMenu;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowText;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat screen built in code: title bar, the conversation's messages, an input bar that sends text.
 * Arguments: EaseConstant.EXTRA_CHAT_TYPE and EXTRA_USER_ID (the other party).
 */
public class EaseChatFragment extends Fragment {
	public interface EaseChatFragmentListener {
		/** Called on each outgoing message before it is sent. */
		void onSetMessageAttributes(EMMessage message);

		void onEnterToChatDetails();

		void onAvatarClick(String username);

		/** true when handled, so the row's own click is skipped. */
		boolean onMessageBubbleClick(EMMessage message);

		void onMessageBubbleLongClick(EMMessage message);

		boolean onExtendMenuItemClick(int itemId, View view);

		EaseCustomChatRowProvider onSetCustomChatRowProvider();
	}

	protected Bundle fragmentArgs;
	protected int chatType;
	protected String toChatUsername;
	protected EaseTitleBar titleBar;
	protected ListView messageList;
	protected EaseChatInputMenu inputMenu;
	protected EMConversation conversation;
	protected EaseChatFragmentListener chatFragmentListener;
	protected EaseCustomChatRowProvider customChatRowProvider;
	protected boolean isMessageListInited;
	private MessageAdapter adapter;

	protected EaseChatInputMenu.EaseChatExtendMenuItemClickListener extendMenuItemClickListener = new EaseChatInputMenu.EaseChatExtendMenuItemClickListener() {
		@Override
		public void onClick(int itemId, View view) {
			if (chatFragmentListener != null) {
				chatFragmentListener.onExtendMenuItemClick(itemId, view);
			}
		}
	};

	private final EaseChatRow.MessageListItemClickListener itemClickListener = new EaseChatRow.MessageListItemClickListener() {
		@Override
		public boolean onBubbleClick(EMMessage message) {
			return chatFragmentListener != null && chatFragmentListener.onMessageBubbleClick(message);
		}

		@Override
		public void onBubbleLongClick(EMMessage message) {
			if (chatFragmentListener != null) {
				chatFragmentListener.onMessageBubbleLongClick(message);
			}
		}

		@Override
		public void onUserAvatarClick(String username) {
			if (chatFragmentListener != null) {
				chatFragmentListener.onAvatarClick(username);
			}
		}
	};

	/** Redraws the list when a message of this conversation comes in. */
	private final EMMessageListener listRefresher = new EMMessageListener() {
		@Override
		public void onMessageReceived(List<EMMessage> messages) {
			for (EMMessage message : messages) {
				if (message.getFrom() != null && message.getFrom().equals(toChatUsername) && getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (isMessageListInited) {
								conversation.markAllMessagesAsRead();
								refreshSelectLast();
							}
						}
					});
					return;
				}
			}
		}

		@Override
		public void onCmdMessageReceived(List<EMMessage> messages) {
		}

		@Override
		public void onMessageReadAckReceived(List<EMMessage> messages) {
		}

		@Override
		public void onMessageDeliveryAckReceived(List<EMMessage> messages) {
		}

		@Override
		public void onMessageChanged(EMMessage message, Object change) {
		}
	};

	/**
	 * EaseUI inflates its fragment from a layout; here the title bar, list and input bar are built
	 * in code, with no voice recorder view and no pull-to-refresh wrapper around the list.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.rgb(0xf0, 0xf0, 0xf0));
		titleBar = new EaseTitleBar(getActivity());
		root.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		messageList = new ListView(getActivity());
		messageList.setDivider(null);
		root.addView(messageList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		inputMenu = new EaseChatInputMenu(getActivity());
		inputMenu.setBackgroundColor(Color.WHITE);
		root.addView(inputMenu, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		fragmentArgs = getArguments() != null ? getArguments() : new Bundle();
		chatType = fragmentArgs.getInt(EaseConstant.EXTRA_CHAT_TYPE, EaseConstant.CHATTYPE_SINGLE);
		toChatUsername = fragmentArgs.getString(EaseConstant.EXTRA_USER_ID);
		initView();
		setUpView();
	}

	protected void initView() {
		registerExtendMenuItem();
		inputMenu.setChatInputMenuListener(new EaseChatInputMenu.ChatInputMenuListener() {
			@Override
			public void onSendMessage(String content) {
				sendMessage(EMMessage.createTxtSendMessage(content, toChatUsername));
			}
		});
	}

	/** EaseUI's own items (camera, album, location) need devices this stand-in has not: none here. */
	protected void registerExtendMenuItem() {
	}

	protected void setUpView() {
		// The title here is always the raw toChatUsername; EaseUI shows the nick from the user
		// profile provider for single chats and the group name for group chats.
		titleBar.setTitle(toChatUsername);
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		titleBar.setRightLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (chatFragmentListener != null) {
					chatFragmentListener.onEnterToChatDetails();
				}
			}
		});
		conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername, EaseCommonUtils.getConversationType(chatType), true);
		conversation.markAllMessagesAsRead();
		customChatRowProvider = chatFragmentListener != null ? chatFragmentListener.onSetCustomChatRowProvider() : null;
		adapter = new MessageAdapter();
		messageList.setAdapter(adapter);
		isMessageListInited = true;
		refreshSelectLast();
	}

	public void setChatFragmentListener(EaseChatFragmentListener listener) {
		this.chatFragmentListener = listener;
	}

	protected void sendMessage(EMMessage message) {
		if (message == null) {
			return;
		}
		if (chatFragmentListener != null) {
			chatFragmentListener.onSetMessageAttributes(message);
		}
		if (chatType == EaseConstant.CHATTYPE_GROUP) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		} else if (chatType == EaseConstant.CHATTYPE_CHATROOM) {
			message.setChatType(EMMessage.ChatType.ChatRoom);
		}
		EMClient.getInstance().chatManager().sendMessage(message);
		if (isMessageListInited) {
			refreshSelectLast();
		}
	}

	protected void refreshSelectLast() {
		adapter.refresh();
		if (adapter.getCount() > 0) {
			messageList.setSelection(adapter.getCount() - 1);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isMessageListInited) {
			conversation.markAllMessagesAsRead();
			refreshSelectLast();
		}
		EaseUI.getInstance().pushActivity(getActivity());
		EMClient.getInstance().chatManager().addMessageListener(listRefresher);
	}

	@Override
	public void onStop() {
		super.onStop();
		EMClient.getInstance().chatManager().removeMessageListener(listRefresher);
		// a subclass that listens too registers itself; like EaseUI, it stops listening here
		if (this instanceof EMMessageListener) {
			EMClient.getInstance().chatManager().removeMessageListener((EMMessageListener) this);
		}
		EaseUI.getInstance().popActivity(getActivity());
	}

	public void onBackPressed() {
		if (inputMenu.onBackPressed()) {
			getActivity().finish();
		}
	}

	/** Rows: 0 received text, 1 sent text, 2.. the provider's types (1..count) shifted by 1. */
	private class MessageAdapter extends BaseAdapter {
		private List<EMMessage> messages = new ArrayList<EMMessage>();

		void refresh() {
			messages = conversation.getAllMessages();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2 + (customChatRowProvider != null ? customChatRowProvider.getCustomChatRowTypeCount() : 0);
		}

		@Override
		public int getItemViewType(int position) {
			EMMessage message = getItem(position);
			if (customChatRowProvider != null) {
				int type = customChatRowProvider.getCustomChatRowType(message);
				if (type > 0) {
					return type + 1;
				}
			}
			return message.direct() == EMMessage.Direct.SEND ? 1 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage message = getItem(position);
			EaseChatRow row = (EaseChatRow) convertView;
			if (row == null && customChatRowProvider != null) {
				row = customChatRowProvider.getCustomChatRow(message, position, this);
			}
			if (row == null) {
				row = new EaseChatRowText(getActivity(), message, position, this);
			}
			row.setUpView(message, position, itemClickListener);
			return row;
		}
	}
}
