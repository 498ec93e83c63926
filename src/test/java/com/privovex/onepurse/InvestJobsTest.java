/*
 * Checks the investment records screen and the order details it opens, for the demo user logged in
 * through loginAs, against the orders held by the stub server. Tests may first change those orders
 * while holding the lock on server.state, then go through records to the list, read or tap rows by
 * product name, and compare shown totals with sums over the orders. The detail screens' redeem
 * buttons and product links are checked by what they start and by the user's balance and order
 * status on the server afterwards.
 */
package com.privovex.onepurse;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.privovex.onepurse.activity.*;

import stubserver.BillApi;
import stubserver.Catalog;
import stubserver.Order;
import stubserver.State;
import stubserver.User;

/**
 * Investment records and order details, as the demo user 13800138000 (balance 5000; in progress: 活期宝 2000 bought 12 days
 * ago, 稳盈季季丰088 3000 for 90 days bought 20 days ago; ended: 稳盈新客专享 1000 for 7 days, the goods 蓝牙降噪耳机 399).
 */
public class InvestJobsTest extends AppTestBase {
	static final String PHONE = "13800138000";

	private User user() {
		return server.state.userByPhone(PHONE);
	}

	private Order order(String name) {
		// Returns the first order with that product name, failing the test if none has it.
		for (Order o : user().orders)
			if (o.productName.equals(name)) return o;
		throw new AssertionError(name);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Each data row of the list: the one on screen, or as its adapter draws it. */
	private static List<View> rows(Activity a) {
		ListView lv = (ListView) a.findViewById(android.R.id.list);
		List<View> l = new ArrayList<View>();
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
			// A position maps to a child by subtracting the first visible position; a row off
			// screen has no child, so the adapter draws a fresh one, which can be read but is not
			// attached.
			View shown = lv.getChildAt(i - lv.getFirstVisiblePosition());
			l.add(shown != null && i <= lv.getLastVisiblePosition() ? shown : lv.getAdapter().getView(i, null, lv));
		}
		return l;
	}

	private static List<String> names(Activity a) {
		List<String> l = new ArrayList<String>();
		for (View v : rows(a)) l.add(((TextView) v.findViewById(R.id.productName)).getText().toString());
		return l;
	}

	private InvestRecordActivity records() {
		MainActivity main = loginAs(PHONE, "123456");
		main.findViewById(R.id.re2_investRecord_yue).performClick();
		return next(main, InvestRecordActivity.class);
	}

	/** Opens the order of the record row with that product name. */
	private <T extends Activity> T open(InvestRecordActivity r, String name, Class<T> cls) {
		// A name not in the list gives index −1, so get throws.
		rows(r).get(names(r).indexOf(name)).performClick();
		return next(r, cls);
	}

