// Stand-in for EaseUI (Hyphenate chat UI kit): own code written from the callers; only the members the app calls.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Chat title bar built in code: back on the left, title in the middle, an image button on the right. */
public class EaseTitleBar extends LinearLayout {
	private final TextView leftView;
	private final TextView titleView;
	private final ImageView rightView;

	public EaseTitleBar(Context context) {
		super(context);
		int dp = (int) getResources().getDisplayMetrics().density;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		leftView = new TextView(context);
		leftView.setText("返回");
		leftView.setTextColor(Color.DKGRAY);
		leftView.setGravity(Gravity.CENTER);
		leftView.setPadding(12 * dp, 0, 12 * dp, 0);
		addView(leftView, new LayoutParams(LayoutParams.WRAP_CONTENT, 48 * dp));
		titleView = new TextView(context);
		titleView.setTextSize(18);
		titleView.setTextColor(Color.BLACK);
		titleView.setGravity(Gravity.CENTER);
		addView(titleView, new LayoutParams(0, 48 * dp, 1));
		rightView = new ImageView(context);
		rightView.setPadding(12 * dp, 12 * dp, 12 * dp, 12 * dp);
		addView(rightView, new LayoutParams(48 * dp, 48 * dp));
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setLeftLayoutClickListener(View.OnClickListener listener) {
		leftView.setOnClickListener(listener);
	}

	public void setRightLayoutClickListener(View.OnClickListener listener) {
		rightView.setOnClickListener(listener);
	}

	public void setRightImageResource(int resId) {
		rightView.setImageResource(resId);
	}

	public void setRightLayoutVisibility(int visibility) {
		rightView.setVisibility(visibility);
	}
}
