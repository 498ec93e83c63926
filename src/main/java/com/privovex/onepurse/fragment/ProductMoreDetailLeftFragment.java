/*
 * Loads one product's detail texts for the productId in the launching intent and shows them in
 * three labelled text views. getDataFromNet is called once from onCreateView and again by the
 * retry button. It sends a GET request carrying the token, with an MD5 over its parameters built
 * through CommonUtil. The callback toggles between the progress dialog, the content, and the error
 * text with retry. A successful reply is parsed into productMoreInfo, and a message to handler
 * then copies its three fields into the views.
 */
package com.privovex.onepurse.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.bean.ProductMoreInfo;
import com.privovex.onepurse.utils.CommonUtil;
import com.privovex.onepurse.view.MyProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 第一个页详情信息
 */
public class ProductMoreDetailLeftFragment extends Fragment implements
		View.OnClickListener {

	private ScrollView sv;
	private LinearLayout ll_data;
	private TextView tv_net_wrong;
	private Button bt_again;
	private TextView tv_chanpinjieshao;
	private TextView tv_fengxianpinggu;
	private TextView tv_anquanbaozhang;
	private MyProgressDialog progressDialog;
	private String token;
	/**
	 * One instance, configured in onCreateView, serves both the first load and every retry.
	 */
	private HttpUtils httpUtils;
	private int productId;
	private TextView tv_chanpinjieshao_show;
	private TextView tv_fengxianpinggu_show;
	private TextView tv_anquanbaozhang_show;
	/**
	 * Written by onSuccess just before the handler message is sent, and read by handleMessage; it
	 * stays null until a reply succeeds.
	 */
	private ProductMoreInfo productMoreInfo;
	private MyApplication myApplication;
	private String source;
	private String versionName;
	private SharedPreferences sp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = View.inflate(getActivity(), R.layout.fragment_product_left,
				null);
		// 0 when the intent has no productId extra.
		productId = getActivity().getIntent().getIntExtra("productId", 0);
		ll_data = (LinearLayout) view.findViewById(R.id.ll_data);
		sv = (ScrollView) view.findViewById(R.id.sv);
		tv_net_wrong = (TextView) view.findViewById(R.id.tv_net_wrong);
		bt_again = (Button) view.findViewById(R.id.bt_again);
		bt_again.setOnClickListener(this);
		tv_chanpinjieshao = (TextView) view.findViewById(R.id.tv_chanpinjieshao);
		tv_fengxianpinggu = (TextView) view.findViewById(R.id.tv_fengxianpinggu);
		tv_anquanbaozhang = (TextView) view.findViewById(R.id.tv_anquanbaozhang);

		tv_chanpinjieshao_show = (TextView) view.findViewById(R.id.tv_chanpinjieshao_show);
		tv_fengxianpinggu_show = (TextView) view.findViewById(R.id.tv_fengxianpinggu_show);
		tv_anquanbaozhang_show = (TextView) view.findViewById(R.id.tv_anquanbaozhang_show);
		progressDialog = new MyProgressDialog(getActivity());
		progressDialog.setCanceledOnTouchOutside(false);
		myApplication = (MyApplication) getActivity().getApplication();
		source = myApplication.source;
		versionName = myApplication.getVersionName();
		sp = this.getActivity().getSharedPreferences("user_info",
				getActivity().MODE_PRIVATE);
		token = sp.getString("token", "");
		httpUtils = new HttpUtils();
		// xUtils 清除缓存的两个方法
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		// 设置网络失败重试次数
		httpUtils.configRequestRetryCount(0);

		getDataFromNet(productId, token, versionName, source);
		return view;
	}

	private void getDataFromNet(int productId2, String token,
			String versionName2, String source2) {
		// 加密
		String token2 = sp.getString("token", "");
		long timeSpan = System.currentTimeMillis() / 1000;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("productId", String.valueOf(productId2));
		// Unlike the list request, the token is part of both the hashed map and the query.
		map.put("token", token2);
		map.put("source", source2);
		map.put("version", versionName2);
		map.put("timespan", String.valueOf(timeSpan));
		String sn = "";
		String MD5 = "";
		try {
			sn = CommonUtil.getSnString(map);
			MD5 = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		// 用户中文后用这方法进行编码
		try {
			// Encoding follows the digest, so the MD5 covers the raw token and source values.
			token2 = URLEncoder.encode(token2, "UTF-8");
			source2 = URLEncoder.encode(source2, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url = "https://api4app.sample-wallet.example/api/getNewProductInfo?productId="
				+ productId2
				+ "&token="
				+ token2
				+ "&source="
				+ source2
				+ "&version=" + versionName2 + "&timespan=" + timeSpan + "&MD5=" + MD5;

		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Content containers are shown before parsing. If parsing fails, the text views
				// keep whatever they held before.
				tv_net_wrong.setVisibility(View.GONE);
				bt_again.setVisibility(View.GONE);
				sv.setVisibility(View.VISIBLE);
				ll_data.setVisibility(View.VISIBLE);

				String result = responseInfo.result;
				// Stops once the fragment is detached, since the toasts need the activity as their
				// Context.
				if (getActivity() == null) return;
				if (!TextUtils.isEmpty(result)) {
					Gson gson = new Gson();
					try {
						JSONObject jb = new JSONObject(result);
						int success = jb.getInt("success");
						// A success value of 0 means the server refused; its message is shown and
						// no view is filled.
						if (success == 0) {
							Toast.makeText(getActivity(),
									jb.getString("message").toString(),
									Toast.LENGTH_SHORT).show();
							return;
						}
						// The data object maps onto ProductMoreInfo through Gson; a missing field
						// is left at its default.
						productMoreInfo = gson.fromJson(jb.get("data")
								.toString(), ProductMoreInfo.class);
						
						Message message = Message.obtain();
						// Filling the views happens in handleMessage, which ignores the message
						// code.
						handler.sendEmptyMessage(0);
					} catch (Exception e) {
						Toast.makeText(getActivity(), "json 解析出错",
								Toast.LENGTH_SHORT).show();
					}

				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Failure hides the content and shows the error text with retry.
				tv_net_wrong.setVisibility(View.VISIBLE);
				bt_again.setVisibility(View.VISIBLE);
				sv.setVisibility(View.GONE);
				ll_data.setVisibility(View.GONE);
			}

			@Override
			public void onStart() {
				super.onStart();
				// 如果dialog在显示，就说明网络很慢，就不显示布局界面，如果dialog不再显示，就放错误界面把布局界面替换下来
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
				// All content and error views stay hidden while the dialog shows, until the
				// callback decides.
				tv_net_wrong.setVisibility(View.GONE);
				bt_again.setVisibility(View.GONE);
				sv.setVisibility(View.GONE);
				ll_data.setVisibility(View.GONE);
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_again:
			// Re-sends with the same product id, version and source that the first load used.
			getDataFromNet(productId, token, versionName, source);
			break;
		default:
			break;
		}

	}

	/**
	 * Created with the no-argument constructor, so it runs on the Looper of the thread that builds
	 * the fragment. It depends on productMoreInfo being set before each message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// The section headings appear only once text is present to go under them.
			tv_chanpinjieshao_show.setVisibility(View.VISIBLE);
			tv_fengxianpinggu_show.setVisibility(View.VISIBLE);
			tv_anquanbaozhang_show.setVisibility(View.VISIBLE);
			tv_chanpinjieshao.setText(productMoreInfo.ProductNote);
			tv_fengxianpinggu.setText(productMoreInfo.ProductRiskAssessment);
			tv_anquanbaozhang.setText(productMoreInfo.ProductSafe);
			sv.setVisibility(View.VISIBLE);
			ll_data.setVisibility(View.VISIBLE);
		}
	};
}
