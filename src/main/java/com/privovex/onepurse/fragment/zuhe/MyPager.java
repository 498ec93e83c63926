/*
 * Builds one paged pull-to-refresh list of combination items for a given id and product type, and
 * fills it from a signed HTTP GET. The constructor inflates the layout and reads the stored token
 * and the app's source and version. It then wires pull-down (back to page 1), pull-up (next page)
 * and the retry button to loadData. loadData signs the query parameters with an MD5 of
 * CommonUtil's parameter string, sends the request, and its callback switches between the list and
 * the network-error views. The shared lists field holds every loaded page and backs the adapter,
 * so page 1 clears it and later pages append to it.
 */
package com.privovex.onepurse.fragment.zuhe;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.adapter.ZuHeMutiAdapter;
import com.privovex.onepurse.bean.ZuheMutiBean;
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

public class MyPager {
	private Context activity;
	public int productType;
	private int id;
	public View view;
	public List<ZuheMutiBean> lists;
	public ZuHeMutiAdapter adapter;
	public int pageIndex;
	public int pageSize;
	private MyProgressDialog progressDialog;
	private String token;
	private HttpUtils httpUtils;
	private SharedPreferences sp;
	private String source;
	private PullToRefreshListView ptrlv;
	public boolean isNotFirst; //看看这个Fragment是否是第一次加载
	private TextView tv_net_wrong;
	private Button bt_again;
	private String versionName;
	private MyApplication myApplication;
	public MyPager(final Activity activity, int id, int productType) {
		this.activity = activity;
		this.productType = productType;
		this.id = id;
		view = View.inflate(activity, R.layout.fragment_zuhe_all, null);
		lists = new ArrayList<>();
		pageIndex = 1;
		pageSize = 10;
		progressDialog = new MyProgressDialog(activity);
		progressDialog.setCanceledOnTouchOutside(false);
		sp = activity.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
		token = sp.getString("token", "");
		// This encoded copy only lasts until the first load, because loadData reads the raw token
		// from preferences again.
		try {
			token = URLEncoder.encode(token, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		myApplication = (MyApplication) activity.getApplication();
		source = myApplication.source;
		versionName = myApplication.getVersionName();
		ptrlv = (PullToRefreshListView) view.findViewById(R.id.ptrlv);
		// BOTH enables both pull directions, so either listener method below can fire.
		ptrlv.setMode(PullToRefreshBase.Mode.BOTH);
		tv_net_wrong = (TextView) view.findViewById(R.id.tv_net_wrong);
		bt_again = (Button) view.findViewById(R.id.bt_again);
		bt_again.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retries with the current field pageIndex, so a failed next-page load asks again
				// for that same page.
				loadData(pageIndex, pageSize);
			}
		});
		ptrlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(activity, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Resetting to 1 makes onSuccess clear lists before appending, which replaces the
				// shown data.
				pageIndex = 1;
				loadData(pageIndex,pageSize);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The field advances before the request; after page 1, a pull-up requests page 2.
				pageIndex ++;
				loadData(pageIndex, pageSize);
			}
			
		});
	}
	public View getRootView(){
		return view;
	}

	/**
	 * These parameters shadow the fields, and the callback below reads the parameter values, not
	 * any later change to the fields.
	 */
	public void loadData(int pageIndex, int pageSize){
		isNotFirst = true;
		// Reads the raw token again so the signature below is computed over the unencoded value.
		token = sp.getString("token", "");
		httpUtils = new HttpUtils();
		// Zero cache expiry and zero retries mean each call reaches the network exactly once.
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		String md5 = "";
		// The timestamp is in seconds and goes both into the signed map and into the URL.
		long timespan = System.currentTimeMillis()/1000;
		HashMap<String, String> params = new HashMap<>();
		params.put("pageIndex", String.valueOf(pageIndex));
		params.put("pageSize", String.valueOf(pageSize));
		params.put("source", source);
		params.put("version", versionName);
		params.put("id", String.valueOf(id));
		params.put("productType", String.valueOf(productType));
		params.put("token", token);
		params.put("timespan", String.valueOf(timespan));
		try {
			// The signature covers the raw token, and URL encoding happens only afterwards, for
			// the query string.
			String sn = CommonUtil.getSnString(params);
			md5 = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e2) {
			e2.printStackTrace();
		}
		try {
			token = URLEncoder.encode(token, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The query repeats every signed parameter and adds the MD5 value; only the token is
		// URL-encoded.
		String url = "https://api.example/api/getCombinationThirdList?pageIndex=" + pageIndex + "&pageSize="
				+ pageSize + "&id=" + id + "&productType=" + productType + "&token=" + token 
				+ "&source=" + source + "&version=" + versionName + "&timespan=" + timespan + "&MD5=" + md5;
		
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				// While loading, the dialog is the only visible feedback because the list and the
				// error views are all hidden.
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
				ptrlv .setVisibility(View.GONE);
				tv_net_wrong.setVisibility(View.GONE);
				bt_again.setVisibility(View.GONE);
				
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
				System.out.println(">>>>....result:"+result);
				try {
					JSONObject jb = new JSONObject(result);
					// A success of 0 shows the server's message and leaves lists untouched.
					int success = jb.getInt("success");
					if (success == 0) {
						String message = jb.getString("message");
						Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
						ptrlv.onRefreshComplete();
					} else {
						Gson gson= new Gson();
						// The "data" value is parsed as a JSON array of ZuheMutiBean.
						List<ZuheMutiBean> tempList = gson.fromJson(jb.get("data").toString(), new TypeToken<List<ZuheMutiBean>>(){}.getType());
						// For page 1, old items are dropped and the adapter is told at once, so it
						// never reports the old size.
						if (pageIndex == 1) {
							lists.clear();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
						lists.addAll(tempList);
						if (lists.size() == 0) {
						} else { //加载全局变量成功
							// An empty page while items already exist is treated as the end of the
							// data.
							if (tempList.size() == 0) {
								Toast.makeText(activity, "没有更多数据", Toast.LENGTH_SHORT).show();
							} else if(adapter == null){
								adapter = new ZuHeMutiAdapter(activity, lists);
								System.out.println(">................productType:" + productType + ">>>>>...........hehe");
								ptrlv.setAdapter(adapter);
							}else{
								adapter.notifyDataSetChanged();
								System.out.println(">................productType:" + productType + ">>>>>...........sssssssssssssssssssssshehe");
							}
						}
						// Every response path calls onRefreshComplete so that the pull indicator
						// stops.
						ptrlv.onRefreshComplete();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(activity, "数据解析失败", Toast.LENGTH_SHORT).show();
					ptrlv.onRefreshComplete();
				}
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// A failed request hides the list and shows the error text and the retry button,
				// which reloads the same pageIndex.
				ptrlv .setVisibility(View.GONE);
				tv_net_wrong.setVisibility(View.VISIBLE);
				bt_again.setVisibility(View.VISIBLE);
				ptrlv.onRefreshComplete();
			}
		});
	}
}
