/*
 * Robolectric tests of 记一笔, the bill form with six kinds of investment (stock, fund, online loan,
 * cash deposit, bank product and crowdfunding), as the demo user. Each form is filled through the
 * UI and submitted. saved and refused check the toast and whether the activity finished, and bills
 * reads what the server stored. The stored bills are then followed into total assets and the
 * investment records, using AssetJobsTest's statically imported PHONE, rows, show and page.
 */
package com.privovex.onepurse;

import static com.privovex.onepurse.AssetJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.privovex.onepurse.activity.*;

import stubserver.BillApi;
import stubserver.Order;
import stubserver.User;

/** 记一笔: the six forms of AddOneBillNewActivity, as the demo user 13800138000, opened from the wallet tab. */
public class BillJobsTest extends AppTestBase {
	User user() {
		return server.state.userByPhone(PHONE);
	}

	List<String> bills() {
		List<String> l = new ArrayList<String>();
		// Only orders that are BillApi.Bill count, so the user's orders made in the app are left
		// out. Each entry reads "type name platform amount", for example "3 贵州茅台 上海证券交易所 1550.0".
		for (Order o : user().orders)
			if (o instanceof BillApi.Bill) l.add(o.productType + " " + o.productName + " " + o.platformName + " " + o.amount);
		return l;
	}

	AddOneBillNewActivity open(MainActivity main) {
		main.findViewById(R.id.rl_jyb).performClick();
		return next(main, AddOneBillNewActivity.class);
	}

