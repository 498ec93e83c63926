/*
 * Shows the signed-in user's list of shipping addresses, fetched from the server, with pull-down
 * refresh, a retry button after a network failure, and an edit toggle that switches every row's
 * display mode. loadAddressList signs the token, source, version and a seconds timestamp with
 * CommonUtil, sends a GET through xUtils, and its callbacks switch between the list and the error
 * views before copying the parsed beans into the shared `lists`. The adapter is created lazily and
 * then only notified, so any path that nulls it gets a fresh one on the next load or edit. Leaving
 * through the back icon or back key returns the first address in the list as the activity result.
 * A static `instance` lets other screens reach the live activity and call its reload methods.
 */
package com.privovex.onepurse.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.adapter.ShangPinAddressAdapter;
import com.privovex.onepurse.bean.ShangPinAddressBean;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品地址列表界面
 * 
 */
public class ShangPinAddressActivity extends Activity implements View.OnClickListener {

	private ImageView iv_back;
	/** 地址编辑 */
    private TextView txt_address_edit;
	/** 新增 */
    private TextView txt_add_new_address;
	/** 下拉刷新 */
	private PullToRefreshListView ptrlv;
	private MyApplication myApplication;
	/**
	 * Copied from MyApplication and sent unencoded as the "source" query value.
	 */
	private String source;
	private String versionName;
	private MyProgressDialog progressDialog;
	private String token;
	/**
	 * The single list object handed to every adapter; loads refill it with clear/addAll so
	 * adapters keep seeing the current rows. passbackAddress and editAddressList also read it.
	 */
	List<ShangPinAddressBean> lists;
	List<ShangPinAddressBean> templist;
	private SharedPreferences sp;
	/**
	 * These seven fields are filled only by passbackAddress, from the first address or with empty
	 * strings.
	 */
	private String contactName;
	private String phoneNo;
	private String province;
	private String city;
	private String town;
	private String address;
	private String addressID;
	/** 没网络时的显示 */
    private TextView tv_net_wrong;
	/** 再次加载 */
    private TextView bt_again;
    /**
     * Null means the next successful load or edit builds a new adapter and attaches it to the list
     * view.
     */
    ShangPinAddressAdapter adapter;
    /**
     * Set in onCreate and cleared in onDestroy only when it still points at this activity, so a
     * newer instance is not wiped when an older one is destroyed.
     */
    public static ShangPinAddressActivity instance;
    /**
     * Read from the "productId" extra, defaulting to 0, and passed to every adapter this screen
     * creates.
     */
    private int productId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shangpin_address);
		productId = getIntent().getIntExtra("productId", 0);
		progressDialog = new MyProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		instance = this;

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		txt_address_edit = (TextView) findViewById(R.id.txt_address_edit);
		txt_address_edit.setOnClickListener(this);
		txt_add_new_address = (TextView) findViewById(R.id.txt_add_new_address);
		txt_add_new_address.setOnClickListener(this);
		tv_net_wrong = (TextView) findViewById(R.id.tv_net_wrong);
		bt_again = (Button) findViewById(R.id.bt_again);
        bt_again.setOnClickListener(this);
		
        ptrlv = (PullToRefreshListView) findViewById(R.id.list_address);
		// Only pulling from the top triggers a refresh, which is why onPullUpToRefresh is empty.
		ptrlv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		myApplication = (MyApplication) getApplication();
		source = myApplication.source;
		versionName = myApplication.getVersionName();
		lists = new ArrayList<ShangPinAddressBean>();
		//请求数据
		loadAddressList(token,source,versionName);

		ptrlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
                // The rows are cleared and the adapter notified before the reference is dropped,
                // so the view shows an empty list rather than stale rows while the request runs,
                // and onSuccess attaches a new adapter.
                lists.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				adapter = null;
				loadAddressList(token,source,versionName);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
	}
	
	/**
	 * Reloads at once on the calling thread; shuxinData below posts the same reload to run later.
	 */
	public void shuaxinData(){
		loadAddressList(token,source,versionName);
	}
	
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

	/**加载地址数据列表
	 * @param versionName 
	 * @param source 
	 * @param token */
	private void loadAddressList(String token, String source, String versionName) {
		// The parameter is replaced by the saved "token" preference, an empty string when none is
		// stored, so callers' token arguments are not used.
		token = sp.getString("token", "");
		// 16000 ms timeout; caching is turned off and retries set to 0 so each call reaches the
		// server exactly once.
		HttpUtils httputils = new HttpUtils(16000);
		httputils.configCurrentHttpCacheExpiry(0);
		httputils.configDefaultHttpCacheExpiry(0);
		httputils.configRequestRetryCount(0);

		long timespan = System.currentTimeMillis() / 1000;
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("source", source);
		map.put("version", versionName);
		map.put("timespan", String.valueOf(timespan));
		// Stays empty if MD5 is unavailable, and the request is still sent with that empty value.
		String MD5 = "";
		try {
			// The signature covers the raw token; URL-encoding happens only afterwards, for the
			// query string.
			String sn = CommonUtil.getSnString(map);
			MD5 = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		try {
			token = URLEncoder.encode(token, "UTF-8");
        } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Only the token is encoded; source and version go into the URL as they are.
		String url = "https://api.shop.example/api/getUserAddressList?token=" + token
				+ "&source=" + source + "&version=" + versionName + "&timespan="
				+ timespan + "&MD5=" + MD5;
		httputils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				// While the request runs, the list, the error text and the retry button are all
				// hidden behind the progress dialog.
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
				ptrlv.setVisibility(View.GONE);
				tv_net_wrong.setVisibility(View.GONE);
				bt_again.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				ptrlv.setVisibility(View.GONE);
				tv_net_wrong.setVisibility(View.VISIBLE);
				bt_again.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				ptrlv.setVisibility(View.VISIBLE);
				tv_net_wrong.setVisibility(View.GONE);
				bt_again.setVisibility(View.GONE);
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				String result = responseInfo.result;
				System.out.println(">>>>>>>>>addresslist result>>>>>>>>"+ result);
				// An empty body skips parsing and leaves only the refresh indicator to be stopped.
				if (!TextUtils.isEmpty(result)) {
					Gson gson = new Gson();
					try {
						JSONObject jb = new JSONObject(result);
						// Anything other than success == 1 shows the server's "message" text as a
						// toast and leaves the current rows unchanged.
						if (jb.getInt("success") == 1) {
							JSONArray ja = (JSONArray) jb.get("data");
							templist = gson.fromJson(
									ja.toString(),
									new TypeToken<List<ShangPinAddressBean>>() {
									}.getType());
							lists.clear();
							lists.addAll(templist);
							System.out.println(">>>>lists.size>>>>>>>>>>>"+lists.size());
							// With no addresses, the add-address screen opens unless isJump is
							// set, and an adapter is still attached. This branch calls
							// onRefreshComplete itself because its early return skips the call at
							// the end.
							if (lists.size() == 0) {
								if(!isJump){
									Intent intent = new Intent(
											ShangPinAddressActivity.this,ShangPinAddAddressActivity.class);
									ShangPinAddressActivity.this
											.startActivity(intent);
								}
								if (adapter == null) {
									// the old adapter may still be attached to the emptied list
									adapter = new ShangPinAddressAdapter(ShangPinAddressActivity.this, lists,productId);
									ptrlv.setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();
								}
                                ptrlv.onRefreshComplete();
								return;
							}
							if(adapter == null){
								adapter = new ShangPinAddressAdapter(ShangPinAddressActivity.this, lists,productId);
								ptrlv.setAdapter(adapter);
							}else{
								adapter.notifyDataSetChanged();
		
							}
						} else {
							String message = jb.getString("message");
							Toast.makeText(ShangPinAddressActivity.this,message, Toast.LENGTH_SHORT).show();
						}

					} catch (Exception e) {
						// Any exception while parsing lands here, such as a missing key, a "data"
						// value that is not an array or a Gson failure.
						Toast.makeText(ShangPinAddressActivity.this, "json 解析出错",Toast.LENGTH_SHORT).show();
					}
				}
				ptrlv.onRefreshComplete();
			}
		});

	}
	
	public void shuxinData(){
        // The Handler is bound to the current thread's looper, so the reload runs after the work
        // already queued there.
        new Handler().post(new Runnable() {
            
            @Override
            public void run() {
				loadAddressList(token,source,versionName);
            }
        });
    }

	/**
	 * 事件处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			passbackAddress();
			finish();
			break;
		case R.id.bt_again:
            // Same reset as a pull-down: empty rows and a null adapter, so the next success
            // attaches a new one.
            lists.clear();
            adapter = null;
            loadAddressList(token,source,versionName);
            break;
		case R.id.txt_address_edit:
			// isClick flips on each tap, and editAddressList copies the new value onto every row.
			if (!isClick) {
				isClick = true;
				txt_address_edit.setText("完成");
				editAddressList();
			} else {
				isClick = false;
				txt_address_edit.setText("编辑");
				editAddressList();
			}
			break;
		case R.id.txt_add_new_address:
			Intent intent = new Intent(this, ShangPinAddAddressActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/** 是否处于编辑状态 */
    private boolean isClick = false;
	/**
	 * Public flag read only in onSuccess; while true, an empty result does not open the
	 * add-address screen.
	 */
	public boolean isJump = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the screen and returns false; other keys go to the default
		// handling.
		boolean flag = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			passbackAddress();
			finish();
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/** 点击返回时传递最上面的地址信息 */
    private void passbackAddress() {
		Intent intent = new Intent();
		if (lists.size()!=0) {
			contactName = lists.get(0).contactName;
			phoneNo = lists.get(0).phoneNo;
			province = lists.get(0).province;
			city = lists.get(0).city;
			town = lists.get(0).town;
			address = lists.get(0).address;
			addressID = lists.get(0).iD;
		}else{
			contactName = "";
			phoneNo = "";
			province = "";
			city = "";
			town = "";
			address = "";
			addressID = "";
		}
        intent.putExtra("contactName", contactName);
        intent.putExtra("phoneNo", phoneNo);
        intent.putExtra("province", province);
        intent.putExtra("city", city);
        intent.putExtra("town", town);
        intent.putExtra("address", address);
        intent.putExtra("iD", addressID);
        
		setResult(5347, intent);
	}

	/** 编辑后列表的展示方式改变 */
	private void editAddressList() {
		for (ShangPinAddressBean item : lists) {
			item.isClick = isClick;
		}
		if(adapter == null){
			adapter = new ShangPinAddressAdapter(this, lists,productId);
			ptrlv.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}
	
}
