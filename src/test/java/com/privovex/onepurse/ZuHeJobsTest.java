/*
 * Exercises the combination screens as the demo user. Helpers such as PHONE, rows, name, bills,
 * call and slices are imported statically from AssetJobsTest. The later tests seed the server with
 * bills() and an addCombination call before logging in, so the screens load that data on their
 * first fetch. From the entry list the flow goes to a combination's allocation, with its type
 * rows, pie, praise and comments, and then to the tabbed holdings of each type.
 */
package com.privovex.onepurse;

import static com.privovex.onepurse.AssetJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privovex.onepurse.activity.*;
import com.viewpagerindicator.TabPageIndicator;

import stubserver.AssetApi;
import stubserver.Catalog;
import stubserver.User;

/** My combinations (组合), as the demo user 13800138000 (网贷 5000 in the app: 活期宝 2000, 稳盈季季丰088 3000). */
public class ZuHeJobsTest extends AppTestBase {
	/**
	 * Looked up again on each call, so combinations and praise reflect the current server state.
	 */
	User user() {
		return server.state.userByPhone(PHONE);
	}

	/**
	 * Logs in and opens the combinations list from the main screen.
	 */
	MyZuHeEntryActivity entry() {
		MainActivity main = loginAs(PHONE, "123456");
		main.findViewById(R.id.rl_myzuhe).performClick();
		return next(main, MyZuHeEntryActivity.class);
	}

	static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Collects the text of the given view id from each row that rows(lv) returns, in list order.
	 */
	static List<String> names(ListView lv, int id) {
		List<String> l = new ArrayList<String>();
		for (View row : rows(lv)) l.add(((TextView) row.findViewById(id)).getText().toString());
		return l;
	}

	@Test
	public void myCombinationsAreListedAddedFromTheAssetsAndDeleted() {
		MyZuHeEntryActivity e = entry();
		ListView lv = list(e, R.id.ptrlv);
		// A fresh demo user starts with no combinations.
		assertTrue(rows(lv).isEmpty());
		e.findViewById(R.id.tv_regular).performClick();
		assertTrue(text(next(e, ZuHeRuleDescriptionActivity.class)).contains("生成组合"));
		e.findViewById(R.id.rl_add).performClick();
		PropertyActivity p = next(e, PropertyActivity.class);
		name(p, "稳健组合");
		settle();
		assertTrue(p.isFinishing());
		// Naming on the property screen finishes it without starting another screen, so the list
		// has to reload on its own.
		assertNull(shadowOf(p).getNextStartedActivity()); // back to the list, which reloads
		// The list reloads on resume, so the new combination shows only after this call.
		new Instrumentation().callActivityOnResume(e);
		settle();
		View row = rows(lv).get(0);
		assertEquals("稳健组合", ((TextView) row.findViewById(R.id.tv_zongjie)).getText().toString());
		assertEquals("总投资  5000.0元", ((TextView) row.findViewById(R.id.tv_zongtouzi)).getText().toString());
		e.findViewById(R.id.tv_edit).performClick();
		// Edit mode flips the button's label, which is when the rows' delete icons take effect.
		assertEquals("完成", text(e, R.id.tv_edit));
		rows(lv).get(0).findViewById(R.id.iv_delete).performClick();
		settle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// The delete is checked on the server as well as in the list.
		assertTrue(user().combinations.isEmpty());
		assertTrue(rows(lv).isEmpty());
	}

