/*
 * Shows a paged list of income records fetched over HTTP for the order id passed in the "cpoId"
 * extra. onCreate wires the pull-to-refresh list and starts the first load. getData signs and
 * sends each page request, and its callbacks switch between the list and the error views.
 * Successful pages are appended to list, which the adapter shares. Pull-down and the retry button
 * reset to page 1, while pull-up asks for the next page.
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
import com.privovex.onepurse.adapter.HuoQiIncomeRecordAdapter;
import com.privovex.onepurse.bean.HuoQiIncomeRecordBean;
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

/**活期收益记录
 */
public class HuoQiIncomeRecordActivity extends Activity implements View.OnClickListener {
	
	/**
	 * 1-based number of the last requested page: pull-up raises it, pull-down and retry set it
	 * back to 1, and a failed later page lowers it again.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	private String token;
	private String versionName;
	private String cpoId;
	private String source = "YOUR_SOURCE_ID";
	/**
	 * Backing list handed to the adapter; it holds every page loaded since the last reset.
	 */
	private List<HuoQiIncomeRecordBean> list;
	
	/**
	 * Holds only the page parsed from the latest response before it is appended to list.
	 */
	private List<HuoQiIncomeRecordBean> tempList;
	
	private SharedPreferences sp;
	private MyApplication myApplication;
	private MyProgressDialog progressDialog;
	
	private ImageView iv_back;
	private PullToRefreshListView ptrlv;
	private TextView tv_net_wrong;
	private Button bt_again;
	
	private ListView listview;

	private HuoQiIncomeRecordAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_huoqi_income_list);

		// Sent as is in both the request and its signature; the investment list screen passes an
		// empty string here.
		cpoId = getIntent().getStringExtra("cpoId");
		
		tempList = new ArrayList<HuoQiIncomeRecordBean>();
		list = new ArrayList<HuoQiIncomeRecordBean>();
		
		sp = getSharedPreferences("user_info", MODE_PRIVATE);
		token = sp.getString("token", "");
		myApplication = (MyApplication) getApplication();
		source = myApplication.source;
		versionName = myApplication.getVersionName();
		
		progressDialog = new MyProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		
		ptrlv = (PullToRefreshListView) findViewById(R.id.ptrlv);
		// BOTH enables pull-down (reload) and pull-up (next page) on the same list.
		ptrlv.setMode(PullToRefreshBase.Mode.BOTH);
		tv_net_wrong = (TextView) findViewById(R.id.tv_net_wrong);
		bt_again = (Button) findViewById(R.id.bt_again);
		bt_again.setOnClickListener(this);
		
		listview = ptrlv.getRefreshableView();
		listview.setDividerHeight(2);

		ptrlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(HuoQiIncomeRecordActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Clearing and notifying the old adapter empties the rows at once, and dropping it
				// makes the next non-empty page build a fresh adapter.
				pageIndex = 1;
				list.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				adapter = null;
				getData(source, versionName, pageIndex, pageSize);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// No upper bound is checked; a page past the end comes back empty and adds
				// nothing.
				pageIndex++;
				getData(source, versionName, pageIndex, pageSize);
			}
		});
		getData(source, versionName, pageIndex, pageSize);
	}

	/**
	 * The parameters shadow the fields, so inside the callbacks pageIndex means the page this
	 * request asked for, not the current field value.
	 */
	private void getData(String source, String version, int pageIndex, int pageSize) {
		// Reads the token again so that a token stored after onCreate is used.
		token = sp.getString("token", "");

		// A 16000 ms timeout, zero cache expiry and no retries mean each call makes one fresh
		// request.
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
	
		// Whole seconds, e.g. 12345678 ms gives 12345; the same value goes into the signature and
		// the URL.
		long timeSpan = System.currentTimeMillis() / 1000;
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("pageIndex", String.valueOf(pageIndex));
		map.put("pageSize", String.valueOf(pageSize));
		map.put("source", source);
		map.put("version", version);
		map.put("cpoId", cpoId);
		map.put("timespan", String.valueOf(timeSpan));

		// Stays empty if MD5 is unavailable, and the request is still sent with an empty MD5
		// parameter.
		String md5 = "";
		
		try {
			// Signing happens before URL-encoding, so the hash covers the raw token while the URL
			// carries the encoded one; other values enter the URL unencoded.
			String sn = CommonUtil.getSnString(map);
			md5 = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}

		try {
			token = URLEncoder.encode(token, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		String url = "https://api.example/api/getCurrentInComeNoteListPage?token=" + token + "&source=" + source
				+ "&pageIndex=" + pageIndex + "&pageSize=" + pageSize + "&version=" + version + "&cpoId=" + cpoId
				+ "&timespan=" + timeSpan + "&MD5=" + md5;

		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				ptrlv.setVisibility(View.GONE);
				tv_net_wrong.setVisibility(View.VISIBLE);
				bt_again.setVisibility(View.VISIBLE);
				// Example: page 3 fails while the field is still 3, so it drops to 2 and the next
				// pull-up asks for 3 again; if a pull-down has reset the field to 1 meanwhile, it
				// is left alone.
				if (pageIndex > 1 && HuoQiIncomeRecordActivity.this.pageIndex == pageIndex) {
					HuoQiIncomeRecordActivity.this.pageIndex = pageIndex - 1;
				}
				ptrlv.onRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				ptrlv.setVisibility(View.VISIBLE);
				tv_net_wrong.setVisibility(View.GONE);
				bt_again.setVisibility(View.GONE);
				String result = responseInfo.result;
				System.out.println(">>>>>>>result123>>>>" + result);
				// An empty body leaves the list and adapter as they are.
				if (!TextUtils.isEmpty(result)) {
					Gson gson = new Gson();
					try {
						final JSONObject jo = new JSONObject(result);
						int success = jo.getInt("success");
						if (success == 1) {
							JSONArray joData = (JSONArray) jo.get("data");
							tempList = gson.fromJson(joData.toString(), new TypeToken<List<HuoQiIncomeRecordBean>>() {
							}.getType());
							if (tempList.size() != 0) {
								list.addAll(tempList);
								// The adapter wraps list itself, so later pages only need a notify
								// after addAll.
								if (adapter == null) {
									adapter = new HuoQiIncomeRecordAdapter(HuoQiIncomeRecordActivity.this,
											list);
									ptrlv.setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();
								}
							} else {
								// Only an empty first page shows the no-data toast; an empty later
								// page is silent.
								if (pageIndex == 1) {
									Toast.makeText(HuoQiIncomeRecordActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
								}
							}
							
						} else {
							// Any success value other than 1 shows the server's message and keeps
							// the current rows.
							String message = jo.getString("message");
							Toast.makeText(HuoQiIncomeRecordActivity.this, message, Toast.LENGTH_SHORT).show();
						}
						ptrlv.onRefreshComplete();
					} catch (Exception e) {
						ptrlv.onRefreshComplete();
						Toast.makeText(HuoQiIncomeRecordActivity.this, "json 解析出错", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onStart() {
				super.onStart();

				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
				// The list and error views stay hidden while the progress dialog is up, until one
				// of the callbacks chooses which to show.
				ptrlv.setVisibility(View.GONE);
				tv_net_wrong.setVisibility(View.GONE);
				bt_again.setVisibility(View.GONE);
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
			// Same reset as a pull-down, restarting from page 1 with an empty list.
			pageIndex = 1;
			list.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			adapter = null;
			getData(source, versionName, pageIndex, pageSize);
			break;
		}
	}
}
