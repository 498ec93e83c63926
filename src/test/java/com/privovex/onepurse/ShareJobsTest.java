/*
 * Walks three share entry points: the home pick page, an article detail reached from the fourth
 * tab, and a goods detail reached from the home pager. Each one is checked through share().
 * share() reads the latest dialog, so it must be called right after the tap that opens the panel.
 * For the pick and the article, the test also reads what the screen's mController stored for the
 * chosen platform and compares it with the stub server's catalog or article data.
 */
package com.privovex.onepurse;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privovex.onepurse.activity.ProductCommentActivity;
import com.privovex.onepurse.activity.ProductDetailShangPinActivity;
import com.privovex.onepurse.activity.TakeLookDetailActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseShareContent;

import stubserver.ArticleApi;
import stubserver.Catalog;

/** The share panel (Umeng) from a daily pick, an article and a good: it offers the platforms and reports the outcome. */
public class ShareJobsTest extends AppTestBase {

	/** Opens the latest share panel, checks its platforms, picks one and returns the toast it reports. */
	static String share(int platform) {
		// getLatestAlertDialog gives the most recently created dialog, so an older panel or any
		// other dialog would fail the title check below.
		AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("分享到", shadowOf(panel).getTitle());
		// One row per SHARE_MEDIA constant is what lets callers pass a constant's ordinal as the
		// row position to click.
		assertEquals(SHARE_MEDIA.values().length, panel.getListView().getAdapter().getCount());
		// Counting toasts before the click makes the check below fail both when no outcome is
		// reported and when it is reported twice.
		int toasts = ShadowToast.shownToastCount();
		shadowOf(panel).clickOnItem(platform);
		assertEquals(toasts + 1, ShadowToast.shownToastCount()); // one outcome, reported once
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void shareAPickAnArticleAndAGood() {
		Catalog cat = server.state.part(Catalog.class);
		MainActivity main = startApp();
		main.findViewById(R.id.rb_first).performClick();
		settle();
		HomeJobsTest.page(main).findViewById(R.id.ll_fenxiang).performClick();
		assertEquals("分享成功", share(SHARE_MEDIA.WEIXIN.ordinal()));
		// Beyond the toast, this checks the content handed to the WEIXIN entry: the title of
		// catalog product 5 and a URL that carries that product id.
		BaseShareContent wx = (BaseShareContent) main.mController.getEntity().getShareMedia(SHARE_MEDIA.WEIXIN);
		assertEquals(cat.products.get(5).name, wx.getTitle());
		// The trailing "&" keeps an id such as 50 or 51 from passing as 5.
		assertTrue(wx.getTargetUrl().contains("productId=5&"));

		main.findViewById(R.id.rb_forth).performClick();
		settle();
		ListView lv = ((PullToRefreshListView) shownTab(main).findViewById(R.id.ptrlv)).getRefreshableView();
		shadowOf(lv).performItemClick(1);
		TakeLookDetailActivity d = next(main, TakeLookDetailActivity.class);
		d.findViewById(R.id.ll_comment).performClick(); // to its comments and back: the detail reloads
		// Sharing after this round trip shows that the reloaded detail still fills the share
		// content.
		returnTo(next(d, ProductCommentActivity.class), d);
		d.findViewById(R.id.iv_share).performClick();
		assertEquals("分享成功", share(SHARE_MEDIA.QQ.ordinal()));
		ArticleApi.Article a = server.state.part(ArticleApi.Data.class).articles.get(0);
		BaseShareContent qq = (BaseShareContent) d.mController.getEntity().getShareMedia(SHARE_MEDIA.QQ);
		assertEquals(a.title, qq.getTitle());
		// endsWith ties the URL to exactly this article's id, not to one that merely starts with
		// it.
		assertTrue(qq.getTargetUrl().endsWith("articleinfo?id=" + a.id));

		// a good: the goods pick's page opens its detail, which shares too
		main.findViewById(R.id.rb_first).performClick();
		settle();
		((ViewPager) main.findViewById(R.id.vp_first_yige)).setCurrentItem(3, false);
		settle();
		HomeJobsTest.page(main).findViewById(R.id.iv).performClick();
		ProductDetailShangPinActivity s = next(main, ProductDetailShangPinActivity.class);
		assertEquals(24, s.getIntent().getIntExtra("productId", 0));
		assertEquals(5, cat.products.get(24).category);
		s.findViewById(R.id.imageView_share).performClick();
		// For the goods detail only the reported outcome is checked, not the stored share content.
		assertEquals("分享成功", share(SHARE_MEDIA.SINA.ordinal()));
	}
}
