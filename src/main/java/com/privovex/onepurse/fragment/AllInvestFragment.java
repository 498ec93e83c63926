/*
 * Shows the user's investment orders in a pull-to-refresh list, fetched one page at a time from a
 * signed GET request. onCreateView reads the session token from the "user_info" preferences and
 * the launching intent's "from" extra, then loads page 1. A pull-down resets to page 1, and
 * reaching the last row raises pageIndex and asks for the next page. loadData signs the query with
 * an MD5 digest and sends it; its callback parses the "data" array with Gson and either replaces
 * or extends the shared lists. The shared pageIndex field is lowered again by rollBackPage when a
 * later page fails or comes back empty.
 */
package com.privovex.onepurse.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.adapter.InvestRecordAdapter;
import com.privovex.onepurse.bean.investItem;
import com.privovex.onepurse.utils.CommonUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllInvestFragment extends BaseFragment {
	private PullToRefreshListView mListView;

	/**
	 * Page most recently requested: it starts at 1, the last-item listener raises it, and
	 * rollBackPage lowers it.
	 */
	private int pageIndex;
	private int pageSize;
	/**
	 * Backing list of the adapter; the same instance is cleared and refilled, so the adapter keeps
	 * showing it.
	 */
	private List<investItem> lists;
	private List<investItem> templist;
	private InvestRecordAdapter adapter;
	private Intent intent;
	private MyApplication myApplication;
	SharedPreferences sp;
	private String token;
	private String source = "SOURCE_KEY_PLACEHOLDER";
	private String versionName;
	/**
	 * From the "from" extra (0 when absent) and sent to the server as productType.
	 */
	private int from;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.fragment_invest_all,
				null);
		intent = getActivity().getIntent();
		from = intent.getIntExtra("from", 0);
		sp = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
		token = "" ;
		try {
			// Encoded copy kept in the field; loadData reads the raw token again itself.
			token =  URLEncoder.encode(sp.getString("token", ""),"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		myApplication = (MyApplication) getActivity().getApplication();
		versionName = myApplication.getVersionName ();
		// 分页的时候
		mListView = (PullToRefreshListView) view.findViewById(R.id.investList);
		pageIndex = 1;
		pageSize = 10;
		lists = new ArrayList<investItem>();
		loadData(pageIndex, pageSize, 0,token,source,from,versionName);
		
		// 设置下拉刷新模式
		mListView.setMode(Mode.PULL_FROM_START);
		
		// 设置刷新监听
		mListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 第一步：显示最后更新时间
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);

				// A pull always restarts at page 1, so the callback clears lists before adding the
				// new rows.
				pageIndex = 1;
				loadData(pageIndex, pageSize, 0,token,source,from,versionName);
			}
		});

		// 加载更多的时候
		mListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Raised before the request is sent; if that page fails or is empty, rollBackPage
				// undoes the raise.
				pageIndex++;
				loadData(pageIndex, pageSize, 0,token,source,from,versionName);
			}
		});
		return view;
	}

	/**
	 * The pageIndex parameter shadows the field and is final, so the callback sees the page this
	 * request asked for, not whatever the field holds when the response arrives; the shown callers
	 * always pass statusType 0.
	 */
	private void loadData(final int pageIndex, int pageSize, int statusType,String token,String source,int productType,String version) {
		
		// The signature is computed over the unencoded token, while the URL below carries the
		// URL-encoded form.
		String rawtoken = sp.getString("token", "")	;
		// 一：采用httputils
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		
		// Unix time in seconds; it is both signed and sent, so the digest changes from second to
		// second.
		long timespan = System.currentTimeMillis()/1000;
		
		// MD5 签名所用的参数
		HashMap<String, String> stringMapTest = new HashMap<String, String>();
		stringMapTest.put("pageIndex", String.valueOf(pageIndex));
		stringMapTest.put("pageSize", String.valueOf(pageSize));
		stringMapTest.put("source", source);
		stringMapTest.put("version",versionName );
		stringMapTest.put("productType", String.valueOf(productType));
		stringMapTest.put("statusType", String.valueOf(statusType));
		stringMapTest.put("token", rawtoken);
		stringMapTest.put("timespan", String.valueOf(timespan));
		String sncode = "" ;
		try {
			// getSnString builds the string to hash from the map and Md5 digests it; if MD5 is
			// unavailable, sncode stays empty and the request is still sent.
			String sn = CommonUtil.getSnString(stringMapTest);
			sncode = CommonUtil.Md5( sn);
		} catch (NoSuchAlgorithmException e2) {
			e2.printStackTrace();
		} 
		
		try {
			rawtoken =  URLEncoder.encode(rawtoken,"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url = "https://api4app.invest-portal.example/api/getUserOrderListByProductType?" + 
				"pageIndex=" + pageIndex + "&"+
				"pageSize=" + pageSize + "&" +
				"statusType=" + statusType + "&" +
				"token=" + rawtoken + "&" +
				"source=" + source + "&" +
				"productType=" + productType + "&" +
				"version=" + version + "&" +
				"timespan=" + timespan + "&" +
				"MD5="+ sncode ;
		
		// 日志中不输出 token
		System.out.println(">>>> 加载全部投资记录Url" + url.replace("&token=" + rawtoken + "&", "&token=***&"));
		
		httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {


					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Returns when the fragment is detached, because Toasts and the adapter
						// need the activity.
						if (getActivity() == null) {
							return;
						}
						String result = responseInfo.result;
						
						System.out.println(">>>>>>....加载全部投资记录result  2：" + result);
						if (!TextUtils.isEmpty(result)) {
							Gson gson = new Gson();
							try {
								JSONObject obj = new JSONObject(result);
								// "success" is checked before "data" is read. A response with
								// success 0 shows its message, and its array, if present, is still
								// parsed and added.
								int success = obj.getInt("success");
								if(success == 0){
									Toast.makeText(getActivity(), ""+obj.getString("message"), Toast.LENGTH_SHORT).show();
								}
								JSONArray array = obj.optJSONArray("data");
								// A missing "data" key becomes an empty array, so a page-1
								// response without data still clears the list.
								if (array == null) {
									array = new JSONArray();
								}
								
								// 使用Gson直接解析Json数组 templist用于联网解析后将数据先装入，根据pageIndex再添加到lists中
								templist = gson.fromJson(array.toString(),
										new TypeToken<List<investItem>>() {
										}.getType());
								// 联网得到数据
								if (pageIndex == 1) {
									// 第一页 清除原来数据
									lists.clear();
								} else {
									// Only later pages report the end; e.g. an empty page 4 sets
									// pageIndex back to 3, so the next scroll asks for page 4
									// again.
									if(templist.size() ==0){
										rollBackPage(pageIndex);
										Toast.makeText(getActivity(), "没有更多数据！", Toast.LENGTH_SHORT).show();
									}else{
										Toast.makeText(getActivity(), "加载更多", Toast.LENGTH_SHORT).show();
									}
								}
								// 把数据添加到最原始的集合中
								lists.addAll(templist);
								
								// Created on the first parsed response and reused after that,
								// since it holds the same lists instance.
								if(adapter == null){
									System.out.println(">>>>adapter == null");
									adapter = new InvestRecordAdapter(getActivity(), getActivity(), lists, versionName);
									mListView.setAdapter(adapter);
								}else{
									Log.i("url", "adapter != null");
									adapter.notifyDataSetChanged();
								}
								
							} catch (Exception e) {
								// A parse failure rolls the page back; if it happens before
								// addAll, lists is left as it was.
								rollBackPage(pageIndex);
								Toast.makeText(getActivity(), "json 解析出错", Toast.LENGTH_SHORT).show();
							}
						}
						// Also reached for an empty body, so the refresh header closes unless the
						// fragment was detached.
						mListView.onRefreshComplete();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						rollBackPage(pageIndex);
						mListView.onRefreshComplete();
					}
				});
	}

	/**
	 * Lowers pageIndex only if it still equals the failed page; e.g. requested 3 with the field at
	 * 3 gives 2, but if a refresh has meanwhile set it to 1, or the request was page 1, nothing
	 * changes.
	 */
	private void rollBackPage(int requested) {
		if (requested > 1 && pageIndex == requested) {
			pageIndex = requested - 1;
		}
	}


}
