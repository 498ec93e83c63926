/*
 * Loads a product's image-and-text detail list from the backend and shows it in a ListView, with
 * an error text and retry button for network failure. onCreateView gathers the app source, version
 * name, stored token and the productId from the host activity's intent, then calls getDataFromNet.
 * That method signs the request by passing a parameter map through CommonUtil.getSnString and
 * CommonUtil.Md5, and sends the hash as the MD5 query parameter. The request callbacks switch
 * between the list and the error views, and the retry button reruns the same request with the
 * values kept in the fields.
 */
package com.privovex.onepurse.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.adapter.ProductImageAdapter;
import com.privovex.onepurse.bean.ProductImageBean;
import com.privovex.onepurse.utils.CommonUtil;
import com.privovex.onepurse.view.MyProgressDialog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the retry button's clicks arrive in onClick.
 */
public class ProductMoreDetailRightFragment extends Fragment implements View.OnClickListener{
	private View view;
	private ListView lv;
	private MyProgressDialog progressDialog;
	private HttpUtils httpUtils;
	private SharedPreferences sp;
	private int productId;
	private String versionName;
	private String source;
	private MyApplication myApplication;
	private String token;
	private TextView tv_net_wrong;
	private Button bt_again;
	private BitmapUtils bitmapUtils;
	private List<ProductImageBean> lists;
	private ProductImageAdapter adapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Created once and reused by every request: onStart shows it and both result callbacks
		// hide it; not cancelable by an outside tap, so it stays up until a callback runs.
		progressDialog = new MyProgressDialog(getActivity());
		progressDialog.setCanceledOnTouchOutside(false);		
		 myApplication = (MyApplication)getActivity().getApplication();
		 source = myApplication.source;
		 
			versionName = myApplication.getVersionName();
			 
			sp = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
			// Empty string when no token is stored; the request is still sent, with an empty
			// token.
			token = sp.getString("token", "");
			//拿到productId
			productId = getActivity().getIntent().getIntExtra("productId", 0);
			
			httpUtils = new HttpUtils();
			
			// Zero expiry on both the current and default caches so each GET reaches the server,
			// and zero retries so a failure goes straight to onFailure, where the retry button
			// appears.
			httpUtils.configCurrentHttpCacheExpiry(0);//当前请求缓存时间
			httpUtils.configDefaultHttpCacheExpiry(0);//默认缓存时间
			httpUtils.configRequestRetryCount(0);//重连次数
			
			bitmapUtils = new BitmapUtils(getActivity());
		// The layout must contain lv, tv_net_wrong and bt_again, or the findViewById casts and
		// later setVisibility calls fail.
		view = View.inflate(getActivity(), R.layout.fragment_platform_left, null);
		lv = (ListView) view.findViewById(R.id.lv);
		tv_net_wrong = (TextView) view.findViewById(R.id.tv_net_wrong);
		bt_again = (Button) view.findViewById(R.id.bt_again);
		bt_again.setOnClickListener(this);
		// productId is 0 if the intent lacked the extra; the request is sent anyway.
		getDataFromNet(productId, token, versionName, source);
		return view;
	}

	/**
	 * The token argument is not used; the token is read from preferences again, so a retry picks
	 * up whatever is stored at that moment.
	 */
	private void getDataFromNet(int productId, String  token, String version, String source) {
		//准备参数
		String tokenValue = sp.getString("token", "");
		// Seconds since the epoch; the same value goes into the signed map and the URL so both
		// carry identical parameters.
		long timeSpan = System.currentTimeMillis()/1000;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("productId", String.valueOf(productId));
		map.put("token", tokenValue);
		map.put("source", source);
		map.put("version", version);
		map.put("timespan", String.valueOf(timeSpan));
		
		//拿到md5
		String md5 = "";
		try {
			// The hash is taken over the raw values, before the URL encoding below; if MD5 is
			// unavailable, md5 stays empty and is sent empty.
			String sn = CommonUtil.getSnString(map);
			md5 = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e2) {
			e2.printStackTrace();
		}
		
		try {
			// Only token and source are encoded; source here is the parameter, so the field passed
			// again on retry keeps its unencoded value.
			tokenValue = URLEncoder.encode(tokenValue, "UTF-8");
			source = URLEncoder.encode(source, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url = "https://api4app.app-backend.example/api/getProductInfoWithImg?productId="+productId+"&token="+tokenValue+"&source="
		+source+"&version="+version+"&timespan="+timeSpan+"&MD5="+md5;
		
		// 只打印不含参数的地址，避免 token 出现在日志中
		System.out.println(">>>>>>>图文详情> url:"+url.substring(0, url.indexOf('?')));
		
		// send is asynchronous: onStart runs first, then exactly one of onSuccess or onFailure.
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				//隐藏小窗口
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				
				// Any reply, even one with success 0, restores the list and hides the error views.
				tv_net_wrong.setVisibility(View.GONE);
				bt_again.setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);
				
				String result = responseInfo.result;
				if (!TextUtils.isEmpty(result)) {
					Gson gson = new Gson();
					try {
						JSONObject jb = new JSONObject(result);
						int success = jb.getInt("success");
						// A success of 0 shows the server's message and leaves the current list
						// untouched.
						if (success == 0) {
							Toast.makeText(getActivity(), jb.getString("message").toString(), Toast.LENGTH_SHORT).show();
						}else {
							
						// The cast requires data to be a JSON array; anything else throws and
						// lands in the catch below as a parse-error toast.
						JSONArray ja = (JSONArray) jb.get("data");
						
						// A data array of two objects yields two beans; a new adapter is built on
						// each success, replacing whatever was shown.
						lists = gson.fromJson(ja.toString(), new TypeToken<List<ProductImageBean>>() {}.getType());
						if (lists== null) {
							System.out.println(">>>>...........isnull");
						} else {
							System.out.println(">>>>...........isnullnot");
							System.out.println(">>>>.............isnullnot....size:"+lists.size());
						}
						adapter = new ProductImageAdapter(getActivity(), lists);
						lv.setAdapter(adapter);
						}
					} catch (Exception e) {
						Toast.makeText(getActivity(), "json 解析出错", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				//隐藏小窗口
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				
				// On failure the list is hidden and the error text and retry button are shown.
				tv_net_wrong.setVisibility(View.VISIBLE);
				bt_again.setVisibility(View.VISIBLE);
				lv.setVisibility(View.GONE);
				
			}

			@Override
			public void onStart() {
				super.onStart();
				
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
				
				// Clears an earlier error state so a retry starts with the list visible behind the
				// dialog.
				tv_net_wrong.setVisibility(View.GONE);
				bt_again.setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);
				
			}
			
		});
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_again:
			
			// Reuses the field values captured in onCreateView.
			getDataFromNet(productId, token, versionName, source);
			
			break;

		default:
			break;
		}
		
	}
	
	
}
