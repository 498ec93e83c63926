/*
 * Shows a paged list of a user's monthly bill records, filtered by one of five tabs and by a month
 * picked from a popup year/month grid. Every query path (the first load in onCreate, tab clicks
 * through shuaxin, month picks, and pull-down or pull-up on the list) ends in getDataFromNet,
 * which signs the parameters with an MD5 digest and sends a GET request. The shared fields year,
 * month, billType and pageIndex carry the current filter between these paths. Setting pageIndex to
 * 1 and adapter to null before a fetch makes the success callback clear the list and bind a fresh
 * ConsumeAdapter, while later pages are appended to the same list. The total amount from each
 * response is handed to a Handler that writes it into the total label.
 */
package com.privovex.onepurse.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.adapter.ConsumeAdapter;
import com.privovex.onepurse.adapter.MonthAdapter;
import com.privovex.onepurse.bean.ConsumeItem;
import com.privovex.onepurse.bean.MonthItem;
import com.privovex.onepurse.utils.CommonUtil;
import com.privovex.onepurse.view.MyProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Also serves as the click listener for the back button, the five tab rows and the month-picker
 * toggle; onClick dispatches on the view id.
 */
public class ConsumerecordActivity extends FragmentActivity implements
		View.OnClickListener {

	public SharedPreferences sp;
	public String token;
	private ConsumeAdapter adapter;
	private MonthAdapter monthadapter;
	private ConsumeItem bean;
	private PullToRefreshListView list_consumenrecord;
	/**
	 * Backing list handed to ConsumeAdapter; each successful page is appended here, and a page-1
	 * response or a pull-down clears it first.
	 */
	private List<ConsumeItem.FundRecord> lists;
	/**
	 * 1-based page number of the latest request; pull-up increments it, and a failed later page
	 * steps it back so the same page is asked for again.
	 */
	public int pageIndex;
	public int pageSize;
	/**
	 * Filter year and month sent to the server; both stay 0 until a month is chosen in the popup,
	 * so requests before that send 0 for each.
	 */
	private int year;
	private int month;
	/**
	 * Selected tab, 0 for the first tab through 4 for the last, as set in onClick.
	 */
	private int billType;

	private ImageView back;
	private MonthItem monthitem;
	private List<MonthItem> monthlists;

	/**
	 * Year currently shown in the open popup; the minus and plus buttons change it, and month taps
	 * read the year label it feeds.
	 */
	private int temp2;
	private GridView gridview;
	private TextView years;
	/**
	 * Year the popup opens on; it starts at the current year and keeps the last year browsed, so
	 * reopening the popup returns to it.
	 */
	private int change;
	private int mchange;
	/**
	 * Current month, 1 to 12, and current year; they bound the plus button and decide which months
	 * in the grid can be picked.
	 */
	private int nowmonth;
	private int nowyear;
	private int flag = 0;
	private PopupWindow popupwindow;
	ImageView downs;
	private MyProgressDialog progressDialog;
	public String source;
	private TextView title;
	private TextView txt_heji;// 显示合计金额
	private FrameLayout fragment_consume_framelayout;

	private MyApplication myApplication;

	private String versionName;

	private View view_1, view_2, view_3, view_4, view_5;
	private TextView tv_all, tv_touzi, tv_shouyi, tv_chongzhi, tv_tixian;
	private RelativeLayout rl_all, rl_touzi, rl_shouyi, rl_chongzhi, rl_tixian;

	public int getyear() {
		return year;

	}

	public void setyear(int getyear) {
		this.year = getyear;
	}

	public int getmonth() {
		return month;

	}

	public void setmonth(int month1) {
		this.month = month1;
	}

	public int getbilltype() {
		return billType;

	}

	public void setbillType(int type) {
		this.billType = type;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.fragment_consume_record);

		initProgressDialog();

		myApplication = (MyApplication) getApplication();

		view_1 = findViewById(R.id.view_1);
		view_2 = findViewById(R.id.view_2);
		view_3 = findViewById(R.id.view_3);
		view_4 = findViewById(R.id.view_4);
		view_5 = findViewById(R.id.view_5);
		tv_all = (TextView) findViewById(R.id.tv_all);
		tv_touzi = (TextView) findViewById(R.id.tv_touzi);
		tv_shouyi = (TextView) findViewById(R.id.tv_shouyi);
		tv_chongzhi = (TextView) findViewById(R.id.tv_chongzhi);
		tv_tixian = (TextView) findViewById(R.id.tv_tixian);

		// Measures each tab label with unspecified specs to get its natural text width, so each
		// underline bar can match its label.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		tv_all.measure(w, h);
		int width = tv_all.getMeasuredWidth();

		// Underline bar is 10 px wider than the label and 4 px tall, pinned to the bottom centre
		// of its tab row; the same pattern repeats for all five tabs.
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(width + 10, 4);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		view_1.setLayoutParams(lp2);

		int w1 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h1 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		tv_touzi.measure(w1, h1);
		int width1 = tv_touzi.getMeasuredWidth();

		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(width1 + 10, 4);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		view_2.setLayoutParams(lp1);

		int w2 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h2 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		tv_shouyi.measure(w2, h2);
		int width2 = tv_shouyi.getMeasuredWidth();

		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(width2 + 10, 4);
		lp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		lp3.addRule(RelativeLayout.CENTER_HORIZONTAL);
		view_3.setLayoutParams(lp3);

		int w3 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h3 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		tv_chongzhi.measure(w3, h3);
		int width3 = tv_chongzhi.getMeasuredWidth();

		RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(width3 + 10, 4);
		lp4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		lp4.addRule(RelativeLayout.CENTER_HORIZONTAL);
		view_4.setLayoutParams(lp4);

		int w4 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h4 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		tv_tixian.measure(w4, h4);
		int width4 = tv_tixian.getMeasuredWidth();

		RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(width4 + 10, 4);
		lp5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		lp5.addRule(RelativeLayout.CENTER_HORIZONTAL);
		view_5.setLayoutParams(lp5);

		rl_all = (RelativeLayout) findViewById(R.id.rl_all);
		rl_touzi = (RelativeLayout) findViewById(R.id.rl_touzi);
		rl_shouyi = (RelativeLayout) findViewById(R.id.rl_shouyi);
		rl_chongzhi = (RelativeLayout) findViewById(R.id.rl_chongzhi);
		rl_tixian = (RelativeLayout) findViewById(R.id.rl_tixian);

		rl_all.setOnClickListener(this);
		rl_touzi.setOnClickListener(this);
		rl_shouyi.setOnClickListener(this);
		rl_chongzhi.setOnClickListener(this);
		rl_tixian.setOnClickListener(this);

		intent = getIntent();
		int fromWhere = 0;
		if (intent != null) {
			fromWhere = intent.getIntExtra("fromWhere", 0);
		}

		sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);// 获取token信息
		// Current date is taken in the GMT+8 zone, so the month limit in the picker follows that
		// zone rather than the device zone.
		Time time = new Time("GMT+8");
		time.setToNow();
		nowyear = time.year;
		// Time.month is 0-based, so 1 is added to get a 1 to 12 month matching the grid labels.
		nowmonth = time.month + 1;
		change = nowyear;
		mchange = nowmonth;
		title = (TextView) findViewById(R.id.titleZhangdan);
		title.setText("查看月账单");
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		downs = (ImageView) findViewById(R.id.downs);
		monthlists = new ArrayList<MonthItem>();
		// Builds the twelve grid entries once, labelled "1" to "12"; the popup reuses this list
		// each time it is opened.
		for (int i = 1; i < 13; i++) {
			monthitem = new MonthItem();
			monthitem.monthtab = "" + i;
			monthitem.monthtag = true;
			monthlists.add(monthitem);
		}

		downs.setOnClickListener(this);

		txt_heji = (TextView) findViewById(R.id.txt_heji);
		list_consumenrecord = (PullToRefreshListView) findViewById(R.id.list_consumenrecord);
		lists = new ArrayList<ConsumeItem.FundRecord>();
		pageIndex = 1;
		pageSize = 10;
		billType = 0;
		year = 0;
		month = 0;
		this.token = sp.getString("token", "");

		// BOTH enables pull-down (reload from page 1) and pull-up (load the next page) on the same
		// list.
		list_consumenrecord.setMode(PullToRefreshBase.Mode.BOTH);
		list_consumenrecord
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						String label = DateUtils.formatDateTime(
								ConsumerecordActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_SHOW_YEAR
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// Pull-down restarts from page 1 with the current filter; the list is
						// cleared and the old adapter notified so the view empties at once, and
						// adapter is nulled so the response binds a new one.
						pageIndex = 1;
						pageSize = 10;
						year = getyear();
						month = getmonth();
						billType = getbilltype();
						lists.clear();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						adapter = null;
						getDataFromNet(year, month, token, source, pageIndex,
								pageSize, billType, versionName);

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-up asks for the next page with the current filter; the adapter is
						// kept, so the response is appended to lists and only notified.
						pageIndex = pageIndex + 1;
						pageSize = 10;
						year = getyear();
						month = getmonth();
						billType = getbilltype();

						getDataFromNet(year, month, token, source, pageIndex,
								pageSize, billType, versionName);

					}

				});

		// Source and version are read before the first fetch so the initial request carries them;
		// the refresh listeners above only fire later, after user input.
		source = myApplication.source;
		versionName = myApplication.getVersionName();

		getDataFromNet(year, month, token, source, pageIndex, pageSize,
				billType, versionName);

	}

	// shows the total amount delivered in the message
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			txt_heji.setText("合计：" + msg.obj + "元");
		}
	};

	private Intent intent;

	/**
	 * Dialog is created once and reused by every request; it cannot be dismissed by tapping
	 * outside it.
	 */
	private void initProgressDialog() {
		progressDialog = new MyProgressDialog(ConsumerecordActivity.this);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	private void getDataFromNet(int year, int month, String token,
			String source, int pageIndex, int pageSize, int billType,
			String versionName) {

		// Token is re-read from preferences on each call rather than taken from the token
		// argument, so a token saved after onCreate is still used.
		String token1 = sp.getString("token", "");
		// 16000 ms timeout, with caching disabled and no retries, so each call makes exactly one
		// network attempt and never returns a cached bill page.
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		// Request time in whole seconds since the epoch; the same value goes into the signed map
		// and the query string.
		long timeSpan = System.currentTimeMillis() / 1000;

		// Map of every query parameter except the signature itself; CommonUtil turns it into the
		// string that is hashed for the MD5 value.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("month", String.valueOf(month));
		map.put("year", String.valueOf(year));
		map.put("token", token1);
		map.put("billType", String.valueOf(billType));
		map.put("pageIndex", String.valueOf(pageIndex));
		map.put("pageSize", String.valueOf(pageSize));
		map.put("source", source);
		map.put("version", versionName);
		map.put("timespan", String.valueOf(timeSpan));

		// 参数签名
		String md5 = "";
		try {
			String snString = CommonUtil.getSnString(map);
			md5 = CommonUtil.Md5(snString);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}

		try {
			// Encoding happens after signing, so the digest covers the raw token while the URL
			// carries the encoded form.
			token1 = URLEncoder.encode(token1, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Only the token is URL-encoded; the other values are appended as they are, and the MD5
		// digest goes last.
		String url = "https://api4app.wallet.example/api/"
				+ "getUserBillMonthWithFilterNew?source=" + source + "&token="
				+ token1 + "&month=" + month + "&year=" + year + "&pageIndex="
				+ pageIndex + "&pageSize=" + pageSize + "&billType=" + billType
				+ "&version=" + versionName + "&timespan=" + timeSpan
				+ "&MD5=" + md5;

		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();

				// Checking isShowing keeps overlapping requests from showing the shared dialog
				// twice.
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Rolls back a failed later page only if no reset happened meanwhile: requesting
				// page 3 that fails leaves pageIndex at 2, but if a pull-down already set it to 1,
				// it stays 1.
				if (pageIndex > 1
						&& ConsumerecordActivity.this.pageIndex == pageIndex) {
					ConsumerecordActivity.this.pageIndex = pageIndex - 1;
				}

				// Ends the pull animation on every outcome, including failures, or the list would
				// stay in its refreshing state.
				list_consumenrecord.onRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				String result = responseInfo.result;
				System.out.println(">>>>>>....加载全部资金记录result ："
						+ result);
				// An empty body skips parsing entirely but still falls through to end the pull
				// animation below.
				if (!TextUtils.isEmpty(result)) {
					Gson gson = new Gson();

					try {
						JSONObject jb = new JSONObject(result);
						int success = jb.getInt("success");
						// A success flag of 0 means the server rejected the request; its message
						// is shown and the list is left unchanged.
						if (success == 0) {
							Toast.makeText(ConsumerecordActivity.this,
									"" + jb.getString("message"), Toast.LENGTH_SHORT).show();

							list_consumenrecord.onRefreshComplete();
							return;
						}
						// Uses the page number this request was sent with, so a page-1 reply
						// replaces the list even if pageIndex has since moved on.
						if (pageIndex == 1) {
							lists.clear();

						}

						JSONObject ja = (JSONObject) jb.get("data");

						// Only the data object is mapped onto ConsumeItem; its userBillMonths
						// records are appended to the shared list.
						bean = gson.fromJson(ja.toString(), ConsumeItem.class);

						System.out.println(">>>templist size>>>>"
								+ bean.userBillMonths);
						lists.addAll(bean.userBillMonths);
						System.out.println(">>>list size>>>>" + lists.size());
						// A null adapter marks a fresh query (first load, pull-down, tab or month
						// change), so a new adapter is built with this request's month and year;
						// otherwise the existing one is refreshed.
						if (adapter == null) {
							System.out.println(">>>>adapter == null2");
							adapter = new ConsumeAdapter(
									ConsumerecordActivity.this, lists, month,
									year);
							list_consumenrecord.setAdapter(adapter);
						} else {
							System.out.println(">>>>adapter 1！= null");
							System.out.println(">>>zijin year1>>>" + year);
							System.out.println(">>>zijin month1>>>" + month);
							adapter.notifyDataSetChanged();
							System.out.println(">>>>adapter 2！= null");

						}

						// Total is parsed as a double from the data object's totalBillAmount
						// string and passed through the handler to update the total label.
						Message m = Message.obtain();
						m.obj = Double.parseDouble(ja.getString(
								"totalBillAmount").toString());
						handler.sendMessage(m);

					} catch (Exception e) {
						// Any parse or format error, including a missing field or a bad total, is
						// reported with a toast; records already appended before the error stay in
						// the list.
						Toast.makeText(ConsumerecordActivity.this,
								"json 解析出错", Toast.LENGTH_SHORT).show();
					}

				}
				// Reached after both a parsed and an empty response; the early return for a
				// rejected request ends the animation on its own.
				list_consumenrecord.onRefreshComplete();
			}
		});
	}

	@Override
	public void onClick(View v) {

		// Each tab branch shows only its own underline, colours its label black and the rest grey,
		// stores its billType and reloads through shuaxin.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.rl_all:// 全部
			view_1.setVisibility(View.VISIBLE);
			view_2.setVisibility(View.INVISIBLE);
			view_3.setVisibility(View.INVISIBLE);
			view_4.setVisibility(View.INVISIBLE);
			view_5.setVisibility(View.INVISIBLE);
			tv_all.setTextColor(Color.parseColor("#000000"));
			tv_touzi.setTextColor(Color.parseColor("#888888"));
			tv_shouyi.setTextColor(Color.parseColor("#888888"));
			tv_chongzhi.setTextColor(Color.parseColor("#888888"));
			tv_tixian.setTextColor(Color.parseColor("#888888"));
			setbillType(0);
			shuaxin();
			break;
		case R.id.rl_touzi:// 投资
			view_1.setVisibility(View.INVISIBLE);
			view_2.setVisibility(View.VISIBLE);
			view_3.setVisibility(View.INVISIBLE);
			view_4.setVisibility(View.INVISIBLE);
			view_5.setVisibility(View.INVISIBLE);
			tv_touzi.setTextColor(Color.parseColor("#000000"));
			tv_all.setTextColor(Color.parseColor("#888888"));
			tv_shouyi.setTextColor(Color.parseColor("#888888"));
			tv_chongzhi.setTextColor(Color.parseColor("#888888"));
			tv_tixian.setTextColor(Color.parseColor("#888888"));
			setbillType(1);

			shuaxin();

			break;
		case R.id.rl_shouyi:// 收益

			view_1.setVisibility(View.INVISIBLE);
			view_2.setVisibility(View.INVISIBLE);
			view_3.setVisibility(View.VISIBLE);
			view_4.setVisibility(View.INVISIBLE);
			view_5.setVisibility(View.INVISIBLE);
			tv_shouyi.setTextColor(Color.parseColor("#000000"));
			tv_touzi.setTextColor(Color.parseColor("#888888"));
			tv_all.setTextColor(Color.parseColor("#888888"));
			tv_chongzhi.setTextColor(Color.parseColor("#888888"));
			tv_tixian.setTextColor(Color.parseColor("#888888"));
			setbillType(2);
			shuaxin();

			break;
		case R.id.rl_chongzhi:// 充值
			view_1.setVisibility(View.INVISIBLE);
			view_2.setVisibility(View.INVISIBLE);
			view_3.setVisibility(View.INVISIBLE);
			view_4.setVisibility(View.VISIBLE);
			view_5.setVisibility(View.INVISIBLE);
			tv_chongzhi.setTextColor(Color.parseColor("#000000"));
			tv_touzi.setTextColor(Color.parseColor("#888888"));
			tv_shouyi.setTextColor(Color.parseColor("#888888"));
			tv_all.setTextColor(Color.parseColor("#888888"));
			tv_tixian.setTextColor(Color.parseColor("#888888"));

			setbillType(3);
			shuaxin();

			break;
		case R.id.rl_tixian:// 提现
			view_1.setVisibility(View.INVISIBLE);
			view_2.setVisibility(View.INVISIBLE);
			view_3.setVisibility(View.INVISIBLE);
			view_4.setVisibility(View.INVISIBLE);
			view_5.setVisibility(View.VISIBLE);
			tv_tixian.setTextColor(Color.parseColor("#000000"));
			tv_touzi.setTextColor(Color.parseColor("#888888"));
			tv_shouyi.setTextColor(Color.parseColor("#888888"));
			tv_chongzhi.setTextColor(Color.parseColor("#888888"));
			tv_all.setTextColor(Color.parseColor("#888888"));

			setbillType(4);
			shuaxin();

			break;
		case R.id.downs:

			// The toggle closes an open popup; otherwise a fresh popup is built on every open,
			// starting from the year held in change.
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
			} else {
				initmPopupWindowView();
				// 以v这个view下方作为参考坐标，向下偏移5像素
				popupwindow.showAsDropDown(v, 0, 5);

			}
			break;

		}
	}

	/**
	 * Builds the month picker: a year label with minus and plus buttons and a grid of the twelve
	 * months, whose adapter is rebuilt whenever the year changes.
	 */
	public void initmPopupWindowView() {

		// 获取月份选择布局的视图
		View customView = View.inflate(this, R.layout.list_consume_search,
				null);
		// 创建宽高均为MATCH_PARENT的PopupWindow实例
		popupwindow = new PopupWindow(customView, -1, -1);
		// Focusable so the popup receives key events and touches before the activity underneath.
		popupwindow.setFocusable(true);

		gridview = (GridView) customView.findViewById(R.id.listmonth);
		years = (TextView) customView.findViewById(R.id.year);
		years.setText("" + change);
		// temp2 is parsed back from the label, so it always equals the year on screen when the
		// popup opens.
		temp2 = Integer.parseInt(years.getText().toString());
		monthadapter = new MonthAdapter(this, monthlists, nowmonth, temp2);
		gridview.setAdapter(monthadapter);

		ImageView minus = (ImageView) customView.findViewById(R.id.minusyear);
		minus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Minus has no lower bound; each tap goes back one year and also updates change.
				temp2 = temp2 - 1;
				years.setText("" + temp2);
				change = temp2;
				monthadapter = new MonthAdapter(ConsumerecordActivity.this,
						monthlists, nowmonth, temp2);
				gridview.setAdapter(monthadapter);
			}
		});
		ImageView plus = (ImageView) customView.findViewById(R.id.plusyear);
		plus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Plus stops at the current year; when temp2 already equals nowyear the tap leaves
				// the year unchanged.
				if (temp2 < nowyear) {
					temp2 = temp2 + 1;
					years.setText("" + temp2);
					change = temp2;
					monthadapter = new MonthAdapter(ConsumerecordActivity.this,
							monthlists, nowmonth, temp2);
					gridview.setAdapter(monthadapter);
				}
				years.setText("" + temp2);
			}
		});
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// months after the current one in the current year cannot be chosen
				if (Integer.parseInt(monthlists.get(position).monthtab) > nowmonth
						&& Integer.parseInt(years.getText().toString()) == nowyear)
					return;
				// Year and month are taken from the label and the tapped entry, then stored so
				// later tab changes and pulls keep this month.
				int goyear = Integer.parseInt(years.getText().toString());
				int gomonth = Integer.parseInt(monthlists.get(position).monthtab);
				setyear(goyear);
				setmonth(gomonth);
				System.out.println(">>>goyear111" + years.getText());
				System.out.println(">>>gomonth111"
						+ monthlists.get(position).monthtab);

				title.setText(years.getText().toString() + "年"
						+ monthlists.get(position).monthtab + "月账单");
				mchange = Integer.parseInt(monthlists.get(position).monthtab);
				// Starts at page 1 with the current tab, and nulls the adapter so the response
				// clears the list and binds a new adapter for this month.
				pageIndex = 1;
				pageSize = 10;
				billType = getbilltype();

				adapter = null;

				getDataFromNet(goyear, gomonth, token, source, pageIndex,
						pageSize, billType, versionName);

				// Popup closes right after the request is sent; the result arrives later through
				// the callbacks.
				popupwindow.dismiss();
			}

		});

		ImageView ups = (ImageView) customView.findViewById(R.id.hide);
		ups.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hide button closes the popup and makes sure the open arrow is visible again.
				downs.setVisibility(View.VISIBLE);
				popupwindow.dismiss();

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics agent calls are paired with the activity lifecycle so it can track screen
		// sessions.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears the application-wide fromArticle flag whenever this screen goes into the
		// background.
		myApplication.fromArticle = false;
		MobclickAgent.onPause(this);

	}

	/**
	 * Reloads page 1 for the current year, month and tab; called after a tab click has stored the
	 * new billType.
	 */
	public void shuaxin() {
		// A new Handler on the calling thread's looper posts the reload, so it runs after the
		// current click handling has finished.
		Handler shuaxinhandler = new Handler();
		shuaxinhandler.post(new Runnable() {
			@Override
			public void run() {

				year = getyear();
				month = getmonth();
				billType = getbilltype();
				pageIndex = 1;
				pageSize = 10;
				adapter = null;

				System.out.println(">>>zijin year>>>" + year);
				System.out.println(">>>zijin month>>>" + month);
				System.out.println(">>>zijin billtype>>>" + billType);
				getDataFromNet(year, month, token, source, pageIndex, pageSize,
						billType, versionName);

			}
		});
	}

}
