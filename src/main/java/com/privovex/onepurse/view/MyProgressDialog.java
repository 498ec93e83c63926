/*
 * Builds a loading dialog in code: no title, and a centred spinner above white text on a dark
 * translucent rounded panel.
 */
package com.privovex.onepurse.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 网络请求时的等待框：转圈 + “加载中...”。
 */
public class MyProgressDialog extends Dialog {

	public MyProgressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int p = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.CENTER);
		// p is 16dp truncated to whole pixels, so the sides get 32dp and the top and bottom 16dp;
		// at density 3 that is 96 and 48 pixels.
		ll.setPadding(p * 2, p, p * 2, p);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.argb(200, 0, 0, 0));
		bg.setCornerRadius(p / 2);
		ll.setBackgroundDrawable(bg);
		ll.addView(new ProgressBar(context));
		TextView tv = new TextView(context);
		tv.setText("加载中...");
		tv.setTextColor(Color.WHITE);
		tv.setPadding(0, p / 2, 0, 0);
		ll.addView(tv);
		setContentView(ll);
		// A transparent window background leaves only the rounded panel visible, without the
		// default dialog frame.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}
}
