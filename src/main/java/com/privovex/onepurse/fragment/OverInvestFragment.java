/*
 * Shows the signed-in user's finished investment records (statusType 2) in a pull-to-refresh list,
 * one page of 10 at a time, from a signed GET request. onCreateView reads the version, the product
 * filter `from` and orderType from the host InvestRecordActivity, then calls loadData for page 1.
 * Pulling down calls reLoadData from page 1. Reaching the last item calls loadData for the next
 * page, and shuaxin re-reads the filters and reloads. All these paths share pageIndex, the `lists`
 * collection that backs the adapter, and the adapter itself.
 */
package com.privovex.onepurse.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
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
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.activity.InvestRecordActivity;
import com.privovex.onepurse.adapter.InvestRecordAdapter;
import com.privovex.onepurse.bean.investItem;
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
 * 已结束投资记录页面  fragment
 * 
 */
public class OverInvestFragment extends BaseFragment{
	
	private Intent intent;
	/**
	 * Product filter taken from the host activity; it is sent to the server as the productType
	 * parameter.
	 */
	private int from;

	private PullToRefreshListView mListView;
	/**
	 * 1-based page last requested; load-more raises it before sending, and the callbacks lower it
	 * again when that page comes back empty or fails.
	 */
	private int pageIndex;
	private int pageSize;
	
	/**
	 * Items parsed from the most recent response, before they are merged into lists.
	 */
	private List<investItem> templist; // 临时的数据list
	
	private MyApplication myApplication; // 全局变量
	
	/**
	 * Sent as the source parameter and included in the signed map.
	 */
	private String source = "aXi82bvD";
	private String versionName ; // 版本号
	private int orderType;
	
	SharedPreferences sp;
	private String token;
	
	/**
	 * Backing list handed to the adapter; it is changed in place so that notifyDataSetChanged
	 * shows the new contents.
	 */
	private List<investItem> lists;
	private InvestRecordAdapter adapter;
	
	private MyProgressDialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.fragment_invest_all, null);
		
		myApplication = (MyApplication) getActivity().getApplication();
		versionName = myApplication.getVersionName(); // 版本号
		
		progressDialog = new MyProgressDialog(getActivity());
		progressDialog.setCanceledOnTouchOutside(false);
		
		intent = getActivity().getIntent();
		// Both casts assume the host is InvestRecordActivity; any other host throws
		// ClassCastException here.
		from = ((InvestRecordActivity)getActivity()).getfrom();
		orderType = ((InvestRecordActivity)getActivity()).getorderType();
		
		System.out.println(">>>>>>>>fromover>>>>>>   "+from);
		
		sp = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
//		从sp 获取， token
		token = "" ;
		try {
			// The encoded value is kept only in the field; loadData and reLoadData read the raw
			// token from the preferences again, so this encoding never reaches a request.
			token = URLEncoder.encode(sp.getString("token", ""), "UTF-8");
			// 用户帐号的token ,需要转码
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		mListView = (PullToRefreshListView) view.findViewById(R.id.investList);
		
		// The first request therefore carries pageIndex=1&pageSize=10.
		pageIndex = 1;
		pageSize = 10;
		
		lists = new ArrayList<investItem>();
		// 为list 存放数据做准备
		loadData(pageIndex,pageSize,2,token,source,from,versionName,orderType);
		
		// Only pull-from-start is enabled, so paging forward depends entirely on the last-item
		// listener below.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START); // 模式  只有下拉刷新
		
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() { // 监听 刷新的回调
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				
				
				String label = DateUtils.formatDateTime(getActivity(), System
						.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				
				// Resetting the field makes the next load-more request page 2.
				pageIndex = 1; // 从第一条 开始
				
				reLoadData(pageIndex, pageSize, 2, token, source,from,versionName,orderType);
				
			}
		});
		
		//	监听，滑动到最后一个item时
		mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				//加载更多
				pageIndex ++;
				
				loadData(pageIndex,pageSize,2,token,source,from,versionName,orderType);
				
			}
		});
		
		
		return view;
	}
	
