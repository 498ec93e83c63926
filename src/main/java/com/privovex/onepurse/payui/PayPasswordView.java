/*
 * Builds in code a six-digit payment password panel: a title row with a close mark, optional
 * amount and card lines, six boxes and a 4×3 keypad. All keys and the close mark share onClick,
 * which tells them apart by their string tags, keeps the typed digits and redraws the boxes as
 * dots. It reports close, cancel, or the full password at the sixth digit. getView() returns the
 * panel for the caller to show.
 */
package com.privovex.onepurse.payui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 六位支付密码输入：六个格子显示圆点，数字键盘（tag 为 "0".."9"、"del"、"cancel"），右上角关闭（tag "close"）。
 * 输满六位即回调 onSurePay。
 */
public class PayPasswordView implements View.OnClickListener {

	public interface OnPayListener {
		void onSurePay(String password);

		void onCancelPay();

		void onCloseWindow();
	}

	private final Context context;
	private final OnPayListener listener;
	private final LinearLayout view;
	private final TextView[] boxes = new TextView[6];
	/**
	 * Holds 0 to 6 digits and is never cleared by this class; only the delete key shortens it.
	 */
	private final StringBuilder password = new StringBuilder();

	/** amount 金额，bankCardInfo 银行卡信息，为空时不显示 */
	public static PayPasswordView getInstance(String amount, String bankCardInfo, Context context,
			OnPayListener listener) {
		// A null or empty amount passes null, which drops the amount line; otherwise it reads like
		// ¥100.
		return new PayPasswordView(context, listener, TextUtils.isEmpty(amount) ? null : "¥" + amount, bankCardInfo);
	}

	protected PayPasswordView(Context context, OnPayListener listener, String amountText, String info) {
		this.context = context;
		this.listener = listener;
		view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setBackgroundColor(Color.WHITE);

		LinearLayout top = new LinearLayout(context);
		top.setGravity(Gravity.CENTER_VERTICAL);
		TextView title = text("请输入支付密码", 17, Color.BLACK);
		// The 44dp left padding matches the 44dp close mark on the right, so the title is centred
		// across the whole row.
		title.setPadding(dp(44), 0, 0, 0);
		top.addView(title, new LinearLayout.LayoutParams(0, dp(48), 1));
		TextView close = text("×", 24, Color.GRAY);
		close.setTag("close");
		close.setOnClickListener(this);
		top.addView(close, new LinearLayout.LayoutParams(dp(44), dp(48)));
		view.addView(top);

		if (amountText != null)
			view.addView(text(amountText, 24, Color.BLACK));
		if (!TextUtils.isEmpty(info))
			view.addView(text(info, 14, Color.GRAY));

		LinearLayout boxRow = new LinearLayout(context);
		boxRow.setPadding(dp(20), dp(12), dp(20), dp(16));
		for (int i = 0; i < 6; i++) {
			boxes[i] = text("", 20, Color.BLACK);
			GradientDrawable border = new GradientDrawable();
			border.setColor(Color.WHITE);
			border.setStroke(1, Color.LTGRAY);
			boxes[i].setBackgroundDrawable(border);
			boxRow.addView(boxes[i], new LinearLayout.LayoutParams(0, dp(44), 1));
		}
		view.addView(boxRow);

		String[] keys = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "取消", "0", "删除" };
		LinearLayout row = null;
		for (int i = 0; i < keys.length; i++) {
			if (i % 3 == 0) {
				row = new LinearLayout(context);
				view.addView(row);
			}
			Button key = new Button(context);
			key.setText(keys[i]);
			// Indexes 9 and 11 get the action tags cancel and del; every other key's tag is its
			// own digit, which onClick appends as is.
			key.setTag(i == 9 ? "cancel" : i == 11 ? "del" : keys[i]);
			key.setOnClickListener(this);
			row.addView(key, new LinearLayout.LayoutParams(0, dp(52), 1));
		}
	}

	private TextView text(String s, int sp, int color) {
		TextView tv = new TextView(context);
		tv.setText(s);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		tv.setTextColor(color);
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

	private int dp(int dp) {
		// Rounds to the nearest pixel: 48dp at density 1.33 is 63.84, plus 0.5 gives 64.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	public void onClick(View v) {
		String tag = (String) v.getTag();
		if ("close".equals(tag)) {
			listener.onCloseWindow();
			return;
		}
		if ("cancel".equals(tag)) {
			listener.onCancelPay();
			return;
		}
		// Delete on an empty password changes nothing but still redraws. A digit pressed when six
		// are already held returns early, leaving the boxes and the listener untouched.
		if ("del".equals(tag)) {
			if (password.length() > 0)
				password.deleteCharAt(password.length() - 1);
		} else if (password.length() < 6) {
			password.append(tag);
		} else {
			return;
		}
		for (int i = 0; i < 6; i++)
			boxes[i].setText(i < password.length() ? "●" : "");
		// Fires only when a digit brings the length to six, so deleting from six never resubmits,
		// while deleting one and typing again does.
		if (!"del".equals(tag) && password.length() == 6)
			listener.onSurePay(password.toString());
	}

	public View getView() {
		return view;
	}
}
