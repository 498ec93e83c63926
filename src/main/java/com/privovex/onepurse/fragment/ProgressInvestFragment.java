/*
 * Shows the user's order records inside InvestRecordActivity as a pull-to-refresh list, ten per
 * page. Two request paths share the same list, adapter and page counter. loadData appends a page,
 * clearing the list only for page 1, and runs on creation and each time the last item becomes
 * visible. reLoadData fetches page 1 on a pull-down refresh or through shuaxin, which first
 * rereads the filter values from the activity. Both sign their parameters identically: the map
 * goes through CommonUtil.getSnString and CommonUtil.Md5, and the hash is sent as the MD5 query
 * parameter, with statusType always 1.
 */
package com.privovex.onepurse.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class ProgressInvestFragment extends BaseFragment{
	private MyProgressDialog progressDialog;
	private MyApplication myApplication;
	private String token;
	private Intent intent;
	/**
	 * lists is the one list handed to the adapter and changed in place before
	 * notifyDataSetChanged; templist holds the most recently parsed page.
	 */
	private List<investItem> lists;
	private List<investItem> templist;
	private InvestRecordAdapter adapter;
	private int statusType;
	private String versionName;
	private String source = "YOUR_SOURCE_ID";
	private PullToRefreshListView mListView;
	/**
	 * pageIndex is the last page asked for: incremented when the list end is reached, reset to 1
	 * on refresh, and rolled back by a failed page load.
	 */
	private int pageSize;
	private int pageIndex;
	SharedPreferences sp;
	private int from;
	private String from1;
	private int orderType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.activity_invest_list, null);//页面布局文件
		intent = getActivity().getIntent();
	    // Casting the host means this fragment can only live in InvestRecordActivity; from is sent
	    // to the server as productType.
	    from = ((InvestRecordActivity)getActivity()).getfrom();
	    
	    orderType = ((InvestRecordActivity)getActivity()).getorderType();
	    System.out.println(">>>>>>>>statusType>>>>>   "+statusType);
		
		myApplication=(MyApplication)getActivity().getApplication();
		versionName = myApplication.getVersionName();
		
		progressDialog = new MyProgressDialog(getActivity());
		progressDialog.setCanceledOnTouchOutside(false);
		
		sp = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
		//拿到token
		token="";
		try {
			 // The token field is URL-encoded here, but loadData and reLoadData ignore their token
			 // argument and read the raw value from preferences on each call.
			 token= URLEncoder.encode(sp.getString("token", ""),"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		//找到控件
		mListView = (PullToRefreshListView) view.findViewById(R.id.investList);
		
		//准备数据
		
		pageIndex =1;
		pageSize =10;
		
		// Created before the first load so the callbacks and the adapter share this same instance.
		lists=new ArrayList<investItem>();
		// First page; PULL_FROM_START limits pulling to a refresh from the top, while further
		// pages come from the last-item listener.
		loadData(pageIndex, pageSize, 1, token, source, from,versionName,orderType);
		//设置刷新模式
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.
				 String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
		                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					// The refresh header shows the current date and time as the last update.
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					// Back to page 1, so scrolling afterwards continues from page 2.
					pageIndex =1;
					reLoadData(pageIndex, pageSize, 1, token, source, from,versionName,orderType);
					
			}
		});
