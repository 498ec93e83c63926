/*
 * Shows the details of one order: each time the screen resumes, it sends a signed GET request with
 * the stored token, cpoId, source, version and a timestamp in seconds. It parses the JSON "data"
 * object into a HuoQiDetailBean, then messages a Handler that fills in the amount fields and draws
 * a seven-point line chart. The bean field is the state shared by the network callback, the
 * handler and the click listener. A failed request, or a reply whose success is not 1, hides the
 * content and shows the retry button, which repeats the same request. Other clicks open follow-up
 * screens, passing cpoId, productName or productId.
 */
package com.privovex.onepurse.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.bean.HuoQiDetailBean;
import com.privovex.onepurse.utils.CommonUtil;
import com.privovex.onepurse.view.MyProgressDialog;
import com.privovex.onepurse.view.graphview.CustomLabelFormatter;
import com.privovex.onepurse.view.graphview.DensityUtil;
import com.privovex.onepurse.view.graphview.GraphView;
import com.privovex.onepurse.view.graphview.GraphViewSeries;
import com.privovex.onepurse.view.graphview.LineGraphView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 活期宝账户详情
 */
public class HuoQiDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * Holds the incoming intent in onCreate, then is overwritten by each outgoing intent built in
	 * onClick.
	 */
	private Intent intent;

	private MyApplication myApplication;
	private ImageView iv_back;
	private TextView tv_title;
	private TextView tv_net_wrong;// 网络异常
	private Button bt_again;// 重试
	private RelativeLayout rl_zongjine;
	private RelativeLayout rl_leijishouyi;

	private SharedPreferences sp;

	/**
	 * onCreate replaces this with the application's source value before any request is sent.
	 */
	private String source = "YOUR_SOURCE_KEY";
	private String token;
	private String versionName;
	private MyProgressDialog progressDialog;

	/**
	 * Set only when a response has success equal to 1; onClick reads productId and endState from
	 * it.
	 */
	private HuoQiDetailBean bean;
	/**
	 * Gives SHOW_NUM + 1 = 7 bottom labels, one for each of the seven chart points.
	 */
	private static final int SHOW_NUM = 6;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huoqi_detail);

		intent = getIntent();
		// cpoId falls back to 0 when the extra is absent; productName becomes the title text.
		cpoId = intent.getIntExtra("cpoId", 0);
		productName = intent.getStringExtra("productName");

		sp = getSharedPreferences("user_info", MODE_PRIVATE);
		token = sp.getString("token", "");
		myApplication = (MyApplication) getApplication();
		source = myApplication.source;
		versionName = myApplication.getVersionName();

		// The dialog cannot be dismissed by touching outside it, so it stays up until a callback
		// closes it.
		progressDialog = new MyProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(productName);

		tv_net_wrong = (TextView) findViewById(R.id.tv_net_wrong);
		bt_again = (Button) findViewById(R.id.bt_again);
		bt_again.setOnClickListener(this);

		rl_zongjine = (RelativeLayout) findViewById(R.id.rl_zongjine);
		rl_zongjine.setOnClickListener(this);

		rl_leijishouyi = (RelativeLayout) findViewById(R.id.rl_leijishouyi);
		rl_leijishouyi.setOnClickListener(this);

		tv_shouyi_unit = (TextView) findViewById(R.id.tv_shouyi_unit);
		tv_shouyijine = (TextView) findViewById(R.id.tv_shouyijine);
		tv_zongjine_unit = (TextView) findViewById(R.id.tv_zongjine_unit);
		tv_zongjine = (TextView) findViewById(R.id.tv_zongjine);
		tv_qirinianhua = (TextView) findViewById(R.id.tv_qirinianhua);
		tv_leijishouyi = (TextView) findViewById(R.id.tv_leijishouyi);

		layout = (LinearLayout) findViewById(R.id.graph);

		bt_again = (Button) findViewById(R.id.bt_again);
		bt_again.setOnClickListener(this);
		tv_net_wrong = (TextView) findViewById(R.id.tv_net_wrong);
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);

		rl_enter_product_detail = (RelativeLayout) findViewById(R.id.rl_enter_product_detail);
		rl_enter_product_detail.setOnClickListener(this);
		tv_shuhui = (TextView) findViewById(R.id.tv_shuhui);
		tv_shuhui.setOnClickListener(this);
		tv_zhuanru = (TextView) findViewById(R.id.tv_zhuanru);
		tv_zhuanru.setOnClickListener(this);
	}

	private LinearLayout ll_bottom;
	private RelativeLayout rl_enter_product_detail;
	private TextView tv_shuhui;
	private TextView tv_zhuanru;

	private TextView tv_shouyi_unit;
	private TextView tv_shouyijine;
	private TextView tv_zongjine_unit;
	private TextView tv_zongjine;
	private TextView tv_qirinianhua;
	private TextView tv_leijishouyi;
	private ScrollView scrollview;

	private int pageIndex = 1;
	private int pageSize = 10;
	private int cpoId; 
	private String productName;

	// 获取网络数据的方法
	private void getData(String source, String versionName, int cpoId) {
		token = sp.getString("token", "");
		// Builds a new client for each call, with a 16000 ms timeout.
		final HttpUtils httpUtils = new HttpUtils(16000);
		// Caching and retries are turned off, so each call hits the server once and retrying is
		// left to the bt_again button.
		httpUtils.configCurrentHttpCacheExpiry(0);// 当前请求 读取缓存，设置0为不读取
		httpUtils.configDefaultHttpCacheExpiry(0);// 默认缓存的有效期
		httpUtils.configRequestRetryCount(0);// 设置重连次数
		// The timestamp is in seconds, and the same value goes into both the signature map and the
		// URL.
		long timespan = System.currentTimeMillis() / 1000;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("cpoId", String.valueOf(cpoId));
		map.put("source", source);
		map.put("version", versionName);
		map.put("timespan", String.valueOf(timespan));
		// If MD5 is not available, the request is still sent, carrying MD5's initial empty value.
		String MD5 = "";// 签名
		String SNString = "";
		// The signature is computed over the raw token, because URL-encoding is applied only
		// afterwards in the next block.
		try {
			// 把所有参数 汇总成一个字符串
			SNString = CommonUtil.getSnString(map);
			// 加密
			MD5 = CommonUtil.Md5(SNString);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		try {
			// Only the token is URL-encoded before it goes into the query string; source and
			// versionName are appended as they are.
			token = URLEncoder.encode(token, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The query repeats the five signed parameters and appends their MD5 signature.
		String url = "https://api.wallet.example/api/getCurrentProductOrderDetail?token=" + token
				+ "&source=" + source + "&cpoId=" + cpoId + "&version=" + versionName
				+ "&timespan=" + timespan + "&MD5=" + MD5;
		// 发送消息 获取服务器数据
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			// 获取数据 失败
			@Override
			public void onFailure(HttpException error, String msg) {
				// 关闭刷新 加载
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// On a transport failure the content is hidden and the network-error text and
				// retry button are shown.
				scrollview.setVisibility(View.GONE);
				ll_bottom.setVisibility(View.GONE);
				tv_net_wrong.setVisibility(View.VISIBLE);// 显示网络异常
				bt_again.setVisibility(View.VISIBLE);
			}

			@Override
			// 获取数据 成功 解析
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// 关闭刷新 加载
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// The content is shown before parsing; a reply whose success is not 1 switches
				// back to the error views below.
				scrollview.setVisibility(View.VISIBLE);
				ll_bottom.setVisibility(View.VISIBLE);
				tv_net_wrong.setVisibility(View.GONE);// 不显示网络异常
				bt_again.setVisibility(View.GONE);
				String result = responseInfo.result;
				System.out.println(">>>>>>>result123>>>>" + result);
				// An empty body leaves the content visible with whatever values it showed before.
				if (!TextUtils.isEmpty(result)) {
					Gson gson = new Gson();
					try {
						JSONObject jo = new JSONObject(result);
						// If success is missing or not numeric, getInt throws, and the catch below
						// shows the parse-error toast.
						int success = jo.getInt("success");
						if (success == 1) {
							JSONObject jo_data = (JSONObject) jo.get("data");
							// bean is assigned before the message is sent, so handleMessage reads
							// the newly parsed data.
							bean = gson.fromJson(jo_data.toString(), HuoQiDetailBean.class);

							// 通过handler更新界面
							handler.sendEmptyMessage(0);
						} else {
							// Shows the server's message text, then the same error views as a
							// transport failure.
							String message = jo.getString("message");
							Toast.makeText(HuoQiDetailActivity.this, message, Toast.LENGTH_SHORT).show();
							scrollview.setVisibility(View.GONE);
							ll_bottom.setVisibility(View.GONE);
							tv_net_wrong.setVisibility(View.VISIBLE);// 显示网络异常
							bt_again.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						Toast.makeText(HuoQiDetailActivity.this, "json 解析出错", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.bt_again:
				getData(source, versionName, cpoId);
				break;
			case R.id.tv_shuhui:
				intent = new Intent(HuoQiDetailActivity.this, HuoQiShuHuiActivity.class);
				intent.putExtra("productName", productName);
				intent.putExtra("cpoId", cpoId);
				startActivity(intent);
				break;
			case R.id.tv_zhuanru:
				// When endState is 1, the purchase screen is not opened.
				if (bean.endState == 1) {
					Toast.makeText(HuoQiDetailActivity.this, "此产品已经结束", Toast.LENGTH_SHORT).show();
					return;
				}
				intent = new Intent(HuoQiDetailActivity.this, PurchaseOthersActivity.class);
				intent.putExtra("productId", bean.productId);
				startActivity(intent);
				break;
			case R.id.rl_zongjine:
				intent = new Intent(HuoQiDetailActivity.this, HuoQiInvestRecordActivity.class);
				// This screen and the income screen receive cpoId as a String, while the
				// redemption screen receives it as an int.
				intent.putExtra("cpoId", String.valueOf(cpoId));
				startActivity(intent);
				break;
			case R.id.rl_leijishouyi:
				intent = new Intent(HuoQiDetailActivity.this, HuoQiIncomeRecordActivity.class);
				intent.putExtra("cpoId", String.valueOf(cpoId));
				startActivity(intent);
				break;
			case R.id.rl_enter_product_detail:
				intent = new Intent(HuoQiDetailActivity.this, ProductDetailNewActivity.class);
				intent.putExtra("productId", bean.productId);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, including the first one after onCreate and each return from a
		// child screen.
		getData(source, versionName, cpoId);
	}

	private LinearLayout layout;

	/**
	 * The Handler is created with the activity on the main thread, so handleMessage can update
	 * views; it ignores msg.what.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			tv_shouyi_unit.setText("昨日收益（" + bean.yesIncomeAmountUnit + "）");
			// A zero value for yesterday's income shows the no-income text instead of a formatted
			// number.
			tv_shouyijine.setText(bean.yesIncomeAmount == 0 ? "暂无收益" : CommonUtil.getTwoPointDoubleNum(bean.yesIncomeAmount));

			tv_zongjine_unit.setText("总金额（" + bean.totalAmountUnit + "）");
			tv_zongjine.setText(CommonUtil.getTwoPointDoubleNum(bean.totalAmount));
			tv_qirinianhua.setText(CommonUtil.getTwoPointDoubleNum(bean.aveRate) + "%");
			tv_leijishouyi.setText(CommonUtil.getTwoPointDoubleNum(bean.incomeAmount));

			long endTime = new Date().getTime();// 当前日期

			// 日期为秒，转为毫秒
			GraphViewSeries exampleSeries = new GraphViewSeries("", new GraphViewSeries.GraphViewSeriesStyle(Color
					.rgb(224, 156, 51), 3), new GraphView.GraphViewData[]
			{
					new GraphView.GraphViewData(bean.dateList.get(0) * 1000, bean.valueList.get(0)),
					new GraphView.GraphViewData(bean.dateList.get(1) * 1000, bean.valueList.get(1)),
					new GraphView.GraphViewData(bean.dateList.get(2) * 1000, bean.valueList.get(2)),
					new GraphView.GraphViewData(bean.dateList.get(3) * 1000, bean.valueList.get(3)),
					new GraphView.GraphViewData(bean.dateList.get(4) * 1000, bean.valueList.get(4)),
					new GraphView.GraphViewData(bean.dateList.get(5) * 1000, bean.valueList.get(5)),
					new GraphView.GraphViewData(bean.dateList.get(6) * 1000, bean.valueList.get(6)) });
			LineGraphView graphView = new LineGraphView(HuoQiDetailActivity.this, "");

			graphView.setDrawBackground(true);
			// An alpha of 128 makes the fill under the curve half transparent.
			graphView.setBackgroundColor(Color.argb(128, 254, 232, 226)); // 曲线下方的背景
			// A radius of 0 draws the line without point markers.
			graphView.setDataPointsRadius(0.0f);

			int color = Color.parseColor("#9B9A9B");
			graphView.getGraphViewStyle().setGridColor(Color.parseColor("#eaeaea"));// 网格的颜色
			graphView.getGraphViewStyle().setHorizontalLabelsColor(color);// 底部字的颜色
			graphView.getGraphViewStyle().setVerticalLabelsColor(color);// 左边字的颜色

			graphView.getGraphViewStyle().setNumHorizontalLabels(SHOW_NUM + 1);// 底部显示 个数
			graphView.getGraphViewStyle().setNumVerticalLabels(6);// 左边显示 个数

			// 设置字体大小
			graphView.getGraphViewStyle().setTextSize(DensityUtil.sp2px(HuoQiDetailActivity.this, 10));
			graphView.getGraphViewStyle().setVerticalLabelsAlign(Paint.Align.RIGHT);
			graphView.getGraphViewStyle().setVerticalLabelsWidth(DensityUtil.sp2px(HuoQiDetailActivity.this, 30));

			// 获取最大 最小值
			double max = 0;
			for (int i = 0; i < bean.valueList.size(); i++) {
				double num = bean.valueList.get(i);
				if (num > max) {
					max = num;
				}
			}
			// min starts from the first value, so at least one value is needed.
			double min = bean.valueList.get(0);
			for (int i = 1; i < bean.valueList.size(); i++) {
				double num = bean.valueList.get(i);
				if (num < min) {
					min = num;
				}
			}
			// 上下各留出五分之一的空白
			double gap = (max - min) / 5;
			// Equal values give a gap of zero, so a fifth of |max| is used instead, or 1 when max
			// is 0; for example, all values at 4 give gap 0.8 and bounds 3.2 to 4.8, and all at 0
			// give bounds -1 to 1.
			if (gap == 0) {
				gap = max == 0 ? 1 : Math.abs(max) / 5;
			}
			// For values from 2.0 to 3.0, the gap is 0.2 and the bounds become 1.8 to 3.2.
			min = min - gap;
			max = max + gap;

			graphView.setManualYMinBound(min);
			graphView.setManualYMaxBound(max);

			graphView.addSeries(exampleSeries);
			// 自定义底部文字
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd", Locale.CHINESE);
			// X values are millisecond times, formatted as month-day; for y-axis labels this
			// returns null.
			graphView.setCustomLabelFormatter(new CustomLabelFormatter() {
				@Override
				public String formatLabel(double value, boolean isValueX) {
					String timeStr = null;
					if (isValueX) {
						Date valueDate = new Date((long) value);
						timeStr = dateFormat.format(valueDate);
					}
					return timeStr;
				}
			});

			layout.removeAllViews(); // onResume reloads: the new chart replaces the old one
			layout.addView(graphView);
		}
	};
}
