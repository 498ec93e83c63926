/*
 * Shows a paged list of all current-product investment orders, headed by total investment and
 * total income. onCreate builds the pull-to-refresh list with a summary header and starts the
 * first load. getData signs and sends each page request, and its callbacks switch between the list
 * and the error views. A successful response replaces bean; its items are appended to list, and on
 * page 1 a handler message writes its totals into the header. Tapping an order opens its detail
 * screen, and tapping either total opens the matching record screen.
 */
package com.privovex.onepurse.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.adapter.HuoQiInvestListAdapter;
import com.privovex.onepurse.bean.HuoQiInvestListBean;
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

import org.json.JSONObject;

/**活期--总投资记录（所有的）
 */
public class HuoQiInvestListActivity extends Activity implements View.OnClickListener {

	/**
	 * 1-based number of the last requested page: pull-up raises it, pull-down and retry set it
	 * back to 1, and a failed later page lowers it again.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	private String token;
	private String versionName;
	private String source = "YOUR_SOURCE_ID";
	/**
	 * Backing list for the adapter; list index i is shown at list position i + 2 because of the
	 * two header rows.
	 */
	private List<HuoQiInvestListBean.HuoQiInvestListItem> list;

	/**
	 * Replaced by every successful response; the handler reads the totals from whatever bean holds
	 * when its message runs.
	 */
	private HuoQiInvestListBean bean;
	private List<HuoQiInvestListBean.HuoQiInvestListItem> tempList;

	private SharedPreferences sp;
	private MyApplication myApplication;
	private MyProgressDialog progressDialog;

	private ImageView iv_back;
	private TextView tv_title;
	private PullToRefreshListView ptrlv;
	private TextView tv_net_wrong;
	private Button bt_again;
	
	private View header;
	private ListView listview;
	
	private RelativeLayout rl_total_invest;
	private TextView tv_total_invest_show;
	private TextView tv_total_invest;
	
