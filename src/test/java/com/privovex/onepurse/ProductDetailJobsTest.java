/*
 * Checks the product detail screens against the Catalog held by the stub server: the detail opened
 * from the products tab's first row, and the crowdfunding and goods details opened from the strips
 * below the list. It also covers a sold-out product, an id the catalog lacks, and the more-detail
 * and platform screens. openFirstRow and text are static so ProductCommentJobsTest can use them
 * too. num formats amounts as the screens show them, so expected strings can be built from catalog
 * values.
 */
package com.privovex.onepurse;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privovex.onepurse.activity.*;

import stubserver.Catalog;
import stubserver.Order;
import stubserver.User;

/** Product details as the products tab opens them, the entrust order detail, and the product's and platform's more-detail screens. */
public class ProductDetailJobsTest extends AppTestBase {

	Catalog cat() {
		return server.state.part(Catalog.class);
	}

	/** Opens the first product row of the products tab (the best-paying 网贷). */
	static ProductDetailNewActivity openFirstRow(AppTestBase t, MainActivity main) {
		ListView lv = ((PullToRefreshListView) main.findViewById(R.id.ptrlv)).getRefreshableView();
		// No view is passed; the position alone picks the row's product.
		lv.performItemClick(null, 2, 0); // row 0 is the list's loading header, row 1 the tab's head
		return t.next(main, ProductDetailNewActivity.class);
	}

	/** Taps the first picture of a strip under the list (众筹 or 商品). */
	static void tapStrip(MainActivity main, int strip) {
		((LinearLayout) main.findViewById(strip)).getChildAt(0).findViewById(R.id.iv).performClick();
	}

	/** 12.0 → "12", as the screens show amounts */
	static String num(double d) {
		// Going through Double.toString avoids binary float digits; stripTrailingZeros drops ".0"
		// and toPlainString avoids exponent form, so 8.5 stays "8.5" and 1000.0 gives "1000", not
		// "1E+3".
		return new java.math.BigDecimal(Double.toString(d)).stripTrailingZeros().toPlainString();
	}

