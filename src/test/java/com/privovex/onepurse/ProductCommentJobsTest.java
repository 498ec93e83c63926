/*
 * Checks a product's comments: the list reached from its detail, its paging and writing a comment.
 * Tests open the first product row through ProductDetailJobsTest.openFirstRow, go on to
 * ProductCommentActivity and, for writing, to ProductCommentWriteActivity, and compare the results
 * with the Catalog part of the stub server's state. The paging test adds comments under the
 * state's lock before the app starts.
 */
package com.privovex.onepurse;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privovex.onepurse.activity.*;

import stubserver.Catalog;
import stubserver.User;

/** A product's comments: the list from its detail, paged, and writing one. */
public class ProductCommentJobsTest extends AppTestBase {

	Catalog cat() {
		return server.state.part(Catalog.class);
	}

	static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.list_comentContent)).getRefreshableView();
	}

	/** Scrolls to the end of the list and drags it up, as a pull to load the next page. */
	void pullUp(Activity a) {
		ListView lv = list(a);
		// The list is scrolled to its last row first, so an upward drag asks for the next page.
		lv.setSelection(lv.getCount() - 1);
		settle();
		View v = a.findViewById(R.id.list_comentContent);
		long t = SystemClock.uptimeMillis();
		// The drag is 200 dp long, converted to pixels by the display density; at density 1.5 it
		// runs 300 px, from 400 up to 100.
		float y = 400, to = y - 200 * v.getResources().getDisplayMetrics().density;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, to, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, to, 0));
		settle();
	}

	@Test
	public void writeACommentAndSeeItListed() {
		MainActivity main = loginAs("13800138000", "123456");
		main.findViewById(R.id.rb_third).performClick();
		ProductDetailNewActivity d = ProductDetailJobsTest.openFirstRow(this, main);
		// The opened product's id, read from the detail's intent, is used to look up its comments
		// on the server.
		int id = d.getIntent().getIntExtra("productId", 0);
		assertEquals("评论（0）", ProductDetailJobsTest.text(d, R.id.tv_pdn_comment));
		d.findViewById(R.id.tv_pdn_comment).performClick();
		ProductCommentActivity c = next(d, ProductCommentActivity.class);
		c.findViewById(R.id.img_write).performClick();
		ProductCommentWriteActivity w = next(c, ProductCommentWriteActivity.class);
		w.findViewById(R.id.txt_submit_comment).performClick();
		assertEquals("评论为空", ShadowToast.getTextOfLatestToast());
		// An empty comment is refused on the screen, and the write screen stays open.
		assertFalse(w.isFinishing());
		((EditText) w.findViewById(R.id.edit_commnet_content)).setText("好".repeat(501)); // the server refuses it: the screen stays
		w.findViewById(R.id.txt_submit_comment).performClick();
		until(() -> "评论不能超过500字".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(w.isFinishing());
		((EditText) w.findViewById(R.id.edit_commnet_content)).setText("收益稳定，推荐");
		w.findViewById(R.id.txt_submit_comment).performClick();
		until(w::isFinishing);
		assertEquals("添加评论成功", ShadowToast.getTextOfLatestToast());
		// The server's comments for the product hold the new one first.
		assertEquals("收益稳定，推荐", cat().comments(0, id).get(0).content);

		// The list and the detail reload when resumed, which is how the new comment and the new
		// count appear.
		new Instrumentation().callActivityOnResume(c); // back on the list, as Android would
		settle();
		assertTrue(text(c).contains("小钱\n") && text(c).contains("\n收益稳定，推荐\n"));
		new Instrumentation().callActivityOnResume(d);
		settle();
		assertEquals("评论（1）", ProductDetailJobsTest.text(d, R.id.tv_pdn_comment));
	}

	@Test
	public void commentsComeTenAPageAndNeedALogin() {
		synchronized (server.state) {
			User u = server.state.userByPhone("13900000001");
			// Each comment's time is moved back by 100 - i, so higher numbers are newer: 第12条
			// moves back 88, 第1条 moves back 99.
			for (int i = 1; i <= 12; i++) cat().addComment(u, 0, 9, "第" + i + "条").time -= 100 - i;
		}
		ProductDetailNewActivity d = ProductDetailJobsTest.openFirstRow(this, startApp());
		// The first row is product 9, the one that got the comments.
		assertEquals(9, d.getIntent().getIntExtra("productId", 0));
		d.findViewById(R.id.tv_pdn_comment).performClick();
		ProductCommentActivity c = next(d, ProductCommentActivity.class);
		assertEquals(1 + 10, list(c).getCount()); // the loading header, then the newest ten
		assertTrue(text(c).contains("理财达人阿杰\n"));
		assertTrue(text(c).contains("第12条"));
		pullUp(c);
		// The pull brought the remaining two, so the count is the header plus all 12.
		assertEquals(1 + 12, list(c).getCount());

		c.findViewById(R.id.img_write).performClick();
		// Logged out, writing a comment asks for a login first.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		next(c, LoginActivity.class);
	}
}
