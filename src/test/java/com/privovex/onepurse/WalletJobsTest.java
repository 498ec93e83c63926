/*
 * Each test logs in as the demo user, walks one wallet screen, and then checks both the UI and
 * that user's record on the stub server, balance and bills. The server state is read directly
 * through user(), and direct changes to it are made inside synchronized(server.state), the lock
 * the tests take around every change. pay() fills the amount, taps the action button and presses
 * the keypad keys of the latest dialog by tag, so it must run right after nothing else opened a
 * dialog.
 */
package com.privovex.onepurse;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privovex.onepurse.activity.*;

import stubserver.State;
import stubserver.User;

/** Wallet tab, balance, recharge, withdraw and spending records, as the demo user 13800138000 (card 招商银行 5678, balance 5000). */
public class WalletJobsTest extends AppTestBase {
	static final String PHONE = "13800138000";

	/**
	 * Looked up again on each call, so balance and bills reflect the latest server state.
	 */
	private User user() {
		return server.state.userByPhone(PHONE);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Logs in and opens the balance screen from the wallet tab's left tile.
	 */
	private WithDrawOrRechargeActivity balance() {
		MainActivity main = loginAs(PHONE, "123456");
		main.findViewById(R.id.rela_wallet_left).performClick();
		return next(main, WithDrawOrRechargeActivity.class);
	}

	/** Types the amount, taps the button and enters the pay password on the keypad that pops up. */
	static void pay(Activity a, int button, String amount, String payPwd) {
		((EditText) a.findViewById(R.id.et_money)).setText(amount);
		a.findViewById(button).performClick();
		View keypad = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// Each key is found by its tag, the digit as a one-character string; a key missing from
		// the pad gives null and the click throws.
		for (char c : payPwd.toCharArray()) keypad.findViewWithTag(String.valueOf(c)).performClick();
	}

	@Test
	public void walletTabShowsTheSummaryAndOpensItsScreens() {
		MainActivity main = loginAs(PHONE, "123456"); // logged out, the tab asked to log in first
		assertEquals("5000.00", text(main, R.id.txt_wallet_yue));
		assertEquals("1张", text(main, R.id.txt_bankcard_count));
		// entries and screens pair by index: clicking entries[i] must start screens[i].
		int[] entries = { R.id.rl_bankcard, R.id.re1_cnsumRecord, R.id.img_msg, R.id.rela_wallet_8, R.id.rela_wallet_left };
		Class<?>[] screens = { BankCardManagerActivity.class, ConsumerecordActivity.class, MessagesActivity.class, MoreActivity.class,
				WithDrawOrRechargeActivity.class };
		for (int i = 0; i < entries.length; i++) {
			main.findViewById(entries[i]).performClick();
			// getNextStartedActivity takes the intent off the queue, so each pass sees only the
			// screen its own click started.
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void balanceScreenShowsTheBalanceAndLinksOn() {
		WithDrawOrRechargeActivity b = balance();
		assertEquals("5000.00元", text(b, R.id.tv_2));
		b.findViewById(R.id.tv_withdraw).performClick();
		// 5000 minus the 2 元 the screen holds back gives 4998.00 withdrawable.
		assertEquals("(可提现￥4998.00)", text(next(b, WithDrawActivity.class), R.id.tv_money_show));
		b.findViewById(R.id.tv_recharge).performClick();
		assertEquals("5000.00元", text(next(b, RechargeActivity.class), R.id.tv_money_left));
		b.findViewById(R.id.tv_record).performClick();
		next(b, ConsumerecordActivity.class);
	}

	@Test
	public void rechargeGrowsTheBalance() {
		WithDrawOrRechargeActivity b = balance();
		b.findViewById(R.id.tv_recharge).performClick();
		RechargeActivity r = next(b, RechargeActivity.class);
		assertEquals("招商银行借记卡(5678)", text(r, R.id.tv_bank));
		((EditText) r.findViewById(R.id.et_money)).setText("100.50");
		r.findViewById(R.id.tv_recharge).performClick();
		android.app.Dialog pad = ShadowDialog.getLatestDialog();
		// The pad's cancel key carries the tag "cancel".
		pad.getWindow().getDecorView().findViewWithTag("cancel").performClick(); // the pad's cancel: nothing is paid
		assertFalse(pad.isShowing());
		assertEquals("取消", ShadowToast.getTextOfLatestToast());
		pay(r, R.id.tv_recharge, "100.50", "123456");
		settle();
		assertTrue(r.isFinishing());
		assertEquals("您的充值申请已提交，通常在2-20小时内到账，具体到账时间以银行为准", ShadowToast.getTextOfLatestToast());
		// 5000 + 100.50 = 5100.5, read from the server rather than the screen.
		assertEquals(5100.5, user().balance, 0.001);
		new Instrumentation().callActivityOnResume(b); // back on the balance screen, as Android would
		settle();
		// The screen shows the new balance only after resume, so it has to reload it there.
		assertEquals("5100.50元", text(b, R.id.tv_2));
	}

	@Test
	public void withdrawKeepsTwoYuanBack() {
		WithDrawOrRechargeActivity b = balance();
		b.findViewById(R.id.tv_withdraw).performClick();
		WithDrawActivity w = next(b, WithDrawActivity.class);
		assertEquals("招商银行借记卡(5678)", text(w, R.id.tv_bank));
		pay(w, R.id.tv_withdraw, "1000", "123456");
		settle();
		assertTrue(w.isFinishing());
		// 1000 requested plus 2 fee: 5000 − 1002 = 3998, and the bill records −1002 with type 4,
		// the same type the records test uses for a withdrawal.
		assertEquals(3998, user().balance, 0.001);
		User.Bill bill = user().bills.get(user().bills.size() - 1);
		assertEquals(-1002, bill.amount, 0.001);
		assertEquals(4, bill.typeId);
	}

	@Test
	public void withdrawIsRefusedOverTheBalanceOrWithAWrongPayPassword() {
		WithDrawOrRechargeActivity b = balance();
		b.findViewById(R.id.tv_withdraw).performClick();
		WithDrawActivity w = next(b, WithDrawActivity.class);
		int dialogs = ShadowDialog.getShownDialogs().size();
		((EditText) w.findViewById(R.id.et_money)).setText("."); // a lone point: no amount, no keypad
		w.findViewById(R.id.tv_withdraw).performClick();
		assertEquals("提现金额格式不正确", ShadowToast.getTextOfLatestToast());
		// An unchanged dialog count proves that no keypad opened for the invalid amount.
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		((EditText) w.findViewById(R.id.et_money)).setText("4998.01"); // the screen keeps 2 元 back
		w.findViewById(R.id.tv_withdraw).performClick();
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
		pay(w, R.id.tv_withdraw, "100", "654321");
		settle();
		assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
		synchronized (server.state) { // spent elsewhere after the screen showed 5000
			// Type 1 at −4950 leaves a balance of 50, while the screen still believes 5000.
			server.state.move(user(), 1, -4950, "购买");
		}
		pay(w, R.id.tv_withdraw, "100", "123456");
		settle();
		// 100 plus the 2 fee exceeds 50, so the server refuses it; the unchanged balance of 50
		// below confirms nothing moved.
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
		assertEquals(50, user().balance, 0.001);
		// A refused withdrawal keeps the screen open for another try.
		assertFalse(w.isFinishing());
	}

	/** The rows that the list's adapter gives, as the user would scroll through them. */
	static String rows(ListView lv) {
		StringBuilder sb = new StringBuilder();
		// Building each row with getView(i, null, lv) covers rows that would be off screen;
		// without an adapter the result is empty.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) sb.append(text(lv.getAdapter().getView(i, null, lv)));
		return sb.toString();
	}

	@Test
	public void spendingRecordsShowRechargesWithdrawalsAndPurchases() {
		// Aligns the emulated clock with real time so the month picker starts at the same month as
		// the server's bills.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the phone's calendar shows today, as the server's does
		User.Bill old;
		double sum = 0;
		synchronized (server.state) {
			server.state.move(user(), 4, -102, "提现到招商银行(5678)100.00元，手续费2.00元");
			old = server.state.move(user(), 3, 300, "从招商银行(5678)充值");
			// Bill times are in seconds, which is why the picker below multiplies by 1000; 400 ×
			// 86400 moves the recharge about 13 months back, into an earlier month.
			old.time -= 400 * 86400L;
			// Summed under the lock, so the sum covers every bill, including the two just added.
			for (User.Bill b : user().bills) sum += b.amount;
		}
		MainActivity main = loginAs(PHONE, "123456");
		main.findViewById(R.id.re1_cnsumRecord).performClick();
		ConsumerecordActivity c = next(main, ConsumerecordActivity.class);
		ListView lv = ((PullToRefreshListView) c.findViewById(R.id.list_consumenrecord)).getRefreshableView();
		String all = rows(lv);
		assertTrue(all, all.contains("开户充值") && all.contains("购买") && all.contains("提现到招商银行") && all.contains("从招商银行(5678)充值"));
		assertEquals("合计：" + State.round2(sum) + "元", text(c, R.id.txt_heji));
		c.findViewById(R.id.rl_tixian).performClick();
		settle();
		String w = rows(lv);
		// The withdrawal filter leaves only the −102 bill, and the total equals it.
		assertTrue(w, w.contains("-102.0\n提现到招商银行") && !w.contains("购买") && !w.contains("充值"));
		assertEquals("合计：-102.0元", text(c, R.id.txt_heji));
		// Switches to the recharge filter before opening the month picker, so the chosen month
		// shows only the backdated 300 recharge.
		c.findViewById(R.id.rl_chongzhi).performClick();
		c.findViewById(R.id.downs).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(old.time * 1000);
		// Each tap moves the picker back one year until it shows the bill's year.
		while (!((TextView) pop.findViewById(R.id.year)).getText().toString().equals("" + cal.get(Calendar.YEAR)))
			pop.findViewById(R.id.minusyear).performClick();
		GridView months = (GridView) pop.findViewById(R.id.listmonth);
		// Calendar.MONTH counts from 0, the same as the grid position, while the title below adds
		// 1 for display.
		months.performItemClick(null, cal.get(Calendar.MONTH), 0);
		settle();
		assertEquals(cal.get(Calendar.YEAR) + "年" + (cal.get(Calendar.MONTH) + 1) + "月账单", text(c, R.id.titleZhangdan));
		assertEquals("合计：300.0元", text(c, R.id.txt_heji));
		assertTrue(rows(lv).contains("从招商银行(5678)充值"));
	}
}
