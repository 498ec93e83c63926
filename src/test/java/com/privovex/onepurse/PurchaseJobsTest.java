/*
 * Robolectric tests that drive the app's purchase screens by clicks and typing, after logging in
 * as the seeded user 13800138000, against a stub server whose state is read back directly. A
 * purchase runs from a product screen to a buy screen, optionally through coupon or address
 * pickers, then to the pay-password dialog and a success screen. Each test checks the toast, the
 * text shown and the server-side user and orders. Picker results are handed to the buy screen by
 * hand with receiveResult, which calls its onActivityResult. Without that step the buy screen
 * never sees the choice.
 */
package com.privovex.onepurse;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privovex.onepurse.activity.*;

import stubserver.Order;
import stubserver.Req;
import stubserver.User;

/** Buying a product with coupons, goods to an address, entrust and follow orders, vouchers, experience money. */
public class PurchaseJobsTest extends AppTestBase {
	private User me() {
		// Every test logs in with this phone, so this is the user whose balance and orders the
		// assertions read.
		return server.state.userByPhone("13800138000");
	}

	private Order lastOrder(User u) {
		// Takes the newest order, the one the last payment should have added; an empty order list
		// throws IndexOutOfBoundsException.
		return u.orders.get(u.orders.size() - 1);
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static ListView list(Activity a, int id) {
		// The pull-to-refresh widget wraps a plain ListView and adds its own header view to it, so
		// row indices must skip headers (see row).
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** The view of the list's row i (after the pull header). */
	private static View row(ListView lv, int i) {
		// getChildAt counts only laid-out children, so i must point at a row that is currently on
		// screen.
		return lv.getChildAt(lv.getHeaderViewsCount() + i);
	}

	/** Types the pay password on the pad of the dialog just shown. */
	private void pay(String pwd) {
		// The pad belongs to the most recent dialog, so pay must follow the click that opens it.
		View pad = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// Each key is found by a tag equal to its digit and clicked in order; a character with no
		// such key gives a null view and the test fails there.
		for (char c : pwd.toCharArray()) pad.findViewWithTag(String.valueOf(c)).performClick();
		settle();
	}

	/** The detail of the product in the home list's row (the list's first rows: 稳盈新客专享 at 2). */
	private ProductDetailNewActivity openFromHome(MainActivity main, int position) {
		main.findViewById(R.id.rb_third).performClick();
		settle();
		// ListView positions include header rows, which is why the product shown third is reached
		// at position 2.
		list(main, R.id.ptrlv).performItemClick(null, position, 0);
		return next(main, ProductDetailNewActivity.class);
	}

	/** The buy screen of 稳盈新客专享 (min 100, 7 days) with the amount typed. */
	private PurchaseOthersActivity buyScreen(MainActivity main, String amount) {
		ProductDetailNewActivity detail = openFromHome(main, 2);
		detail.findViewById(R.id.tv_pdn_buy).performClick();
		PurchaseOthersActivity buy = next(detail, PurchaseOthersActivity.class);
		type(buy, R.id.et_purchase_amount, amount);
		return buy;
	}

	/** Opens the coupon picker from the buy screen's row; the caller picks or looks. */
	private CouponSelectActivity picker(Activity buy, int row) {
		buy.findViewById(row).performClick();
		return next(buy, CouponSelectActivity.class);
	}

	/** Picks the first coupon of the usable tab and hands the choice back to the buy screen. */
	private void pickCoupon(Activity buy, int row) {
		CouponSelectActivity pick = picker(buy, row);
		((ListView) pick.findViewById(R.id.fl).findViewById(R.id.lv)).performItemClick(null, 0, 0);
		// The picker's own starting intent identifies the request, so its result code and intent
		// reach the buy screen that launched it.
		shadowOf(buy).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
	}

	@Test
	public void buyProductWithCoupons() {
		MainActivity main = loginAs("13800138000", "123456");
		PurchaseOthersActivity buy = buyScreen(main, "1000");
		assertTrue(text(buy).contains("稳盈新客专享\n"));
		assertTrue(text(buy).contains("账户余额:5000.00元"));
		pickCoupon(buy, R.id.rl_daijinquan);
		pickCoupon(buy, R.id.rl_jiaxiquan);
		// Shows a 10 元 voucher and a 1% rate raise both applied.
		assertTrue(text(buy).contains("代金券\n-10元\n加息券\n+1%"));
		// The warning text opens the agreement screen.
		buy.findViewById(R.id.tv_warning_1).performClick();
		assertNotNull(next(buy, RegisterProtocolActivity.class));
		buy.findViewById(R.id.investNow).performClick();
		pay("123456");
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertTrue(text(next(buy, PurchaseSuccessActivity.class)).contains("产品：稳盈新客专享\n金额：1000.00元"));
		Order o = lastOrder(me());
		// 5000 less 1000 plus the 10 元 voucher: 5000 − 990 = 4010.
		assertEquals(4010, me().balance, 0.001);
		assertEquals("稳盈新客专享", o.productName);
		assertEquals(1000, o.amount, 0.001);
		assertEquals(1, o.raiseRate, 0.001);
		assertEquals(10, o.voucherAmount, 0.001);
	}

	@Test
	public void buyGoodsToAnAddress() {
		MainActivity main = loginAs("13800138000", "123456");
		main.findViewById(R.id.rb_third).performClick();
		settle();
		((ViewGroup) main.findViewById(R.id.ll_shangpin)).getChildAt(0).findViewById(R.id.iv).performClick();
		ProductDetailShangPinActivity detail = next(main, ProductDetailShangPinActivity.class);
		detail.findViewById(R.id.tv_lijigoumai).performClick();
		PurchaseShangPinActivity buy = next(detail, PurchaseShangPinActivity.class);
		assertTrue(text(buy).contains("蓝牙降噪耳机\n价格：399.0元"));
		assertTrue(text(buy).contains("张三   13800138000\n广东省深圳市南山区科技园科苑路15号"));
		// Raises the quantity from 1 to 2: 399 × 2 = 798.
		buy.findViewById(R.id.tv_plus).performClick();
		assertTrue(text(buy).contains("小计：798.0元"));

		buy.findViewById(R.id.rela_address).performClick();
		ShangPinAddressActivity addresses = next(buy, ShangPinAddressActivity.class);
		addresses.findViewById(R.id.txt_add_new_address).performClick();
		ShangPinAddAddressActivity add = next(addresses, ShangPinAddAddressActivity.class);
		type(add, R.id.et_addaddr_name, "李四");
		type(add, R.id.et_addaddr_phone, "13912345678");
		type(add, R.id.et_addaddr_province, "浙江省");
		type(add, R.id.et_addaddr_city, "杭州市");
		type(add, R.id.et_addaddr_town, "西湖区");
		type(add, R.id.et_addaddr_detail, "文三路100号");
		add.findViewById(R.id.tv_addaddr_save).performClick();
		// The save finishes the screen only after the server answers, so the test waits for that
		// before reading the list.
		until(add::isFinishing);
		settle();
		ListView lv = list(addresses, R.id.list_address);
		// The seeded 张三 plus the new 李四 make two addresses once the headers are excluded.
		assertEquals(2, lv.getCount() - lv.getHeaderViewsCount());
		row(lv, 1).findViewById(R.id.line_default).performClick(); // 李四 becomes the default, listed first
		settle();
		assertTrue(text(addresses).startsWith("返回\n新增地址\n收货地址\n李四   13912345678\n浙江省杭州市西湖区文三路100号\n默认地址\n"));
		// Edit mode shows the delete buttons on each row; the second click at 148 leaves it, so
		// tapping a row picks the address.
		addresses.findViewById(R.id.txt_address_edit).performClick();
		row(lv, 1).findViewById(R.id.iv_address_delete).performClick(); // 张三 deleted
		settle();
		assertEquals(1, lv.getCount() - lv.getHeaderViewsCount());
		addresses.findViewById(R.id.txt_address_edit).performClick();
		row(lv, 0).findViewById(R.id.rela_address).performClick();
		shadowOf(buy).receiveResult(addresses.getIntent(), shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
		assertTrue(text(buy).contains("李四   13912345678\n浙江省杭州市西湖区文三路100号"));

		buy.findViewById(R.id.bt_buyNow).performClick();
		pay("123456");
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertTrue(text(next(buy, PurchaseSuccessActivity.class)).contains("产品：蓝牙降噪耳机\n金额：798.00元"));
		Order o = lastOrder(me());
		assertEquals(2, o.num);
		// The remark joins name, phone and full address with single spaces.
		assertEquals("李四 13912345678 浙江省杭州市西湖区文三路100号", o.remark);
		// 5000 − 798 = 4202.
		assertEquals(4202, me().balance, 0.001);
	}

	@Test
	public void entrustAndFollowOrders() throws Exception {
		// another user's voice order, placed through the server as his app would
		User jie = server.state.userByPhone("13900000001");
		// The request below is checked against this password.
		jie.payPwd = "654321";
		// Tops up 阿杰's account under 充值 so his 500 payment can go through.
		server.state.move(jie, 3, 1000, "充值");
		Req r = new Req("POST", "payEntrustOrder");
		r.params.put("token", server.state.newToken(jie));
		r.params.put("amount", "500");
		r.params.put("payPwd", "654321");
		r.params.put("remark", "帮我买一款三个月的银行理财");
		// Calls the handler directly, with no app or HTTP in between; the reply's success field is
		// 1 when the order is placed.
		assertEquals(1, server.handlers.get("payEntrustOrder").handle(r).get("success").getAsInt());

		// a recording where the app's recorder leaves it (ThirdFragment, which MainActivity does not show), then 懒人模式
		File voice = new File(Environment.getExternalStorageDirectory(), "my/voice.amr");
		voice.getParentFile().mkdirs();
		Files.write(voice.toPath(), new byte[] { '#', '!', 'A', 'M', 'R', '\n', 1, 2, 3 });
		MainActivity main = loginAs("13800138000", "123456");
		main.findViewById(R.id.rb_third).performClick();
		settle();
		main.findViewById(R.id.rl_lazy).performClick();
		LazyModeActivity lazy = next(main, LazyModeActivity.class);
		type(lazy, R.id.et_lazy_desc, "买一只蓝筹股基金");
		type(lazy, R.id.et_lazy_amount, "800");
		lazy.findViewById(R.id.tv_lazy_next).performClick();
		PurchaseEntrustActivity entrust = next(lazy, PurchaseEntrustActivity.class);
		// This screen prints the balance with one decimal, unlike the buy screens.
		assertTrue(text(entrust).contains("账户余额:5000.0元"));
		entrust.findViewById(R.id.investNow).performClick();
		pay("123456");
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertTrue(text(next(entrust, PurchaseSuccessActivity.class)).contains("委托金额：800.00元"));
		Order o = lastOrder(me());
		// Entrust orders carry productType −1 and keep the typed description as remark.
		assertEquals(-1, o.productType);
		assertEquals("买一只蓝筹股基金", o.remark);
		assertArrayEquals(Files.readAllBytes(voice.toPath()), server.state.files.get(o.filePath));
		// 5000 − 800 = 4200.
		assertEquals(4200, me().balance, 0.001);

		// follow 阿杰's entrust order from the square
		main.findViewById(R.id.rb_fifth).performClick();
		settle();
		ListView square = list(main, R.id.ptrlv_fifth_square);
		// Scans the visible square rows until one mentions 理财达人阿杰; the loop has no other stop.
		View row = null;
		for (int i = 0; row == null; i++)
			if (text(square.getChildAt(i)).contains("理财达人阿杰")) row = square.getChildAt(i);
		row.findViewById(R.id.txt_guangchang3_follows).performClick();
		PurchaseEntrustActivity follow = next(main, PurchaseEntrustActivity.class);
		assertTrue(text(follow).contains("理财达人阿杰买什么我就买什么"));
		follow.findViewById(R.id.tv_warning_1).performClick();
		RegisterProtocolActivity agreement = next(follow, RegisterProtocolActivity.class);
		String url = shadowOf((WebView) agreement.findViewById(R.id.wv_web_page)).getLastLoadedUrl();
		// The agreement URL must end in the agreement page and contain no space; the URL is the
		// failure message.
		assertTrue(url, url.endsWith("/static/html/agreement_r.html") && !url.contains(" "));
		type(follow, R.id.buyAmount, "300");
		follow.findViewById(R.id.investNow).performClick();
		pay("123456");
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertNotNull(next(follow, PurchaseSuccessActivity.class));
		// A follow order's remark is 跟单, the followed name, a colon, then that user's own remark.
		assertEquals("跟单理财达人阿杰：帮我买一款三个月的银行理财", lastOrder(me()).remark);
		// 4200 − 300 = 3900.
		assertEquals(3900, me().balance, 0.001);
	}

	@Test
	public void vouchers() {
		MainActivity main = loginAs("13800138000", "123456");
		// This wallet entry lists the vouchers that have not expired.
		main.findViewById(R.id.rela_wallet_6).performClick();
		UnOverdueVocherActivity mine = next(main, UnOverdueVocherActivity.class);
		assertTrue(text(mine).contains("+\n%\n不限金额\n加息券"));
		assertTrue(text(mine).contains("10\n￥\n元\n满1000.0使用\n代金券"));
		mine.findViewById(R.id.tv_unoverdue_overdue).performClick();
		OverdueVocherActivity expired = next(mine, OverdueVocherActivity.class);
		assertTrue(text(expired).contains("20\n￥\n元\n满2000.0使用"));

		// in the picker of a 1000 元 purchase: the 10 元 voucher is usable, the one for 10000 元 not, the 20 元 one expired
		CouponSelectActivity pick = picker(buyScreen(main, "1000"), R.id.rl_daijinquan);
		assertTrue(text(pick).contains("满1000.0使用"));
		assertFalse(text(pick).contains("满10000.0使用"));
		// The unusable tab lists the 50 元 voucher needing 10000.
		pick.findViewById(R.id.rl_no).performClick();
		settle();
		assertTrue(text(pick).contains("50\n￥\n元\n满10000.0使用"));
		// Expired vouchers are shown on a separate screen.
		pick.findViewById(R.id.rl_invalidate).performClick();
		assertTrue(text(next(pick, InvalidateCouponActivity.class)).contains("20\n￥\n元\n满2000.0使用"));
	}

	@Test
	public void experienceMoney() {
		MainActivity main = loginAs("13800138000", "123456");
		// This wallet entry opens the experience money screen, 5000 usable.
		main.findViewById(R.id.rela_wallet_7).performClick();
		TiYanJinActivity tyj = next(main, TiYanJinActivity.class);
		assertTrue(text(tyj).startsWith("返回\n5000.0\n去投资\n"));
		// Expands the list of grants.
		tyj.findViewById(R.id.img_tyj_downs).performClick();
		settle();
		assertTrue(text(tyj).contains("5000.0元\n获得时间："));
		tyj.findViewById(R.id.txt_foot_overtime_tiyanjin).performClick();
		TiYanJinOverTimeActivity over = next(tyj, TiYanJinOverTimeActivity.class);
		assertTrue(text(over).startsWith("返回\n2000.0元\n获得时间："));
		assertTrue(text(over).contains("已过期"));

		// Goes straight to the experience product, which can be bought only with experience money.
		tyj.findViewById(R.id.txt_buy).performClick();
		ProductDetailNewActivity detail = next(tyj, ProductDetailNewActivity.class);
		detail.findViewById(R.id.tv_pdn_buy).performClick();
		PurchaseOthersActivity buy = next(detail, PurchaseOthersActivity.class);
		assertTrue(text(buy).contains("新手体验标\n"));
		assertTrue(text(buy).contains("体验金额:￥5000.00\n该产品为体验标，只能用体验金购买"));
		type(buy, R.id.et_purchase_amount, "1000");
		buy.findViewById(R.id.investNow).performClick();
		pay("123456");
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertTrue(text(next(buy, PurchaseSuccessActivity.class)).contains("产品：新手体验标"));
		// The 1000 comes out of experience money: 5000 − 1000 = 4000, while the cash balance stays
		// 5000.
		assertEquals(4000, me().ojgAmount, 0.001);
		assertEquals(5000, me().balance, 0.001);
		assertEquals(1, lastOrder(me()).isExperience);
	}

	@Test
	public void payingIsRefusedByTheRules() {
		MainActivity main = loginAs("13800138000", "123456");
		// Counted so the end can prove no refused attempt added an order.
		int orders = me().orders.size();
		PurchaseOthersActivity buy = buyScreen(main, "");
		// Below the 100 minimum, above the 5000 balance, and a wrong pay password, each with the
		// toast it must give.
		String[][] cases = { { "50", "123456", "购买金额不能低于100元" }, { "6000", "123456", "账户余额不足" }, { "1000", "111111", "支付密码错误" } };
		for (String[] c : cases) {
			type(buy, R.id.et_purchase_amount, c[0]);
			buy.findViewById(R.id.investNow).performClick();
			pay(c[1]);
			// The amount is the failure message, telling which case broke.
			assertEquals(c[0], c[2], ShadowToast.getTextOfLatestToast());
		}
		// No success screen was started by any refused attempt.
		assertNull(shadowOf(buy).getNextStartedActivity());
		assertEquals(5000, me().balance, 0.001);
		assertEquals(orders, me().orders.size());
	}

	@Test
	public void aVoucherIsUsedOnce() {
		MainActivity main = loginAs("13800138000", "123456");
		// Both screens pick the same voucher before either pays, so the server, not the picker,
		// must refuse the second use.
		PurchaseOthersActivity first = buyScreen(main, "1000"), second = buyScreen(main, "1000");
		pickCoupon(first, R.id.rl_daijinquan);
		pickCoupon(second, R.id.rl_daijinquan);
		first.findViewById(R.id.investNow).performClick();
		pay("123456");
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		second.findViewById(R.id.investNow).performClick();
		pay("123456");
		// The second payment fails and nothing more is taken: the balance stays at the first
		// purchase's 4010.
		assertEquals("代金券不可用", ShadowToast.getTextOfLatestToast());
		assertEquals(4010, me().balance, 0.001);

		PurchaseOthersActivity third = buyScreen(main, "1000");
		// The counts on the new buy screen are checked after the spend.
		assertTrue(text(third).contains("代金券\n1张\n加息券\n1张"));
		picker(third, R.id.rl_daijinquan);
		// No voucher usable at 1000 is left, so the picker is refused with a toast.
		assertEquals("没有可用优惠券", ShadowToast.getTextOfLatestToast());
	}
}
