/*
 * Drives the demand-deposit screens for one demo user logged in through loginAs: the holdings
 * list, one holding's detail, redemption behind a pay-password keypad, and the paged income
 * records. holdings and detail chain so that each test starts on the screen it needs, and started,
 * redeem and pullUp act on a screen and then read back what it launched or what the stub server
 * now holds. The amounts follow from 2000 at 4.2%: 2000 × 0.042 / 365 ≈ 0.23 a day, and 11 days
 * give 2.53, so the holding stands at 2002.53.
 */
package com.privovex.onepurse;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.privovex.onepurse.activity.*;
import com.privovex.onepurse.view.graphview.LineGraphView;

import stubserver.Catalog;
import stubserver.Order;
import stubserver.State;
import stubserver.User;

/** 活期 (demand deposit), as the demo user 13800138000: 活期宝 (4.2%) 2000 bought 12 days ago, so 11 days of 0.23 income; balance 5000. */
public class HuoQiJobsTest extends AppTestBase {
	static final String PHONE = "13800138000";

	private User user() {
		return server.state.userByPhone(PHONE);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of each data row of the screen's pull-to-refresh list, as its adapter draws it. */
	private static List<String> rows(Activity a) {
		ListView lv = (ListView) a.findViewById(android.R.id.list);
		List<String> l = new ArrayList<String>();
		// Adapter positions between the header views and the footer views are the data rows; each
		// is drawn anew with no view to reuse, so rows off screen are read too.
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++)
			l.add(text(lv.getAdapter().getView(i, null, lv)).trim().replace('\n', ' '));
		return l;
	}

	private HuoQiInvestListActivity holdings() {
		MainActivity main = loginAs(PHONE, "123456");
		main.findViewById(R.id.rl_huoqi).performClick();
		return next(main, HuoQiInvestListActivity.class);
	}

	private HuoQiDetailActivity detail() {
		HuoQiInvestListActivity l = holdings();
		ListView lv = (ListView) l.findViewById(android.R.id.list);
		int first = lv.getHeaderViewsCount();
		// The first data row comes after the header views, so its adapter position is the header
		// count; the same number is passed as the row id.
		lv.performItemClick(lv.getAdapter().getView(first, null, lv), first, first);
		return next(l, HuoQiDetailActivity.class);
	}

	private static Intent started(Activity a, int id, Class<?> cls) {
		a.findViewById(id).performClick();
		// getNextStartedActivity takes the intent off the shadow's queue, so each call sees the
		// screen that its own click launched.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void holdingsShowTotalsAndOpenTheRecords() {
		HuoQiInvestListActivity l = holdings();
		assertEquals("2000.00", text(l, R.id.tv_total_invest));
		assertEquals("2.53", text(l, R.id.tv_total_income));
		assertEquals(List.of("[一个钱包] 活期宝 2002.53 投资金额（元） 0.23 预计每日收益（元）"), rows(l));
		// The totals rows pass an empty cpoId, while the detail screen passes its order id as
		// text.
		assertEquals("", started(l, R.id.rl_total_invest, HuoQiInvestRecordActivity.class).getStringExtra("cpoId"));
		assertEquals("", started(l, R.id.rl_total_income, HuoQiIncomeRecordActivity.class).getStringExtra("cpoId"));
	}

	@Test
	public void holdingShowsIncomeAndTheWeekGraphAndLinksOn() {
		HuoQiDetailActivity d = detail();
		int id = 0;
		// Keeps the id of the last current order in the user's list, or 0 if none is current.
		for (Order o : user().orders) id = o.current ? o.id : id;
		assertEquals("活期宝", text(d, R.id.tv_title));
		assertEquals("0.23", text(d, R.id.tv_shouyijine)); // yesterday's
		assertEquals("2002.53", text(d, R.id.tv_zongjine));
		assertEquals("4.20%", text(d, R.id.tv_qirinianhua));
		assertEquals("2.53", text(d, R.id.tv_leijishouyi));
		// After a resume the graph container must still hold exactly one LineGraphView, so a
		// reload may not add a second graph.
		new Instrumentation().callActivityOnResume(d); // back from another screen: reloaded, one graph still
		settle();
		ViewGroup graph = (ViewGroup) d.findViewById(R.id.graph);
		assertEquals(1, graph.getChildCount());
		assertTrue(graph.getChildAt(0) instanceof LineGraphView);
		// Redemption takes cpoId as an int extra, while the record screens take it as a string;
		// productId 1 is the product behind this holding.
		assertEquals(id, started(d, R.id.tv_shuhui, HuoQiShuHuiActivity.class).getIntExtra("cpoId", 0));
		assertEquals(1, started(d, R.id.tv_zhuanru, PurchaseOthersActivity.class).getIntExtra("productId", 0));
		assertEquals(String.valueOf(id), started(d, R.id.rl_zongjine, HuoQiInvestRecordActivity.class).getStringExtra("cpoId"));
		assertEquals(String.valueOf(id), started(d, R.id.rl_leijishouyi, HuoQiIncomeRecordActivity.class).getStringExtra("cpoId"));
		assertEquals(1, started(d, R.id.rl_enter_product_detail, ProductDetailNewActivity.class).getIntExtra("productId", 0));
	}