	private RelativeLayout rl_total_income;
	private TextView tv_total_income_show;
	private TextView tv_total_income;
	
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_huoqi_invest_list);

		list = new ArrayList<HuoQiInvestListBean.HuoQiInvestListItem>();
		tempList = new ArrayList<HuoQiInvestListBean.HuoQiInvestListItem>();

		sp = getSharedPreferences("user_info", MODE_PRIVATE);
		token = sp.getString("token", "");
		myApplication = (MyApplication) getApplication();
		source = myApplication.source;
		versionName = myApplication.getVersionName();

		progressDialog = new MyProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("活期投资");
		ptrlv = (PullToRefreshListView) findViewById(R.id.ptrlv);
		ptrlv.setMode(PullToRefreshBase.Mode.BOTH);
		tv_net_wrong = (TextView) findViewById(R.id.tv_net_wrong);
		bt_again = (Button) findViewById(R.id.bt_again);
		bt_again.setOnClickListener(this);

		// The header is a separate layout, and its two rows are click targets handled in onClick.
		header = View.inflate(this, R.layout.head_huoqi_invest_list, null);
		rl_total_invest = (RelativeLayout) header.findViewById(R.id.rl_total_invest);
		rl_total_invest.setOnClickListener(this);
		tv_total_invest_show = (TextView) header.findViewById(R.id.tv_total_invest_show);
		tv_total_invest = (TextView) header.findViewById(R.id.tv_total_invest);
		rl_total_income = (RelativeLayout) header.findViewById(R.id.rl_total_income);
		rl_total_income.setOnClickListener(this);
		tv_total_income_show = (TextView) header.findViewById(R.id.tv_total_income_show);
		tv_total_income = (TextView) header.findViewById(R.id.tv_total_income);

		listview = ptrlv.getRefreshableView();
		// Added before any adapter is set, which older Android versions require for header views.
		listview.addHeaderView(header);

		ptrlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(HuoQiInvestListActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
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
				pageIndex++;
				getData(source, versionName, pageIndex, pageSize);
			}
		});
		ptrlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// positions 0 and 1 are the pull-to-refresh header and the summary header
				if(position>=2){
					Intent intent = new Intent(HuoQiInvestListActivity.this, HuoQiDetailActivity.class);
					// Index example: tapping position 2 opens list.get(0), passing its id as the
					// detail screen's cpoId.
					intent.putExtra("cpoId", list.get(position - 2).id);
					intent.putExtra("productName", list.get(position - 2).productName);
					startActivity(intent);
				}
			}
		});
		getData(source, versionName, pageIndex, pageSize);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.bt_again:
			pageIndex = 1;
			list.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			adapter = null;
			getData(source, versionName, pageIndex, pageSize);
			break;
		case R.id.rl_total_invest:
			intent = new Intent(HuoQiInvestListActivity.this, HuoQiInvestRecordActivity.class);
			// Both record screens get an empty cpoId, which they put unchanged into their signed
			// request.
			intent.putExtra("cpoId", "");
			startActivity(intent);
			break;
		case R.id.rl_total_income:
			intent = new Intent(HuoQiInvestListActivity.this, HuoQiIncomeRecordActivity.class);
			intent.putExtra("cpoId", "");
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * Created on the first successful response after a reset, even when that page has no items,
	 * and kept for later pages.
	 */
	private HuoQiInvestListAdapter adapter;

	/**
	 * The parameters shadow the fields, so inside the callbacks pageIndex means the page this
	 * request asked for; unlike the record screens, the request carries no cpoId.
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
		map.put("timespan", String.valueOf(timeSpan));

		// Stays empty if MD5 is unavailable, and the request is still sent with an empty MD5
		// parameter.
		String md5 = "";

		try {
			// Signing happens before URL-encoding, so the hash covers the raw token while the URL
			// carries the encoded one.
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

		String url = "https://api.example/api/getCurrentProductOrderList?token=" + token + "&source="
				+ source + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize + "&version=" + version + "&timespan="
				+ timeSpan + "&MD5=" + md5;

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
				// pull-up asks for 3 again; if a reset has set the field to 1 meanwhile, it is
				// left alone.
				if (pageIndex > 1 && HuoQiInvestListActivity.this.pageIndex == pageIndex) {
					HuoQiInvestListActivity.this.pageIndex = pageIndex - 1;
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
				if (!TextUtils.isEmpty(result)) {
					Gson gson = new Gson();
					try {
						JSONObject jo = new JSONObject(result);
						int success = jo.getInt("success");
						if (success == 1) {
							// Here "data" is an object: it is parsed whole into bean, and its
							// orderItemsList is the page of orders.
							JSONObject joData = (JSONObject) jo.get("data");
							bean = gson.fromJson(joData.toString(), HuoQiInvestListBean.class);
							tempList = bean.orderItemsList;
							// Only the first page refreshes the header totals and can show the
							// no-data toast; later pages only append.
							if (pageIndex == 1) {
								// The totals are written when the handler processes this message,
								// reading bean as it is at that moment.
								handlder.sendEmptyMessage(0);
								list.addAll(tempList);
								if(tempList.size()==0){
									Toast.makeText(HuoQiInvestListActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
								}
							} else {
								list.addAll(tempList);
							}
							if (adapter == null) {
								adapter = new HuoQiInvestListAdapter(HuoQiInvestListActivity.this, list);
								ptrlv.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
						} else {
							// Any success value other than 1 shows the server's message and keeps
							// the current rows and totals.
							String message = jo.getString("message");
							Toast.makeText(HuoQiInvestListActivity.this, message, Toast.LENGTH_SHORT).show();
						}
						ptrlv.onRefreshComplete();
					} catch (Exception e) {
						// Malformed JSON, a non-object "data" or a null item list all end here
						// with the parse-error toast.
						ptrlv.onRefreshComplete();
						Toast.makeText(HuoQiInvestListActivity.this, "json 解析出错", Toast.LENGTH_SHORT).show();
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

	/**
	 * Every message is handled the same way, whatever its what value: amounts are formatted by
	 * getTwoPointDoubleNum, and each label shows its unit in full-width parentheses.
	 */
	private Handler handlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			tv_total_invest.setText(CommonUtil.getTwoPointDoubleNum(bean.investAmount));
			tv_total_invest_show.setText("总投资（" + bean.investUnit + "）");
			
			tv_total_income.setText(CommonUtil.getTwoPointDoubleNum(bean.incomeAmount));
			tv_total_income_show.setText("总收益（" + bean.incomeUnit + "）");
		}
	};
}
