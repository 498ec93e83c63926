/*
 * Loads the user's unexpired coupons from the server and shows them in a pull-to-refresh list,
 * with a link to the expired-coupon page and a retry view for network errors. onCreate builds the
 * views and an adapter over the shared lists field, then calls loadCoupons. Pull-to-refresh and a
 * tap on the error view call loadCoupons again. Each load signs its query and sends a GET. Its
 * callbacks hide the progress dialog, end the refresh animation, and then either show the error
 * view or replace the list contents in place.
 */
package com.privovex.onepurse.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.adapter.CouponAdapter;
import com.privovex.onepurse.bean.CouponBean;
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
 * 我的优惠券：未过期的代金券、加息券；可进入已过期优惠券（OverdueVocherActivity）
 */
public class UnOverdueVocherActivity extends Activity implements View.OnClickListener {

	private MyApplication myApplication;
	private SharedPreferences sp;
	private MyProgressDialog progressDialog;
	private PullToRefreshListView ptrlv;
	private TextView tv_empty, tv_net_wrong;
	/**
	 * The adapter is built over this same instance, so each load must clear and refill it rather
	 * than assign a new list.
	 */
	private List<CouponBean> lists = new ArrayList<CouponBean>();
	private CouponAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_unoverdue_vocher);
		myApplication = (MyApplication) getApplication();
		sp = getSharedPreferences("user_info", MODE_PRIVATE);
		progressDialog = new MyProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		((TextView) findViewById(R.id.tv_bar_title)).setText("我的优惠券");
		findViewById(R.id.tv_bar_back).setOnClickListener(this);
		findViewById(R.id.tv_unoverdue_overdue).setOnClickListener(this);
		tv_empty = (TextView) findViewById(R.id.tv_unoverdue_empty);
		tv_net_wrong = (TextView) findViewById(R.id.tv_unoverdue_net_wrong);
		tv_net_wrong.setOnClickListener(this);
		ptrlv = (PullToRefreshListView) findViewById(R.id.ptrlv_unoverdue);
		adapter = new CouponAdapter(lists, this, 0);
		ptrlv.setAdapter(adapter);
		// Only pull-down from the top is enabled, and each pull reruns the whole load; there is no
		// paging.
		ptrlv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		ptrlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadCoupons();
			}
		});
		loadCoupons();
	}

	private void loadCoupons() {
		// The timeout is 16000 ms. Cache expiry 0 and no retries mean each call goes to the
		// network exactly once.
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		String token = sp.getString("token", "");
		String source = myApplication.source;
		String version = myApplication.getVersionName();
		// The timestamp is in seconds, not milliseconds, and the same value goes into both the
		// signed map and the URL.
		long timeSpan = System.currentTimeMillis() / 1000;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("voucherType", "0");
		map.put("source", source);
		map.put("version", version);
		map.put("timespan", String.valueOf(timeSpan));
		// This stays empty if hashing fails, and the request then goes out with an empty MD5
		// parameter.
		String md5 = "";
		try {
			// The signature is taken over the map while token is still unencoded; the token is
			// encoded afterwards, only for the URL. Any parameter added to the URL must also be
			// put in the map with the same value, or the two will disagree.
			md5 = CommonUtil.Md5(CommonUtil.getSnString(map));
			token = URLEncoder.encode(token, "UTF-8");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = "https://api.example/api/getUnOverdueVocher?token=" + token + "&voucherType=0&source=" + source
				+ "&version=" + version + "&timespan=" + timeSpan + "&MD5=" + md5;
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				// The guard keeps a retry tap or a pull from showing the dialog a second time
				// while it is already up.
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// This is needed on failure too; without it the pull header stays in its
				// refreshing state.
				ptrlv.onRefreshComplete();
				tv_net_wrong.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				ptrlv.onRefreshComplete();
				tv_net_wrong.setVisibility(View.GONE);
				// An empty body keeps the previous list and the current empty-hint state.
				if (TextUtils.isEmpty(responseInfo.result)) {
					return;
				}
				try {
					JSONObject jb = new JSONObject(responseInfo.result);
					// Any other success value shows the server's message and leaves the list
					// unchanged.
					if (jb.getInt("success") == 1) {
						List<CouponBean> temp = new Gson().fromJson(jb.getJSONArray("data").toString(),
								new TypeToken<List<CouponBean>>() {
								}.getType());
						lists.clear();
						lists.addAll(temp);
						adapter.notifyDataSetChanged();
						// The empty hint appears only after a successful parse that returned zero
						// coupons.
						tv_empty.setVisibility(lists.size() == 0 ? View.VISIBLE : View.GONE);
					} else {
						Toast.makeText(UnOverdueVocherActivity.this, jb.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// This catches malformed JSON and missing success, data or message keys alike.
					Toast.makeText(UnOverdueVocherActivity.this, "json 解析出错", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_bar_back:
			finish();
			break;
		case R.id.tv_unoverdue_overdue:
			startActivity(new Intent(this, OverdueVocherActivity.class));
			break;
		case R.id.tv_unoverdue_net_wrong:
			loadCoupons();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The flag is reset on every pause, as in the other activities.
		myApplication.fromArticle = false;
		MobclickAgent.onPause(this);
	}
}