	/** The percentage that the crowdfunding ring draws. */
	static int ring(Activity a) {
		try {
			// RoundProgressBar keeps its percentage in a private field named progress, read here
			// by reflection.
			java.lang.reflect.Field f = com.privovex.onepurse.view.RoundProgressBar.class.getDeclaredField("progress");
			f.setAccessible(true);
			return f.getInt(a.findViewById(R.id.rpb_pdn_zc));
		} catch (ReflectiveOperationException e) {
			// Reflection failures are rethrown unchecked so the test fails with the cause
			// attached.
			throw new RuntimeException(e);
		}
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void productDetailsShowWhatTheServerHolds() {
		MainActivity main = startApp();
		ProductDetailNewActivity d = openFirstRow(this, main);
		// The opened product is looked up by the id in the detail's intent, so the checks follow
		// whatever row came first.
		Catalog.Product p = cat().products.get(d.getIntent().getIntExtra("productId", 0));
		assertEquals(p.name, text(d, R.id.tv_pdn_name));
		assertEquals(num(p.rate) + "%", text(d, R.id.tv_pdn_rate));
		assertEquals("投资期限：" + p.duration + "天", text(d, R.id.tv_pdn_duration));
		assertTrue(text(d).contains("国家队") && text(d).contains("自营")); // its tags 1 and 6
		assertEquals(4, ((ViewPager) d.findViewById(R.id.vp_pdn_images)).getAdapter().getCount()); // logo + 3 pictures
		d.findViewById(R.id.tv_bar_right).performClick();
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		// The share dialog lists five targets; the first one reports success in a toast.
		assertEquals(5, share.getListView().getAdapter().getCount());
		shadowOf(share).clickOnItem(0);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		d.findViewById(R.id.tv_pdn_call).performClick();
		assertEquals("客服电话:4000000000", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		d.findViewById(R.id.tv_pdn_comment).performClick();
		// The comment screen receives the same product id.
		assertEquals(p.id, next(d, ProductCommentActivity.class).getIntent().getIntExtra("productId", 0));
		d.findViewById(R.id.tv_pdn_buy).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		next(d, LoginActivity.class);

		tapStrip(main, R.id.ll_zhongchou);
		ProductDetailZhongChouActivity z = next(main, ProductDetailZhongChouActivity.class);
		Catalog.Product zc = cat().products.get(z.getIntent().getIntExtra("productId", 0));
		assertEquals(4, zc.category);
		// The amount line joins the target and the amount raised so far, each formatted by num.
		assertEquals("目标" + num(zc.total) + "元 | 已筹" + num(zc.sold) + "元", text(z, R.id.tv_pdn_zc_amount));
		assertEquals("立即支持", text(z, R.id.tv_pdn_buy));
		// The ring draws the same percentage the catalog computes for the product.
		assertEquals(zc.progress(), ring(z));

		tapStrip(main, R.id.ll_shangpin);
		ProductDetailShangPinActivity s = next(main, ProductDetailShangPinActivity.class);
		Catalog.Product g = cat().products.get(s.getIntent().getIntExtra("productId", 0));
		assertEquals(g.name, text(s, R.id.txtpName));
		// Non-breaking spaces in the price line are turned into plain spaces before comparing.
		assertEquals("价格：" + num(g.price) + "元     邮费：" + g.fee + "元", text(s, R.id.tv_price).replace('\u00a0', ' '));
		assertTrue(text(s).contains("国家队"));
		assertEquals(4, ((ViewPager) s.findViewById(R.id.viewpager)).getAdapter().getCount());
		s.findViewById(R.id.rl_pinglun).performClick();
		next(s, ProductCommentActivity.class);
		s.findViewById(R.id.tv_lijigoumai).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		// The login screen is told, through the from extra, that it came from a product detail.
		assertEquals("productDetail", next(s, LoginActivity.class).getIntent().getStringExtra("from"));
	}

	@Test
	public void endedOrMissingProducts() {
		synchronized (server.state) {
			// Setting sold to total sells product 9 out; this is done under the state's lock
			// before the app starts.
			cat().products.get(9).sold = cat().products.get(9).total; // sold out
		}
		MainActivity main = startApp();
		Intent i = new Intent(main, ProductDetailNewActivity.class).putExtra("productId", 9);
		// Built directly with the productId extra, as the list would open it.
		ProductDetailNewActivity d = Robolectric.buildActivity(ProductDetailNewActivity.class, i).setup().get();
		settle();
		assertEquals("已结束", text(d, R.id.tv_pdn_buy));
		assertEquals(View.VISIBLE, d.findViewById(R.id.tv_pdn_end).getVisibility());
		d.findViewById(R.id.tv_pdn_buy).performClick();
		// Tapping the ended product's buy button starts no screen.
		assertNull(shadowOf(d).getNextStartedActivity());

		// The catalog holds no product 999, so the goods screen toasts and finishes.
		i = new Intent(main, ProductDetailShangPinActivity.class).putExtra("productId", 999);
		ProductDetailShangPinActivity s = Robolectric.buildActivity(ProductDetailShangPinActivity.class, i).setup().get();
		settle();
		assertEquals("产品不存在", ShadowToast.getTextOfLatestToast());
		assertTrue(s.isFinishing());
	}

	@Test
	public void moreDetailAndPlatformFromTheProductDetail() {
		ProductDetailNewActivity d = openFirstRow(this, startApp());
		Catalog.Product p = cat().products.get(d.getIntent().getIntExtra("productId", 0));
		Catalog.Platform pf = cat().platforms.get(p.platformId);
		d.findViewById(R.id.tv_pdn_more).performClick();
		ProductMoreDetailActivity m = next(d, ProductMoreDetailActivity.class);
		assertEquals(p.note, text(m, R.id.tv_chanpinjieshao));
		assertEquals(pf.risk, text(m, R.id.tv_fengxianpinggu));
		assertEquals(pf.safe, text(m, R.id.tv_anquanbaozhang));
		m.findViewById(R.id.rl_detail_right).performClick();
		settle();
		// The images live in the fragment tagged RIGHT_PRODUCT, shown after the right-hand tab is
		// tapped.
		ListView images = (ListView) m.getSupportFragmentManager().findFragmentByTag("RIGHT_PRODUCT").getView().findViewById(R.id.lv);
		assertEquals(3, images.getAdapter().getCount());

		d.findViewById(R.id.tv_pdn_platform).performClick();
		PlatformMoreDetailActivity pl = next(d, PlatformMoreDetailActivity.class);
		assertEquals(pf.desc, text(pl, R.id.tv_platFormDescription));
		ListView pics = (ListView) pl.getSupportFragmentManager().findFragmentByTag("LEFT_PLATFORM").getView().findViewById(R.id.lv);
		assertEquals(pf.images + 1, pics.getAdapter().getCount()); // the description is the list's header
		pl.findViewById(R.id.rl_detail_right).performClick();
		settle();
		ListView rows = ((PullToRefreshListView) pl.findViewById(R.id.ptrlv)).getRefreshableView();
		// Counts every user's orders on this platform that are not offline, the purchases the
		// platform list should show.
		int n = 0;
		for (User u : server.state.users)
			for (Order o : u.orders)
				if (o.platformId == pf.id && !o.offline) n++;
		// Makes sure the count is not zero, so the comparison below checks real rows.
		assertTrue(n > 0);
		assertEquals(n + 1, rows.getAdapter().getCount()); // every purchase of its products, under the loading header
	}
}
