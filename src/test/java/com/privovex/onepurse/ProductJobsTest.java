package com.privovex.onepurse;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.privovex.onepurse.activity.*;
import com.privovex.onepurse.bean.PeertopeerSearch;

import stubserver.Catalog;
import stubserver.State;

/** The products tab, categories and tags, the product lists and lazy mode, from the app's start. */
public class ProductJobsTest extends AppTestBase {

	private Catalog catalog() {
		return server.state.part(Catalog.class);
	}

	/** Names of the server's products of the category that pass the test, in the lists' order (open ones first, then by id). */
	private List<String> names(int category, Predicate<Catalog.Product> test) {
		List<String> open = new ArrayList<String>(), ended = new ArrayList<String>();
		for (Catalog.Product p : catalog().products.values())
			if (p.category == category && test.test(p)) (p.ended(State.now()) ? ended : open).add(p.name);
		open.addAll(ended);
		return open;
	}

	/** The row at the position, scrolled into view. */
	private View row(AbsListView lv, int pos) {
		lv.setSelection(pos);
		settle();
		return lv.getChildAt(pos - lv.getFirstVisiblePosition());
	}

	private void tapRow(AbsListView lv, int pos) {
		lv.performItemClick(row(lv, pos), pos, lv.getItemIdAtPosition(pos));
	}

	/** The banner page at the position, made current as a swipe would. */
	private View banner(ViewPager vp, int pos) {
		vp.setCurrentItem(pos, false);
		settle();
		for (int i = 0; i < vp.getChildCount(); i++)
			if (vp.getChildAt(i).getLeft() == vp.getScrollX()) return vp.getChildAt(i).findViewById(R.id.iv);
		throw new AssertionError("no page " + pos);
	}

