/*
 * Builds a name-entry dialog in code. The Builder collects the message, button texts and
 * listeners, and create() lays out a white panel: the message and a one-line EditText on one row,
 * then the buttons. The EditText is stored on the dialog, so getZuHeName() works only on dialogs
 * made by create(); on a dialog made with the constructor alone the field is null.
 */
package com.privovex.onepurse.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 输入组合名称的对话框：提示文字、输入框、取消/确定按钮。getZuHeName() 取输入的名称。
 */
public class CustomDialog extends Dialog {

	private EditText et_name;

	public CustomDialog(Context context) {
		super(context);
	}

	public String getZuHeName() {
		// Trimmed, so spaces alone give an empty name.
		return et_name.getText().toString().trim();
	}

	public static class Builder {
		private Context context;
		private String message, positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			int p = (int) (16 * context.getResources().getDisplayMetrics().density);
			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setPadding(p, p, p, p);
			root.setBackgroundColor(Color.WHITE);
			LinearLayout row = new LinearLayout(context);
			row.setGravity(Gravity.CENTER_VERTICAL);
			TextView tv = new TextView(context);
			tv.setText(message);
			tv.setTextColor(Color.BLACK);
			row.addView(tv);
			dialog.et_name = new EditText(context);
			dialog.et_name.setSingleLine(true);
			// Zero width with weight 1 lets the input take whatever room the message leaves; -2 is
			// WRAP_CONTENT.
			row.addView(dialog.et_name, new LinearLayout.LayoutParams(0, -2, 1));
			root.addView(row);
			LinearLayout buttons = new LinearLayout(context);
			buttons.setPadding(0, p, 0, 0);
			// Negative comes first, so it sits left of the positive button; a button whose text
			// was never set is left out.
			addButton(dialog, buttons, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			addButton(dialog, buttons, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			root.addView(buttons);
			dialog.setContentView(root);
			return dialog;
		}

		private void addButton(final CustomDialog dialog, LinearLayout parent, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (text == null) {
				return;
			}
			Button bt = new Button(context);
			bt.setText(text);
			bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A given listener is called with the dialog and BUTTON_NEGATIVE or
					// BUTTON_POSITIVE and must dismiss the dialog itself; with no listener the
					// click only dismisses.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
			parent.addView(bt, new LinearLayout.LayoutParams(0, -2, 1));
		}
	}
}