//	异步请求数据   
	private void loadData(int pageIndex,int pageSize,int statusType,String token,String source,int productType,String version ,int orderType) {
		
		// Replaces the token argument with the raw stored value, so the signature is computed over
		// the unencoded token; URL encoding only happens after signing.
		token = sp.getString("token", "");
		
		// 16000 ms timeout; cache expiry 0 and zero retries mean each call reaches the server
		// exactly once.
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0L);
		httpUtils.configDefaultHttpCacheExpiry(0L);
		httpUtils.configRequestRetryCount(0);
		
		// 当前时间
		long timespan = System.currentTimeMillis() / 1000;
		
		
		// 加入到map中，计算MD5值
		Map<String, String> map = new HashMap<String, String>();
		// The map holds every query parameter except MD5; CommonUtil.getSnString builds a string
		// from it and Md5 hashes that string. If MD5 is unavailable, the MD5 parameter is sent
		// empty.
		map.put("pageIndex", String.valueOf(pageIndex));
		map.put("pageSize", String.valueOf(pageSize));
		map.put("statusType", String.valueOf(statusType));
		map.put("token", token);
		map.put("productType", String.valueOf(productType));
		map.put("orderType", String.valueOf(orderType));
		map.put("source", source);
		// Signs the versionName field while the URL uses the version argument; every caller passes
		// versionName, so the two agree.
		map.put("version", versionName);
		map.put("timespan", String.valueOf(timespan));

		String MD5 = "";
		String Sn;
		try {
			Sn = CommonUtil.getSnString(map);
			MD5 = CommonUtil.Md5(Sn);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}

		// 对送到后台 getUserOrderListByProductTypeNew 接口中的token，进行转码
		try {
			token = URLEncoder.encode(token, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		// Carries the same values as the signed map, except that the token is URL-encoded.
		String url = "https://api.app.example/api/" + "getUserOrderListByProductTypeNew" + "?pageIndex=" + pageIndex
					+"&pageSize="+pageSize
					+"&statusType="+statusType
					+"&token="+token 
					+"&source="+source
					+"&productType=" + productType 
					+"&version=" + version
					+"&orderType="+orderType
					+"&timespan=" + timespan 
					+"&MD5="+MD5;
		
		// Masks the token in the log by replacing the encoded token that appears in the URL.
		System.out.println(">>>>>touzi  yijieshu>>>>"+url.replace("&token=" + token, "&token=***"));
		
		
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();  
				// Checking isShowing keeps overlapping requests from opening a second dialog.
				if(!progressDialog.isShowing()){
					progressDialog.show();
					}				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}	
				
				
				String result = responseInfo.result;
				System.out.println(">>>>>>....加载已结束投资记录result  2："+result);
				// An empty body skips parsing but still ends the refresh indicator below.
				if (!TextUtils.isEmpty(result)) {
					Gson gson = new Gson();
					try {
						JSONObject jb = new JSONObject(result);
						JSONArray ja = (JSONArray) jb.get("data"); // 取得 具体的 数据 
						int success = jb.getInt("success");
						// A failure flag only shows the server message; parsing still continues,
						// so a missing or non-array data field falls into the catch.
						if (success == 0) {
							Toast.makeText(getActivity(), ""+ jb.getString("message"), Toast.LENGTH_SHORT).show();
						}
//						解析得到 临时的list 集合
						templist = gson.fromJson(
								ja.toString(),	// 最底层的
								new TypeToken<List<investItem>>() {
								}.getType());
						// Here pageIndex is the page this request asked for, not the field; page 1
						// replaces the list. Example: the field is 3 and page 3 comes back empty;
						// if the field is still 3, it drops back to 2, so the next scroll asks for
						// page 3 again. If a refresh has reset the field in the meantime, it is
						// left alone.
						if (pageIndex == 1) {
							lists.clear();
						} else if (templist.size() == 0 ) {
							if (OverInvestFragment.this.pageIndex == pageIndex) {
								OverInvestFragment.this.pageIndex--;
							}
							Toast.makeText(getActivity(), "没有更多数据！", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getActivity(), "加载更多", Toast.LENGTH_SHORT).show();
						}
						// Appends the page; for page 1 this follows the clear, so the list is
						// replaced.
						lists.addAll(templist);
						
						// The adapter is created on the first successful parse and wraps lists
						// itself, so later pages only need a notify.
						if (adapter == null) {
							System.out.println(">>>>adapter == null");
							adapter = new InvestRecordAdapter(getActivity(),getActivity(), lists,versionName);
							mListView.setAdapter(adapter);
						} else {
							Log.i("url", "adapter != null");
							adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						// The callback can arrive after the fragment is detached, when getActivity
						// returns null.
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "json 解析出错", Toast.LENGTH_SHORT).show();
						}
					}
				}
				
				// Runs on every path through onSuccess, so the pull indicator always stops.
				mListView.onRefreshComplete();

			}

			@Override
			public void onFailure(HttpException error, String msg) {

				// Same rollback as an empty page; a failed page 1 leaves the field unchanged.
				if (pageIndex > 1 && OverInvestFragment.this.pageIndex == pageIndex) {
					OverInvestFragment.this.pageIndex--;
				}

				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}	
				
				mListView.onRefreshComplete();
			}

		});
		
	}
	
