/*
 * Reuses the PayPasswordView keypad and callbacks for redemption, changing only the amount line to
 * 赎回金额：X元, or dropping it when the amount is empty.
 */
package com.privovex.onepurse.payui;

import android.content.Context;
import android.text.TextUtils;

/**
 * 赎回时输入支付密码，键盘同 PayPasswordView，显示赎回金额
 */
public class PayPasswordShuHuiView extends PayPasswordView {

	public interface OnPayListener extends PayPasswordView.OnPayListener {
	}

	public static PayPasswordShuHuiView getInstance(String amount, String info, Context context,
			OnPayListener listener) {
		return new PayPasswordShuHuiView(context, listener, amount, info);
	}

	/**
	 * Private, so getInstance is the only way to build one.
	 */
	private PayPasswordShuHuiView(Context context, OnPayListener listener, String amount, String info) {
		super(context, listener, TextUtils.isEmpty(amount) ? null : "赎回金额：" + amount + "元", info);
	}
}