	private Intent started(Activity from, Class<?> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	private static AbsListView list(Activity a) {
		return ((PullToRefreshAdapterViewBase<?>) a.findViewById(R.id.productList)).getRefreshableView();
	}

	/** The product names in the list's rows, in order (each row as the list's adapter makes it). */
	private static List<String> shown(Activity a) {
		AbsListView lv = list(a);
		int head = lv instanceof ListView ? ((ListView) lv).getHeaderViewsCount() : 0;
		List<String> l = new ArrayList<String>();
		for (int i = head; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			TextView name = (TextView) v.findViewById(R.id.tv_product_name);
			l.add((name != null ? name : (TextView) v.findViewById(R.id.tv_name)).getText().toString());
		}
		return l;
	}

	/** The tag screen's footer row (select all, next, skip, don't show again). */
	private View tagFooter(ThirdTagNewActivity t) {
		ListView lv = (ListView) t.findViewById(R.id.lv);
		return row(lv, lv.getCount() - 1);
	}

	/** Opens the list of a category from the categories screen, skipping its tags. */
	private <T extends Activity> T skipTo(Activity from, Class<T> cls) {
		ThirdTagNewActivity tags = next(from, ThirdTagNewActivity.class);
		tagFooter(tags).findViewById(R.id.tv_jump_over).performClick();
		return next(tags, cls);
	}

	/** A finger dragged down the list from its top and let go. */
	private static void pull(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 30; y <= 330; y += 30) v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 330, 0));
	}

	/** Runs the main looper until the list's answer is in (its progress dialog shows while a request is out). */
	private void answered() {
		shadowOf(Looper.getMainLooper()).idle();
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private void search(Activity a, String keyword) {
		((EditText) a.findViewById(R.id.search)).setText(keyword);
		a.findViewById(R.id.seek).performClick();
		answered();
	}

	/** Opens the filter popup, picks the column (0 rate, 1 term, 2 platform) and the option with that label. */
	private void filter(Activity a, int column, String option) {
		a.findViewById(R.id.screen).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		tapRow((ListView) pop.findViewById(R.id.listView), column);
		ListView sub = (ListView) pop.findViewById(R.id.subListView);
		for (int i = 0; i < sub.getCount(); i++)
			if (option.equals(((PeertopeerSearch) sub.getItemAtPosition(i)).value)) {
				tapRow(sub, i);
				answered();
				return;
			}
		throw new AssertionError("no option " + option);
	}

	@Test
	public void productsTabOpensBannersRecommendedProductsAndShortcuts() {
		MainActivity main = startApp();
		// banners as the server lists them: a web page, lazy mode, card binding (logged out: log in first)
		ViewPager vp = (ViewPager) main.findViewById(R.id.viewpager);
		banner(vp, 0).performClick();
		assertEquals(server.state.url("banner/1.html"), started(main, BannerActivity.class).getStringExtra("url"));
		banner(vp, 1).performClick();
		started(main, LazyModeActivity.class);
		banner(vp, 2).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		started(main, LoginActivity.class);
		// the first recommended row is the best-paying open 网贷 product; it opens that product's detail
		Catalog.Product best = null;
		for (Catalog.Product p : catalog().products.values())
			if (p.category == 1 && p.isExperience == 0 && !p.ended(State.now()) && (best == null || p.rate > best.rate)) best = p;
		ListView lv = (ListView) main.findViewById(android.R.id.list);
		tapRow(lv, 2);
		assertTrue(text(next(main, ProductDetailNewActivity.class)).contains(best.name));
		// a crowdfunding product in the strip below opens its detail; the strip's row itself opens nothing
		ViewGroup strip = (ViewGroup) row(lv, lv.getCount() - 1).findViewById(R.id.ll_zhongchou);
		strip.getChildAt(0).findViewById(R.id.iv).performClick();
		assertEquals(names(4, p -> true).get(0), catalog().products.get(started(main, ProductDetailZhongChouActivity.class)
				.getIntExtra("productId", 0)).name);
		tapRow(lv, lv.getCount() - 1);
		assertNull(shadowOf(main).getNextStartedActivity());
		// shortcuts: a category's tags, all categories, lazy mode
		main.findViewById(R.id.rl_yinhanglicai).performClick();
		assertEquals(2, started(main, ThirdTagNewActivity.class).getIntExtra("type", 0));
		main.findViewById(R.id.rl_quanbu).performClick();
		started(main, ThirdCategoryActivity.class);
		main.findViewById(R.id.rl_lazy).performClick();
		started(main, LazyModeActivity.class);
	}

	@Test
	public void categoriesThenTagsThenTheList() {
		MainActivity main = startApp();
		main.findViewById(R.id.rl_quanbu).performClick();
		ThirdCategoryActivity cats = next(main, ThirdCategoryActivity.class);
		cats.findViewById(R.id.rl_gupiao).performClick();
		ThirdTagNewActivity tags = next(cats, ThirdTagNewActivity.class);
		ListView lv = (ListView) tags.findViewById(R.id.lv);
		assertTrue(text(tags).contains("股票"));
		for (int i = 0; i < catalog().tags.get(3).size(); i++)
			assertEquals(catalog().tags.get(3).get(i)[0] + "\n" + catalog().tags.get(3).get(i)[1] + "\n", text(row(lv, i)));
		tagFooter(tags).findViewById(R.id.tv_next).performClick();
		assertEquals("选择不能为空", ShadowToast.getTextOfLatestToast());
		row(lv, 0).findViewById(R.id.rl_item).performClick();
		row(lv, 2).findViewById(R.id.rl_item).performClick();
		tagFooter(tags).findViewById(R.id.tv_next).performClick();
		assertTrue(tags.isFinishing());
		APeertopeerActivity list = next(tags, APeertopeerActivity.class);
		assertEquals("1,3", list.getIntent().getStringExtra("tag"));
		assertEquals(names(3, p -> p.hasTag(1) || p.hasTag(3)), shown(list));
		// select all picks every tag of the category
		cats.findViewById(R.id.rl_jijin).performClick();
		tags = next(cats, ThirdTagNewActivity.class);
		tagFooter(tags).findViewById(R.id.ll).performClick();
		settle();
		assertEquals("取消全选", ((TextView) tagFooter(tags).findViewById(R.id.tv_select_all)).getText().toString());
		tagFooter(tags).findViewById(R.id.tv_next).performClick();
		assertEquals("1,2,3", next(tags, APeertopeerActivity.class).getIntent().getStringExtra("tag"));
		// "don't show again", then skip: the list of all the category's products; the next time the tag page is left out
		cats.findViewById(R.id.rl_jijin).performClick();
		tags = next(cats, ThirdTagNewActivity.class);
		tagFooter(tags).findViewById(R.id.iv_do_not_show_again).performClick();
		tagFooter(tags).findViewById(R.id.tv_jump_over).performClick();
		assertEquals(names(6, p -> true), shown(next(tags, APeertopeerActivity.class)));
		cats.findViewById(R.id.rl_jijin).performClick();
		assertEquals("", next(cats, APeertopeerActivity.class).getIntent().getStringExtra("tag"));
	}

	@Test
	public void productListPagesRefreshesSearchesAndFilters() {
		MainActivity main = startApp();
		main.findViewById(R.id.rl_wangdai).performClick();
		APeertopeerActivity a = skipTo(main, APeertopeerActivity.class);
		List<String> all = names(1, p -> true);
		assertEquals(all.subList(0, 10), shown(a));
		// the last row shows: the next page comes
		row(list(a), list(a).getCount() - 1);
		until(() -> shown(a).size() == all.size());
		assertEquals("加载更多", ShadowToast.getTextOfLatestToast());
		assertEquals(all, shown(a));
		// pulled down: back to the first page
		row(list(a), 0);
		pull(a.findViewById(R.id.productList));
		until(() -> shown(a).size() == 10);
		// keyword (in the product's or its platform's name)
		search(a, "融信");
		assertEquals(names(1, p -> p.platformId == 3), shown(a));
		// filter popup: rate above 10%, then the term 活期, then one platform
		filter(a, 0, "10%以上");
		assertEquals(names(1, p -> p.rate >= 10), shown(a));
		filter(a, 1, "活期");
		assertEquals(names(1, p -> p.duration == 0), shown(a));
		filter(a, 2, "稳盈贷");
		assertEquals(names(1, p -> p.platformId == 2), shown(a));
	}

	@Test
	public void pagingSearchAndFilterRules() {
		MainActivity main = startApp();
		main.findViewById(R.id.rl_wangdai).performClick();
		APeertopeerActivity a = skipTo(main, APeertopeerActivity.class);
		List<String> all = names(1, p -> true);
		row(list(a), list(a).getCount() - 1);
		until(() -> shown(a).size() == all.size());
		// past the last page nothing more comes, nothing twice
		row(list(a), 0);
		int toasts = ShadowToast.shownToastCount();
		row(list(a), list(a).getCount() - 1);
		answered();
		assertEquals(toasts + 1, ShadowToast.shownToastCount()); // 加载更多
		assertEquals(all, shown(a));
		// an empty keyword finds the whole category; one that no product holds, nothing
		search(a, "");
		assertEquals(all.subList(0, 10), shown(a));
		search(a, "黄金");
		assertTrue(shown(a).isEmpty());
		// one filter at a time; one that no product passes leaves the list empty; "不限" brings all back
		filter(a, 1, "1-3个月");
		assertEquals(names(1, p -> p.duration >= 31 && p.duration <= 90), shown(a));
		filter(a, 0, "6%以下");
		assertEquals(names(1, p -> p.rate < 6), shown(a));
		filter(a, 2, "招财银行"); // a bank: no 网贷 products
		assertTrue(shown(a).isEmpty());
		filter(a, 2, "不限");
		assertEquals(all.subList(0, 10), shown(a));
		// the chosen tags hold for the search and the filters too
		main.findViewById(R.id.rl_wangdai).performClick();
		ThirdTagNewActivity tags = next(main, ThirdTagNewActivity.class);
		row((ListView) tags.findViewById(R.id.lv), 5).findViewById(R.id.rl_item).performClick(); // 高收益
		tagFooter(tags).findViewById(R.id.tv_next).performClick();
		APeertopeerActivity high = next(tags, APeertopeerActivity.class);
		assertEquals(names(1, p -> p.hasTag(6)), shown(high));
		search(high, "稳盈");
		assertEquals(names(1, p -> p.hasTag(6) && p.platformId == 2), shown(high));
		filter(high, 2, "融信宝");
		assertEquals(names(1, p -> p.hasTag(6) && p.platformId == 3), shown(high));
	}

	@Test
	public void aSearchOutlastsTheFilterPopupClosedUnchosen() {
		synchronized (server.state) { // every other product made crowdfunding: its list gets a second page
			for (Catalog.Product p : catalog().products.values()) if (p.category != 1) p.category = 4;
		}
		MainActivity main = startApp();
		int[] entries = { R.id.rl_wangdai, R.id.rl_zhongchou };
		String[] keys = { "融信", "众梦" };
		List<Class<? extends Activity>> screens = List.of(APeertopeerActivity.class, BPeertopeerActivity.class);
		for (int i = 0; i < 2; i++) {
			main.findViewById(entries[i]).performClick();
			Activity a = skipTo(main, screens.get(i));
			search(a, keys[i]);
			List<String> found = shown(a);
			a.findViewById(R.id.screen).performClick();
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ups).performClick();
			row(list(a), list(a).getCount() - 1); // the next page comes from the search
			answered();
			assertEquals(found, shown(a));
		}
	}

	@Test
	public void crowdfundingAndGoodsListsOpenTheirProducts() {
		MainActivity main = startApp();
		main.findViewById(R.id.rl_zhongchou).performClick();
		BPeertopeerActivity b = skipTo(main, BPeertopeerActivity.class);
		assertEquals(names(4, p -> true), shown(b));
		row(list(b), 1).findViewById(R.id.rl).performClick();
		assertTrue(text(next(b, ProductDetailZhongChouActivity.class)).contains(names(4, p -> true).get(0)));
		main.findViewById(R.id.rl_quanbu).performClick();
		ThirdCategoryActivity cats = next(main, ThirdCategoryActivity.class);
		cats.findViewById(R.id.rl_shangpin).performClick();
		CPeertopeerActivity c = skipTo(cats, CPeertopeerActivity.class);
		assertEquals(names(5, p -> true), shown(c));
		View picture = row(list(c), 0).findViewById(R.id.iv); // half the screen wide, at 564:222
		assertEquals(picture.getLayoutParams().width * 222 / 564, picture.getLayoutParams().height);
		tapRow(list(c), 1);
		assertEquals(names(5, p -> true).get(1), catalog().products.get(started(c, ProductDetailShangPinActivity.class)
				.getIntExtra("productId", 0)).name);
	}

	@Test
	public void lazyModeHandsTheWishToAnEntrustOrder() {
		MainActivity main = startApp();
		banner((ViewPager) main.findViewById(R.id.viewpager), 1).performClick(); // the lazy-mode banner
		LazyModeActivity lazy = next(main, LazyModeActivity.class);
		lazy.findViewById(R.id.tv_lazy_next).performClick();
		assertEquals("请写下您想买的产品", ShadowToast.getTextOfLatestToast());
		((EditText) lazy.findViewById(R.id.et_lazy_desc)).setText("年化8%以上的网贷");
		lazy.findViewById(R.id.tv_lazy_next).performClick();
		assertEquals("请输入买入金额", ShadowToast.getTextOfLatestToast());
		((EditText) lazy.findViewById(R.id.et_lazy_amount)).setText("500");
		lazy.findViewById(R.id.tv_lazy_next).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		LoginActivity login = next(lazy, LoginActivity.class);
		((EditText) login.findViewById(R.id.et_login_name)).setText("13800138000");
		((EditText) login.findViewById(R.id.edit_login_password)).setText("123456");
		login.findViewById(R.id.line_login).performClick();
		until(login::isFinishing);
		lazy.findViewById(R.id.tv_lazy_next).performClick();
		PurchaseEntrustActivity entrust = next(lazy, PurchaseEntrustActivity.class);
		EditText amount = (EditText) entrust.findViewById(R.id.buyAmount);
		assertEquals("500", amount.getText().toString());
		assertFalse(amount.isEnabled());
		assertEquals("年化8%以上的网贷", entrust.getIntent().getStringExtra("productDescription"));
		// logged in, the card banner opens card binding
		banner((ViewPager) main.findViewById(R.id.viewpager), 2).performClick();
		started(main, BindBankActivity.class);
	}
}
