package com.privovex.onepurse;

import static org.junit.Assert.*;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privovex.onepurse.activity.ProductCommentActivity;
import com.privovex.onepurse.activity.ProductDetailShangPinActivity;

import stubserver.ArticleApi;
import stubserver.Catalog;

/** The home tab: the daily picks (益鸽) as pages and as a list, their praise and comments, reloaded when the tab is chosen again. */
public class HomeJobsTest extends AppTestBase {

	/** The pick page that the pager shows now. */
	static View page(MainActivity main) {
		ViewPager vp = (ViewPager) main.findViewById(R.id.vp_first_yige);
		for (int i = 0; i < vp.getChildCount(); i++)
			if (vp.getChildAt(i).getLeft() == vp.getScrollX()) return vp.getChildAt(i);
		throw new AssertionError("no page shown");
	}

	static String tv(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	ArticleApi.Data picks() {
		return server.state.part(ArticleApi.Data.class);
	}

	@Test
	public void dailyPicksAsPagesAndAsList() {
		Catalog cat = server.state.part(Catalog.class);
		cat.addComment(server.state.userByPhone("13900000001"), 0, 5, "续投了第二年，很省心");
		MainActivity main = startApp();
		main.findViewById(R.id.rb_first).performClick();
		settle();
		assertEquals(picks().picks.size(), ((ViewPager) main.findViewById(R.id.vp_first_yige)).getAdapter().getCount());
		View p = page(main); // today's pick first
		assertEquals(cat.products.get(5).name, tv(p, R.id.tv_name));
		assertEquals("一年期优选，续投再加息", tv(p, R.id.productWord));
		assertEquals("投资期限365天|1000元起投|" + cat.platform(cat.products.get(5)).name, tv(p, R.id.tv_description));
		assertEquals("1", tv(p, R.id.tv_share)); // comments
		assertEquals("58", tv(p, R.id.tv_collect)); // praise

		p.findViewById(R.id.ll_right).performClick();
		until(() -> "59".equals(tv(p, R.id.tv_collect)));
		assertEquals(59, (int) picks().pickPraise.get(5));

		p.findViewById(R.id.ll_left).performClick();
		ProductCommentActivity c = next(main, ProductCommentActivity.class);
		assertEquals(0, c.getIntent().getIntExtra("commentType", -1));
		assertTrue(text(c).contains("续投了第二年，很省心"));

		// the same picks as a list, a goods pick opens its detail; and back to the pages
		main.findViewById(R.id.tv_first_to_list).performClick();
		settle();
		ListView lv = ((PullToRefreshListView) main.findViewById(R.id.ptrlv_firstlist)).getRefreshableView();
		assertNotNull(shownTab(main).findViewById(R.id.ptrlv_firstlist));
		assertEquals(picks().picks.size() + 1, lv.getCount());
		View row = rowAt(lv, 4);
		assertTrue(text(row).contains(cat.products.get(24).name));
		row.findViewById(R.id.re_yigelist_sp1).performClick();
		assertEquals(24, next(main, ProductDetailShangPinActivity.class).getIntent().getIntExtra("productId", 0));
		main.findViewById(R.id.tv_firstlist_to_pager).performClick();
		settle();
		assertNotNull(shownTab(main).findViewById(R.id.vp_first_yige));

		// chosen again, the tab reloads the picks: praise given meanwhile shows, ours stays marked
		synchronized (server.state) {
			picks().pickPraise.put(5, 70);
		}
		main.findViewById(R.id.rb_third).performClick();
		main.findViewById(R.id.rb_first).performClick();
		settle();
		assertEquals("70", tv(page(main), R.id.tv_collect));
		page(main).findViewById(R.id.ll_right).performClick();
		settle();
		assertEquals("已经点过赞了", ShadowToast.getTextOfLatestToast());
		assertEquals(70, (int) picks().pickPraise.get(5));
	}
}
