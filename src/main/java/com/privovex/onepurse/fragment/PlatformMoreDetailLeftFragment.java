/*
 * Shows one platform's logo, description and image list, fetched by the platFormId from the
 * launching intent through a signed GET request. onCreateView sets up the views, adds a header and
 * sends the request. On success the parsed PlatFormInfo fills the header through the handler and
 * backs an ImageAdapter. On failure the list is hidden and a retry button appears, which sends the
 * same request again.
 */
package com.privovex.onepurse.fragment;

import android.content.Context;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.adapter.ImageAdapter;
import com.privovex.onepurse.bean.PlatFormInfo;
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
import java.util.Map;

import org.json.JSONObject;

public class PlatformMoreDetailLeftFragment extends Fragment implements View.OnClickListener {

	private View view;
	private ListView lv;
	private TextView tv_net_wrong;
	private Button bt_again;
	
	private View header;
	private ImageView platFormLogoUrl; // logo url
	private TextView tv_platFormDescription;// 平台描述
	private PlatFormInfo platformInfo;
	
	private BitmapUtils bitmapUtils;
	
	private ImageAdapter adapter;
	private HttpUtils httpUtils;
	private SharedPreferences sp;
	private String token; 
	private MyApplication myApplication; // 获取源头
	private String source; // 来源
	private String versionName ;// 版本号
	private int platFormId ;// id 

	private MyProgressDialog progressDialog;
	
	/**
	 * Fills the header views from platformInfo; it is triggered after a successful parse and does
	 * nothing while platformInfo is null.
	 */
	private Handler handler = new Handler () {

		@Override
		public void handleMessage(Message msg) {
			if (null != platformInfo) {
				bitmapUtils.display(platFormLogoUrl, platformInfo.platFormLogoUrl);
				tv_platFormDescription.setText(platformInfo.platFormDesc);
			}
		}
		
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		progressDialog = new MyProgressDialog(getActivity());
		progressDialog.setCanceledOnTouchOutside(false);
		
		myApplication = (MyApplication) getActivity().getApplication();
		source = myApplication.source;
		versionName = myApplication.getVersionName(); // 版本号
		sp = getActivity().getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		// 获取sp 中保存的token 信息
		token = sp.getString("token", "");
		// 获取启动 intent
		
		platFormId = getActivity().getIntent().getIntExtra("platFormId", 0);
		
		// Created once and reused by every retry; cache expiry 0 and zero retries make each send
		// reach the server once.
		httpUtils = new HttpUtils();
		
		httpUtils.configCurrentHttpCacheExpiry(0L);
		httpUtils.configDefaultHttpCacheExpiry(0L);
		httpUtils.configRequestRetryCount(0);
		
		bitmapUtils = new BitmapUtils(getActivity());
		
		view = View.inflate(getActivity(), R.layout.fragment_platform_left, null);
		lv = (ListView) view.findViewById(R.id.lv);
		
		// 创建头布局，平台描述
		header = View.inflate(getActivity(), R.layout.foot_platform_description, null);
		// The header is added before any adapter is set on the list.
		lv.addHeaderView(header);
		platFormLogoUrl = (ImageView) header.findViewById(R.id.platFormLogoUrl);
		tv_platFormDescription = (TextView) header.findViewById(R.id.tv_platFormDescription);
		
		tv_net_wrong = (TextView) view.findViewById(R.id.tv_net_wrong);
		bt_again = (Button) view.findViewById(R.id.bt_again);
		
		bt_again.setOnClickListener(this);
		
		
		getDataFromNet(platFormId, token, versionName, source);
		return view;
	}

	private void getDataFromNet(int platFormId,String token,String version,String source) {
		
		// 在发出请求前，从sp中重新取token
		token = sp.getString("token", "");

		// 当前时间
		long timespan = System.currentTimeMillis() / 1000;

		// 加入到map中，计算MD5值
		Map<String, String> map = new HashMap<String, String>();

		// Every query parameter except MD5; if MD5 is unavailable, MD5 is sent empty.
		map.put("platFormId", String.valueOf(platFormId));
		map.put("token", token);
		map.put("source", source);
		map.put("version", version);
		map.put("timespan", String.valueOf(timespan));

		String MD5 = "";
		String Sn;
		try {
			Sn = CommonUtil.getSnString(map);
			MD5 = CommonUtil.Md5(Sn);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}

		try {
			token = URLEncoder.encode(token, "UTF-8");
			source = URLEncoder.encode(source, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		String url = "https://api.app.example/api/" + "getPlatFormImgListAndLogo?platFormId=" + platFormId + "&token=" + token + "&source=" + source + "&version=" + version + "&timespan=" + timespan + "&MD5="+MD5;
		// Masks the encoded token in the logged URL.
		System.out.println(">>>>>>>平台介绍> url:"+url.replace("&token=" + token, "&token=***"));
		
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}	
				// Any response body, even one that fails to parse, restores the list view and
				// hides the error views.
				tv_net_wrong.setVisibility(View.GONE);
				bt_again.setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);
				String result = responseInfo.result;
				// Stops here if the fragment is detached, since the toasts and adapter need an
				// activity.
				if (getActivity() == null) return;
				
				if (!TextUtils.isEmpty(result)) {
					
					Gson gson = new Gson();
					try {
						JSONObject jb = new JSONObject(result);

						// 失败：0
						int success = jb.getInt("success");
						// success 0 marks a failure; only the server message is shown, and the
						// header and list keep their previous contents.
						if (success == 0) {
							Toast.makeText(getActivity(), jb.getString("message").toString(), Toast.LENGTH_SHORT).show();
						} else {
							
//							在平台介绍之下，data 的内容，而不是再加一个data了
							platformInfo = gson.fromJson(jb.get("data").toString(), PlatFormInfo.class);
							Message.obtain();
							// The handler fills the header; the same platformInfo then feeds the
							// image adapter, which replaces any earlier one.
							handler.sendEmptyMessage(0);
							adapter = new ImageAdapter(getActivity(), platformInfo);
							lv.setAdapter(adapter);
						}
						
					} catch (Exception e) {
						Toast.makeText(getActivity(), "json 解析出错",Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}				
				// Replaces the list with the error text and the retry button.
				tv_net_wrong.setVisibility(View.VISIBLE);
				bt_again.setVisibility(View.VISIBLE);
				lv.setVisibility(View.GONE);
			}
			
			@Override
			public void onStart() {
				super.onStart();
				if(!progressDialog.isShowing()){
					progressDialog.show();
				}
				// Each attempt starts from the list layout, so a retry hides the previous error
				// views.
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
			// Retries with the stored fields; getDataFromNet re-reads the token from the
			// preferences anyway.
			getDataFromNet(platFormId, token, versionName, source);
			break;

		default:
			break;
		}
		
	}

	

}
