// Stand-in for EaseUI (Hyphenate chat UI kit): own code written from the callers; only the members the app calls.
package com.hyphenate.easeui.widget.chatrow;

import android.graphics.Color;
import android.content.Context;
import android.view.Gravity;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.hyphenate.exceptions.HyphenateException;

/** The plain text row, built in code: time, then avatar and bubble (sent rows on the right). */
public class EaseChatRowText extends EaseChatRow {
	protected TextView contentView;

	public EaseChatRowText(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
	}

	@Override
	protected void onInflatView() {
		boolean send = message.direct() == EMMessage.Direct.SEND;
		int dp = (int) getResources().getDisplayMetrics().density;
		setOrientation(VERTICAL);
		setPadding(8 * dp, 4 * dp, 8 * dp, 4 * dp);
		timeStampView = new TextView(context);
		timeStampView.setGravity(Gravity.CENTER);
		timeStampView.setTextSize(12);
		timeStampView.setTextColor(Color.GRAY);
		addView(timeStampView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		LinearLayout line = new LinearLayout(context);
		line.setGravity((send ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
		// EaseUI's text row inflates separate sent and received layouts and shows an image avatar;
		// here the avatar is a colored TextView, which EaseChatRow fills with the first letter of
		// the nick.
		TextView avatar = new TextView(context);
		avatar.setGravity(Gravity.CENTER);
		avatar.setTextColor(Color.WHITE);
		avatar.setBackgroundColor(send ? Color.rgb(0x3f, 0x7f, 0xd8) : Color.rgb(0xe0, 0x8a, 0x2c));
		userAvatarView = avatar;
		contentView = new TextView(context);
		contentView.setTextColor(Color.BLACK);
		contentView.setTextSize(15);
		contentView.setMaxWidth(240 * dp);
		contentView.setPadding(10 * dp, 8 * dp, 10 * dp, 8 * dp);
		contentView.setBackgroundColor(send ? Color.rgb(0xa8, 0xe0, 0x6a) : Color.WHITE);
		bubbleLayout = contentView;
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		statusView = new ImageView(context);
		statusView.setImageResource(android.R.drawable.ic_dialog_alert);
		LayoutParams avatarParams = new LayoutParams(40 * dp, 40 * dp);
		LayoutParams bubbleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		bubbleParams.setMargins(6 * dp, 0, 6 * dp, 0);
		if (send) {
			line.addView(progressBar);
			line.addView(statusView);
			line.addView(contentView, bubbleParams);
			line.addView(avatar, avatarParams);
		} else {
			line.addView(avatar, avatarParams);
			line.addView(contentView, bubbleParams);
		}
		addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void onFindViewById() {
	}

	@Override
	protected void onSetUpView() {
		EMTextMessageBody body = (EMTextMessageBody) message.getBody();
		contentView.setText(EaseSmileUtils.getSmiledText(context, body.getMessage()), TextView.BufferType.SPANNABLE);
		if (message.direct() == EMMessage.Direct.SEND) {
			setMessageSendCallback();
			EMMessage.Status status = message.status();
			progressBar.setVisibility(status == EMMessage.Status.INPROGRESS ? VISIBLE : GONE);
			statusView.setVisibility(status == EMMessage.Status.FAIL || status == EMMessage.Status.CREATE ? VISIBLE : GONE);
		} else if (!message.isAcked() && message.getChatType() == EMMessage.ChatType.Chat) {
			try {
				EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
			} catch (HyphenateException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onUpdateView() {
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onBubbleClick() {
	}
}
