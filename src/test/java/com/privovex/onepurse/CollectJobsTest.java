/*
 * Robolectric tests of favourites on the product detail screens and in MyCollectActivity. Logged
 * in, collecting writes the product id to the server user's collections. Logged out, ids are kept
 * in the "collect" shared preferences under "isCollect", each followed by a comma, then uploaded
 * at login and cleared. Tapping an already collected detail opens the favourites list, whose rows
 * are read through the adapter one position after the loading header; edit mode turns the row
 * action into removal.
 */
package com.privovex.onepurse;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privovex.onepurse.activity.*;

import stubserver.User;

/** Favourites: added and removed from a product detail, logged in (on the server) and logged out (on the phone, uploaded at login). */
public class CollectJobsTest extends AppTestBase {
	static final String PHONE = "13800138000";

	User user() {
		return server.state.userByPhone(PHONE);
	}

	/**
	 * The same preferences file that the detail screens write their favourites to when logged out.
	 */
	SharedPreferences collectPrefs() {
		return org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("collect", Context.MODE_PRIVATE);
	}

	static ListView rows(MyCollectActivity c) {
		return ((PullToRefreshListView) c.findViewById(R.id.list_mycollect)).getRefreshableView();
	}

	/** The row of the favourite at index i, as the list asks its adapter for it (row 0 is the loading header). */
	static View row(MyCollectActivity c, int i) {
		// Fresh views from the adapter, so a click acts through the adapter's own listeners.
		return rows(c).getAdapter().getView(i + 1, null, rows(c));
	}