	static void set(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	void click(Activity a, int id) {
		a.findViewById(id).performClick();
		settle();
	}

	/** Types into the field, then goes on to the next one (leaving a code field looks its name up). */
	void type(Activity a, int id, String s, int nextId) {
		set(a, id, s);
		// The field has to hold focus first, so that moving focus to nextId is a real focus loss
		// that starts the lookup; settle then lets it finish.
		a.findViewById(id).requestFocus();
		a.findViewById(nextId).requestFocus();
		settle();
	}

	/** Picks an item of the drop-down that the form shows. */
	void pick(int id) {
		// The form's drop-downs are popups, so the item is found in the application's latest popup
		// window.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	void saved(Activity a) {
		click(a, R.id.tv_submit);
		assertEquals("新增记一笔成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	void refused(Activity a, String toast) {
		click(a, R.id.tv_submit);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	/**
	 * Same steps as AssetJobsTest's filter, which is an instance method and so is not among the
	 * static imports.
	 */
	void filter(PropertyActivity p, int item) {
		p.findViewById(R.id.img_shaixuan).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		settle();
	}

	@Test
	public void aStockBillCountsInTheAssetsUntilItIsDeletedFromTheRecords() {
		MainActivity main = loginAs(PHONE, "123456");
		AddOneBillNewActivity a = open(main); // the stock form first
		click(a, R.id.rela_gupiaoshichang);
		// Item 0 of the market dialog is 上海证券交易所.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("上海证券交易所", text(a, R.id.txt_jyb_gupiaoshichang));
		type(a, R.id.edit_jyb_gupiaodaima, "600519", R.id.edit_jyb_chiyougushu);
		assertEquals("贵州茅台", text(a, R.id.edit_jyb_gupiaoName));
		set(a, R.id.edit_jyb_chiyougushu, "100");
		set(a, R.id.edit_jyb_buyprice, "15.5");
		saved(a);
		// After saving, the main screen switches to its second tab.
		assertEquals(R.id.rb_second, main.radioGroup.getCheckedRadioButtonId());
		// 100 shares at 15.5 gives 1550.
		assertEquals(List.of("3 贵州茅台 上海证券交易所 1550.0"), bills());

		main.findViewById(R.id.rela_zongzichan).performClick();
		PropertyActivity p = next(main, PropertyActivity.class);
		// 5000 held in orders plus the 1550 stock gives 6550.
		assertEquals("总资产（元） 6550.00|网贷 ￥5000.0|股票 ￥1550.0", show(page(p, 0)));
		filter(p, R.id.txt_invest_jyb);
		assertEquals("记一笔资产（元） 1550.00|股票 ￥1550.0", show(page(p, 0)));

		main.findViewById(R.id.re2_investRecord_yue).performClick();
		InvestRecordActivity r = next(main, InvestRecordActivity.class);
		ListView lv = (ListView) r.findViewById(android.R.id.list);
		View row = rows(lv).get(0);
		assertEquals("贵州茅台", ((TextView) row.findViewById(R.id.productName)).getText().toString());
		row.findViewById(R.id.iv_delete_jiyibi).performClick();
		settle();
		assertEquals("删除记一笔成功", ShadowToast.getTextOfLatestToast());
		// rows is read again from the adapter; only the two orders made in the app remain.
		assertEquals(2, rows(lv).size());
		assertTrue(bills().isEmpty());
		// p is still open behind the records, and filtering again reloads it with no hand-recorded
		// assets.
		filter(p, R.id.txt_invest_jyb);
		assertEquals("记一笔资产（元） 0.00", show(page(p, 0)));
	}

	@Test
	public void eachFormRecordsItsKindOfInvestment() {
		MainActivity main = loginAs(PHONE, "123456");
		AddOneBillNewActivity a = open(main);
		// All forms live in one activity, and tapping a type tab switches the form shown.
		click(a, R.id.rl_jijin);
		set(a, R.id.edit_jyb_jijinplatform, "天天基金");
		type(a, R.id.edit_jyb_jijindaima, "110022", R.id.edit_touzifenshu);
		// Leaving the code field filled in the fund name from the code.
		assertEquals("易方达消费行业股票", text(a, R.id.edit_jyb_jijinname));
		set(a, R.id.edit_touzifenshu, "1000");
		set(a, R.id.edit_buyjingzhi, "2.5");
		saved(a);

		a = open(main);
		click(a, R.id.rl_wangdai);
		set(a, R.id.edit_jyb_paltformname, "陆金所");
		set(a, R.id.edit_jyb_chanpinminghceng, "稳盈安e");
		set(a, R.id.edit_touziMoney, "1000");
		click(a, R.id.rela_incometype);
		pick(R.id.txt_jyb_fixincome);
		set(a, R.id.edit_fixrate, "8");
		click(a, R.id.rela_chanpinleixing);
		pick(R.id.txt_jyb_dingqi);
		set(a, R.id.edit_touziqixian, "90");
		saved(a);

		a = open(main);
		click(a, R.id.rl_xianjin);
		click(a, R.id.rela_bankname);
		// Item 1 of the bank dialog gives 中国工商银行, which the cash bill stores as both its name and
		// its platform.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		click(a, R.id.rela_cunkuanype);
		pick(R.id.txt_jyb_dingqi);
		set(a, R.id.edit_jyb_duration, "365");
		set(a, R.id.edit_jyb_rate, "2.75");
		set(a, R.id.edit_touzimoney, "600");
		saved(a);

		a = open(main);
		click(a, R.id.rl_yinhanglicai);
		set(a, R.id.edit_jyb_yinhangmingcheng, "工商银行");
		set(a, R.id.edit_jyb_chanpinmingcheng, "工银理财");
		set(a, R.id.edit_touzimoney, "800");
		click(a, R.id.rela_shouyitype);
		pick(R.id.txt_jyb_floatincome);
		set(a, R.id.edit_jyb_minrate, "3");
		set(a, R.id.edit_jyb_maxrate, "4.5");
		click(a, R.id.rela_chanpinleixing);
		pick(R.id.txt_jyb_dingqi);
		set(a, R.id.edit_touziqixian, "180");
		saved(a);

		a = open(main);
		click(a, R.id.rl_zhongchou);
		set(a, R.id.edit_jyb_zcplatform, "京东众筹");
		set(a, R.id.edit_projectname, "智能手表");
		set(a, R.id.edit_currentvalue, "350");
		set(a, R.id.edit_touzimoney, "300");
		saved(a);

		// Bills are listed in the order they were saved. The fund amount is 1000 shares times 2.5,
		// and the leading numbers are the types the forms send.
		assertEquals(List.of("6 易方达消费行业股票 天天基金 2500.0", "1 稳盈安e 陆金所 1000.0", "0 中国工商银行 中国工商银行 600.0", "2 工银理财 工商银行 800.0",
				"4 智能手表 京东众筹 300.0"), bills());
	}

	@Test
	public void formsAskForWhatTheyNeed() {
		MainActivity main = loginAs(PHONE, "123456");
		AddOneBillNewActivity a = open(main);
		// The stock form opens first, and with nothing filled in it refuses before any field
		// check.
		refused(a, "请选择股票市场！");
		click(a, R.id.rela_gupiaoshichang);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The lookup finds nothing, so the name stays empty and saving is refused.
		type(a, R.id.edit_jyb_gupiaodaima, "600519", R.id.edit_jyb_chiyougushu); // a Shanghai code on the Shenzhen market
		assertEquals("", text(a, R.id.edit_jyb_gupiaoName));
		refused(a, "请输入正确的股票代码获取股票名称！");

		click(a, R.id.rl_jijin);
		refused(a, "请输入基金平台！");
		set(a, R.id.edit_jyb_jijinplatform, "天天基金");
		type(a, R.id.edit_jyb_jijindaima, "110022", R.id.edit_touzifenshu);
		// The refused submit leaves the activity open, so the same form can switch type and go on.
		refused(a, "请输入投资份数！");

		click(a, R.id.rl_wangdai);
		set(a, R.id.edit_jyb_paltformname, "陆金所");
		set(a, R.id.edit_jyb_chanpinminghceng, "稳盈安e");
		set(a, R.id.edit_touziMoney, "1000");
		refused(a, "请选择收益类型！");
		click(a, R.id.rela_incometype);
		pick(R.id.txt_jyb_floatincome);
		set(a, R.id.edit_jyb_minrate, "6");
		set(a, R.id.edit_jyb_maxrate, "5");
		click(a, R.id.rela_chanpinleixing);
		pick(R.id.txt_jyb_dingqi);
		set(a, R.id.edit_touziqixian, "90");
		refused(a, "请输入浮动年化收益率！"); // the server's check: the lowest rate above the highest

		click(a, R.id.rl_xianjin);
		click(a, R.id.rela_bankname);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		click(a, R.id.rela_cunkuanype);
		pick(R.id.txt_jyb_huoqi);
		// A 活期 deposit still needs its date, which is never set here.
		refused(a, "请选择存款日期！");

		click(a, R.id.rl_yinhanglicai);
		set(a, R.id.edit_jyb_yinhangmingcheng, "工商银行");
		refused(a, "请输入产品名称！");

		click(a, R.id.rl_zhongchou);
		set(a, R.id.edit_jyb_zcplatform, "京东众筹");
		set(a, R.id.edit_projectname, "智能手表");
		refused(a, "请输入当前价值！");
		set(a, R.id.edit_currentvalue, "350");
		set(a, R.id.edit_touzimoney, "."); // a lone point is no amount
		refused(a, "请输入投资金额！");
		// No refused submit stored anything on the server.
		assertTrue(bills().isEmpty());
	}
}
