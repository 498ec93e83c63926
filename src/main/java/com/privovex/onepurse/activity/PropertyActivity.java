/*
 * Shows the user's assets as a set of swipeable pages whose number comes from the server. onCreate
 * reads the stored source and version, then getPurseDimensionCount sends a signed GET request. On
 * success the count travels in a Message to handler, which builds one PropertyPageData per page,
 * loads the first one and sets up the pager. Tapping the filter icon opens a popup whose three
 * options set searchType and call shuaxin, which reloads the page currently shown. Every page load
 * reads the shared fields page and searchType, so both must be set before a reload.
 */
package com.privovex.onepurse.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.PropertyPageData;
import com.privovex.onepurse.R;
import com.privovex.onepurse.adapter.PropertyPagerAdapter;
import com.privovex.onepurse.bean.AllocationAssets;
import com.privovex.onepurse.utils.CommonUtil;
import com.privovex.onepurse.view.LazyViewPager;
import com.privovex.onepurse.view.LazyViewPager.OnPageChangeListener;
import com.privovex.onepurse.view.MyProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.umeng.analytics.MobclickAgent;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

// 我的资产
public class PropertyActivity extends Activity implements OnClickListener {
	/**
	 * source and versionName are copied from MyApplication in onCreate and sent both as query
	 * parameters and as signed values in the count request.
	 */
	private String source;
	private String versionName;

	private List<PropertyPageData> pageList;
	private PropertyPageData pageData;
	private PropertyPagerAdapter adapter;// viewpage adapter
	private LazyViewPager viewpager_property;
	private ImageView img_back;

	private SharedPreferences sp;
	private String token;
	private MyProgressDialog progressDialog;
	private MyApplication myApplication;
	private String tag = "purse";

	private TextView txt_pagetitle;

	private String where;

	/**
	 * Set from the server response in handler, and equal to the size of pageList once that list is
	 * built.
	 */
	private int dimensionCount;// 多少页

	public int getsearchType() {
		return searchType;
	}

	public void setsearchType(int searchType) {
		this.searchType = searchType;
	}

	/**
	 * Holds 0, 1 or 2, one value per popup option; onClick highlights the option with the same
	 * number.
	 */
	private int searchType = 0;// 排序类型
	/**
	 * The page shown, counted from 1: onPageSelected sets it to position + 1, and shuaxin reads it
	 * back as list index page - 1.
	 */
	private int page = 1;// 当前页

