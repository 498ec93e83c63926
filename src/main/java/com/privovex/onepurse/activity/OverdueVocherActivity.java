/*
 * Shows the user's expired vouchers in a pull-to-refresh list filled from a signed GET request.
 * onCreate wires the views, reads the token from the "user_info" preferences and runs one load;
 * each pull from the top runs the same load again. loadCouponlistData builds the request, and its
 * callbacks update the progress dialog and the refresh state. They also fill the shared lists
 * field, which the lazily created adapter displays.
 */
package com.privovex.onepurse.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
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
import java.util.Map;

import org.json.JSONObject;

/**
 * 已过期的代金券
 */
public class OverdueVocherActivity extends Activity implements View.OnClickListener {

	private ImageView img_couponlist_back;
	private MyApplication myApplication;
	private String token;
	private SharedPreferences sp;
	private PullToRefreshListView list_couponlist;
	/**
	 * Owned by this activity and passed to the adapter once; later loads clear and refill this
	 * same instance rather than replacing it, so the adapter sees new data after
	 * notifyDataSetChanged.
	 */
	List<CouponBean> lists;
	CouponAdapter adapter;
	private String source;
	private String versionName;
	private MyProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(1);
		setContentView(R.layout.activity_overduevocher);
		progressDialog = new MyProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);

		myApplication = (MyApplication) getApplication();
		source = myApplication.source;

		versionName = myApplication.getVersionName();

		sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		img_couponlist_back = (ImageView) findViewById(R.id.img_couponlist_back);
		img_couponlist_back.setOnClickListener(this);
		list_couponlist = (PullToRefreshListView) findViewById(R.id.list_couponlist);
		token = sp.getString("token", "");
		lists = new ArrayList<CouponBean>();
		// The first load runs before the refresh listener is attached, so it shows the progress
		// dialog but no pull animation.
		loadCouponlistData(token, source, versionName);
		list_couponlist.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		list_couponlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						OverdueVocherActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Uses the same captured source and version as the first load.
				loadCouponlistData(token, source, versionName);
			}
		});
	}

	/*
	 * 已过期优惠券
	 */
	private void loadCouponlistData(String token, String source,
			String versionName) {
		// The token is read again from preferences here and used for both the signature and the
		// URL.
		String spToken = sp.getString("token", "");
		// Sets a 16000 ms timeout; with cache expiry and retries at zero, each load makes exactly
		// one network attempt.
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		String url = "https://api.example/api/getOverdueVocher";
		// Seconds, not milliseconds: 12,345 ms becomes 12.
		long timeSpan = System.currentTimeMillis() / 1000;
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", spToken);
		map.put("voucherType", "0");
		map.put("source", source);
		map.put("version", versionName);
		map.put("timespan", String.valueOf(timeSpan));
		String sn;
		String md5 = "";
		try {
			// The signature is built from the raw, unencoded values in the map, so it must be
			// computed before the token is URL-encoded below.
			sn = CommonUtil.getSnString(map);
			md5 = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e1) {
			// If MD5 is unavailable, md5 keeps its empty initial value and the request is still
			// sent.
			e1.printStackTrace();
		}
		try {
			// Only the token is encoded; source and version go into the URL as they are.
			spToken = URLEncoder.encode(spToken, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		url += "?token=" + spToken + "&voucherType=0" + "&source=" + source
				+ "&version=" + versionName + "&timespan=" + timeSpan
				+ "&MD5=" + md5;
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				// Guarded so a pull-refresh during an earlier request does not show the dialog
				// twice.
				if (!progressDialog.isShowing())
					progressDialog.show();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				// Stops the pull animation; no message is shown on a network failure.
				list_couponlist.onRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				String result = responseInfo.result;
				System.out.println(">>>>>>...coupon over result：" + result);
				if (!TextUtils.isEmpty(result)) {
					Gson gson = new Gson();
					try {
						JSONObject jb = new JSONObject(result);
						if (jb.getInt("success") == 1) {
							List<CouponBean> data = gson.fromJson(jb.get("data").toString(),
									new TypeToken<List<CouponBean>>() {
									}.getType());
							// An empty result keeps the previously shown list and only shows a
							// toast.
							if (data.size() == 0) {
								Toast.makeText(OverdueVocherActivity.this,
										"没有过期优惠券", Toast.LENGTH_SHORT).show();
								list_couponlist.onRefreshComplete();
								return;
							}
							lists.clear();
							lists.addAll(data);
							// The adapter is created on the first non-empty result; after that the
							// same list is refreshed in place.
							if (adapter == null) {
								adapter = new CouponAdapter(lists,
										OverdueVocherActivity.this, 2);
								list_couponlist.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
						} else {
							// Any other success value shows the server's message and leaves the
							// list unchanged.
							String message = jb.getString("message");
							Toast.makeText(OverdueVocherActivity.this, message,
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						// Missing keys or malformed JSON in the response end here.
						Toast.makeText(OverdueVocherActivity.this,
								"json 解析出错", Toast.LENGTH_SHORT).show();
					}
				}
				// Reached on every path except the empty-data return, which completes the refresh
				// itself.
				list_couponlist.onRefreshComplete();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_couponlist_back:
			finish();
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
		// Resets a shared application flag whenever this screen leaves the foreground.
		myApplication.fromArticle = false;
		MobclickAgent.onPause(this);
	}
}