	@Test
	public void recordsListOrdersInProgressOrEndedSortedAndFiltered() {
		synchronized (server.state) { // a 记一笔 entry, as AddOneBillNewActivity leaves it
			BillApi.Bill b = new BillApi.Bill();
			// The bill takes an id from the server's order counter and sits in the user's orders
			// like a bought one; offline marks it as entered by hand.
			b.id = server.state.nextId("order");
			b.offline = true;
			b.productType = 2;
			b.productName = "工行理财";
			b.amount = 800;
			b.time = State.now();
			user().orders.add(b);
		}
		InvestRecordActivity r = records();
		// In progress: 800 + 2000 + 3000 = 5800.
		assertEquals("5800.00", text(r, R.id.txt_invest_total));
		assertEquals("16.58", text(r, R.id.txt_invest_earn)); // income to date: 活期宝 11 days 2.53, 季季丰 19 days 14.05
		// The default order and the overtime sort give different orders of the same three rows.
		assertEquals(List.of("工行理财", "活期宝", "稳盈季季丰088"), names(r));
		r.findViewById(R.id.txt_overtime_sort).performClick();
		settle();
		assertEquals(List.of("稳盈季季丰088", "工行理财", "活期宝"), names(r));
		r.findViewById(R.id.rela_invest_1).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Filtering to 一个钱包 drops the hand-entered bill, so the total falls to 2000 + 3000 = 5000.
		pop.getContentView().findViewById(R.id.txt_invest_onepurse).performClick();
		settle();
		assertEquals("5000.00", text(r, R.id.txt_invest_total));
		assertEquals(List.of("稳盈季季丰088", "活期宝"), names(r));
		r.findViewById(R.id.over_invest).performClick();
		settle();
		assertEquals(List.of("蓝牙降噪耳机", "稳盈新客专享"), names(r));
		// Ended orders: 399 + 1000 = 1399, with 2.30 as all their income.
		assertEquals("1399.00", text(r, R.id.txt_invest_total));
		assertEquals("2.30", text(r, R.id.txt_invest_earn));
		r.findViewById(R.id.img_invest_shaixuan).performClick();
		Intent add = shadowOf(r).getNextStartedActivity();
		assertEquals(AddOneBillNewActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("addonebill", add.getStringExtra("from"));
	}

	@Test
	public void demandRowIsRedeemedFromTheRecords() {
		InvestRecordActivity r = records();
		rows(r).get(names(r).indexOf("活期宝")).findViewById(R.id.txt_shuhui).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("￥2002.53", ((TextView) pop.findViewById(R.id.txt_benxi)).getText().toString());
		pop.findViewById(R.id.txt_shuhui_sure).performClick();
		settle();
		assertEquals("赎回成功", ShadowToast.getTextOfLatestToast());
		// The whole holding comes back: 5000 + 2002.53 = 7002.53, and the row's button then reads
		// 赎回中.
		assertEquals(7002.53, user().balance, 0.001);
		assertEquals("赎回中", ((TextView) rows(r).get(names(r).indexOf("活期宝")).findViewById(R.id.txt_shuhui)).getText().toString());
	}

	/** Asserts the screen started the product detail of that product. */
	private static void leadsToProduct(Activity a, int row, int productId) {
		a.findViewById(row).performClick();
		// getNextStartedActivity takes the intent off the queue, so the product link is checked on
		// its own start.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(ProductDetailNewActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(productId, i.getIntExtra("productId", 0));
	}

	@Test
	public void regularOrderDetailShowsItsTermsAndLeadsToItsProduct() {
		InvestRecordActivity r = records();
		OrderDetailRegularActivity d = open(r, "稳盈季季丰088", OrderDetailRegularActivity.class);
		Order o = order("稳盈季季丰088");
		assertEquals("[ 稳盈贷 ]", text(d, R.id.txt_orderregular_platform));
		assertEquals("3000.00元", text(d, R.id.txt_orderregular_orderAmount));
		assertEquals("66.58", text(d, R.id.txt_orderregular_zongshouyi)); // at the end: 3000 × 9% × 90 / 365
		// Principal plus income at the end: 3000 + 66.58.
		assertEquals("￥3066.58", text(d, R.id.txt_orderregular_daishoubenxi));
		// The end date is the order's expiryDate, formatted as on screen.
		assertEquals(Catalog.date(o.expiryDate, "yyyy-MM-dd"), text(d, R.id.txt_orderregular_endDate));
		leadsToProduct(d, R.id.rela_orderregular_1, 4);
		r.findViewById(R.id.over_invest).performClick();
		settle();
		d = open(r, "稳盈新客专享", OrderDetailRegularActivity.class); // ended: 1000 and 2.30 income
		assertEquals("￥1002.30", text(d, R.id.txt_orderregular_daishoubenxi));
	}

	/** Taps the button and enters the pay password on the keypad that pops up. */
	private void pay(Activity a, int button, String payPwd) {
		a.findViewById(button).performClick();
		// The keypad is the latest dialog, so the button must have opened one; digits are keys
		// tagged with their own character.
		View keypad = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		for (char c : payPwd.toCharArray()) keypad.findViewWithTag(String.valueOf(c)).performClick();
		settle();
	}

	@Test
	public void demandOrderShowsDailyIncomeAndIsRedeemedWithThePayPassword() {
		OrderDetailDemandActivity d = open(records(), "活期宝", OrderDetailDemandActivity.class);
		assertEquals("2.53", text(d, R.id.txt_orderdemand_zongshouyi));
		assertEquals("￥2002.53", text(d, R.id.txt_orderdemand_daishoubenxi));
		ListView days = (ListView) d.findViewById(R.id.list_everyincome);
		assertEquals(11, days.getAdapter().getCount()); // a day's income from the day after buying to yesterday
		// The first row is labelled 今天 with the daily 0.23.
		assertTrue(text(days.getAdapter().getView(0, null, days)).startsWith("今天\n+0.23"));
		leadsToProduct(d, R.id.rela_orderdemand_1, 1);
		pay(d, R.id.txt_orderdemand_shihui, "654321");
		assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
		// A wrong password leaves the balance at 5000; the right one then adds all 2002.53.
		assertEquals(5000, user().balance, 0.001);
		pay(d, R.id.txt_orderdemand_shihui, "123456");
		assertEquals("赎回成功", ShadowToast.getTextOfLatestToast());
		assertEquals(7002.53, user().balance, 0.001);
		// After redemption the order's status on the server is 6 and the redeem button is hidden.
		assertEquals(6, order("活期宝").status);
		assertEquals(View.GONE, d.findViewById(R.id.txt_orderdemand_shihui).getVisibility());
	}

	@Test
	public void cancelledOrderShowsWhyAndLeadsOn() {
		synchronized (server.state) { // the platform called the order off
			Order o = order("稳盈季季丰088");
			// Status 4 with ended set and a remark puts the order under the ended tab, where it
			// opens the cancelled-order screen showing the remark as its reason.
			o.status = 4;
			o.ended = true;
			o.endTime = State.now();
			o.remark = "项目流标，资金已退回";
		}
		InvestRecordActivity r = records();
		r.findViewById(R.id.over_invest).performClick();
		settle();
		OrderDetailCheDanActivity c = open(r, "稳盈季季丰088", OrderDetailCheDanActivity.class);
		assertEquals("项目流标，资金已退回", text(c, R.id.txt_order_chedan_reason));
		assertEquals("3000.00元", text(c, R.id.txt_order_chedan_orderAmount));
		assertEquals("年化收益率9%", text(c, R.id.txt_order_chedan_rate));
		leadsToProduct(c, R.id.rela_order_chedan_1, 4);
		// From the cancelled order the user can go on to WithDrawOrRechargeActivity.
		c.findViewById(R.id.txt_jump_yue).performClick();
		assertEquals(WithDrawOrRechargeActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
	}
}