	/** Types the amount, taps 赎回 and enters the pay password on the keypad that pops up. */
	private void redeem(HuoQiShuHuiActivity s, String amount, String payPwd) {
		((EditText) s.findViewById(R.id.et_money)).setText(amount);
		s.findViewById(R.id.tv_shuhui).performClick();
		// The keypad is taken as the latest dialog, so the tap above must have opened one; each
		// digit key is found by a tag equal to that digit.
		View keypad = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		for (char c : payPwd.toCharArray()) keypad.findViewWithTag(String.valueOf(c)).performClick();
		settle();
	}

	@Test
	public void redeemingPartMovesItToTheBalanceAndIntoTheRecords() {
		HuoQiDetailActivity d = detail();
		d.findViewById(R.id.tv_shuhui).performClick();
		HuoQiShuHuiActivity s = next(d, HuoQiShuHuiActivity.class);
		assertEquals("总金额￥2002.53", text(s, R.id.tv_total_amount));
		redeem(s, "500", "123456");
		assertEquals("赎回成功", ShadowToast.getTextOfLatestToast());
		assertTrue(s.isFinishing());
		// 5000 + 500 = 5500 in the balance, and the holding drops to 2002.53 − 500 = 1502.53.
		assertEquals(5500, user().balance, 0.001);
		new Instrumentation().callActivityOnResume(d);
		settle();
		assertEquals("1502.53", text(d, R.id.tv_zongjine));
		d.findViewById(R.id.rl_zongjine).performClick();
		List<String> recs = rows(next(d, HuoQiInvestRecordActivity.class));
		assertEquals(2, recs.size());
		assertTrue(recs.get(0), recs.get(0).startsWith("500.00元") && recs.get(0).endsWith("赎回成功"));
		assertTrue(recs.get(1), recs.get(1).startsWith("2000.00元") && recs.get(1).endsWith("转入成功"));
	}

	@Test
	public void redeemingMoreThanHeldOrWithAWrongPayPasswordIsRefused() {
		HuoQiDetailActivity d = detail();
		d.findViewById(R.id.tv_shuhui).performClick();
		d.findViewById(R.id.tv_shuhui).performClick(); // a second screen on the same holding, left open
		// Both screens load before any redemption, so stale still shows 2002.53 after s has taken
		// 2000 out.
		HuoQiShuHuiActivity s = next(d, HuoQiShuHuiActivity.class), stale = next(d, HuoQiShuHuiActivity.class);
		((EditText) s.findViewById(R.id.et_money)).setText("2002.54");
		// 2002.54 is one cent over the holding, so the warning shows; the number of shown dialogs
		// stays the same on tapping, so no keypad opens.
		assertEquals(View.VISIBLE, s.findViewById(R.id.tv_warnning).getVisibility());
		int dialogs = ShadowDialog.getShownDialogs().size();
		s.findViewById(R.id.tv_shuhui).performClick();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size()); // no keypad
		((EditText) s.findViewById(R.id.et_money)).setText("."); // a lone point: no amount
		s.findViewById(R.id.tv_shuhui).performClick();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		redeem(s, "100", "654321");
		assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
		// With the right password 2000 goes through: 5000 + 2000 = 7000, leaving 2.53.
		redeem(s, "2000", "123456");
		assertEquals(7000, user().balance, 0.001);
		assertEquals("总金额￥2002.53", text(stale, R.id.tv_total_amount));
		redeem(stale, "100", "123456"); // 2.53 left
		// The check uses what is left, not what the stale screen shows: 100 exceeds 2.53, so the
		// balance stays 7000 and the screen stays open.
		assertEquals("赎回金额超过可赎回金额", ShadowToast.getTextOfLatestToast());
		assertEquals(7000, user().balance, 0.001);
		assertFalse(stale.isFinishing());
	}

	/** Scrolls to the end of the list and drags it up by 200dp, as a pull to load the next page. */
	private void pullUp(Activity a) {
		ListView lv = (ListView) a.findViewById(android.R.id.list);
		// Selecting the last row first puts the list at its end, where an upward drag reads as a
		// pull to load more.
		lv.setSelection(lv.getCount() - 1);
		settle();
		View v = a.findViewById(R.id.ptrlv);
		long t = SystemClock.uptimeMillis();
		// 200dp is turned into pixels with the screen density: at density 1.5 that is 300 pixels,
		// so the drag runs from y 400 to y 100.
		float y = 400, to = y - 200 * v.getResources().getDisplayMetrics().density;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, to, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, to, 0));
		settle();
	}

	@Test
	public void incomeRecordsComeTenDaysAPage() {
		HuoQiDetailActivity d = detail();
		d.findViewById(R.id.rl_leijishouyi).performClick();
		HuoQiIncomeRecordActivity r = next(d, HuoQiIncomeRecordActivity.class);
		List<String> days = rows(r);
		assertEquals(10, days.size());
		// The newest income row is for the day before today, the day start of the stub server's
		// clock minus one day.
		long yesterday = Order.dayStart(State.now()) - Order.DAY;
		assertEquals(Catalog.date(yesterday, "yyyy年MM月dd日") + " 年化收益率 4.20% +0.23", days.get(0));
		pullUp(r);
		days = rows(r);
		// The holding has only 11 days of income, so the second page adds one row, yesterday − 10
		// days, and a third pull adds nothing.
		assertEquals(11, days.size());
		assertEquals(Catalog.date(yesterday - 10 * Order.DAY, "yyyy年MM月dd日") + " 年化收益率 4.20% +0.23", days.get(10));
		pullUp(r);
		assertEquals(11, rows(r).size());
	}
}
