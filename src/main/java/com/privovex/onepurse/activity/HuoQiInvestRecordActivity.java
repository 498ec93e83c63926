/*
 * Shows a paged list of detail records for one order, whose id arrives in the "cpoId" intent
 * extra, fetched over HTTPS into a pull-to-refresh list. onCreate reads the stored token and app
 * values, wires the refresh gestures and loads page 1. Every load goes through getData, which
 * signs the query parameters, sends a GET and, on success, appends parsed beans to the shared list
 * shown by the adapter. Pull-down and the retry button reset pageIndex to 1, clear the list and
 * drop the adapter; pull-up only advances pageIndex so new rows are appended.
 */
package com.privovex.onepurse.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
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
import com.privovex.onepurse.adapter.HuoQiInvestRecordAdapter;
import com.privovex.onepurse.bean.HuoQiInvestRecordBean;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class HuoQiInvestRecordActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Next page to request, starting at 1; pull-up increments it and the pull-down and retry paths
	 * reset it.
	 */
	private int pageIndex=1;
	private int pageSize=10;
	/**
	 * Replaced in onCreate by the application's source value before any request is made.
	 */
	private String source = "YOUR_SOURCE";
	private PullToRefreshListView ptrlv;
	private ImageView iv_back;
	private HuoQiInvestRecordAdapter adapter;
	private ListView listview;
	private MyApplication myApplication;
	private SharedPreferences sp;
	private String token;
	private String versionName;
	/**
	 * Rows accumulated across all loaded pages; the adapter is built on this same list object, so
	 * it is cleared and appended in place rather than replaced.
	 */
	private List<HuoQiInvestRecordBean> list;
	/**
	 * Holds only the rows parsed from the latest response before they are appended to list.
	 */
	private List<HuoQiInvestRecordBean> tempList;
	private MyProgressDialog progressDialog;
	private TextView tv_net_wrong;
	private Button bt_again;
	/**
	 * Sent with every page request and included in the signed parameters.
	 */
	private String cpoId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏ActionBar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_huoqi_invest_list);
		cpoId = getIntent().getStringExtra("cpoId");
		tempList = new ArrayList<HuoQiInvestRecordBean>();
		list = new ArrayList<HuoQiInvestRecordBean>();
		sp = getSharedPreferences("user_info", Activity.MODE_PRIVATE);
		token = sp.getString("token", "");
		myApplication = (MyApplication) getApplication();
		source = myApplication.source;
		versionName = myApplication.getVersionName();
		progressDialog = new MyProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		ptrlv = (PullToRefreshListView) findViewById(R.id.ptrlv);
		// BOTH enables pull-down refresh and pull-up loading of the next page.
		ptrlv.setMode(PullToRefreshBase.Mode.BOTH);
		tv_net_wrong = (TextView) findViewById(R.id.tv_net_wrong);
		bt_again = (Button) findViewById(R.id.bt_again);
		bt_again.setOnClickListener(this);
		listview = ptrlv.getRefreshableView();
		listview.setDividerHeight(2);
		ptrlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						HuoQiInvestRecordActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Clearing and notifying before nulling the adapter stops the view from showing
				// stale rows; with adapter null, the next successful response creates and sets a
				// new one.
				pageIndex = 1;
				list.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				adapter = null;
				getData(source, versionName, pageIndex, pageSize);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// For example, after pages 1 and 2 have loaded pageIndex is 2, so a pull-up
				// requests page 3 and its rows go after the existing 20.
				pageIndex = pageIndex+1;
				getData(source, versionName, pageIndex, pageSize);
				
			}
		
		});
		getData(source, versionName, pageIndex, pageSize);
		
		
	}

	private void getData(String source, String versionName, int pageIndex, int pageSize) {
		// Reread on every call because the field is overwritten below with its URL-encoded form.
		token = sp.getString("token", "");
		// 16000 ms timeout; caching and retries are turned off so each pull reaches the server
		// once and returns fresh data.
		final HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		// Whole seconds, e.g. 1,234,567 ms becomes 1,234; the same value goes into the signed map
		// and the URL.
		long timeSpan = System.currentTimeMillis()/1000;
		// The map holds the same parameters the URL sends, apart from MD5 itself, so CommonUtil
		// derives the signature string and its digest from them.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("pageIndex", String.valueOf(pageIndex));
		map.put("pageSize", String.valueOf(pageSize));
		map.put("source", source);
		map.put("cpoId", cpoId);
		map.put("version", versionName);
		map.put("timespan", String.valueOf(timeSpan));
		String MD5 = "" ;
		try {
			String snString = CommonUtil.getSnString(map);
			MD5 = CommonUtil.Md5(snString);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		// Encoding happens after signing, so the digest covers the raw token while the URL carries
		// the encoded one.
		try {
			token = URLEncoder.encode(token, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = "https://api.example/api/getCurrentProductOrderDetailListPage?token="+token+"&source="+source+"&pageIndex="+pageIndex+"&pageSize="+pageSize+"&version="+versionName+"&cpoId="+cpoId+"&timespan="+timeSpan+"&MD5="+MD5;
		httpUtils.send(HttpRequest.HttpMethod.GET, url , new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Hides the list, shows the network error text and retry button, and stops the
				// pull indicator.
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				ptrlv.setVisibility(View.GONE);
				tv_net_wrong.setVisibility(View.VISIBLE);
				bt_again.setVisibility(View.VISIBLE);
				ptrlv.onRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				ptrlv.setVisibility(View.VISIBLE);
				tv_net_wrong.setVisibility(View.GONE);
				bt_again.setVisibility(View.GONE);
				String result = arg0.result;
				System.out.println(">>>>>>>result123>>>>" + result);
				if (!TextUtils.isEmpty(result)) {
					Gson gson = new Gson();
					try {
						JSONObject jo = new JSONObject(result);
						int success = jo.getInt("success");
						// A success value of 1 means data holds an array of records; any other
						// value shows the server's message.
						if (success == 1) {
							JSONArray ja = (JSONArray) jo.get("data");
							tempList = gson.fromJson(ja.toString(),new TypeToken<List<HuoQiInvestRecordBean>>() {}.getType());
							// An empty page leaves the list untouched; the no-data toast appears
							// only when page 1 is empty, so reaching the end while paging stays
							// silent.
							if(tempList.size()!=0){
								list.addAll(tempList);
								// adapter is null on the first load and after any reset, so this
								// is where a fresh adapter is attached; later pages only notify.
								if(adapter == null ){
									adapter = new HuoQiInvestRecordAdapter(HuoQiInvestRecordActivity.this, list);
									ptrlv.setAdapter(adapter);
								}else{
									adapter.notifyDataSetChanged();
								}
							}else if(pageIndex==1){
								
								Toast.makeText(HuoQiInvestRecordActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
							}
							
						} else {
							String message = jo.getString("message");
							Toast.makeText(HuoQiInvestRecordActivity.this, message,Toast.LENGTH_SHORT).show();
						}
						ptrlv.onRefreshComplete();
					} catch (Exception e) {
						Toast.makeText(HuoQiInvestRecordActivity.this, "json 解析出错", Toast.LENGTH_SHORT)
						.show();
					}
				}
				ptrlv.onRefreshComplete();
			}
			
			@Override
			public void onStart() {
				super.onStart();
				// Runs before the request: shows the dialog and hides both the list and the error
				// views until onSuccess or onFailure picks which to show.
				if (progressDialog.isShowing() == false) {
					progressDialog.show();
				}
				ptrlv.setVisibility(View.GONE);
				tv_net_wrong.setVisibility(View.GONE);
				bt_again.setVisibility(View.GONE);
			}
			
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 后退
		case R.id.iv_back:
			finish();
			break;
		case R.id.bt_again:
			// Repeats the pull-down reset, except the old adapter is not notified before it is
			// dropped.
			pageIndex = 1;
			list.clear();
			adapter = null;
			getData(source, versionName, pageIndex, pageSize);
			break;
		default:
			break;
		}
	}
	
}
