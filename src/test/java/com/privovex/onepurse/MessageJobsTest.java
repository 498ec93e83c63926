/*
 * Drives the wallet tab's messages and the More screen's feedback and about pages through
 * Robolectric, comparing each screen with the stub server's state. Tests click through the app,
 * and next hands over each newly started activity; toasts read from ShadowToast show each step's
 * outcome. The message tests check the list, the unread dot, paging by tens and pull to refresh,
 * using the pull helper for the gestures. The feedback tests read the captcha from ValiCode's
 * instance for the screen and then look in server.state.feedbacks to see what arrived.
 */
package com.privovex.onepurse;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privovex.onepurse.activity.*;
import com.privovex.onepurse.utils.ValiCode;

import stubserver.State;

/** Messages from the wallet tab, and the More screen's feedback and about pages. */
public class MessageJobsTest extends AppTestBase {
	/**
	 * Reads the current text of a view on the screen; the id must name a TextView or the cast
	 * fails.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Scrolls the list to its top (dy > 0) or end, then drags a finger dy pixels over it, as a pull does. */
	private static void pull(PullToRefreshListView v, int dy) {
		ListView lv = v.getRefreshableView();
		// idleFor moves the main looper's clock on by 100 ms and runs the layout work posted
		// meanwhile, so setSelection has rows to scroll to.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame: the list lays out its rows
		// A positive dy is a downward pull, which refreshes from the top; a negative one is an
		// upward pull, which loads more from the end.
		lv.setSelection(dy > 0 ? 0 : lv.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		// The finger goes down at y 400, moves halfway, then the whole way, and lifts where it
		// stopped; for dy -300 that is 400, 250, 100, 100.
		int[] ys = { 400, 400 + dy / 2, 400 + dy, 400 + dy };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// All four events share the same time t and x 100, so only the y positions differ between
		// them.
		for (int i = 0; i < 4; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 100, ys[i], 0));
	}

	@Test
	public void messagesListAndDetailClearTheUnreadDot() {
		MainActivity main = loginAs("13800138000", "123456");
		// Before any message is opened, the wallet tab shows the unread dot.
		assertEquals(View.VISIBLE, main.findViewById(R.id.img_tuisong).getVisibility());
		main.findViewById(R.id.img_msg).performClick();
		MessagesActivity m = next(main, MessagesActivity.class);
		ListView lv = ((PullToRefreshListView) m.findViewById(R.id.list_messages)).getRefreshableView();
		// rows joins each row's text line by line; the newest notice is expected first.
		String rows = WalletJobsTest.rows(lv);
		assertTrue(rows, rows.startsWith("活期宝收益上调\n") && rows.contains("春节期间充值提现安排\n") && rows.contains("欢迎使用一个钱包\n"));
		lv.getAdapter().getView(2, null, lv).performClick(); // row 0 is the list's loading header
		MsgDetailActivity d = next(m, MsgDetailActivity.class);
		assertEquals("春节期间充值提现安排", text(d, R.id.txt_msg_title));
		assertEquals("春节期间充值提现正常受理，到账时间顺延至节后第一个工作日。", text(d, R.id.txt_msg_content));
		main.findViewById(R.id.rb_third).performClick(); // back to the wallet tab: it reloads
		main.findViewById(R.id.rb_second).performClick();
		settle();
		// The dot is gone only after the detail was opened and the tab reloaded; settle lets that
		// reload's request finish.
		assertEquals(View.GONE, main.findViewById(R.id.img_tuisong).getVisibility());
	}