	static String label(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void collectLoggedInListAndDelete() {
		MainActivity main = loginAs(PHONE, "123456");
		main.findViewById(R.id.rb_third).performClick();
		ProductDetailNewActivity d = ProductDetailJobsTest.openFirstRow(this, main);
		String id = String.valueOf(d.getIntent().getIntExtra("productId", 0));
		assertEquals("加入收藏", label(d, R.id.tv_pdn_collect));
		d.findViewById(R.id.tv_pdn_collect).performClick();
		// Collecting logged in waits for the server's answer before the label changes.
		until(() -> "已收藏".equals(label(d, R.id.tv_pdn_collect)));
		// The server stores the id as a string.
		assertEquals(Arrays.asList(id), user().collections);

		d.findViewById(R.id.tv_pdn_collect).performClick(); // collected: opens my favourites
		MyCollectActivity c = next(d, MyCollectActivity.class);
		// One favourite plus the loading header.
		assertEquals(2, rows(c).getAdapter().getCount());
		assertTrue(text(c).contains(label(d, R.id.tv_pdn_name)));
		row(c, 0).findViewById(R.id.re_col_1).performClick();
		assertEquals(Integer.parseInt(id), next(c, ProductDetailNewActivity.class).getIntent().getIntExtra("productId", 0));

		c.findViewById(R.id.txt_col_edit).performClick();
		assertEquals("完成", label(c, R.id.txt_col_edit));
		row(c, 0).findViewById(R.id.re_col_3).performClick();
		// The count drops to 1, leaving only the header, once the server has removed the id.
		until(() -> rows(c).getAdapter().getCount() == 1);
		assertTrue(user().collections.isEmpty());
	}

	@Test
	public void collectLoggedOutThenUploadAtLogin() {
		MainActivity main = startApp();
		ProductDetailNewActivity d = ProductDetailJobsTest.openFirstRow(this, main);
		int p2p = d.getIntent().getIntExtra("productId", 0);
		d.findViewById(R.id.tv_pdn_collect).performClick();
		// Logged out, the label changes at once, since only the phone is written.
		assertEquals("已收藏", label(d, R.id.tv_pdn_collect));
		ProductDetailJobsTest.tapStrip(main, R.id.ll_shangpin);
		ProductDetailShangPinActivity s = next(main, ProductDetailShangPinActivity.class);
		int good = s.getIntent().getIntExtra("productId", 0);
		assertEquals("加入收藏", label(s, R.id.tv_Collect));
		s.findViewById(R.id.tv_Collect).performClick();
		assertEquals("已收藏", label(s, R.id.tv_Collect));
		// Ids are kept in the order they were collected, each followed by a comma; nothing reached
		// the server yet.
		assertEquals(p2p + "," + good + ",", collectPrefs().getString("isCollect", ""));
		assertTrue(user().collections.isEmpty());

		s.findViewById(R.id.tv_Collect).performClick(); // collected: opens my favourites, kept on the phone
		MyCollectActivity c = next(s, MyCollectActivity.class);
		// Logged out, the list shows its login prompt.
		assertEquals(View.VISIBLE, c.findViewById(R.id.re_col_tishi).getVisibility());
		// The two favourites kept on the phone plus the header.
		assertEquals(3, rows(c).getAdapter().getCount());
		// Row 1 is the goods item and opens the goods detail, not the p2p one.
		row(c, 1).findViewById(R.id.re_col_1).performClick();
		assertEquals(good, next(c, ProductDetailShangPinActivity.class).getIntent().getIntExtra("productId", 0));

		c.findViewById(R.id.txt_col_login).performClick();
		LoginActivity login = next(c, LoginActivity.class);
		((EditText) login.findViewById(R.id.et_login_name)).setText(PHONE);
		((EditText) login.findViewById(R.id.edit_login_password)).setText("123456");
		login.findViewById(R.id.line_login).performClick();
		until(login::isFinishing);
		// Logging in uploads the kept ids in their stored order, and the phone copy is then
		// emptied.
		assertEquals(Arrays.asList(String.valueOf(p2p), String.valueOf(good)), user().collections);
		assertEquals("", collectPrefs().getString("isCollect", ""));
	}

	@Test
	public void collectedOrNotMatchesWholeIds() {
		collectPrefs().edit().putString("isCollect", "19,").commit(); // 19 kept on the phone, as the detail screens store it
		MainActivity main = startApp();
		ProductDetailNewActivity d = ProductDetailJobsTest.openFirstRow(this, main);
		// The first row of the product list is id 9, the one checked against "19,".
		assertEquals(9, d.getIntent().getIntExtra("productId", 0));
		assertEquals("加入收藏", label(d, R.id.tv_pdn_collect)); // "19," does not hold 9
		d.findViewById(R.id.tv_pdn_collect).performClick();
		assertEquals("19,9,", collectPrefs().getString("isCollect", ""));
		d.findViewById(R.id.tv_pdn_collect).performClick();
		MyCollectActivity c = next(d, MyCollectActivity.class);
		// The header plus the two kept ids, 19 and 9.
		assertEquals(3, rows(c).getAdapter().getCount());
		c.findViewById(R.id.txt_col_edit).performClick();
		settle();
		row(c, 1).findViewById(R.id.re_col_3).performClick(); // removes 9, keeps 19
		assertEquals("19,", collectPrefs().getString("isCollect", ""));
		assertEquals(2, rows(c).getAdapter().getCount());
	}

	@Test
	public void fundAndStockFavouritesOpenTheirDetails() {
		user().collections.addAll(Arrays.asList("17", "29")); // a stock, then a fund: the list shows the newest first
		MainActivity main = loginAs(PHONE, "123456");
		main.findViewById(R.id.rl_mycollect).performClick();
		MyCollectActivity c = next(main, MyCollectActivity.class);
		// Row 0 is id 29 and opens the fund detail; row 1 is id 17 and opens the stock detail.
		row(c, 0).findViewById(R.id.re_col_1).performClick();
		assertEquals("汇通货币A", label(next(c, ProductDetailJiJinActivity.class), R.id.tv_pdn_name));
		row(c, 1).findViewById(R.id.re_col_1).performClick();
		assertEquals("蓝筹收益权1号", label(next(c, ProductDetailGuPiaoActivity.class), R.id.tv_pdn_name));
	}
}
