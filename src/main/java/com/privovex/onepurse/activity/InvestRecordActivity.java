/*
 * Shows the signed-in user's investment records as a paged pull-to-refresh list with two tabs, in
 * progress and ended, and a list header that holds the invested and earned totals. Two signed GET
 * requests do the work: getUserInvestIncome fetches the totals and passes them to the main-thread
 * handler, and loadData fetches one page of orders and appends it to the lists collection that
 * both adapters share. flag selects the tab (0 in progress, 1 ended), and both requests send it as
 * status 1 or 2. orderType, sort, from and the intent's two filter strings make up the rest of the
 * query. shaiXuan is the common reload path, used by onResume, tab and sort clicks and popup
 * choices, and it always restarts at page 1.
 */
package com.privovex.onepurse.activity;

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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privovex.onepurse.MainActivity;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.adapter.InvestRecordAdapter;
import com.privovex.onepurse.bean.InvestIncomeBean;
import com.privovex.onepurse.bean.investItem;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 投资记录
 */
public class InvestRecordActivity extends FragmentActivity implements
		OnClickListener {

	private PullToRefreshListView mListView; // 下拉刷新
	/**
	 * 1-based number of the last page requested. Pull-up increments it, every reload resets it to
	 * 1, and a failed next-page request rolls it back.
	 */
	private int pageIndex;
	/**
	 * Rows per page. onCreate sets it to 10 and every page request sends it unchanged.
	 */
	private int pageSize;
	/**
	 * Sent as productType to both endpoints. It is read back through getfrom before each request,
	 * so setfrom changes the filter of the next request.
	 */
	private int from = 0;
	/**
	 * Choice made in the order-type popup: 0, 1 or 2, one value for each of its three rows. It
	 * also picks which row is highlighted when the popup opens again.
	 */
	private int orderType = 0;
	/**
	 * Status used only for the first page request in onCreate: 1 for in progress, 2 for ended.
	 * onCreate changes it for from1 after that first request has already been sent.
	 */
	private int statusType = 1;
	private String versionName;
	private Intent intent;
	/**
	 * The same list instance goes to both adapters, so it is cleared and filled in place and never
	 * replaced.
	 */
	private List<investItem> lists; // 投资记录的数据
	private String token; // 登录token
	private ImageView back;
	private TextView txt_invest;
	private String source;
	private List<investItem> templist;
	private TextView txt_invest_total;
	private TextView txt_invest_earn;
	private InvestIncomeBean bean;
	private View headView;
	private ListView lv;
	private LinearLayout linea_sort;
	private TextView txt_overtime_sort;
	private TextView txt_investtime_sort;
	private LinearLayout invest_tag; // 进行中/已结束
	private int flag = 0;// 判断进行中,还是已结束;0表进行中;1表已结束
	/**
	 * Sort key sent with page requests: "1" pairs with txt_investtime_sort and "2" with
	 * txt_overtime_sort, the two header buttons that set it.
	 */
	private String sort = "1";
	private RelativeLayout rela_nothing;
	private SharedPreferences sp;
	private PopupWindow popupwindow;
	private TextView title;
	private TextView txt_invest_all;
	private TextView txt_invest_yhlc;
	private TextView txt_invest_wd;
	private TextView txt_invest_sp;
	private TextView txt_invest_gpjj;
	private TextView txt_invest_zc;
	private TextView txt_invest_jijin;
	private TextView txt_invest_wt;
	private TextView txt_invest_xianjin;
	/**
	 * Filter strings from the intent, set to empty when missing. They enter the signature raw and
	 * the URL encoded.
	 */
	private String whereFilter;
	private String offWhereFilter;
	private RelativeLayout over_invest;
	private RelativeLayout progress_invest;
	private View view_progress;
	private MyProgressDialog progressDialog;
	private View view_over;
	private View view_aaa;
	private RelativeLayout rela_invest_1;
	private ImageView img_invest_shaixuan;
	private TextView txt_invest_onepurse;
	private TextView txt_invest_jyb;
	private PopupWindow popupwindow_shaixuan;
	private TextView txt_invest_allshaixuan;
	private ImageView img_down;
	/**
	 * One adapter per tab, both over lists. Setting one to null makes the next response for that
	 * tab build a new adapter and call setAdapter; otherwise the response only calls
	 * notifyDataSetChanged.
	 */
	private InvestRecordAdapter processAdapter;
	private InvestRecordAdapter overAdapter;
	private TextView title1;
	private LinearLayout line_up;
	private String productTypeName;
	private View view_bbb;
	private WindowManager wm;
	private int width;
	private int height;
	/**
	 * Intent extra: "fromincome" opens on the ended tab and "frominvest" on the in-progress tab.
	 * Any other value hides the tab bar and the sort bar.
	 */
	private String from1;// 判断页面跳转不同
	public int getfrom() {
		return from;
	}

	public void setfrom(int from) {
		this.from = from;
	}

	public int getorderType() {
		return orderType;
	}

	public void setorderType(int orderType) {
		this.orderType = orderType;
	}

	private boolean xianjinflag = true;
	private MyApplication myApplication;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No window title; the layout supplies its own title row.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_invest_list);
		// 获取来源和版本号
		myApplication = (MyApplication) this.getApplication();
		source = myApplication.source;
		versionName = myApplication.getVersionName();
		// 获取SharedPreferences
		sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// 获取屏幕宽高
		wm = this.getWindowManager();
		  width = wm.getDefaultDisplay().getWidth();
		  height = wm.getDefaultDisplay().getHeight();
		intent =getIntent();
		from1 = intent.getStringExtra("from1");
		
		title = (TextView) findViewById(R.id.title);
		title1 = (TextView) findViewById(R.id.title1);
		img_invest_shaixuan = (ImageView) findViewById(R.id.img_invest_shaixuan);
		rela_invest_1 = (RelativeLayout) findViewById(R.id.rela_invest_1);
		rela_invest_1.setOnClickListener(this);
		img_invest_shaixuan.setOnClickListener(this);
		whereFilter = intent.getStringExtra("whereFilter");
		offWhereFilter = intent.getStringExtra("offWhereFilter");
		productTypeName = intent.getStringExtra("productTypeName");
		img_down = (ImageView) findViewById(R.id.img_down);

		// Missing filters become empty strings, so the signature map and URLEncoder.encode receive
		// a string and not null.
		if (TextUtils.isEmpty(whereFilter)) {
			whereFilter = "";
		}
		
		if(TextUtils.isEmpty(offWhereFilter)){
			offWhereFilter = "";
		}
		// One dialog shared by all page requests. loadData shows it when a request starts and
		// hides it on success or failure. Touches outside it do not cancel it.
		progressDialog = new MyProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		
		if (popupwindow != null && popupwindow.isShowing()) {
			popupwindow.dismiss();
		} else {
			// 创建弹窗
			createPopupWindowView();
			
			// When a product type name is given, the fixed title shows it. The title row also
			// stops taking taps, so the order-type popup cannot open.
			if(!TextUtils.isEmpty(productTypeName)){
				title1.setVisibility(View.VISIBLE);
				title.setVisibility(View.INVISIBLE);
				img_down.setVisibility(View.INVISIBLE);
				rela_invest_1.setClickable(false);
				title1.setText(productTypeName);
			}else{
				title.setVisibility(View.VISIBLE);
				title1.setVisibility(View.INVISIBLE);
			}
			txt_invest = (TextView) findViewById(R.id.txt_invest);
			txt_invest.setOnClickListener(this);
			view_bbb = findViewById(R.id.view_bbb);
			mListView = (PullToRefreshListView) findViewById(R.id.investList);
			/** 分页所需参数 */
			pageIndex = 1;
			pageSize = 10;
			lists = new ArrayList<investItem>();
			// 获取当前登录的token
			token = sp.getString("token", "");
			// Both directions are on: pull-down reloads page 1 and pull-up appends the next page.
			// loadData switches the mode to DISABLED while the list is empty.
			mListView.setMode(Mode.BOTH);
			mListView
					.setOnRefreshListener(new OnRefreshListener2<ListView>() {
						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							// Stamps the pull-down header with the current date and time.
							String label = DateUtils.formatDateTime(
									InvestRecordActivity.this,
									System.currentTimeMillis(),
									DateUtils.FORMAT_SHOW_TIME
											| DateUtils.FORMAT_SHOW_YEAR
											| DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL);
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(label);
							// Pull-down restarts the current tab: page 1, an empty list and a null
							// adapter, so the response installs a fresh adapter. The totals are
							// fetched again as well.
							pageIndex = 1;
							lists.clear();
							from = getfrom();
							orderType = getorderType();
							if (flag == 0) {
								processAdapter = null;
								getUserInvestIncome(token, source, versionName,
										from, orderType, 1, whereFilter,
										offWhereFilter);

								loadData(pageIndex, pageSize, 1, token, source,
										from, versionName, orderType,
										whereFilter, offWhereFilter, sort);
							} else {
								overAdapter = null;
								getUserInvestIncome(token, source, versionName,
										from, orderType, 2, whereFilter,
										offWhereFilter);
								loadData(pageIndex, pageSize, 2, token, source,
										from, versionName, orderType,
										whereFilter, offWhereFilter, sort);
							}
						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							// Next page of the current tab. lists is not cleared, so loadData's
							// response appends to it.
							pageIndex++;
							if (flag == 0) {
								from = getfrom();
								orderType = getorderType();
								loadData(pageIndex, pageSize, 1, token, source,
										from, versionName, orderType,
										whereFilter, offWhereFilter, sort);
							} else {
								from = getfrom();
								orderType = getorderType();
								loadData(pageIndex, pageSize, 2, token, source,
										from, versionName, orderType,
										whereFilter, offWhereFilter, sort);
							}
						}
					});
			// First page request, sent while statusType is still 1 because from1 is only examined
			// below. Example: with from1 "fromincome", flag becomes 1 before the callback runs, so
			// the callback sees status 1 against an expected 2 and drops the response. onResume's
			// shaiXuan then loads status 2.
			loadData(pageIndex, pageSize, statusType, token, source, from,
					versionName, orderType, whereFilter, offWhereFilter, sort);
			back = (ImageView) findViewById(R.id.reback);
			back.setOnClickListener(this);
			// The header holds the totals, the tab bar, the sort buttons and the empty-state view.
			// Older ListView versions need headers added before setAdapter, and the adapter is
			// only set later, in loadData's success callback.
			headView = View.inflate(this,
					R.layout.head_list_view_activity_investrecord, null);
			lv = mListView.getRefreshableView();
			lv.addHeaderView(headView);
			
			System.out.println(">>>from1>>>>>"+from1);
			// Picks the opening tab. flag and statusType are set as a pair (0 with 1, 1 with 2)
			// because loadData's callback compares them.
			if(from1.equals("fromincome")){
				flag = 1;
				statusType = 2;
				
			}else if(from1.equals("frominvest")){
				flag = 0;
				statusType = 1;
			}else{
				// For any other from1 value the tab bar and sort buttons are hidden, and flag
				// stays 0 with statusType 1.
				invest_tag = (LinearLayout) headView
						.findViewById(R.id.invest_tag);
				view_aaa = headView.findViewById(R.id.view_aaa);

				linea_sort = (LinearLayout) headView
						.findViewById(R.id.linea_sort);
				invest_tag.setVisibility(View.GONE);
				linea_sort.setVisibility(View.GONE);
			}
			view_progress = headView.findViewById(R.id.view_progress);

			progress_invest = (RelativeLayout) headView
					.findViewById(R.id.progress_invest);
			progress_invest.setOnClickListener(this);
			rela_nothing = (RelativeLayout) headView
					.findViewById(R.id.rela_nothing);
			txt_investtime_sort = (TextView) headView
					.findViewById(R.id.txt_investtime_sort);
			txt_investtime_sort.setOnClickListener(this);

			txt_overtime_sort = (TextView) headView
					.findViewById(R.id.txt_overtime_sort);
			txt_overtime_sort.setOnClickListener(this);
			view_over = headView.findViewById(R.id.view_over);
			over_invest = (RelativeLayout) headView
					.findViewById(R.id.over_invest);
			over_invest.setOnClickListener(this);
			txt_invest_total = (TextView) headView
					.findViewById(R.id.txt_invest_total);
			txt_invest_earn = (TextView) headView
					.findViewById(R.id.txt_invest_earn);
			
			// Totals for the chosen status, requested after statusType was adjusted above.
			getUserInvestIncome(token, source, versionName, from, orderType,
					statusType, whereFilter, offWhereFilter);
			// A nonzero product type shows the in-progress underline and hides the ended one.
			if(from != 0){
				view_progress.setVisibility(View.VISIBLE);
				view_over.setVisibility(View.INVISIBLE);
			}
			
		}
	}

	/**
	 * A single click handler for the title bar, the header views and the order-type popup rows,
	 * dispatched by view id.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reback:// 返回按钮
			this.finish();
			break;
		case R.id.rela_invest_1:// 筛选按钮
			if (popupwindow_shaixuan != null && popupwindow_shaixuan.isShowing()) {
				popupwindow_shaixuan.dismiss();
			} else {
				// The popup is rebuilt each time it opens, so its rows start with the layout's
				// colors. The switch below highlights the row again for the current orderType.
				createPopupWindowViewshaixuan();
				popupwindow_shaixuan.showAsDropDown(v);
				switch(getorderType()){
				case 0:
					txt_invest_allshaixuan.setTextColor(Color.parseColor("#58c0fc"));	
					break;
				case 1:
					txt_invest_onepurse.setTextColor(Color.parseColor("#58c0fc"));	
					break;
				case 2:
					txt_invest_jyb.setTextColor(Color.parseColor("#58c0fc"));	
					break;
				}
			}
			break;
		case R.id.img_invest_shaixuan:
			// Opens AddOneBillNewActivity with fixed from and productType extras. Nothing here
			// waits for a result.
			Intent	intentAddOneBill = new Intent(InvestRecordActivity.this,
					AddOneBillNewActivity.class);
			intentAddOneBill.putExtra("from", "addonebill");
			intentAddOneBill.putExtra("productType", "999999");
			startActivity(intentAddOneBill);
			break;
		case R.id.txt_invest:
			// Calls showThree on MainActivity's static instance, then closes this screen.
			MainActivity.instance.showThree();
			finish();
			break;
		case R.id.progress_invest:
			// Tab switch: sets the tab, resets sort to the key paired with that tab and highlights
			// the matching sort button, then reloads through shaiXuan.
			flag = 0;
			txt_investtime_sort.setBackgroundResource(R.drawable.shape_button);
			txt_investtime_sort.setTextColor(Color.parseColor("#58c0fc"));
			txt_overtime_sort.setBackgroundResource(R.drawable.shape_button1);
			txt_overtime_sort.setTextColor(Color.parseColor("#A8A8A8"));
			sort = "1";
			pageIndex = 1;
			lists.clear();
			shaiXuan();
			break;
		case R.id.over_invest:
			flag = 1;
			txt_overtime_sort.setBackgroundResource(R.drawable.shape_button);
			txt_overtime_sort.setTextColor(Color.parseColor("#58c0fc"));
			txt_investtime_sort.setBackgroundResource(R.drawable.shape_button1);
			txt_investtime_sort.setTextColor(Color.parseColor("#A8A8A8"));
			sort = "2";
			pageIndex = 1;
			lists.clear();
			shaiXuan();
			break;
		case R.id.txt_investtime_sort:
			// Sort buttons change only sort. flag stays the same, and shaiXuan reloads page 1 of
			// the current tab.
			txt_investtime_sort.setBackgroundResource(R.drawable.shape_button);
			txt_investtime_sort.setTextColor(Color.parseColor("#58c0fc"));
			txt_overtime_sort.setBackgroundResource(R.drawable.shape_button1);
			txt_overtime_sort.setTextColor(Color.parseColor("#A8A8A8"));
			sort = "1";
			shaiXuan();
			break;
		case R.id.txt_overtime_sort:
			txt_overtime_sort.setBackgroundResource(R.drawable.shape_button);
			txt_overtime_sort.setTextColor(Color.parseColor("#58c0fc"));
			txt_investtime_sort.setBackgroundResource(R.drawable.shape_button1);
			txt_investtime_sort.setTextColor(Color.parseColor("#A8A8A8"));
			sort = "2";
			shaiXuan();
			break;
		// Each popup row sets orderType to 0, 1 or 2, recolors the rows, reloads page 1 and closes
		// the popup.
		case R.id.txt_invest_allshaixuan:
			txt_invest_allshaixuan.setTextColor(Color.parseColor("#58c0fc"));	
			txt_invest_onepurse.setTextColor(Color.parseColor("#000000"));	
			txt_invest_jyb.setTextColor(Color.parseColor("#000000"));	
			setorderType(0);
			lists.clear();
			pageIndex = 1;
			shaiXuan();
			popupwindow_shaixuan.dismiss();
			break;
		case R.id.txt_invest_onepurse:
			txt_invest_allshaixuan.setTextColor(Color.parseColor("#000000"));	
			txt_invest_onepurse.setTextColor(Color.parseColor("#58c0fc"));	
			txt_invest_jyb.setTextColor(Color.parseColor("#000000"));	
			setorderType(1);
			lists.clear();
			pageIndex = 1;
			shaiXuan();
			popupwindow_shaixuan.dismiss();
			break;
		case R.id.txt_invest_jyb:
			txt_invest_allshaixuan.setTextColor(Color.parseColor("#000000"));	
			txt_invest_onepurse.setTextColor(Color.parseColor("#000000"));	
			txt_invest_jyb.setTextColor(Color.parseColor("#58c0fc"));	
			setorderType(2);
			lists.clear();
			pageIndex = 1;
			shaiXuan();
			popupwindow_shaixuan.dismiss();
			break;
		case R.id.line_up:
			// Tapping line_up only closes the popup; orderType stays as it was.
			popupwindow_shaixuan.dismiss();
			break;
		}

	}
	// 创建弹窗显示的内容
	private void createPopupWindowViewshaixuan() {
		// Builds a new full-screen order-type popup on each call and wires its three rows and
		// line_up to onClick. Focusable, so it receives key input such as Back.
		View customView = View.inflate(this, R.layout.pop_invest_orderstype,
				null);
		// 创建PopupWindow实例,宽高均为MATCH_PARENT
		popupwindow_shaixuan = new PopupWindow(customView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		
		txt_invest_allshaixuan = (TextView) customView
				.findViewById(R.id.txt_invest_allshaixuan);
		txt_invest_onepurse = (TextView) customView
				.findViewById(R.id.txt_invest_onepurse);
		txt_invest_jyb = (TextView) customView
				.findViewById(R.id.txt_invest_jyb);
		line_up = (LinearLayout) customView
				.findViewById(R.id.line_up);
		line_up.setOnClickListener(this);

		txt_invest_allshaixuan.setOnClickListener(this);
		txt_invest_onepurse.setOnClickListener(this);
		txt_invest_jyb.setOnClickListener(this);

		popupwindow_shaixuan.setFocusable(true);
		popupwindow_shaixuan.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.transparent));
	}
	/**
	 * Common reload for the current tab: moves the underline, sets that tab's adapter to null so
	 * the response installs a new one, fetches the totals again, then requests page 1. flag 0 maps
	 * to status 1 and flag 1 to status 2; any other flag value does nothing.
	 */
	public void shaiXuan() {
		System.out.println(">>>flag>>>>"+flag);
		switch (flag) {
		case 0:
			view_progress.setVisibility(View.VISIBLE);
			view_over.setVisibility(View.INVISIBLE);
			processAdapter = null;
			from = getfrom();
			orderType = getorderType();
			getUserInvestIncome(token, source, versionName, from, orderType, 1,
					whereFilter, offWhereFilter);
			lists.clear();
			pageIndex = 1;
			loadData(pageIndex, pageSize, 1, token, source, from, versionName,
					orderType, whereFilter, offWhereFilter, sort);

			break;
		case 1:
			view_progress.setVisibility(View.INVISIBLE);
			view_over.setVisibility(View.VISIBLE);
			
			overAdapter = null;
			from = getfrom();
			orderType = getorderType();
			getUserInvestIncome(token, source, versionName, from, orderType, 2,
					whereFilter, offWhereFilter);
			lists.clear();
			pageIndex = 1;
			loadData(pageIndex, pageSize, 2, token, source, from, versionName,
					orderType, whereFilter, offWhereFilter, sort);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		shaiXuan();
	}

	/**
	 * Requests the invested and earned totals for a product type, an order type and a status (1 or
	 * 2). The token sent is the value stored under "token" in preferences when the call is made.
	 */
	public void getUserInvestIncome(String token, String source,
			String versionName, int productType, int orderType,
			int orderStatus, String whereFilter, String offWhereFilter) {
		String token1 = sp.getString("token", "");
		// A new client for each call, with HTTP caching off and no retries, so each reload reaches
		// the server once.
		final HttpUtils httputils = new HttpUtils(16000);
		httputils.configCurrentHttpCacheExpiry(0);
		httputils.configDefaultHttpCacheExpiry(0);
		httputils.configRequestRetryCount(0);
		String md5 = "";
		long currentTimeMillis = System.currentTimeMillis();
		// Seconds since the epoch; both the signature and the URL carry it.
		long timespan = currentTimeMillis / 1000;
		// The signature covers every query parameter except MD5 itself and uses the raw values.
		// The map is filled before URL-encoding, so encoding changes only the URL text. If MD5 is
		// unavailable, the exception is printed and MD5 is sent empty.
		HashMap<String, String> tempMap = new HashMap<String, String>();
		tempMap.put("token", token1);
		tempMap.put("productType", String.valueOf(productType));
		tempMap.put("offWhereFilter", offWhereFilter);
		tempMap.put("orderType", String.valueOf(orderType));
		tempMap.put("orderStatus", String.valueOf(orderStatus));
		tempMap.put("whereFilter", whereFilter);
		tempMap.put("source", source);
		tempMap.put("version", versionName);
		tempMap.put("timespan", String.valueOf(timespan));
		try {
			String snString = CommonUtil.getSnString(tempMap);
			md5 = CommonUtil.Md5(snString);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		try {
			// Encoding as UTF-8 stops characters such as & or = in the token and filters from
			// splitting the query. source and version go into the URL unencoded.
			token1 = URLEncoder.encode(token1, "UTF-8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		try {
			whereFilter = URLEncoder.encode(whereFilter, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			offWhereFilter = URLEncoder.encode(offWhereFilter, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = "https://api4app.example/api/getUserInvestIncome?token="
				+ token1 + "&source=" + source
				+ "&version=" + versionName + "&productType="
				+ productType + "&orderType=" + orderType
				+ "&orderStatus=" + orderStatus + "&whereFilter="
				+ whereFilter + "&offWhereFilter=" + offWhereFilter
				+ "&timespan=" + timespan + "&MD5=" + md5;
		httputils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			// Failure only shows a toast; the totals keep their previous text.
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(InvestRecordActivity.this, "服务器返回数据失败",
						Toast.LENGTH_SHORT).show();
			}

			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				System.out.println(">>>>resultgggg>>>>"+result);
				if (!TextUtils.isEmpty(result)) {
					Gson gson = new Gson();
					try {
						JSONObject jb = new JSONObject(result);
						String success = jb.getString("success");
						// success is compared as a string, so only "1" updates the totals and any
						// other value is ignored without notice.
						if ((success.equals("1"))) {

							JSONObject ja = jb.getJSONObject("data");
							bean = gson.fromJson(ja.toString(),
									InvestIncomeBean.class);
							// The bean goes through the handler, which writes the header text
							// views.
							Message msg = Message.obtain();
							msg.obj = bean;
							handler.sendMessage(msg);
						}

					} catch (Exception e) {
						// Any parse error, including a missing data object, ends in this toast.
						Toast.makeText(InvestRecordActivity.this, "json 解析出错",
								Toast.LENGTH_SHORT).show();
					}

				}
			}

		});
	}

	/**
	 * Receives a totals bean from getUserInvestIncome and writes incomeTotal and investTotal into
	 * the header. Its no-argument constructor runs during activity construction, so it is bound to
	 * the main thread's Looper.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			bean = (InvestIncomeBean) msg.obj;
			txt_invest_earn.setText(bean.incomeTotal);
			txt_invest_total.setText(bean.investTotal);

		};
	};


	/**
	 * 
	 * @param pageIndex
	 *            第几页数
	 * @param pageSize
	 *            每页大小
	 * @param statusType
	 *            1：表示进行中投资记录 2：表示已结束的投资记录
	 * @param token
	 *            token
	 * @param source
	 *            来源
	 * @param productType
	 *            投资分类标识(字典表productType字段)
	 */
	private void loadData(int pageIndex, int pageSize, int statusType,
			String token, String source, int productType, String version,
			int orderType1, String whereFilter, String offWhereFilter,
			String sort1) {
		// Requests one page of orders for the given status and appends it to lists. The token
		// comes from preferences, and the signature is built the same way as in
		// getUserInvestIncome, with pageIndex, pageSize, statusType and sort added.
		String token1 = sp.getString("token", "");
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		String md5 = "";
		long currentTimeMillis = System.currentTimeMillis();
		long timespan = currentTimeMillis / 1000;
		HashMap<String, String> tempMap = new HashMap<String, String>();
		tempMap.put("pageIndex", String.valueOf(pageIndex));
		tempMap.put("pageSize", String.valueOf(pageSize));
		tempMap.put("statusType", String.valueOf(statusType));
		tempMap.put("token", token1);
		tempMap.put("source", source);
		tempMap.put("productType", String.valueOf(productType));
		tempMap.put("orderType", String.valueOf(orderType1));
		tempMap.put("whereFilter", whereFilter);
		tempMap.put("version", versionName);
		tempMap.put("offWhereFilter", offWhereFilter);
		tempMap.put("sort", sort1);
		tempMap.put("timespan", String.valueOf(timespan));
		try {
			String snString = CommonUtil.getSnString(tempMap);
			md5 = CommonUtil.Md5(snString);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		try {
			token1 = URLEncoder.encode(token1, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		try {
			whereFilter = URLEncoder.encode(whereFilter, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			offWhereFilter = URLEncoder.encode(offWhereFilter, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = "https://api4app.example/api/getUserOrderListByProductTypeNew?pageIndex="
				+ pageIndex + "&pageSize=" + pageSize + "&statusType="
				+ statusType + "&token=" + token1 + "&source=" + source
				+ "&productType=" + productType + "&version=" + version
				+ "&orderType=" + orderType1 + "&whereFilter=" + whereFilter
				+ "&offWhereFilter=" + offWhereFilter + "&sort=" + sort1
				+ "&timespan=" + timespan + "&MD5=" + md5;
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}

			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Drops a response whose status no longer matches the selected tab. Example: an
				// ended-tab page (status 2) arrives after the user switched to in progress (flag
				// 0, expecting 1). The pull indicator is still stopped.
				if (statusType != (flag == 0 ? 1 : 2)) {
					mListView.onRefreshComplete();
					return;
				}
				String result = responseInfo.result;
				System.out.println(">>>>>>....加载进行中投资记录result  2："+result);
				if (!TextUtils.isEmpty(result)) {
					Gson gson = new Gson();
					try {
						JSONObject jb = new JSONObject(result);
						int success = jb.getInt("success");
						// A zero code shows the server's message, and the method goes on to read
						// the data field.
						if (success == 0) {

							Toast.makeText(InvestRecordActivity.this,
									"" + jb.getString("message"),
									Toast.LENGTH_SHORT).show();
							mListView.onRefreshComplete();
						}
						// pageIndex here is the parameter the callback captured, the page this
						// request asked for, and not the current field value.
						if (pageIndex == 1) {// 第一页数据,需要将全局的lists集合中的数据清空
							lists.clear();
						}
						
						// data must be a JSON array. Gson turns it into investItem objects, which
						// are appended to lists. A missing or non-array data field ends in the
						// parse-error toast.
						JSONArray ja = (JSONArray) jb.get("data");
						templist = gson.fromJson(ja.toString(),
								new TypeToken<List<investItem>>() {
						}.getType());
						lists.addAll(templist);
						// Empty result: shows the empty-state view and the txt_invest button,
						// changes the list background and disables pulling. A later reload through
						// shaiXuan restores Mode.BOTH once rows come back.
						if (lists.size() == 0) {
							rela_nothing.setVisibility(View.VISIBLE);
							view_bbb.setVisibility(View.VISIBLE);
							txt_invest.setVisibility(View.VISIBLE);
							mListView.setBackgroundColor(Color.parseColor("#f4f4f4"));
							mListView.setMode(Mode.DISABLED);
						} else {
							rela_nothing.setVisibility(View.GONE);
							view_bbb.setVisibility(View.GONE);
							txt_invest.setVisibility(View.GONE);
							mListView.setBackgroundColor(Color.parseColor("#ffffff"));
							mListView.setMode(Mode.BOTH);

						}
						// The first response after an adapter was set to null creates one over
						// lists and sets it. Later responses only notify, because the adapter
						// already holds the same list.
						if (statusType == 1) {
							if (processAdapter == null) {
								System.out.println(">>>>adapter == null1");
								processAdapter = new InvestRecordAdapter(
										InvestRecordActivity.this,
										InvestRecordActivity.this, lists,versionName);

								mListView.setAdapter(processAdapter);
							} else {
								System.out.println(">>>>adapter 1！= null");
								processAdapter.notifyDataSetChanged();
								System.out.println(">>>>adapter 2！= null");
							}
						} else if (statusType == 2) {
							if (overAdapter == null) {
								System.out.println(">>>>adapter == null2");
								overAdapter = new InvestRecordAdapter(
										InvestRecordActivity.this,
										InvestRecordActivity.this, lists,versionName);

								mListView.setAdapter(overAdapter);
							} else {
								System.out.println(">>>>adapter 1！= null");
								overAdapter.notifyDataSetChanged();
								System.out.println(">>>>adapter 2！= null");
							}
						}

					} catch (Exception e) {
						Toast.makeText(InvestRecordActivity.this, "json 解析出错",
								Toast.LENGTH_SHORT).show();
					}
				}
				// Also runs after an empty body or a parse error, so the pull indicator stops.
				mListView.onRefreshComplete();
			}

			public void onFailure(HttpException error, String msg) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// On failure the list keeps its current rows, the indicators are stopped, and a
				// failed next page is requested again on the next pull-up.
				if (pageIndex > 1 && InvestRecordActivity.this.pageIndex == pageIndex) {
					InvestRecordActivity.this.pageIndex = pageIndex - 1;
				}
				mListView.onRefreshComplete();
			}
		});
	}

	/**
	 * Builds a full-screen dropdown popup from pop_invest_dropdownlist and registers this activity
	 * as the click listener of each of its nine rows.
	 */
	private void createPopupWindowView() {
		View customView = View.inflate(this, R.layout.pop_invest_dropdownlist,
				null);
		// 创建PopupWindow实例,宽高均为MATCH_PARENT
		popupwindow = new PopupWindow(customView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		
		txt_invest_all = (TextView) customView
				.findViewById(R.id.txt_invest_all);
		txt_invest_yhlc = (TextView) customView
				.findViewById(R.id.txt_invest_yhlc);
		txt_invest_wd = (TextView) customView.findViewById(R.id.txt_invest_wd);
		txt_invest_sp = (TextView) customView.findViewById(R.id.txt_invest_sp);
		txt_invest_gpjj = (TextView) customView
				.findViewById(R.id.txt_invest_gpjj);
		txt_invest_zc = (TextView) customView.findViewById(R.id.txt_invest_zc);
		txt_invest_jijin = (TextView) customView
				.findViewById(R.id.txt_invest_jijin);
		txt_invest_wt = (TextView) customView.findViewById(R.id.txt_invest_wt);
		txt_invest_xianjin = (TextView) customView
				.findViewById(R.id.txt_invest_xianjin);

		txt_invest_all.setOnClickListener(this);
		txt_invest_yhlc.setOnClickListener(this);
		txt_invest_wd.setOnClickListener(this);
		txt_invest_sp.setOnClickListener(this);
		txt_invest_jijin.setOnClickListener(this);
		txt_invest_gpjj.setOnClickListener(this);
		txt_invest_wt.setOnClickListener(this);
		txt_invest_zc.setOnClickListener(this);
		txt_invest_xianjin.setOnClickListener(this);

		popupwindow.setFocusable(true);
	}

	@Override
	protected void onPause() {
		// Clears the application's fromArticle flag on every pause. MobclickAgent.onPause pairs
		// with the call in onResume.
		super.onPause();
		myApplication.fromArticle =false;
		MobclickAgent.onPause(this);
	}
}