	@Test
	public void messagesArePagedTenAtATime() {
		synchronized (server.state) {
			// Twelve extra notices, added under the state's lock before login, make the list
			// longer than one page.
			for (int i = 1; i <= 12; i++) server.state.addNotice("通知" + i, "内容" + i);
		}
		MainActivity main = loginAs("13800138000", "123456");
		main.findViewById(R.id.img_msg).performClick();
		MessagesActivity m = next(main, MessagesActivity.class);
		PullToRefreshListView ptr = (PullToRefreshListView) m.findViewById(R.id.list_messages);
		ListView lv = ptr.getRefreshableView();
		// The adapter's count includes the loading header, so 1 + 10 is one page of ten.
		assertEquals(1 + 10, lv.getAdapter().getCount());
		pull(ptr, -300);
		settle();
		assertEquals("加载更多", ShadowToast.getTextOfLatestToast());
		// The second page brings the last five, fifteen notices in all; the next pull finds none
		// and shows the no-more toast instead.
		assertEquals(1 + 15, lv.getAdapter().getCount());
		pull(ptr, -300);
		settle();
		assertEquals("没有更多数据！", ShadowToast.getTextOfLatestToast());
		// A notice added after loading shows only after a pull down from the top, which goes back
		// to the first page of ten, newest first.
		server.state.addNotice("新通知", "新内容");
		pull(ptr, 300);
		settle();
		assertEquals(1 + 10, lv.getAdapter().getCount());
		assertTrue(WalletJobsTest.rows(lv).startsWith("新通知\n"));
	}

	private FeedBackActivity feedback(MoreActivity more) {
		more.findViewById(R.id.re_more_1).performClick();
		return next(more, FeedBackActivity.class);
	}

	private static void type(Activity a, String content, String contact, String captcha) {
		((EditText) a.findViewById(R.id.edit_feedback_content)).setText(content);
		((EditText) a.findViewById(R.id.edit_feedback_contact)).setText(contact);
		((EditText) a.findViewById(R.id.edit_valicode)).setText(captcha);
		// idle runs the main looper so a toast raised by the form's own checks is shown before the
		// method returns; a server answer may still need settle.
		a.findViewById(R.id.txt_feedback_submit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private MoreActivity more() {
		MainActivity main = loginAs("13800138000", "123456");
		main.findViewById(R.id.rela_wallet_8).performClick();
		return next(main, MoreActivity.class);
	}

	@Test
	public void moreOpensFeedbackAndAbout() {
		MoreActivity more = more();
		FeedBackActivity f = feedback(more);
		type(f, "希望增加基金定投", "me@example.com", ValiCode.getInstance(f).getCode().toUpperCase()); // case does not matter
		settle();
		assertEquals("提交反馈成功", ShadowToast.getTextOfLatestToast());
		// A successful submit empties the content field.
		assertEquals("", text(f, R.id.edit_feedback_content));
		State.Feedback fb = server.state.feedbacks.get(0);
		assertEquals("希望增加基金定投", fb.content);
		assertEquals("me@example.com", fb.contact);
		// The stored feedback carries the logged-in user's id.
		assertEquals(server.state.userByPhone("13800138000").id, fb.userId);
		more.findViewById(R.id.re_more_3).performClick();
		AboutUsActivity about = next(more, AboutUsActivity.class);
		// The about screen's version line is built from the application's version name.
		assertEquals("一个钱包 V" + ((MyApplication) about.getApplication()).getVersionName(), text(about, R.id.tv_about_version));
	}

	@Test
	public void feedbackNeedsAValidContactAndTheRightCaptcha() {
		FeedBackActivity f = feedback(more());
		String code = ValiCode.getInstance(f).getCode();
		type(f, "建议", "12345", code);
		assertEquals("请输入正确的联系方式！", ShadowToast.getTextOfLatestToast());
		type(f, "建议", "13800138000", "0000"); // 0 is never drawn
		assertEquals("请输入正确的验证码！", ShadowToast.getTextOfLatestToast());
		// A wrong entry makes ValiCode draw a new code, so the old one is refused when typed again
		// below.
		assertNotEquals(code, ValiCode.getInstance(f).getCode()); // a new picture
		type(f, "建议", "13800138000", code);
		assertEquals("请输入正确的验证码！", ShadowToast.getTextOfLatestToast());
		settle();
		// settle runs anything still pending; the server's list stays empty, so none of the three
		// refused tries reached it.
		assertTrue(server.state.feedbacks.isEmpty());
	}
}
