// Stand-in for EaseUI (Hyphenate chat UI kit): own code written from the callers; only the members the app calls.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Input bar built in code: a text field, a "+" that opens the extend menu, and a send button. */
public class EaseChatInputMenu extends LinearLayout {
	public interface ChatInputMenuListener {
		void onSendMessage(String content);
	}

	public interface EaseChatExtendMenuItemClickListener {
		void onClick(int itemId, View view);
	}

	private final EditText editText;
	private final LinearLayout extendMenu;
	private ChatInputMenuListener listener;

	public EaseChatInputMenu(Context context) {
		super(context);
		setOrientation(VERTICAL);
		LinearLayout primary = new LinearLayout(context);
		primary.setGravity(Gravity.CENTER_VERTICAL);
		editText = new EditText(context);
		primary.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		Button more = new Button(context);
		more.setText("+");
		more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				extendMenu.setVisibility(extendMenu.getVisibility() == VISIBLE ? GONE : VISIBLE);
			}
		});
		primary.addView(more);
		Button send = new Button(context);
		send.setText("发送");
		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = editText.getText().toString();
				if (!TextUtils.isEmpty(content) && listener != null) {
					editText.setText("");
					listener.onSendMessage(content);
				}
			}
		});
		primary.addView(send);
		addView(primary);
		extendMenu = new LinearLayout(context);
		extendMenu.setVisibility(GONE);
		addView(extendMenu);
	}

	public void setChatInputMenuListener(ChatInputMenuListener listener) {
		this.listener = listener;
	}

	public void registerExtendMenuItem(int nameRes, int drawableRes, final int itemId, final EaseChatExtendMenuItemClickListener clickListener) {
		int dp = (int) getResources().getDisplayMetrics().density;
		TextView item = new TextView(getContext());
		item.setText(nameRes);
		item.setGravity(Gravity.CENTER);
		item.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
		item.setPadding(12 * dp, 8 * dp, 12 * dp, 8 * dp);
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onClick(itemId, v);
				}
			}
		});
		extendMenu.addView(item);
	}

	/** Closes the extend menu if open; true when there was nothing to close. */
	public boolean onBackPressed() {
		if (extendMenu.getVisibility() == VISIBLE) {
			extendMenu.setVisibility(GONE);
			return false;
		}
		return true;
	}
}
