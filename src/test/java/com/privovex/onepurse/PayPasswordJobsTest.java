/*
 * Exercises setting, finding back and resetting the pay password, then checks that a recharge
 * accepts only the current one. Each test logs in, walks 账户管理 to the pay-password screen through
 * payPwdScreen and types on the screen's keypad with pad. payPwdScreen also sets the field main,
 * which recharge uses, so it must run before recharge. Outcomes are read from toasts and from the
 * server's User: payPwd and balance.
 */
package com.privovex.onepurse;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.privovex.onepurse.activity.*;

import stubserver.User;

/** Pay password: set, find back and reset from 账户管理 on the wallet tab; then a recharge takes the new one only. */
public class PayPasswordJobsTest extends AppTestBase {
	/**
	 * Indexed by digit, so PAD[3] is the key for 3; the order must follow the digits 0 to 9.
	 */
	static final int[] PAD = { R.id.pay_keyboard_zero, R.id.pay_keyboard_one, R.id.pay_keyboard_two, R.id.pay_keyboard_three,
			R.id.pay_keyboard_four, R.id.pay_keyboard_five, R.id.pay_keyboard_sex, R.id.pay_keyboard_seven,
			R.id.pay_keyboard_eight, R.id.pay_keyboard_nine };

	private User user() {
		return server.state.userByPhone("13800138000");
	}

	/** Types the digits on the screen's own keypad. */
	private static void pad(Activity a, String digits) {
		// c - '0' turns a digit character into its index; any other character would index outside
		// PAD.
		for (char c : digits.toCharArray()) a.findViewById(PAD[c - '0']).performClick();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private String tap(Activity a, int id) {
		// Cleared first, so the wait below sees only a toast raised by this click and not an
		// earlier one.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		// until keeps running the app until a toast shows, as the answer comes back
		// asynchronously.
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private MainActivity main;

	/** 账户管理 → 支付密码: PayPasswordSetActivity without one, PayPasswordFindBackActivity with one. */
	private <T extends Activity> T payPwdScreen(Class<T> cls) {
		main = loginAs("13800138000", "123456");
		main.findViewById(R.id.rl_usermanager).performClick();
		UserManageActivity um = next(main, UserManageActivity.class);
		um.findViewById(R.id.tv_usermanage_paypwd).performClick();
		// Which screen opens depends on whether the user already has a pay password; passing the
		// other class makes next fail.
		return next(um, cls);
	}

	/** Recharges 10 元 from the wallet tab's balance screen, entering the pay password on the pop-up keypad. */
	private String recharge(String payPwd) {
		main.findViewById(R.id.rela_wallet_left).performClick();
		WithDrawOrRechargeActivity b = next(main, WithDrawOrRechargeActivity.class);
		b.findViewById(R.id.tv_recharge).performClick();
		RechargeActivity r = next(b, RechargeActivity.class);
		type(r, R.id.et_money, "10");
		r.findViewById(R.id.tv_recharge).performClick();
		// The pop-up keypad is the latest dialog; its keys are found by tag, the tag being the
		// digit as a string.
		View keypad = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		ShadowToast.reset();
		for (char c : payPwd.toCharArray()) keypad.findViewWithTag(String.valueOf(c)).performClick();
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private PayPasswordFindBackActivity filledFindBack(String name, String idNo) {
		PayPasswordFindBackActivity fb = payPwdScreen(PayPasswordFindBackActivity.class);
		// The find-back screen shows the card and phone that the server holds for the user.
		assertTrue(text(fb).contains("招商银行借记卡(5678)\n13800138000\n"));
		type(fb, R.id.et_bank_card_no, "6225880212345678");
		type(fb, R.id.et_real_name, name);
		type(fb, R.id.et_identity, idNo);
		assertEquals("验证码已发送至手机", tap(fb, R.id.bt_send_valid));
		// The code sent by SMS is taken from the server's record of the last code for this phone.
		type(fb, R.id.et_verification_code, server.state.lastCode("13800138000"));
		return fb;
	}

	@Test
	public void setPayPassword() {
		// With payPwd cleared, the pay-password entry opens the set flow.
		user().payPwd = null;
		PayPasswordSetActivity set = payPwdScreen(PayPasswordSetActivity.class);
		pad(set, "135790");
		assertTrue(text(set).contains("再次输入密码进行确认"));
		pad(set, "135790");
		until(set::isFinishing);
		assertEquals("设置支付密码成功", ShadowToast.getTextOfLatestToast());
		assertEquals("135790", user().payPwd);
		assertTrue(recharge("135790").startsWith("您的充值申请已提交"));
		// The 10 元 recharge raises the balance from 5000 to 5010.
		assertEquals(5010, user().balance, 0.001);
	}

	@Test
	public void findBackAndResetPayPassword() {
		PayPasswordFindBackActivity fb = filledFindBack("张三", "110101199003071233");
		fb.findViewById(R.id.tv_next).performClick();
		until(fb::isFinishing);
		PayPasswordResetActivity reset = next(fb, PayPasswordResetActivity.class);
		pad(reset, "246800");
		pad(reset, "246800");
		until(reset::isFinishing);
		assertEquals("重置支付密码成功", ShadowToast.getTextOfLatestToast());
		assertEquals("246800", user().payPwd);

		// The old password is refused and the balance stays at 5000.
		assertEquals("支付密码错误", recharge("123456"));
		assertEquals(5000, user().balance, 0.001);
		assertTrue(recharge("246800").startsWith("您的充值申请已提交"));
		assertEquals(5010, user().balance, 0.001);
	}

	@Test
	public void payPasswordChangesAreRefusedWithoutTheRightIdentityCodeOrConfirmation() {
		PayPasswordFindBackActivity fb = filledFindBack("李四", "110101199003071233");
		assertEquals("持卡人姓名或身份证号码不正确", tap(fb, R.id.tv_next));
		type(fb, R.id.et_real_name, "张三");
		String code = server.state.lastCode("13800138000");
		// Makes the code wrong by raising its first digit by one, modulo 10, so 4 becomes 5 and 9
		// becomes 0; the other digits stay.
		type(fb, R.id.et_verification_code, (char) ('0' + (code.charAt(0) - '0' + 1) % 10) + code.substring(1));
		assertEquals("验证码错误或已过期", tap(fb, R.id.tv_next));
		assertFalse(fb.isFinishing());

		// the reset screen with a code that never passed the identity check
		Intent i = new Intent(fb, PayPasswordResetActivity.class).putExtra("validCode", code);
		// Built directly with a validCode extra, so the reset skips the find-back check and the
		// server has to refuse it.
		PayPasswordResetActivity reset = Robolectric.buildActivity(PayPasswordResetActivity.class, i).setup().get();
		pad(reset, "246800");
		// Two different entries give the mismatch toast, and the screen goes back to its first
		// prompt.
		pad(reset, "246801");
		assertEquals("两次密码输入不一致，请重新操作", ShadowToast.getTextOfLatestToast());
		assertTrue(text(reset).contains("输入6位数新支付密码"));
		pad(reset, "246800");
		pad(reset, "246800");
		until(reset::isFinishing);
		assertEquals("身份验证已失效，请重新验证", ShadowToast.getTextOfLatestToast());
		// The refused reset leaves the pay password as it was.
		assertEquals("123456", user().payPwd);
	}
}
