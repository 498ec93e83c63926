/*
 * Drives the total-assets screen (PropertyActivity) through Robolectric as the demo user, and
 * checks what its pages, pie chart and filter popup show and what the stub server stores. Extra
 * holdings are seeded before the screen opens, by calling the server's handlers directly through
 * call rather than through the app. The helpers read the screen back: rows asks a list's adapter
 * for each data row, show turns a page into one comparable string, slices reads the chart's
 * values, and withText and edit search a view tree depth-first. BillJobsTest statically imports
 * PHONE and the static helpers rows, show and page.
 */
package com.privovex.onepurse;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.google.gson.JsonObject;
import com.privovex.onepurse.activity.*;

import stubserver.AssetApi;
import stubserver.Req;
import stubserver.User;

/**
 * Total assets (总资产) and 生成组合, as the demo user 13800138000, who holds 5000 in orders made in the app (网贷: 活期宝 2000
 * at 一个钱包, 稳盈季季丰088 3000 at 稳盈贷; the ended orders don't count).
 */
public class AssetJobsTest extends AppTestBase {
	static final String PHONE = "13800138000";

	/**
	 * Looked up again on every call, so assertions see the server's current user object.
	 */
	User user() {
		return server.state.userByPhone(PHONE);
	}

	/** Calls the server's endpoint directly with a token of the user (preconditions only). */
	static JsonObject call(stubserver.Server server, User u, String endpoint, String... kv) throws Exception {
		// A GET request that goes straight to the handler map, with no HTTP layer in between.
		Req r = new Req("GET", endpoint);
		// A new token is made for u on each call, so no login through the app is needed.
		r.params.put("token", server.state.newToken(u));
		// Pairs are read in order, so "Amount", "800" becomes the param Amount=800; an odd count
		// of strings throws at kv[i + 1].
		for (int i = 0; i < kv.length; i += 2) r.params.put(kv[i], kv[i + 1]);
		// Holds the lock on server.state while the handler runs, the same object the tests lock
		// when they change a user's orders.
		synchronized (server.state) {
			return server.handlers.get(endpoint).handle(r);
		}
	}

	/** Bills recorded by hand, as the 记一笔 forms send them: 银行理财 800 at 工商银行, 众筹 300 at 京东众筹. */
	static void bills(stubserver.Server server, User u) throws Exception {
		// Together with the 5000 held in orders, these 800 and 300 make the 6100 total the tests
		// expect.
		call(server, u, "addBank", "PlatFormName", "工商银行", "ProductName", "工银理财", "Amount", "800", "IncomeType", "1", "Rate", "4",
				"FinanceType", "1", "InvestDuration", "180", "Status", "1");
		call(server, u, "addCrowd", "PlatFormName", "京东众筹", "ProductName", "智能手表", "Amount", "300", "NowPrice", "350", "Status", "1");
	}

	/**
	 * Logs in through the UI, taps the total-assets tile, and returns the PropertyActivity that
	 * the tap started.
	 */
	PropertyActivity assets() {
		MainActivity main = loginAs(PHONE, "123456");
		main.findViewById(R.id.rela_zongzichan).performClick();
		return next(main, PropertyActivity.class);
	}

	static View page(PropertyActivity p, int i) {
		return ((ViewGroup) p.findViewById(R.id.viewpager_property)).getChildAt(i);
	}

	/** The data rows of a list as its adapter draws them. */
	static List<View> rows(ListView lv) {
		List<View> l = new ArrayList<View>();
		// For a list with one header, three items and no footer the count is 4, so i runs from 1
		// to 3. With a null convertView the adapter builds fresh views, but their click listeners
		// still act on the activity. With no adapter the list comes back empty.
		for (int i = lv.getHeaderViewsCount(); lv.getAdapter() != null && i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++)
			l.add(lv.getAdapter().getView(i, null, lv));
		return l;
	}