//		上拉刷新界面，当滑到底部时自动执行此方法
		mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				// The counter rises before the request; with page 1 shown, reaching the end asks
				// for page 2, then page 3 the next time, and onFailure steps it back.
				pageIndex++;
				
				loadData(pageIndex , pageSize, 1, token, source, from,versionName,orderType);
			}
		});
		
		
		return view;
	}
	/**
	 * The pageIndex parameter shadows the field; the callback reads this parameter, and reaches
	 * the field through ProgressInvestFragment.this.
	 */
	private void loadData(int pageIndex, int pageSize, int statusType,
			String token, String source, int productType, String version, int orderType) {
		
		//准备参数
		
		String tokenValue = sp.getString("token", "");
		
		// A new client per request, built with a 16000 ms timeout, no caching and no retries.
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);//当前请求缓存时间
		httpUtils.configDefaultHttpCacheExpiry(0);//默认缓存时间
		httpUtils.configRequestRetryCount(0);//重连次数
		
		// Seconds since the epoch, used in both the signed map and the URL.
		long timeSpan = System.currentTimeMillis()/1000;
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("pageIndex", String.valueOf(pageIndex));
		map.put("pageSize", String.valueOf(pageSize));
		map.put("statusType",  String.valueOf(statusType));
		map.put("source", source);
		map.put("token", tokenValue);
		map.put("productType", String.valueOf(productType));
		map.put("orderType",String.valueOf(orderType));
		map.put("version", version);
		map.put("timespan", String.valueOf(timeSpan));
		
		String md5 ="";
		
		// The hash covers raw values; if MD5 is unavailable, md5 stays empty and is sent empty.
		try {
			 String sn = CommonUtil.getSnString(map);
			 md5 = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e) {
			
			e.printStackTrace();
		}
		try {
			// Only the token is encoded; source and version go into the URL as they are.
			tokenValue = URLEncoder.encode(tokenValue, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
		}
		
		String url = "https://api4app.app-backend.example/api/getUserOrderListByProductTypeNew?pageIndex=" + pageIndex + "&pageSize=" + pageSize + "&statusType=" + statusType + "&token=" + tokenValue
				+ "&source=" + source +"&productType=" + productType + "&version=" + version+ "&orderType=" + orderType + "&timespan=" + timeSpan + "&MD5=" + md5;
		// 只打印不含参数的地址，避免 token 出现在日志中
		System.out.println(">>>>touzi加载进行中投资记录>>>"+url.substring(0, url.indexOf('?')));
		
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				
				// If the fragment has been detached, getActivity is null, so it returns before any
				// toast or adapter work; the refresh indicator is then not stopped.
				if (getActivity() == null) {
					return;
				}
				String result = responseInfo.result;
				System.out.println(">>>>>>....加载进行中投资记录result  2："+result);
				if (!TextUtils.isEmpty(result)) {

					Gson gson = new Gson();
					
					
					try {
						JSONObject jb = new JSONObject(result);
						int success = jb.getInt("success");
						// A success of 0 shows the server message, stops the refresh indicator and
						// leaves the list untouched.
						if (success == 0) {
							Toast.makeText(getActivity(), ""+jb.getString("message"), Toast.LENGTH_SHORT).show();
							mListView.onRefreshComplete();
							return;
						}
						JSONArray ja = (JSONArray) jb.get("data");
						templist =gson.fromJson(ja.toString(), new TypeToken<List<investItem>>() {}.getType());
						
						// Page 1 replaces the contents; later pages append and a toast reports
						// whether the page was empty.
						if (pageIndex == 1) {
							//如清空集合
							lists.clear();
						}else {
							if (templist.size()==0) {
								Toast.makeText(getActivity(), "没有更多数据！", Toast.LENGTH_SHORT).show();	
							}else {
								Toast.makeText(getActivity(), "加载更多", Toast.LENGTH_SHORT).show();
							}
						}
						
						lists.addAll(templist);
						
						//list数据放到适配器中
						if (adapter == null) {
							System.out.println(">>>>adapter == null");
							adapter = new InvestRecordAdapter(getActivity(), getActivity(), lists,versionName);
							mListView.setAdapter(adapter);
						} else {
							System.out.println(">>>>adapter 1！= null");
							adapter.notifyDataSetChanged();
							System.out.println(">>>>adapter 2！= null");

						}
					} catch (Exception e) {
						// Parse errors, including data that is not an array, fall through to stop
						// the refresh indicator below.
						Toast.makeText(getActivity(), "json 解析出错", Toast.LENGTH_SHORT).show();
					}
					
					
				
				}
				mListView.onRefreshComplete();
				
				
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Steps the counter back only if no later request has moved it: with the field at
				// 3 and page 3 failing, it becomes 3 - 1 = 2, so the next scroll asks for page 3
				// again; if the field has moved to 4, it is left alone.
				if (pageIndex > 1 && ProgressInvestFragment.this.pageIndex == pageIndex) {
					ProgressInvestFragment.this.pageIndex = pageIndex - 1;
				}
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				mListView.onRefreshComplete();
			}
			
		});
		
		
		
	}
	
	//重新读取筛选条件,重新加载
   public void shuaxin (){
   
	  // Posts to the current thread's looper, so the filters are read after the work now running
	  // on that thread has finished.
	  new Handler().post(new Runnable() {
		
		@Override
		public void run() {
			//重新加载数据...
				
				from = ((InvestRecordActivity)getActivity()).getfrom();
				orderType =  ((InvestRecordActivity)getActivity()).getorderType();
                System.out.println(">>>>shaixuan>>>>"+from);		
			// Filter changes always restart from page 1.
			pageIndex =1;
			reLoadData(pageIndex, pageSize, 1, token, source, from,versionName,orderType);
		}
	});
	  
	
   }
    
   /**
    * Fetches page 1 and, once an adapter exists, leaves the list holding exactly the returned
    * page; before that it appends to lists and creates the adapter.
    */
   protected void reLoadData(int pageIndex, int pageSize, int statusType,
		String token, String source, int productType, String version, int orderType) {
		
		   //准备参数
		
	   String tokenValue = sp.getString("token", "");
		
	   HttpUtils httpUtils = new HttpUtils(16000);
	   httpUtils.configCurrentHttpCacheExpiry(0);//当前请求缓存时间
	   httpUtils.configDefaultHttpCacheExpiry(0);//默认缓存时间
	   httpUtils.configRequestRetryCount(0);//重连次数
		
	   long timeSpan = System.currentTimeMillis()/1000;
		
	   HashMap<String, String> map = new HashMap<String, String>();
	   map.put("pageIndex", String.valueOf(pageIndex));
	   map.put("pageSize", String.valueOf(pageSize));
	   map.put("statusType",  String.valueOf(statusType));
	   map.put("token", tokenValue);
	   map.put("productType", String.valueOf(productType));
	   map.put("orderType",String.valueOf(orderType));
	   map.put("source", source);
	   map.put("version", version);
	   map.put("timespan", String.valueOf(timeSpan));
		
	   String md5 ="";
		
	   try {
		String sn = CommonUtil.getSnString(map);
		md5 = CommonUtil.Md5(sn);
	    } catch (NoSuchAlgorithmException e) {
		e.printStackTrace();
	    }
	   try {
		tokenValue = URLEncoder.encode(tokenValue, "UTF-8");
	    } catch (UnsupportedEncodingException e) {
		
		e.printStackTrace();
	    }
		
	   String url = "https://api4app.app-backend.example/api/getUserOrderListByProductTypeNew?pageIndex=" + pageIndex + "&pageSize=" + pageSize
				+ "&statusType=" + statusType + "&token=" + tokenValue +"&source=" + source +"&productType=" + productType  
				+ "&version=" + version+ "&orderType=" + orderType + "&timespan=" + timeSpan + "&MD5=" + md5;
	   // 只打印不含参数的地址，避免 token 出现在日志中
	   System.out.println(">>>>>>shuaxin url >>>>>"+url.substring(0, url.indexOf('?')));
		
	   httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// No page rollback is needed here, because this path only asks for page 1.
				System.out.println(">>>>>............fail");
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				mListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				
				String result = responseInfo.result;
				System.out.println(">>>>>>>shuaxin resul>>>>"+result);
				// An empty body just stops the refresh indicator; a non-empty one is handled
				// below.
				if (TextUtils.isEmpty(result)) {
					mListView.onRefreshComplete();
				}
				if (!TextUtils.isEmpty(result)) {

					Gson gson = new Gson();
					try {
						JSONObject jb = new JSONObject(result);
						// There is no success check here; a reply without a data array throws and
						// goes to the catch.
						JSONArray ja = (JSONArray) jb.get("data");
						
						templist = new ArrayList<investItem>();
						templist =gson.fromJson(ja.toString(), new TypeToken<List<investItem>>() {}.getType());
						System.out.print(">>>>shuaxin ccccc>>>>>>"+templist.size());
						lists.addAll(templist);
						// If lists is still empty after appending, the adapter is neither created
						// nor notified.
						if (lists.size()>0) {
							if (adapter == null) {
								adapter = new InvestRecordAdapter(getActivity(), getActivity(), lists,versionName);
								mListView.setAdapter(adapter);
							} else {
								int i = 0;
								System.out.print(">>>>第"+(++i)+"次>>>>>>");
								// Clears and refills from the same array, replacing the copy
								// appended above, so the visible list matches the returned page
								// only.
								lists.clear();
								templist = gson.fromJson(ja.toString(), new TypeToken<List<investItem>>() {}.getType());
								System.out.print(">>>>shuaxin ddddddd>>>>>>"+templist.size());
								lists.addAll(templist);
								adapter.notifyDataSetChanged();
								
							}
						}
					
						// Each branch of the non-empty path, including the catch, stops the
						// refresh indicator.
						mListView.onRefreshComplete();
					} catch (Exception e) {
						Toast.makeText(getActivity(), "json 解析出错", Toast.LENGTH_SHORT).show();
						mListView.onRefreshComplete();
					}
					
					
					
				}
				
				
				
			}
			
		});
		
		
		
	}
  

}
