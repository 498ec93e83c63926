/*
 * A RadioButton subclass that adds only the inflation constructor and no behaviour of its own.
 */
package com.privovex.onepurse.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * 首页底部的标签按钮。
 */
public class MyRadioButton extends RadioButton {

	public MyRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