	@Test
	public void aCombinationShowsItsTypesPraiseAndLatestComment() throws Exception {
		bills(server, user());
		call(server, user(), "addCombination", "combinationName", "稳健组合");
		AssetApi.Combination c = (AssetApi.Combination) user().combinations.get(0);
		synchronized (server.state) {
			// Comment type 2 with the combination's id; the comments screen below is opened with
			// the same commentType, 2.
			server.state.part(Catalog.class).addComment(server.state.userByPhone("13900000001"), 2, c.id, "配置很均衡");
		}
		MyZuHeEntryActivity e = entry();
		ListView lv = list(e, R.id.ptrlv);
		// Position 1 is the first data row behind the pull-to-refresh header.
		lv.performItemClick(rows(lv).get(0), 1, 0);
		MyZuHeAssertAllocationActivity a = next(e, MyZuHeAssertAllocationActivity.class);
		// The seeded bills add 800 and 300 to the 5000, so the total is 5000 + 800 + 300 =
		// 6100.00.
		assertEquals("6100.00", text(a, R.id.txt_value));
		ListView types = (ListView) a.findViewById(R.id.listview);
		assertEquals(List.of("网贷", "银行理财", "众筹"), names(types, R.id.txt_property_name));
		assertEquals(List.of("￥5000.00", "￥800.00", "￥300.00"), names(types, R.id.txt_property_amount));
		List<Float> pie = slices(a.getWindow().getDecorView(), R.id.chart);
		// Ratios are compared rather than raw slice values, so the pie's scale does not matter:
		// 800/300 ≈ 2.667 and 5000/800 = 6.25.
		assertEquals(800f / 300f, pie.get(1) / pie.get(2), 0.001f);
		assertEquals(5000f / 800f, pie.get(0) / pie.get(1), 0.001f);
		assertEquals("配置很均衡", text(a, R.id.txt_answerComment));
		assertEquals("1", text(a, R.id.tv_comment_num));
		a.findViewById(R.id.ll_praise).performClick();
		settle();
		assertEquals("1", text(a, R.id.tv_praise_num));
		a.findViewById(R.id.ll_praise).performClick(); // praised once from this phone
		settle();
		// The second tap left the server count at 1.
		assertEquals(1, c.praise);
		a.findViewById(R.id.ll_comment).performClick();
		ProductCommentActivity comments = next(a, ProductCommentActivity.class);
		assertEquals(2, comments.getIntent().getIntExtra("commentType", 0));
		assertTrue(text(comments).contains("配置很均衡"));
		comments.findViewById(R.id.img_write).performClick();
		ProductCommentWriteActivity w = next(comments, ProductCommentWriteActivity.class);
		((EditText) w.findViewById(R.id.edit_commnet_content)).setText("学习了");
		w.findViewById(R.id.txt_submit_comment).performClick();
		settle();
		// The newest comment comes first, so index 0 is the one just written.
		assertEquals("学习了", server.state.part(Catalog.class).comments(2, c.id).get(0).content);
	}

	@Test
	public void aTypeRowListsTheCombinationsHoldingsOfEachTypeInTabs() throws Exception {
		bills(server, user());
		call(server, user(), "addCombination", "combinationName", "稳健组合");
		MyZuHeEntryActivity e = entry();
		ListView lv = list(e, R.id.ptrlv);
		lv.performItemClick(rows(lv).get(0), 1, 0);
		MyZuHeAssertAllocationActivity a = next(e, MyZuHeAssertAllocationActivity.class);
		ListView types = (ListView) a.findViewById(R.id.listview);
		// Position 2 with the header is the second type row.
		types.performItemClick(rows(types).get(1), 2, 0); // 银行理财
		MyZuHeMultiActivity m = next(a, MyZuHeMultiActivity.class);
		ViewGroup tabs = (ViewGroup) ((TabPageIndicator) m.findViewById(R.id.indicator)).getChildAt(0);
		assertEquals("银行理财", ((TextView) tabs.getChildAt(1)).getText().toString());
		assertTrue(tabs.getChildAt(1).isSelected());
		assertTrue(pages(m).contains("工银理财"));
		// The first tab's page holds no names yet, because it has not been chosen.
		assertFalse(pages(m).contains("活期宝,稳盈季季丰088")); // a tab loads when it is chosen
		tabs.getChildAt(0).performClick();
		settle();
		assertTrue(tabs.getChildAt(0).isSelected());
		// Choosing the first tab loads its page, whose products are the two joined with a comma.
		assertTrue(pages(m).contains("活期宝,稳盈季季丰088"));
	}

	/** The product names that each loaded page lists. */
	static List<String> pages(MyZuHeMultiActivity m) {
		ViewGroup vp = (ViewGroup) m.findViewById(R.id.pager);
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < vp.getChildCount(); i++)
			l.add(String.join(",", names(((PullToRefreshListView) vp.getChildAt(i).findViewById(R.id.ptrlv)).getRefreshableView(), R.id.tv_product_name)));
		return l;
	}
}
