/*
 * Drives the cart through the goods detail. open() taps an entry of the goods strip, and add()
 * types a price into the dialog, expects the detail to finish and returns the cart that opens. The
 * stored rows are read back through ShoppingCartDao, keyed by the token kept in the "user_info"
 * preferences, so one user's rows are counted apart from another's. The tests cover price input,
 * selection totals, select-all toggling, deletion, per-user separation and the login gate.
 */
package com.privovex.onepurse;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.privovex.onepurse.activity.*;
import com.privovex.onepurse.db.dao.ShoppingCartDao;

/** The shopping cart on the phone: goods added from their detail, listed, selected and deleted per user. */
public class ShoppingCartJobsTest extends AppTestBase {

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * A new DAO on each call, so every query reads the store as it stands at that moment.
	 */
	ShoppingCartDao dao() {
		return new ShoppingCartDao(RuntimeEnvironment.getApplication());
	}

	/**
	 * With no stored token the default is returned, and that default is the key the logged-out
	 * test queries with.
	 */
	String token() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("token", "");
	}

	/** Opens the good at index i of the products tab's goods strip. */
	ProductDetailShangPinActivity open(MainActivity main, int i) {
		((LinearLayout) main.findViewById(R.id.ll_shangpin)).getChildAt(i).findViewById(R.id.iv).performClick();
		return next(main, ProductDetailShangPinActivity.class);
	}

	/** Adds the good to the cart at the price typed, which opens the cart. */
	ShoppingCartActivity add(ProductDetailShangPinActivity s, String price) {
		s.findViewById(R.id.tv_jiarugouwuche).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_enter_price)).setText(price);
		dialog.findViewById(R.id.ok).performClick();
		// The detail has to finish as the cart opens; if it were still running, this fails before
		// the cart is read.
		assertTrue(s.isFinishing());
		return next(s, ShoppingCartActivity.class);
	}

	@Test
	public void addGoodsThenSelectAndDelete() {
		MainActivity main = loginAs("13800138000", "123456");
		main.findViewById(R.id.rb_third).performClick();
		ProductDetailShangPinActivity s = open(main, 0);
		s.findViewById(R.id.tv_jiarugouwuche).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_enter_price)).setText("."); // a lone point is no price
		dialog.findViewById(R.id.ok).performClick();
		assertEquals("请键入购买金额", ShadowToast.getTextOfLatestToast());
		ShoppingCartActivity cart = add(s, "399");
		// Only the valid second attempt stored a row; the rejected "." attempt added nothing.
		assertEquals(1, dao().queryAll(token()).size()); // only the good the user chose
		assertEquals("购物车（1）", text(cart, R.id.tv_title));
		cart = add(open(main, 1), "59.5");
		assertEquals("购物车（2）", text(cart, R.id.tv_title));
		// Prices show with one decimal, so 399 appears as ￥399.0.
		assertTrue(text(cart).contains("￥399.0") && text(cart).contains("￥59.5"));

		ListView rows = (ListView) cart.findViewById(R.id.listview);
		// Selects the second row, the 59.5 good, so the total and the checkout count cover just
		// that row.
		rows.performItemClick(null, 1, 1);
		assertEquals("总价：￥59.5", text(cart, R.id.tv_total_price));
		assertEquals("结算（1）", text(cart, R.id.tv_buy));
		// Select all over a partial selection selects both rows: 399 + 59.5 = 458.5.
		cart.findViewById(R.id.iv_select_all).performClick();
		assertEquals("总价：￥458.5", text(cart, R.id.tv_total_price));
		assertEquals("结算（2）", text(cart, R.id.tv_buy));
		cart.findViewById(R.id.iv_select_all).performClick(); // none
		// After the second select all cleared everything, this tap selects only the 399 row, so
		// the delete removes it and leaves 59.5 unselected, which gives a total of 0.0.
		rows.performItemClick(null, 0, 0);
		cart.findViewById(R.id.tv_delete).performClick();
		assertEquals("购物车（1）", text(cart, R.id.tv_title));
		assertEquals("总价：￥0.0", text(cart, R.id.tv_total_price));
		assertEquals(1, dao().queryAll(token()).size());
		assertEquals(59.5, dao().queryAll(token()).get(0).price, 0);
	}

	@Test
	public void eachUserSeesAndDeletesOnlyHisOwnRows() {
		MainActivity main = loginAs("13800138000", "123456");
		main.findViewById(R.id.rb_third).performClick();
		ProductDetailShangPinActivity s = open(main, 0);
		int id = s.getIntent().getIntExtra("productId", 0);
		// The foreign row uses the same product id, so the count of 1 and the later delete show
		// that rows are told apart by token, not by product.
		dao().insert("other-token", id, "别人的", "一个钱包", "0", 1, 1); // another user's row, as the app stores it
		ShoppingCartActivity cart = add(s, "399");
		assertEquals("购物车（1）", text(cart, R.id.tv_title));
		cart.findViewById(R.id.iv_select_all).performClick();
		cart.findViewById(R.id.tv_delete).performClick();
		assertTrue(dao().queryAll(token()).isEmpty());
		// Select all plus delete emptied this user's rows, yet the other token's row survives.
		assertEquals("别人的", dao().queryAll("other-token").get(0).productName);
	}

	@Test
	public void addingToTheCartNeedsALogin() {
		MainActivity main = startApp();
		ProductDetailJobsTest.tapStrip(main, R.id.ll_shangpin);
		ProductDetailShangPinActivity s = next(main, ProductDetailShangPinActivity.class);
		s.findViewById(R.id.tv_jiarugouwuche).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		next(s, LoginActivity.class);
		// The refused add must not have written a row under the logged-out key either.
		assertTrue(dao().queryAll("").isEmpty());
	}
}
