/*
 * A CircleImageView subclass that only passes the inflation constructor through, so all its
 * drawing is inherited.
 */
package com.privovex.onepurse.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 广场、好友列表里的用户头像（圆形）。
 */
public class MyyImageView extends CircleImageView {

	public MyyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
