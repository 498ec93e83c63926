// Stand-in for EaseUI (Hyphenate chat UI kit): own code written from the callers; only the members the app calls.
package com.hyphenate.easeui.widget.chatrow;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.lidroid.xutils.BitmapUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One row of the message list. A subclass builds or inflates its views (onInflatView), finds them
 * (onFindViewById) and fills them (onSetUpView). Rows inflated from layouts get the common parts by
 * EaseUI's id names (timestamp, iv_userhead, tv_userid, bubble, progress_bar, msg_status) when the
 * layout has them; a row without a bubble is clicked as a whole.
 */
public abstract class EaseChatRow extends LinearLayout {
	public interface MessageListItemClickListener {
		/** true when handled, so the row's own onBubbleClick is skipped. */
		boolean onBubbleClick(EMMessage message);

		void onBubbleLongClick(EMMessage message);

		void onUserAvatarClick(String username);
	}

	protected LayoutInflater inflater;
	protected Context context;
	protected Activity activity;
	protected BaseAdapter adapter;
	protected EMMessage message;
	protected int position;
	protected TextView timeStampView;
	protected View userAvatarView;
	protected TextView usernickView;
	protected View bubbleLayout;
	protected ProgressBar progressBar;
	protected ImageView statusView;
	protected MessageListItemClickListener itemClickListener;

	public EaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context);
		this.context = context;
		this.activity = (Activity) context;
		this.message = message;
		this.position = position;
		this.adapter = adapter;
		this.inflater = LayoutInflater.from(context);
		onInflatView();
		timeStampView = (TextView) findByName("timestamp", timeStampView);
		userAvatarView = findByName("iv_userhead", userAvatarView);
		usernickView = (TextView) findByName("tv_userid", usernickView);
		bubbleLayout = findByName("bubble", bubbleLayout);
		progressBar = (ProgressBar) findByName("progress_bar", progressBar);
		statusView = (ImageView) findByName("msg_status", statusView);
		onFindViewById();
		if (bubbleLayout == null) {
			bubbleLayout = this;
		}
		// rows whose layout has no status views still get (unshown) ones to set
		if (progressBar == null) {
			progressBar = new ProgressBar(context);
		}
		if (statusView == null) {
			statusView = new ImageView(context);
		}
	}

	private View findByName(String name, View current) {
		if (current != null) {
			return current;
		}
		int id = getResources().getIdentifier(name, "id", context.getPackageName());
		return id == 0 ? null : findViewById(id);
	}

	public void setUpView(EMMessage message, int position, MessageListItemClickListener itemClickListener) {
		this.message = message;
		this.position = position;
		this.itemClickListener = itemClickListener;
		setUpBaseView();
		onSetUpView();
		setClickListener();
	}

	private String username() {
		return message.direct() == EMMessage.Direct.SEND ? EMClient.getInstance().getCurrentUser() : message.getFrom();
	}

	private void setUpBaseView() {
		if (timeStampView != null) {
			EMMessage prev = position > 0 ? (EMMessage) adapter.getItem(position - 1) : null;
			// like EaseUI: the time shows above the first message and after a pause of over 30 s
			if (prev == null || message.getMsgTime() - prev.getMsgTime() > 30 * 1000) {
				timeStampView.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(message.getMsgTime())));
				timeStampView.setVisibility(VISIBLE);
			} else {
				timeStampView.setVisibility(GONE);
			}
		}
		String username = username();
		EaseUI.EaseUserProfileProvider provider = EaseUI.getInstance().getUserProfileProvider();
		EaseUser user = provider != null && username != null ? provider.getUser(username) : null;
		String nick = user != null && user.getNick() != null ? user.getNick() : username;
		if (usernickView != null) {
			usernickView.setText(nick);
		}
		if (userAvatarView instanceof TextView && nick != null && nick.length() > 0) {
			((TextView) userAvatarView).setText(nick.substring(0, 1));
		}
		if (userAvatarView != null && user != null && user.getAvatar() != null && user.getAvatar().length() > 0) {
			new BitmapUtils(context).display(userAvatarView, user.getAvatar());
		}
	}

	private void setClickListener() {
		bubbleLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener == null || !itemClickListener.onBubbleClick(message)) {
					onBubbleClick();
				}
			}
		});
		bubbleLayout.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onBubbleLongClick(message);
				}
				return true;
			}
		});
		if (userAvatarView != null) {
			userAvatarView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String username = username();
					if (itemClickListener != null && username != null) {
						itemClickListener.onUserAvatarClick(username);
					}
				}
			});
		}
	}

	/** Redraws the row when the message's send state changes. */
	protected void setMessageSendCallback() {
		message.setMessageStatusCallback(new EMCallBack() {
			@Override
			public void onSuccess() {
				updateView();
			}

			@Override
			public void onError(int code, String error) {
				updateView();
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	private void updateView() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onUpdateView();
			}
		});
	}

	protected abstract void onInflatView();

	protected abstract void onFindViewById();

	protected abstract void onUpdateView();

	protected abstract void onSetUpView();

	protected abstract void onBubbleClick();
}
