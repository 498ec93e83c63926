package com.privovex.onepurse;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privovex.onepurse.activity.LoginActivity;
import com.privovex.onepurse.activity.ShowRecordActivity;
import com.privovex.onepurse.activity.ShowRecordMysteriousActivity;

import stubserver.SocialApi;
import stubserver.User;

/** The social tab: the square of everyone's purchases, the friends one follows, a user's records, follow and unfollow. */
public class SocialJobsTest extends AppTestBase {

	User user(String phone) {
		return server.state.userByPhone(phone);
	}

	boolean follows(String a, String b) {
		return server.state.part(SocialApi.Data.class).following(user(a).id).contains(user(b).id);
	}

	static ListView list(MainActivity main, int id) {
		return ((PullToRefreshListView) shownTab(main).findViewById(id)).getRefreshableView();
	}

	/** The list position of the first row that shows the name. */
	int find(ListView lv, String name) {
		for (int i = 1; i < lv.getCount(); i++)
			if (text(rowAt(lv, i)).contains(name)) return i;
		throw new AssertionError(name + " not listed");
	}

	static String tv(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void squareRecordsFollowAndFriends() {
		User lin = user("13900000004"), wang = user("13900000003");
		MainActivity main = loginAs("13800138000", "123456");
		main.findViewById(R.id.rb_fifth).performClick();
		settle();
		ListView square = list(main, R.id.ptrlv_fifth_square);
		assertEquals(1 + 10, square.getCount());
		View row = rowAt(square, 1); // the newest purchase
		assertEquals(lin.webName, tv(row, R.id.tv_nickName));
		assertEquals("活期宝", tv(row, R.id.tv_productName));

		row.findViewById(R.id.iv_icon).performClick();
		ShowRecordActivity r = next(main, ShowRecordActivity.class);
		String shown = text(r);
		assertTrue(shown.contains(lin.webName) && shown.contains("投资记录（2）") && shown.contains("关注+"));
		r.findViewById(R.id.tv_add).performClick();
		until(() -> "取消关注".equals(tv(r.getWindow().getDecorView(), R.id.tv_add)));
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		assertTrue(follows("13800138000", "13900000004"));
		r.findViewById(R.id.imageBack).performClick();
		returnTo(r, main);

		main.findViewById(R.id.tv_fifth_friends).performClick();
		settle();
		ListView friends = list(main, R.id.ptrlv_haoyou);
		assertEquals(1 + 3, friends.getCount());
		assertEquals(lin.webName, tv(rowAt(friends, 1), R.id.tv_nickName)); // the latest followed first

		// a friend who hides the records: only their count
		rowAt(friends, find(friends, wang.webName)).findViewById(R.id.iv_icon).performClick();
		ShowRecordMysteriousActivity m = next(main, ShowRecordMysteriousActivity.class);
		assertEquals("投资记录（2）\n返回", text(m).trim());

		// unfollow on the friend's records: the friends list loses the row
		rowAt(friends, 1).findViewById(R.id.tv_nickName).performClick();
		ShowRecordActivity r2 = next(main, ShowRecordActivity.class);
		r2.findViewById(R.id.tv_add).performClick();
		until(() -> "关注+".equals(tv(r2.getWindow().getDecorView(), R.id.tv_add)));
		assertEquals("成功取消关注", ShadowToast.getTextOfLatestToast());
		assertFalse(follows("13800138000", "13900000004"));
		until(() -> friends.getCount() == 1 + 2);
		assertFalse(text(friends).contains(lin.webName));
	}

	@Test
	public void followRules() {
		MainActivity main = startApp();
		main.findViewById(R.id.rb_fifth).performClick();
		settle();
		PullToRefreshListView ptr = (PullToRefreshListView) shownTab(main).findViewById(R.id.ptrlv_fifth_square);
		ListView square = ptr.getRefreshableView();
		pullList(ptr, -300); // the square's second page: the last three purchases
		assertEquals(1 + 13, square.getCount());
		pullList(ptr, -300);
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
		pullList(ptr, 300);
		assertEquals(1 + 10, square.getCount());
		main.findViewById(R.id.tv_fifth_friends).performClick(); // logged out: friends ask to log in
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		next(main, LoginActivity.class);
		rowAt(square, 1).findViewById(R.id.iv_icon).performClick();
		ShowRecordActivity r = next(main, ShowRecordActivity.class);
		r.findViewById(R.id.tv_add).performClick(); // logged out: following asks to log in
		LoginActivity login = next(r, LoginActivity.class);
		((EditText) login.findViewById(R.id.et_login_name)).setText("13800138000");
		((EditText) login.findViewById(R.id.edit_login_password)).setText("123456");
		login.findViewById(R.id.line_login).performClick();
		until(login::isFinishing);
		assertFalse(follows("13800138000", "13900000004"));

		// the same user followed from two screens: the second is refused
		rowAt(square, 1).findViewById(R.id.tv_nickName).performClick();
		ShowRecordActivity again = next(main, ShowRecordActivity.class);
		r.findViewById(R.id.tv_add).performClick();
		until(() -> follows("13800138000", "13900000004"));
		again.findViewById(R.id.tv_add).performClick();
		settle();
		assertEquals("已关注该用户", ShadowToast.getTextOfLatestToast());

		// one cannot follow oneself
		rowAt(square, find(square, user("13800138000").webName)).findViewById(R.id.iv_icon).performClick();
		ShowRecordActivity self = next(main, ShowRecordActivity.class);
		self.findViewById(R.id.tv_add).performClick();
		settle();
		assertEquals("不能关注自己", ShadowToast.getTextOfLatestToast());

		// unfollow two from the friends rows, the second tap before the first answer is handled: those two go, the third stays
		main.findViewById(R.id.tv_fifth_friends).performClick();
		settle();
		ListView friends = list(main, R.id.ptrlv_haoyou);
		assertEquals(1 + 3, friends.getCount());
		rowAt(friends, 1).findViewById(R.id.tv_cancel).performClick();
		while (follows("13800138000", "13900000004")) Thread.yield(); // the server took it; its answer waits on the looper
		rowAt(friends, 2).findViewById(R.id.tv_cancel).performClick();
		settle();
		assertEquals(1 + 1, friends.getCount());
		assertEquals(user("13900000001").webName, tv(rowAt(friends, 1), R.id.tv_nickName));
		assertFalse(follows("13800138000", "13900000004") || follows("13800138000", "13900000003"));
		assertTrue(follows("13800138000", "13900000001"));
	}
}
