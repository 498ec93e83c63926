/*
 * A MyImageView subclass that adds nothing but the inflation constructor, so its behaviour comes
 * entirely from the parent class.
 */
package com.privovex.onepurse.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 投资页横向列表里的众筹/商品图片（圆角，裁剪方式由调用者设置）。
 */
public class MyyyImageView extends MyImageView {

	public MyyyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
