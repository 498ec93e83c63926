package com.privovex.onepurse;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privovex.onepurse.activity.*;

import stubserver.ArticleApi;
import stubserver.Catalog;

/** The articles tab (看一看): the paged list, an article's detail with its like and latest comment, its comments. */
public class ArticleJobsTest extends AppTestBase {

	ArticleApi.Article article(int i) {
		return server.state.part(ArticleApi.Data.class).articles.get(i);
	}

	static String tv(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	PullToRefreshListView openTab(MainActivity main) {
		main.findViewById(R.id.rb_forth).performClick();
		settle();
		return (PullToRefreshListView) shownTab(main).findViewById(R.id.ptrlv);
	}

	TakeLookDetailActivity open(MainActivity main, ListView lv, int row) {
		shadowOf(lv).performItemClick(row + 1); // after the list's loading header
		return next(main, TakeLookDetailActivity.class);
	}

	@Test
	public void readLikeAndCommentAnArticle() {
		ArticleApi.Article a = article(0);
		MainActivity main = startApp();
		ListView lv = openTab(main).getRefreshableView();
		assertEquals(a.title, tv(rowAt(lv, 1), R.id.tv_title));
		assertEquals("36", tv(rowAt(lv, 1), R.id.tv_praise_num));

		TakeLookDetailActivity d = open(main, lv, 0);
		assertEquals(a.title, tv(d.getWindow().getDecorView(), R.id.artTitle));
		assertEquals(a.content, tv(d.getWindow().getDecorView(), R.id.artContent));
		assertEquals("我准备先存够六个月的开销。", tv(d.getWindow().getDecorView(), R.id.txt_answerComment)); // the latest comment
		d.findViewById(R.id.ll_praise).performClick();
		until(() -> "37".equals(tv(d.getWindow().getDecorView(), R.id.tv_praise_num)));
		assertEquals(37, a.praise);

		// comments: logged out, writing asks to log in; logged in, the comment is added and listed first
		d.findViewById(R.id.ll_comment).performClick();
		ProductCommentActivity c = next(d, ProductCommentActivity.class);
		assertTrue(text(c).contains("应急金这一步太重要了"));
		c.findViewById(R.id.img_write).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		LoginActivity login = next(c, LoginActivity.class);
		((EditText) login.findViewById(R.id.et_login_name)).setText("13800138000");
		((EditText) login.findViewById(R.id.edit_login_password)).setText("123456");
		login.findViewById(R.id.line_login).performClick();
		until(login::isFinishing);
		c.findViewById(R.id.img_write).performClick();
		ProductCommentWriteActivity w = next(c, ProductCommentWriteActivity.class);
		((EditText) w.findViewById(R.id.edit_commnet_content)).setText("今天就开一个应急金账户");
		w.findViewById(R.id.txt_submit_comment).performClick();
		until(w::isFinishing);
		assertEquals("添加评论成功", ShadowToast.getTextOfLatestToast());
		returnTo(w, c);
		assertTrue(text(c).contains("今天就开一个应急金账户"));
		Catalog.Comment mine = server.state.part(Catalog.class).comments(1, a.id).get(0);
		assertEquals("今天就开一个应急金账户", mine.content);
		assertEquals(server.state.userByPhone("13800138000").id, mine.userId);

		// back on the detail the new comment is the latest; back on the list the like shows
		c.findViewById(R.id.img_goback).performClick();
		returnTo(c, d);
		assertEquals("今天就开一个应急金账户", tv(d.getWindow().getDecorView(), R.id.txt_answerComment));
		assertEquals("3", tv(d.getWindow().getDecorView(), R.id.tv_comment_num));
		d.findViewById(R.id.iv_back).performClick();
		returnTo(d, main);
		assertEquals("37", tv(rowAt(lv, 1), R.id.tv_praise_num));
	}

	@Test
	public void aLikeCountsOnceAndTheListComesInPages() {
		ArticleApi.Article a = article(0), b = article(1);
		MainActivity main = startApp();
		PullToRefreshListView ptr = openTab(main);
		ListView lv = ptr.getRefreshableView();
		TakeLookDetailActivity d = open(main, lv, 0);
		d.findViewById(R.id.ll_praise).performClick();
		until(() -> a.praise == 37);
		settle(); // the app has the answer too
		d.findViewById(R.id.ll_praise).performClick(); // liked already: nothing is sent
		settle();
		d.findViewById(R.id.iv_back).performClick();
		returnTo(d, main);
		new Instrumentation().callActivityOnPause(main); // the app leaves and comes back: the like is not added again
		new Instrumentation().callActivityOnResume(main);
		settle();
		assertEquals("37", tv(rowAt(lv, 1), R.id.tv_praise_num));
		rowAt(lv, 1).findViewById(R.id.ll_praise).performClick(); // nor from the list
		d = open(main, lv, 0);
		d.findViewById(R.id.ll_praise).performClick();
		settle();
		d.findViewById(R.id.iv_back).performClick();
		returnTo(d, main);
		assertEquals("37", tv(rowAt(lv, 1), R.id.tv_praise_num));
		assertEquals(37, a.praise);
		// another article liked from the list row
		rowAt(lv, 2).findViewById(R.id.ll_praise).performClick();
		until(() -> "23".equals(tv(rowAt(lv, 2), R.id.tv_praise_num)));
		assertEquals(23, b.praise);

		// ten a page, newest first; the last page is short, then there is no more
		int n = server.state.part(ArticleApi.Data.class).articles.size();
		assertEquals(1 + 10, lv.getCount());
		pullList(ptr, -300);
		assertEquals(1 + n, lv.getCount());
		assertEquals(article(n - 1).title, tv(rowAt(lv, n), R.id.tv_title));
		pullList(ptr, -300);
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
		assertEquals(1 + n, lv.getCount());
		pullList(ptr, 300);
		assertEquals(1 + 10, lv.getCount());
	}
}
