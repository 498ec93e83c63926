/*
 * Wraps a Dialog that shows the given view at the bottom of the screen, full width and only as
 * tall as its content, on white; show and dismiss pass straight through.
 */
package com.privovex.onepurse.payui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 从屏幕底部弹出、占满宽度的对话框，内容为传入的 view
 */
public class DialogWidget {

	private final Dialog dialog;

	public DialogWidget(Activity activity, View contentView) {
		dialog = new Dialog(activity);
		// Must come before setContentView, because a window feature cannot be requested once
		// content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(contentView);
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