	/**
	 * Assigned in onCreate so other code can reach the last created activity statically; nothing
	 * here clears it.
	 */
	public static PropertyActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_property);
		instance = this;
		progressDialog = new MyProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);

		sp = getSharedPreferences("user_info", MODE_PRIVATE);
		token = sp.getString("token", "");
		myApplication = (MyApplication) getApplication();
		source = myApplication.source;
		versionName = myApplication.getVersionName();
		// intent is assigned before its extra is read; where is later passed into each page's data
		// object.
		intent = getIntent();
		where = intent.getStringExtra("where");
		// Each new screen starts with option 0 selected.
		searchType = 0;
		// The count request runs asynchronously, so the pager is not set up here but later in
		// handler, once the response arrives.
		getPurseDimensionCount(source, versionName);

		img_shaixuan = (ImageView) findViewById(R.id.img_shaixuan);
		img_shaixuan.setOnClickListener(this);

		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);

		txt_pagetitle = (TextView) findViewById(R.id.txt_pagetitle);
	}

	/**
	 * The Handler is created on the main thread, so the HTTP callback passes only the count in
	 * msg.arg1 and the views are touched here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			dimensionCount = msg.arg1;
			System.out.println(">>>>dddddcount>>>>" + dimensionCount);
			pageList = new ArrayList<PropertyPageData>();
			// Page numbers run from 1 to dimensionCount inclusive; a count of 3 gives pages 1, 2
			// and 3 at list indexes 0, 1 and 2.
			for (int i = 1; i <= dimensionCount; i++) {
				PropertyPageData pagedata = new PropertyPageData(
						PropertyActivity.this, i, dimensionCount, where);
				pageList.add(pagedata);
			}
			System.out.println(">>>page1>>>>" + page);
			// Only the first page is loaded up front; the other pages load when they are selected.
			pageData = pageList.get(0);
			getsearchType();
			pageData.initData(1, searchType);

			adapter = new PropertyPagerAdapter(PropertyActivity.this, pageList);
			viewpager_property = (LazyViewPager) findViewById(R.id.viewpager_property);
			viewpager_property.setAdapter(adapter);
			viewpager_property
					.setOnPageChangeListener(new OnPageChangeListener() {

						@Override
						public void onPageSelected(int position) {
							// This local pageData shadows the field, so the field keeps pointing
							// at the page last loaded by handler or shuaxin.
							PropertyPageData pageData = pageList.get(position);
							page = position + 1;
							// Every selection reloads with the current searchType, so a page
							// revisited after a filter change uses the new type.
							pageData.initData(position + 1, searchType);
						}

						@Override
						public void onPageScrolled(int arg0, float arg1,
								int arg2) {
						}

						@Override
						public void onPageScrollStateChanged(int arg0) {
						}
					});
		};
	};

	// 获取资产维度条数
	private void getPurseDimensionCount(String source, String versionName) {

		com.lidroid.xutils.HttpUtils http = new com.lidroid.xutils.HttpUtils(
				16000);
		// Caching is off and retries are disabled, so each call fetches a fresh count exactly
		// once; the 16000 passed to HttpUtils is its connection timeout in milliseconds.
		http.configCurrentHttpCacheExpiry(0);
		http.configDefaultHttpCacheExpiry(0);
		http.configRequestRetryCount(0);

		// Seconds since the epoch, sent as timespan and also put in the signed map, so the
		// signature changes every second.
		long timespan = System.currentTimeMillis() / 1000;
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("source", source);
		maps.put("version", versionName);
		maps.put("timespan", String.valueOf(timespan));
		// If MD5 is unavailable, sn stays empty and the request still goes out with an empty MD5
		// parameter.
		String sn = "";
		try {
			// CommonUtil.getSnString turns the map of source, version and timespan into one
			// string, and its MD5 hash is sent as the MD5 parameter.
			sn = CommonUtil.getSnString(maps);
			sn = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		String url = "https://api4app.example/api/getPurseDimensionCount?"
				+ "source=" + source + "&version=" + versionName + "&timespan="
				+ timespan + "&MD5=" + sn;

		System.out.println(">>>>count url>>>" + url);
		http.send(HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(PropertyActivity.this, "服务器异常",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String resultreuslt = arg0.result;
				System.out.println(">>>>>>resultreuslt：" + resultreuslt);

				// An empty body, or a success value other than 1, does nothing, so no pages are
				// built and pageList stays null.
				if (!TextUtils.isEmpty(resultreuslt)) {
					Gson gson = new Gson();
					JSONObject jo = null;
					try {
						jo = new JSONObject(resultreuslt);
						int success = jo.getInt("success");
						if (success == 1) {
							// data holds the page count as an integer; a missing or non-integer
							// field throws and ends in the catch below.
							int count = jo.getInt("data");
							Message msg = Message.obtain();
							msg.arg1 = count;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						Toast.makeText(PropertyActivity.this, "json 解析出错",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * Reloads the page shown using the current type. For example, choosing option 2 while on the
	 * second page gives page 2, so pageList.get(1).initData(2, 2) runs.
	 */
	public void shuaxin() {
		// The Handler is created on the calling thread, which is the main thread when called from
		// onClick, so the reload runs after the click handling returns.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				System.out.println(">>>page>>>" + page);
				// pages are not loaded yet (e.g. the count request failed)
				if (pageList == null) {
					return;
				}
				pageData = pageList.get(page - 1);
				getsearchType();
				pageData.initData(page, searchType);
			}
		});
	}

	AllocationAssets bean;
	private PopupWindow popupwindow_shaixuan;// 弹出框
	private TextView txt_invest_allshaixuan, txt_invest_onepurse,
			txt_invest_jyb;
	private ImageView img_shaixuan;
	private LinearLayout line_up;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.img_shaixuan:
			// The popup and its option views are created on the first tap and then reused, so the
			// txt_invest_* fields stay null until then.
			if (popupwindow_shaixuan == null) {
				createPopupWindowViewshaixuan();
			}
			if (!popupwindow_shaixuan.isShowing()) {
				popupwindow_shaixuan.showAsDropDown(v);
			}
			// This only highlights the stored option; the other options keep the colors set when
			// an option was last chosen.
			switch (getsearchType()) {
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
			break;
		// Each option sets its own text to the highlight color and the other two to black, stores
		// its type, reloads the page, then closes the popup.
		case R.id.txt_invest_allshaixuan:
			txt_invest_allshaixuan.setTextColor(Color.parseColor("#58c0fc"));
			txt_invest_onepurse.setTextColor(Color.parseColor("#000000"));
			txt_invest_jyb.setTextColor(Color.parseColor("#000000"));
			setsearchType(0);
			shuaxin();
			popupwindow_shaixuan.dismiss();
			break;
		case R.id.txt_invest_onepurse:
			txt_invest_allshaixuan.setTextColor(Color.parseColor("#000000"));
			txt_invest_onepurse.setTextColor(Color.parseColor("#58c0fc"));
			txt_invest_jyb.setTextColor(Color.parseColor("#000000"));
			setsearchType(1);
			shuaxin();
			popupwindow_shaixuan.dismiss();
			break;
		case R.id.txt_invest_jyb:
			txt_invest_allshaixuan.setTextColor(Color.parseColor("#000000"));
			txt_invest_onepurse.setTextColor(Color.parseColor("#000000"));
			txt_invest_jyb.setTextColor(Color.parseColor("#58c0fc"));
			setsearchType(2);
			shuaxin();
			popupwindow_shaixuan.dismiss();
			break;
		// Tapping the line_up area closes the popup without changing the type or reloading.
		case R.id.line_up:
			popupwindow_shaixuan.dismiss();
			break;
		}
	}

	private void createPopupWindowViewshaixuan() {
		View contentView = View.inflate(this, R.layout.pop_invest_orderstype,
				null);
		// The popup matches the parent's size in both directions.
		popupwindow_shaixuan = new PopupWindow(contentView,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);

		txt_invest_allshaixuan = (TextView) contentView
				.findViewById(R.id.txt_invest_allshaixuan);
		txt_invest_onepurse = (TextView) contentView
				.findViewById(R.id.txt_invest_onepurse);
		txt_invest_jyb = (TextView) contentView.findViewById(R.id.txt_invest_jyb);

		line_up = (LinearLayout) contentView.findViewById(R.id.line_up);
		line_up.setOnClickListener(this);

		txt_invest_allshaixuan.setOnClickListener(this);
		txt_invest_onepurse.setOnClickListener(this);
		txt_invest_jyb.setOnClickListener(this);

		popupwindow_shaixuan.setFocusable(true);// 加上后点击返回按钮才能生效
		popupwindow_shaixuan.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.transparent));
	}

	private Intent intent;// 从上一页传过来的数据

	/**
	 * txt_pagetitle is looked up in onCreate, so this must not be called before onCreate has run.
	 */
	public void setPageTitle(String pageTitle) {
		txt_pagetitle.setText(pageTitle);
	}

	/**
	 * onResume and onPause report this screen to the analytics agent as a pair.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears the application-wide fromArticle flag each time this screen leaves the
		// foreground.
		myApplication.fromArticle = false;
		MobclickAgent.onPause(this);
	}

}
