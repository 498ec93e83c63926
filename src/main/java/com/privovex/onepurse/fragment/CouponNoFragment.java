/*
 * Shows a list of coupons fetched from the server with useState 2, filtered by the voucher type,
 * amount and product ID that the host activity put in its intent. onCreateView builds the list
 * with a spacer footer, reads the stored token and starts getListData. The request's callbacks
 * then switch between the progress dialog, the error text with its retry button, and the list. The
 * retry button calls getListData again with the fields set in onCreateView, so those fields must
 * be filled before any retry.
 */
package com.privovex.onepurse.fragment;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卡券的列表
 *
 */
public class CouponNoFragment extends BaseFragment implements View.OnClickListener{
	private View view;
	private ListView lv;
	private CouponAdapter adapter;
	/**
	 * Sent as the useState query parameter and passed to CouponAdapter; it decides which coupon
	 * list the server returns.
	 */
	int useState = 2;
	private List<CouponBean> lists;
	private MyApplication myApplication;
	private String source, versionName, token;
	private SharedPreferences sp;
	private TextView tv_net_wrong;
	private Button bt_again;
	private MyProgressDialog progressDialog;
	private int voucherType,  productID;
	private double amount;//折金额	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myApplication = (MyApplication) getActivity().getApplication();
		source = myApplication.source;
		versionName = myApplication.getVersionName();
		sp = getActivity().getSharedPreferences("user_info",
				getActivity().MODE_PRIVATE);
		progressDialog=new MyProgressDialog(getActivity());
		progressDialog.setCanceledOnTouchOutside(false);
		// Missing extras fall back to 0, and those zeros are still sent to the server as query
		// parameters.
		voucherType=getActivity().getIntent().getIntExtra("voucherType", 0);
		amount=getActivity().getIntent().getDoubleExtra("amount", 0);
		productID=getActivity().getIntent().getIntExtra("productID", 0);
		view = View.inflate(getActivity(), R.layout.coupon_list_view, null);
		lv = (ListView) view.findViewById(R.id.lv);
		// Adds 30dp of blank space in the page background colour after the last row; this footer
		// also counts as a list position.
		View footView = new View(getActivity());
		footView.setBackgroundColor(Color.parseColor("#f8f8f7"));
		int h = CommonUtil.dip2px(getActivity(), 30);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, h);
		footView.setLayoutParams(lp);
		lv.addFooterView(footView);
		tv_net_wrong = (TextView) view.findViewById(R.id.tv_net_wrong);
		bt_again = (Button) view.findViewById(R.id.bt_again);
		bt_again.setOnClickListener(this);
		// Defaults to an empty string when nothing is stored; the encoded value is kept for
		// retries, though getListData reads the raw token again itself.
		token = sp.getString("token", "");
		try {
			token = URLEncoder.encode(token, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		getListData(token,amount, voucherType, productID, versionName, source,useState);
		// The request was only started above; its response arrives later through the callback,
		// which replaces this list.
		lists = new ArrayList<CouponBean>();
		return view;
	}
	/** 
	 * 获取优惠券列表信息 
	 */
	public void getListData(String token,double amount,int voucherType,int productID,String version,String source,int useState) {		
		// The token argument is not used; the signature below is computed on this raw value, and
		// only afterwards is it encoded for the URL.
		String token2 = sp.getString("token", "");
		HttpUtils httpUtils = new HttpUtils();
		// Caching is off and retries are zero, so each call reaches the server once with its own
		// fresh timestamp.
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		// Seconds, not milliseconds: 1,700,000,000,500 ms becomes 1,700,000,000. The same value is
		// both signed and sent, so it is read once.
		final long timespan = System.currentTimeMillis() / 1000;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", token2);
		map.put("amount", String.valueOf(amount));
		map.put("source", source);
		map.put("version", versionName);
		map.put("productID", String.valueOf(productID));
		map.put("useState", String.valueOf(useState));
		map.put("voucherType", String.valueOf(voucherType));
		map.put("timespan",String.valueOf(timespan));
		// If MD5 is unavailable the digest stays empty, and the request still goes out with an
		// empty MD5 parameter.
		String md5 = "";
		try {
			String sn = CommonUtil.getSnString(map);
			md5 = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		try {
			token2 = URLEncoder.encode(token2, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The values here must match the signed map. Amount is formatted the same way by
		// concatenation and String.valueOf, and every call shown passes versionName as version.
		String url = "https://api4app.coupons.example/api/getUseableVoucher?token="
				+ token2 + "&amount="+amount+"&productID="+productID+
				"&useState="+useState+"&source=" + source + "&version="+version+
				"&voucherType="+voucherType+"&timespan=" + timespan + "&MD5="+md5;
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				// Shows the dialog only if it is not already up, so a quick retry does not stack a
				// second one.
				if (!progressDialog.isShowing()) {
	
					progressDialog.show();
				}
				bt_again.setVisibility(View.GONE);
				tv_net_wrong.setVisibility(View.GONE);
				lv.setVisibility(View.GONE);
			}
			@Override
			public void onFailure(HttpException exception, String strMsg) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				bt_again.setVisibility(View.VISIBLE);
				tv_net_wrong.setVisibility(View.VISIBLE);
				lv.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				bt_again.setVisibility(View.GONE);
				tv_net_wrong.setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);
				String result = responseInfo.result;
				// Stops if the fragment has been detached before the response arrived; the
				// visibility changes above have already run by then.
				if (getActivity() == null) {
					return;
				}
				JSONObject jb;
				try {
					jb = new JSONObject(result);
					int i = jb.getInt("success");
					if (i == 1) {
						Gson gson = new Gson();
						// Parses data as a JSON array of CouponBean; a missing success, data or
						// message key throws JSONException, which is only logged.
						lists = gson.fromJson(jb.get("data").toString(),
								new TypeToken<List<CouponBean>>() {
								}.getType());
						// An empty array shows a toast and leaves any existing adapter as it was.
						if (lists.size()==0) {
							Toast.makeText(getActivity(), "没有不可用优惠券", Toast.LENGTH_SHORT).show();
							return;
						}
						
						// The adapter is built on the first non-empty result; later results take
						// the else branch.
						if (adapter == null) {
							adapter = new CouponAdapter(lists,getActivity(), useState);
							lv.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					} else {
						// Any success value other than 1 counts as a failure, and the server's
						// message is shown instead.
						String s = jb.getString("message");
						Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				System.out.println(">>>>>............result:" + result);
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retries with the values saved in onCreateView.
		case R.id.bt_again:
			getListData(token,amount, voucherType, productID, versionName, source,useState);
            break;
		}
	}
}