	/** "title value|name amount|..." of an asset page. */
	static String show(View page) {
		// For example "总资产（元） 6100.00|网贷 ￥5000.0|银行理财 ￥800.0"; a page with no rows yields only the
		// title and the value.
		StringBuilder sb = new StringBuilder(((TextView) page.findViewById(R.id.txt_title)).getText() + " "
				+ ((TextView) page.findViewById(R.id.txt_value)).getText());
		for (View row : rows((ListView) page.findViewById(R.id.listview_property)))
			sb.append('|').append(((TextView) row.findViewById(R.id.txt_property_name)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.txt_property_amount)).getText());
		return sb.toString();
	}

	static List<Float> slices(View chartParent, int chart) {
		List<Float> l = new ArrayList<Float>();
		// Reads the y values of the chart's single data set; the tests expect each amount times
		// 100, so 5000 reads as 500000.
		for (Entry e : ((PieChart) chartParent.findViewById(chart)).getData().getDataSet().getYVals()) l.add(e.getVal());
		return l;
	}

	void filter(PropertyActivity p, int item) {
		// The options come up in a popup, so the item is found in the application's latest popup
		// window.
		p.findViewById(R.id.img_shaixuan).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		settle();
	}

	static View withText(View v, String s) {
		// Matches only the whole text exactly, so the spaces in "完    成" must be given. An
		// EditText is a TextView and can match as well.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(s)) return v;
		// Depth-first: the first match in child order wins, and null comes back if nothing
		// matches.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = withText(((ViewGroup) v).getChildAt(i), s);
			if (f != null) return f;
		}
		return null;
	}

	static EditText edit(View v) {
		if (v instanceof EditText) return (EditText) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText f = edit(((ViewGroup) v).getChildAt(i));
			if (f != null) return f;
		}
		return null;
	}

	/** 生成组合 on the page shown: names the combination in the dialog and taps 完成. */
	static void name(PropertyActivity p, String name) {
		// Always taps the button on page 0. Callers must settle afterwards, because this method
		// does not.
		page(p, 0).findViewById(R.id.tv_shengchengzuhe).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		edit(d.getWindow().getDecorView()).setText(name);
		withText(d.getWindow().getDecorView(), "完    成").performClick();
	}

	@Test
	public void totalAssetsShowTheHoldingsByTypeAndPlatformUnderEachFilter() throws Exception {
		bills(server, user());
		PropertyActivity p = assets();
		assertEquals("资产类型", ((TextView) p.findViewById(R.id.txt_pagetitle)).getText().toString());
		assertEquals("总资产（元） 6100.00|网贷 ￥5000.0|银行理财 ￥800.0|众筹 ￥300.0", show(page(p, 0)));
		// The three slices follow the order of the page's rows.
		assertEquals(List.of(500000f, 80000f, 30000f), slices(page(p, 0), R.id.chart1));
		assertEquals(2, ((ViewGroup) page(p, 0).findViewById(R.id.ll_dots)).getChildCount());
		filter(p, R.id.txt_invest_jyb);
		assertEquals("记一笔资产（元） 1100.00|银行理财 ￥800.0|众筹 ￥300.0", show(page(p, 0)));
		((ViewPager) p.findViewById(R.id.viewpager_property)).setCurrentItem(1);
		settle();
		assertEquals("投资平台", ((TextView) p.findViewById(R.id.txt_pagetitle)).getText().toString());
		assertEquals("记一笔资产（元） 1100.00|工商银行 ￥800.0|京东众筹 ￥300.0", show(page(p, 1)));
		filter(p, R.id.txt_invest_onepurse);
		assertEquals("一个钱包资产（元） 5000.00|稳盈贷 ￥3000.0|一个钱包 ￥2000.0", show(page(p, 1)));
		// Back to all holdings, so the platform list shows the bills as well as the orders; row 2
		// of it is 工商银行.
		filter(p, R.id.txt_invest_allshaixuan);
		// a row opens the investment records of what it counts
		rows((ListView) page(p, 1).findViewById(R.id.listview_property)).get(2).findViewById(R.id.rela_property).performClick();
		// Peeking leaves the intent queued, so next can still open the activity it starts.
		Intent i = shadowOf(p).peekNextStartedActivity();
		assertEquals("工商银行", i.getStringExtra("productTypeName"));
		InvestRecordActivity r = next(p, InvestRecordActivity.class);
		List<String> names = new ArrayList<String>();
		for (View row : rows((ListView) r.findViewById(android.R.id.list))) names.add(((TextView) row.findViewById(R.id.productName)).getText().toString());
		assertEquals(List.of("工银理财"), names);
	}

	@Test
	public void aSliceUnderOneYuanLeavesTheNextSlicesTheColoursOfTheirDots() throws Exception {
		call(server, user(), "addBank", "PlatFormName", "工商银行", "ProductName", "工银理财", "Amount", "0.5", "IncomeType", "1", "Rate", "4",
				"FinanceType", "1", "InvestDuration", "180", "Status", "1");
		call(server, user(), "addCrowd", "PlatFormName", "京东众筹", "ProductName", "智能手表", "Amount", "300", "NowPrice", "350", "Status", "1");
		View page = page(assets(), 0);
		// The 0.5 bill draws a 0 slice, yet it keeps its place in the data set.
		assertEquals(List.of(500000f, 0f, 30000f), slices(page, R.id.chart1));
		// Colour i must still be dot colour i after the empty slice, so the third slice is not
		// shifted onto the second dot's colour.
		for (int i = 0; i < 3; i++) // row i's dot is shap_dot_i
			assertEquals(PropertyPageData.TypeDotColor.values()[i].getValue(),
					((PieChart) page.findViewById(R.id.chart1)).getData().getDataSet().getColor(i));
	}

	@Test
	public void shengChengZuHeSavesTheHoldingsUnderTheNameAndOpensMyCombinations() throws Exception {
		bills(server, user());
		PropertyActivity p = assets();
		name(p, "稳健组合");
		settle();
		assertEquals(1, user().combinations.size());
		AssetApi.Combination c = (AssetApi.Combination) user().combinations.get(0);
		assertEquals("稳健组合", c.name);
		// The two held orders plus the two seeded bills make four items.
		assertEquals(4, c.items.size());
		assertEquals(6100, c.total(-99), 0.001);
		assertTrue(p.isFinishing());
		MyZuHeEntryActivity e = next(p, MyZuHeEntryActivity.class);
		assertTrue(text(e).contains("稳健组合"));
	}

	@Test
	public void aCombinationNeedsANewNameAndSomeAssets() throws Exception {
		PropertyActivity p = assets();
		name(p, "");
		settle();
		assertEquals("请输入组合名称", ShadowToast.getTextOfLatestToast());
		// Stores a combination under the name first, so the next naming attempt collides with it.
		call(server, user(), "addCombination", "combinationName", "稳健组合");
		name(p, "稳健组合");
		settle();
		assertEquals("组合名称已存在", ShadowToast.getTextOfLatestToast());
		// Changed under the same lock that call holds; no bills were seeded here, so after this
		// the user has no assets at all.
		synchronized (server.state) {
			user().orders.clear();
		}
		name(p, "新组合");
		settle();
		assertEquals("您还没有资产，无法生成组合", ShadowToast.getTextOfLatestToast());
		// Only the combination seeded above exists; neither refused attempt added one, and the
		// screen stays open.
		assertEquals(1, user().combinations.size());
		assertFalse(p.isFinishing());
	}
}