//	刷新，重新加载数据
	protected void reLoadData(int pageIndex,int pageSize,int statusType,String token,String source,int productType,String version ,int orderType) {
		
		// As in loadData: the raw stored token is signed, and encoding comes after.
		token = sp.getString("token", "");
		
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0L);
		httpUtils.configDefaultHttpCacheExpiry(0L);
		httpUtils.configRequestRetryCount(0);
		
		// 当前时间
		long timespan = System.currentTimeMillis() / 1000;
		
		
		// 加入到map中，计算MD5值
		Map<String, String> map = new HashMap<String, String>();
		map.put("pageIndex", String.valueOf(pageIndex));
		map.put("pageSize", String.valueOf(pageSize));
		map.put("statusType", String.valueOf(statusType));
		map.put("token", token);
		map.put("productType", String.valueOf(productType));
		map.put("orderType", String.valueOf(orderType));
		map.put("source", source);
		// Unlike loadData, this signs the version argument, which is the same value the URL sends.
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

		// 对送到后台 getUserOrderListByProductTypeNew 接口中的token，进行转码
		try {
			token = URLEncoder.encode(token, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		String url = "https://api.app.example/api/" + "getUserOrderListByProductTypeNew" + "?pageIndex=" + pageIndex
					+"&pageSize="+pageSize
					+"&statusType="+statusType
					+"&token="+token 
					+"&source="+source
					+"&productType=" + productType 
					+"&version=" + version
					+"&orderType="+orderType
					+"&timespan=" + timespan 
					+"&MD5="+MD5;
		
		System.out.println(">>>>>>shuaxin url >>>>>"+url.replace("&token=" + token, "&token=***"));
		
		
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();  
				if(!progressDialog.isShowing()){
					progressDialog.show();
					}				
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}	
				mListView.onRefreshComplete();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}	
				
				
				String result = responseInfo.result;
				
				System.out.println(">>>>>>>shuaxin resul>>>>" +result);
				
				
				if (!TextUtils.isEmpty(result)) {
					Gson gson = new Gson();
					
					// Local counter, recreated for every response.
					int i = 0;
					
					try {
						
						JSONObject jb = new JSONObject(result);
						JSONArray ja = (JSONArray) jb.get("data"); // 取得 具体的 数据 

//						解析得到 临时的list 集合
						templist = new ArrayList<investItem>();
						templist = gson.fromJson(
								ja.toString(),	// 最底层的
								new TypeToken<List<investItem>>() {
								}.getType());
						
						System.out.print(">>>>shuaxin ccccc>>>>>>"+templist.size());
						
						
						// The page is first appended. If the adapter already exists, lists is then
						// cleared and refilled from the same JSON, so it ends up holding exactly
						// the new page. Example: 30 items shown and 10 returned gives 10, not 40.
						// If lists is still empty after the append, the adapter is neither created
						// nor notified.
						lists.addAll(templist);

						if (lists.size() > 0) {
							if (adapter == null) {
								adapter = new InvestRecordAdapter(getActivity(),getActivity(), lists,versionName);
								mListView.setAdapter(adapter);
							} else {
								i++;
								System.out.print(">>>>第"+i+"次>>>>>>");
								lists.clear();
								templist = gson.fromJson(
										ja.toString(),	// 最底层的
										new TypeToken<List<investItem>>() {
												}.getType());
								System.out.print(">>>>shuaxin ddddddd>>>>>>"+templist.size());
								lists.addAll(templist);
								
								adapter.notifyDataSetChanged();
							}
						}
					} catch (Exception e) {
						Toast.makeText(getActivity(), "json 解析出错", Toast.LENGTH_SHORT).show();
					}
				}
				mListView.onRefreshComplete();	
				

			}

			
		});
		
	}

	public void shuaxin () {
		// Handler() binds to the calling thread's looper, so this must be called on a thread that
		// has one, normally the main thread. The reload runs after the current message finishes.
		new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				
				// Re-reads the filters so a change made in the activity applies to the reload from
				// page 1.
				from = ((InvestRecordActivity)getActivity()).getfrom();
				orderType = ((InvestRecordActivity)getActivity()).getorderType();
				
				System.out.println(">>>>shaixuan>>>>"+from);
				pageIndex = 1; // 从第一条 开始
				
				reLoadData(pageIndex, pageSize, 2, token, source,from,versionName,orderType);
				
			}
		});
		
	}
	
	
}
