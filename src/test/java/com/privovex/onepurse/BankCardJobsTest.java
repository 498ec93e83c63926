/*
 * Robolectric tests of the bank-card screens: the card list, binding a card with an SMS code,
 * choosing the default card, and the checks on the binding form. The demo user already has a
 * default card ending 5678, while NEW is created by bindAsNewUser with no card and no pay
 * password. Binding means filling the form, sending the code, reading that code back from the
 * server state with lastCode, and tapping next. The results are checked on the server's User, in
 * the toasts, and in the list text produced by WalletJobsTest.rows.
 */
package com.privovex.onepurse;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.privovex.onepurse.activity.*;

import stubserver.User;

/** Bank cards: the list, binding a card with the SMS code, the default card. */
public class BankCardJobsTest extends AppTestBase {
	/**
	 * DEMO is seeded on the server. NEW exists only once bindAsNewUser has added it.
	 */
	static final String DEMO = "13800138000", NEW = "13900139000";

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private BankCardManagerActivity cards(MainActivity main) {
		// Opens the card manager from the wallet entry on the main screen and returns the activity
		// it started.
		main.findViewById(R.id.rl_bankcard).performClick();
		return next(main, BankCardManagerActivity.class);
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.lv);
	}

	/** Picks the bank from the screen's list and fills the card details. */
	private static void fill(BindBankActivity b, int bank, String card, String name, String id, String phone) {
		// The bank is chosen by its index in the alert dialog's list: 0 gives 招商银行 and 1 gives
		// 中国工商银行, as the tests assert.
		b.findViewById(R.id.rl_bank_card_name).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(bank);
		type(b, R.id.et_bank_card_no, card);
		type(b, R.id.et_real_name, name);
		type(b, R.id.et_identity, id);
		type(b, R.id.et_tel_related, phone);
	}

	@Test
	public void cardListAndBindingAnotherCard() {
		BankCardManagerActivity m = cards(loginAs(DEMO, "123456"));
		// Each row's texts are joined with newlines. The single card row shows its last four
		// digits, the bank with its card type, and the default label.
		assertEquals("5678\n招商银行借记卡\n默认银行卡\n", WalletJobsTest.rows(list(m)));
		ListView lv = list(m);
		// Adapter position 1 comes after the one card, so it is the add-card row.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.rl).performClick(); // the add-card row
		BindBankActivity b = next(m, BindBankActivity.class);
		assertEquals("张三", text(b, R.id.et_real_name)); // the bound holder, locked
		assertFalse(b.findViewById(R.id.et_real_name).isEnabled());
		fill(b, 1, "6222020200112233445", "张三", "110101199003071233", DEMO);
		assertEquals("中国工商银行", text(b, R.id.tv_bank_card_name));
		b.findViewById(R.id.bt_send_valid).performClick();
		settle();
		assertEquals("验证码已发送至手机", ShadowToast.getTextOfLatestToast());
		// While the countdown runs the send button is not clickable, so a second code cannot be
		// requested.
		assertFalse(b.findViewById(R.id.bt_send_valid).isClickable()); // counting down
		// The code is read back from the server state instead of being typed from a known value.
		type(b, R.id.et_verification_code, server.state.lastCode(DEMO));
		b.findViewById(R.id.tv_next).performClick();
		until(b::isFinishing);
		assertEquals("成功绑定银行卡", ShadowToast.getTextOfLatestToast());
		// No further screen is started, because the demo user already has a pay password.
		assertNull(shadowOf(b).getNextStartedActivity()); // the pay password is set already
		User.Card c = server.state.userByPhone(DEMO).cards.get(1);
		assertEquals("中国工商银行", c.bankName);
		// Resuming the manager makes it reload the list, which now shows the second card with a
		// 设置为默认 action.
		new Instrumentation().callActivityOnResume(m);
		settle();
		assertEquals("5678\n招商银行借记卡\n默认银行卡\n3445\n中国工商银行借记卡\n设置为默认\n", WalletJobsTest.rows(list(m)));
	}

	@Test
	public void theDefaultCardIsPreselectedForPaymentsAndAnotherCanBeChosen() {
		User u = server.state.userByPhone(DEMO);
		// Added on the server before login, so the list opens with two cards.
		User.Card icbc = server.state.addCard(u, "01020000", "6222020200112233445", DEMO);
		MainActivity main = loginAs(DEMO, "123456");
		BankCardManagerActivity m = cards(main);
		ListView lv = list(m);
		// Position 1 is the second card here. Its default action moves the flag off card 0 on the
		// server.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_card_default).performClick();
		settle();
		assertTrue(icbc.isDefault);
		assertFalse(u.cards.get(0).isDefault);
		assertEquals("5678\n招商银行借记卡\n设置为默认\n3445\n中国工商银行借记卡\n默认银行卡\n", WalletJobsTest.rows(lv));
		main.findViewById(R.id.rela_wallet_left).performClick();
		WithDrawOrRechargeActivity w = next(main, WithDrawOrRechargeActivity.class);
		w.findViewById(R.id.tv_recharge).performClick();
		RechargeActivity r = next(w, RechargeActivity.class);
		assertEquals("中国工商银行借记卡(3445)", text(r, R.id.tv_bank));
		r.findViewById(R.id.rl_bank).performClick();
		((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv)).performItemClick(null, 0, 0);
		assertEquals("招商银行借记卡(5678)", text(r, R.id.tv_bank));
		WalletJobsTest.pay(r, R.id.tv_recharge, "50", "123456");
		settle();
		// The newest bill's remark names the card chosen in the dialog, not the preselected
		// default.
		assertEquals("从招商银行(5678)充值", u.bills.get(u.bills.size() - 1).remark);
	}

	/** A new user without card or pay password, from the wallet's withdraw entry. */
	private BindBankActivity bindAsNewUser() {
		// A fresh user with no card, so the wallet entry refuses with a toast and opens the bind
		// form instead.
		server.state.addUser(NEW, "abcdef");
		MainActivity main = loginAs(NEW, "abcdef");
		main.findViewById(R.id.rela_wallet_left).performClick();
		assertEquals("请先绑定银行卡", ShadowToast.getTextOfLatestToast());
		return next(main, BindBankActivity.class);
	}

	@Test
	public void firstCardBindsTheHolderAndAsksForAPayPassword() {
		BindBankActivity b = bindAsNewUser();
		fill(b, 0, "6214830212345678", "李四", "11010519491231002X", NEW);
		b.findViewById(R.id.bt_send_valid).performClick();
		settle();
		type(b, R.id.et_verification_code, server.state.lastCode(NEW));
		b.findViewById(R.id.tv_next).performClick();
		until(b::isFinishing);
		next(b, PayPasswordSetActivity.class);
		User u = server.state.userByPhone(NEW);
		// The first binding stores the holder name on the user and makes this card the default.
		assertEquals("李四", u.realName);
		assertEquals("招商银行", u.defaultCard().bankName);
	}

	@Test
	public void malformedDetailsAWrongCodeAndAnExpiredCountdownBindNothing() {
		BindBankActivity b = bindAsNewUser();
		// Only 11 digits, refused on the phone before any code is sent.
		fill(b, 0, "62148302123", "李四", "11010519491231002X", NEW);
		b.findViewById(R.id.bt_send_valid).performClick();
		assertEquals("银行卡位数有误", ShadowToast.getTextOfLatestToast());
		fill(b, 0, "6214830212345678", "李四", "110105194912310021", NEW); // wrong check digit
		b.findViewById(R.id.bt_send_valid).performClick();
		assertEquals("身份证号码格式不对", ShadowToast.getTextOfLatestToast());
		// Neither malformed attempt reached the server, so no code was issued.
		assertNull(server.state.lastCode(NEW));
		type(b, R.id.et_identity, "11010519491231002X");
		b.findViewById(R.id.bt_send_valid).performClick();
		settle();
		String code = server.state.lastCode(NEW);
		// Chooses a code that is sure to differ from the real one: 222222 when the real code is
		// 111111, otherwise 111111.
		type(b, R.id.et_verification_code, code.equals("111111") ? "222222" : "111111");
		b.findViewById(R.id.tv_next).performClick();
		settle();
		assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());
		// Idles past the countdown, which resets the button label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("获取验证码", text(b, R.id.bt_send_valid));
		type(b, R.id.et_verification_code, code);
		b.findViewById(R.id.tv_next).performClick();
		// The right code is now refused as timed out, without the server being asked.
		assertEquals("已超时，重新获取验证码", ShadowToast.getTextOfLatestToast());
		assertTrue(server.state.userByPhone(NEW).cards.isEmpty());
	}
}
