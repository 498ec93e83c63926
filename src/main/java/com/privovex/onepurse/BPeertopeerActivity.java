/*
 * Shows a paged, filterable product list fetched from a signed HTTP API, with pull-to-refresh,
 * load-more on scroll, keyword search and a two-level filter popup. onCreate reads the category
 * and tag list from the intent, requests page 1 with no filters and loads the filter options into
 * searchConfig. Results land in lists: getDataFromNet and getKeyList replace it and bind a new
 * adapter, while refreshData and refreshKeyList append the next page and step pageIndex back if
 * the request fails. The fields key, rate, duration, platform and pageIndex hold the current
 * query, and a blank key decides whether paging and refresh use the filter endpoint or the keyword
 * endpoint.
 */
package com.privovex.onepurse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privovex.onepurse.adapter.BPeertopeerAdapter;
import com.privovex.onepurse.adapter.MyAdapter;
import com.privovex.onepurse.adapter.SubAdapter;
import com.privovex.onepurse.bean.PeertopeerItem;
import com.privovex.onepurse.bean.PeertopeerSearch;
import com.privovex.onepurse.bean.TagBean;
import com.privovex.onepurse.utils.CommonUtil;
import com.privovex.onepurse.view.MyListView;
import com.privovex.onepurse.view.MyProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the filter button (R.id.screen) is routed to onClick below.
 */
public class BPeertopeerActivity extends Activity implements OnClickListener{
	/**
	 * The rate, duration and platform fields hold the current filter keys, taken from the chosen
	 * option's key; 0 is the no-filter value used at start and for the two filters not chosen.
	 */
	private int rate;
	private int duration;
	private int platform;
	/**
	 * 1-based number of the last page requested; load-more raises it before the request and a
	 * failed append lowers it back.
	 */
	private int pageIndex;
	/**
	 * Rows per page, fixed at 10 in onCreate.
	 */
	private int pageSize;
	/**
	 * Read from MyApplication and sent, and signed, with every request.
	 */
	private String source;
	/**
	 * Category from the intent extra "type" (0 if absent); sent as category and passed to each
	 * adapter.
	 */
	private int getType;
	/**
	 * Keyword of the current search; null or blank means rows come from the filter endpoint, and
	 * load-more picks its endpoint from this value.
	 */
	private String key;
	/**
	 * The intent extra "tag", sent as tagList on every product request.
	 */
	private String getTaglist;
	private String versionName;
	private EditText keyword;
	private PullToRefreshListView lv;
	private TagBean tagBean;
	/**
	 * Tag list from MyApplication.tagBean, handed to each BPeertopeerAdapter; stays null when
	 * tagBean is null.
	 */
	private List<TagBean.Tag> data; 
	private TextView title;
	/**
	 * Scratch object reused while getConfig builds searchConfig.
	 */
	private PeertopeerSearch itemSearch;
	private MyProgressDialog progressDialog;
	private MyApplication myApplication;
	private ImageView btn,search;
	/**
	 * Rebuilt each time the filter popup is opened.
	 */
	private PopupWindow popupwindow;
	private MyListView listView,subListView;
	private MyAdapter myAdapter;
	private SubAdapter subAdapter;
	BPeertopeerAdapter adapter;
	//一级列表显示内容
	String[] conditons = new String[]{"按利率筛选","按期限筛选","按平台筛选"};
	//一级列表图标
	int[] images = new int[]{
			
			R.drawable.ratetag,R.drawable.durationtag,R.drawable.plattag};
	/**
	 * Rows shown by the adapter; replaced by a first-page load and extended by each appended page.
	 */
	List<PeertopeerItem> lists = new ArrayList<PeertopeerItem>();
    /**
     * Holds the last appended page before it is added to lists.
     */
    List<PeertopeerItem> templist = new ArrayList<PeertopeerItem>();
	//查询条件内容
	private List<PeertopeerSearch> searchConfig = new ArrayList<PeertopeerSearch>();
	/**
	 * The options of the chosen first-level condition, filled from searchConfig; positions in the
	 * second-level list index into it.
	 */
	private List<PeertopeerSearch> queryCondition = new ArrayList<PeertopeerSearch>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_peer_to_peer);
		progressDialog = new MyProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		title = (TextView) findViewById(R.id.title);
		getType = getIntent().getIntExtra("type", 0);
		// Category 4 swaps the title text; any other category keeps the layout's title.
		if(getType == 4){
			title.setText("众筹");
		}
		getTaglist = getIntent().getStringExtra("tag");
		myApplication = (MyApplication)getApplication();
		source = myApplication.source;
		versionName = myApplication.getVersionName();//版本号
		tagBean = myApplication.tagBean;
		// Without tagBean, data stays null and every adapter receives null for it.
		if (tagBean != null) {
			data = tagBean.data;
		}
		lv = (PullToRefreshListView) findViewById(R.id.productList);
		keyword = (EditText) findViewById(R.id.search);
		keyword.setText("");
		// Start state: empty keyword, page 1 of 10 rows, and no rate, duration or platform filter.
		pageIndex = 1;
		pageSize = 10;
		rate = 0;
		duration = 0;
		platform = 0;
        // 设置下拉刷新文本
        lv.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
               // Stamps the pull header with the current date and time, then GetDataTask reloads
               // page 1 after a one-second delay.
               String label = DateUtils.formatDateTime(getApplication(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Do work to refresh the list here.
                new GetDataTask().execute();
            }
        });
        //滑到底部时加载下一页
		lv.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
                // Example: after the first load pageIndex is 1, so reaching the bottom requests
                // page 2 and appends it; if that request fails, its onFailure sets pageIndex back
                // to 1.
                pageIndex ++;
                // A blank or never-set key pages the current filter query; otherwise the keyword
                // search is paged.
                if(key == null || "".equals(key.trim())){
                	refreshData(getTaglist, getType, rate, duration, platform, pageIndex, pageSize, versionName);
                }else{
                	refreshKeyList(getTaglist, getType, key, pageIndex, pageSize, versionName);
                }
				// Runs as soon as the request is queued, before its rows arrive; the append
				// callbacks notify the adapter again when they do.
				adapter.notifyDataSetChanged();
                Toast.makeText(BPeertopeerActivity.this, "加载更多", Toast.LENGTH_SHORT).show();
			}
		});
        //设置下拉刷新模式
        lv.setMode(Mode.PULL_FROM_START);
		ImageView reback = (ImageView) findViewById(R.id.reback);
		reback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// First load: page 1 with all three filters at 0, sent alongside getConfig; both share the
		// progress dialog.
		getDataFromNet(getTaglist, getType,0, 0, 0, pageIndex, pageSize, versionName);
		getConfig(versionName);
		//查询按钮
		search = (ImageView) findViewById(R.id.seek);
		search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyword is read at tap time and kept in key, so later load-more pages keep
				// searching it until a filter choice or a refresh changes key.
				key = keyword.getText().toString();
				pageIndex = 1;
				getKeyList(getTaglist, getType, key, pageIndex, pageSize, versionName);
				}
		});
		//筛选条件按钮
		btn = (ImageView) findViewById(R.id.screen);
		//添加事件
		btn.setOnClickListener(this);
	}
	 /**
     * 初始化二级菜单默认值
     */
	private void selectDefult(){
		// Called on every popup build; resets the second level to the rate options and highlights
		// the first row so both levels start on rate.
		queryCondition.clear();
		for (int i = 0; i < searchConfig.size(); i++) {
			// Keeps only the entries getConfig tagged as rate options; if getConfig has not
			// finished or failed, the second level stays empty.
			if(searchConfig.get(i).condition == "rateFilter"){
				queryCondition.add(searchConfig.get(i));
			 }
		}
		myAdapter.setSelectedPosition(0);
		myAdapter.notifyDataSetInvalidated();
		subAdapter = new SubAdapter(getApplicationContext(), queryCondition);
	    subListView.setAdapter(subAdapter);
	    subListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position,
										long arg3) {
					//查询按利率区间
					key = "";
					// A rate choice drops any keyword and the other two filters and restarts at
					// page 1, so load-more then pages this rate filter.
					duration = 0;
					platform = 0;
					pageIndex =1;
					rate = queryCondition.get(position).key;
					getDataFromNet(getTaglist, getType, queryCondition.get(position).key,duration,
							platform,pageIndex,pageSize,versionName);
					popupwindow.dismiss();
					btn.setImageResource(R.drawable.screen);
				}
			});
	}
	/**
	 * 从网络获取数据
	 */
	private void getDataFromNet(String taglist,final int type,int rate,int duration,int platform,int pageIndex,int pageSize,String version) {
		// 16-second timeout; zero cache expiry and zero retries mean each call goes to the network
		// once.
		HttpUtils httpUtils = new HttpUtils(1000 * 16);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		
		//产生签名的对象
				long timespan = System.currentTimeMillis() / 1000;
				// Every query parameter plus source, version and the time in whole seconds goes
				// into the map, and the URL repeats these same values next to the MD5 of that map.
				HashMap<String, String> map = new HashMap<String, String>();
				
				map.put("tagList", taglist);
				map.put("category", String.valueOf(type));
				map.put("rate", String.valueOf(rate));
				map.put("duration", String.valueOf(duration));
				map.put("platform", String.valueOf(platform));
				map.put("pageIndex", String.valueOf(pageIndex));
				map.put("pageSize", String.valueOf(pageSize));
				map.put("source", source);
				map.put("version", version);
				map.put("timespan", String.valueOf(timespan));
				
				// If MD5 is unavailable the exception is only printed and the request goes out
				// with an empty MD5 parameter.
				String MD5Str = "";
				try {
					String snString  = CommonUtil.getSnString(map);
					MD5Str = CommonUtil.Md5(snString);
				} catch (NoSuchAlgorithmException e1) {
					e1.printStackTrace();
				}
		String url = "https://api4app.example/api/filtrateProduct?tagList="+taglist+"&category=" + type +"&rate="+rate+"&duration="+duration+"&platform="+platform+
				"&pageIndex=" + pageIndex + "&pageSize=" + pageSize
				+ "&source="+source+"&version="+version+"&timespan="+timespan+"&MD5="+MD5Str;
		
		httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if(progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Ends the pull-to-refresh animation on failure as well as on success.
				lv.onRefreshComplete();
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if(progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				lv.onRefreshComplete();
				String jsonStr = arg0.result;
				
				if (!TextUtils.isEmpty(jsonStr)) {
					Gson gson = new Gson();
					try {
						JSONObject jb = new JSONObject(jsonStr);
						int success = jb.getInt("success");
						int code = jb.getInt("code");
						// success and code both 0 means the server refused: its message is shown
						// and the list is left as is. Any other pair is read as data.
						if(success == 0 && code == 0){
							Toast.makeText(BPeertopeerActivity.this, jb.getString("message").toString(), Toast.LENGTH_SHORT).show();
						}else{
							JSONArray ja = (JSONArray) jb.get("data");
							// A first-page load starts lists over from this response instead of
							// appending.
							lists.clear();
							lists = gson.fromJson(ja.toString(),
									new TypeToken<List<PeertopeerItem>>() {
									}.getType());
							// Either branch binds a new adapter to the new list, so after a
							// filter, search or refresh load only this page is shown.
							if (adapter == null) {
								Log.i("url", "adapter == null");
								adapter = new BPeertopeerAdapter(BPeertopeerActivity.this, lists,getType, data);
								lv.setAdapter(adapter);
							} else {
								Log.i("url", "adapter != null");
								adapter = new BPeertopeerAdapter(BPeertopeerActivity.this, lists,getType, data);
								lv.setAdapter(adapter);
							}
						}
						
					} catch (Exception e) {
						// Any JSON failure, including a missing success, code or data field or a
						// data value that is not an array, ends here with a toast.
						Toast.makeText(BPeertopeerActivity.this, "json 解析出错", Toast.LENGTH_SHORT).show();
					}
				}
			}
			@Override
			public void onStart() {
				super.onStart();
				// The dialog is shared by every request, so the first request to finish dismisses
				// it even if another is still running.
				if(!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}
		});
	}
	
	/**
	 * 从网络获取刷新后回来的数据，放在lists里面，刷新adapter
	 */
	private void refreshData(String tagList,final int category,int rate,int duration,int platform,int pageIndex,int pageSize,String version) {
		// Same endpoint and signing as getDataFromNet, but the rows are appended for load-more.
		HttpUtils httpUtils = new HttpUtils(1000 * 16);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		
		//产生签名的对象
		long timespan = System.currentTimeMillis() / 1000;
				HashMap<String, String> map = new HashMap<String, String>();
				
				map.put("tagList", tagList);
				map.put("category", String.valueOf(category));
				map.put("rate", String.valueOf(rate));
				map.put("duration", String.valueOf(duration));
				map.put("platform", String.valueOf(platform));
				map.put("pageIndex", String.valueOf(pageIndex));
				map.put("pageSize", String.valueOf(pageSize));
				map.put("source", source);
				map.put("version", version);
				map.put("timespan", String.valueOf(timespan));
				
				String MD5Str = "";
				try {
					String snString  = CommonUtil.getSnString(map);
					MD5Str = CommonUtil.Md5(snString);
				} catch (NoSuchAlgorithmException e1) {
					e1.printStackTrace();
				}
		String url = "https://api4app.example/api/filtrateProduct?tagList="+tagList+"&category=" + category +"&rate="+rate+"&duration="+duration+"&platform="+platform+
				"&pageIndex=" + pageIndex + "&pageSize=" + pageSize
				+ "&source="+source+"&version="+version+"&timespan="+timespan+"&MD5="+MD5Str;
		
		httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if(progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Undoes the load-more increment so the next scroll asks for the same page again.
				BPeertopeerActivity.this.pageIndex--;
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if(progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				String jsonStr = arg0.result;
				
				if (!TextUtils.isEmpty(jsonStr)) {
					Gson gson = new Gson();
					try {
						JSONObject jb = new JSONObject(jsonStr);
						int success = jb.getInt("success");
						int code = jb.getInt("code");
						if(success == 0 && code == 0){
							Toast.makeText(BPeertopeerActivity.this, jb.getString("message").toString(), Toast.LENGTH_SHORT).show();
						}else{
							JSONArray ja = (JSONArray) jb.get("data");
							templist = gson.fromJson(ja.toString(),
									new TypeToken<List<PeertopeerItem>>() {
									}.getType());
							// Appends to the list the current adapter was built on, so notifying
							// is enough; a new adapter is made only if none exists yet.
							lists.addAll(templist);
							if (adapter == null) {
							    adapter = new BPeertopeerAdapter(BPeertopeerActivity.this, lists,getType,data);
							    lv.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
						}
						
					} catch (Exception e) {
						Toast.makeText(BPeertopeerActivity.this, "json 解析出错", Toast.LENGTH_SHORT).show();
					}
				}
			}
			@Override
			public void onStart() {
				super.onStart();
				if(!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}
		});
	}
	
	/**
	 * 获取P2P的配置内容
	 */
	private void getConfig(String version) {
		// Fetches the filter options once from onCreate; only source, version and the timestamp
		// are signed.
		HttpUtils httpUtils = new HttpUtils(1000 * 16);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		
		//产生签名的对象
		long timespan = System.currentTimeMillis() / 1000;
				HashMap<String, String> map = new HashMap<String, String>();
				
				map.put("source", source);
				map.put("version", version);
				map.put("timespan", String.valueOf(timespan));
				
				String MD5Str = "";
				try {
					String snString = CommonUtil.getSnString(map);
					MD5Str = CommonUtil.Md5(snString);
				} catch (NoSuchAlgorithmException e1) {
					e1.printStackTrace();
				}
		String url = "https://api4app.example/api/getProductSearchFilterNew?source=" + source
				+ "&version=" + version +"&timespan="+timespan+"&MD5="+MD5Str;
		
		httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if(progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if(progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				String jsonStr = arg0.result;
				if (!TextUtils.isEmpty(jsonStr)) {
					Gson gson = new Gson();
					try {
						JSONObject jb = new JSONObject(jsonStr);
						int success = jb.getInt("success");
						int code = jb.getInt("code");
						if(success == 0 && code == 0){
							Toast.makeText(BPeertopeerActivity.this, jb.getString("message").toString(), Toast.LENGTH_SHORT).show();
						}else{
							JSONObject ja = jb.getJSONObject("data");
							// data is an object holding rateFilter, durationFilter and
							// platformFilter maps from option key to label; Gson reads those keys
							// as integers.
							Map<String, HashMap<Integer,String>> list2 = gson.fromJson(ja.toString(),
									new TypeToken<Map<String, HashMap<Integer,String>>>() {
									}.getType());
							Map<Integer, String> map = new HashMap<Integer, String>();
							
							// Each map's entries become PeertopeerSearch rows tagged with the
							// map's name and added to searchConfig, in HashMap iteration order
							// rather than JSON order.
							map = list2.get("rateFilter");
							// A missing map makes entrySet throw, which lands in the parse-error
							// toast and keeps the rows already added.
							Iterator<Entry<Integer, String>> iter = map.entrySet().iterator();
							while (iter.hasNext()) {
								Entry<Integer, String> entry1 = iter.next();
								itemSearch = new PeertopeerSearch();
								itemSearch.condition = "rateFilter";
								itemSearch.key  = entry1.getKey();
								itemSearch.value = entry1.getValue();
								searchConfig.add(itemSearch);
							}
							
							// Duration options follow the rate options in searchConfig, tagged
							// "durationFilter".
							map = list2.get("durationFilter");
							iter = map.entrySet().iterator();
							while (iter.hasNext()) {
								Entry<Integer, String> entry1 = iter.next();
								itemSearch = new PeertopeerSearch();
								itemSearch.condition = "durationFilter";
								itemSearch.key  = entry1.getKey();
								itemSearch.value = entry1.getValue();
								System.out.println(">>>>>"+" item" + itemSearch.value);
								searchConfig.add(itemSearch);
							}
							
							// Platform options come last, tagged "platformFilter".
							map = list2.get("platformFilter");
							iter = map.entrySet().iterator();
							while (iter.hasNext()) {
								Entry<Integer, String> entry1 = iter.next();
								itemSearch = new PeertopeerSearch();
								itemSearch.condition = "platformFilter";
								itemSearch.key  = entry1.getKey();
								itemSearch.value = entry1.getValue();
								System.out.println(">>>>>"+" item" + itemSearch.value);
								searchConfig.add(itemSearch);
							}
						}
					} catch (Exception e) {
						Toast.makeText(BPeertopeerActivity.this, "json 解析出错", Toast.LENGTH_SHORT).show();
					}
				}
			}
			@Override
			public void onStart() {
				super.onStart();
				if(!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}
		});
	}
	
	//筛选按钮：显示或关闭筛选弹窗
	public void onClick(View v) {
		// Clears the visible keyword on any click but leaves key, so load-more keeps following the
		// last search until a filter choice resets key.
		keyword.setText("");
	   switch (v.getId()) {
	    case R.id.screen:	      
	    	btn.setImageResource(R.drawable.screenclick);
		    // 判断该popupwindow是否存在
		    if (popupwindow != null && popupwindow.isShowing()) {
			    popupwindow.dismiss();
			    return;
		    } else {
			    // Builds a fresh popup and adapters each time, so the second level restarts on the
			    // rate options.
			    initmPopupWindowView();
			    //将popupwindow显示到按钮下方                      
			    popupwindow.showAsDropDown(v,0, 5);
			  }
			break;
	   }
	}
	
	@SuppressLint("NewApi")
	public void initmPopupWindowView() {    
		// 获取自定义布局文件的视图
		View customView = View.inflate(this, R.layout.list_search, null);
		// Full-screen and focusable so the popup takes input while shown.
		popupwindow = new PopupWindow(customView, LayoutParams.MATCH_PARENT,
		LayoutParams.MATCH_PARENT);
		popupwindow.setFocusable(true);
	    listView = (MyListView) customView.findViewById(R.id.listView);
		subListView = (MyListView)customView.findViewById(R.id.subListView);
		myAdapter = new MyAdapter(getApplicationContext(),conditons,images);
		listView.setAdapter(myAdapter);
		// Must run after myAdapter and subListView are set, since selectDefult uses both.
		selectDefult();
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Highlights the chosen condition and rebuilds queryCondition from searchConfig
				// for it: position 0 is rate, 1 is duration, 2 is platform, matching the order of
				// conditons and images.
				myAdapter.setSelectedPosition(position);
				myAdapter.notifyDataSetInvalidated();
				subAdapter.notifyDataSetInvalidated();
				queryCondition.clear();
				switch (position) {
					case 0:
						  for (int i = 0; i < searchConfig.size(); i++) {
							if(searchConfig.get(i).condition == "rateFilter"){
								queryCondition.add(searchConfig.get(i));
							 }
						  }
						break;
					case 1:
					  for (int i = 0; i < searchConfig.size(); i++) {
						if(searchConfig.get(i).condition == "durationFilter"){
							queryCondition.add(searchConfig.get(i));
						 }
					  }
						break;
					case 2:
					  for (int i = 0; i < searchConfig.size(); i++) {
						if(searchConfig.get(i).condition == "platformFilter"){
							queryCondition.add(searchConfig.get(i));
						 }
					  }
		            break;
				}
				// A new SubAdapter and listener replace those set by selectDefult or by an earlier
				// pick.
				subAdapter = new SubAdapter(getApplicationContext(), queryCondition);//将二级菜单页面填充
			    subListView.setAdapter(subAdapter);
			    subListView.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int position,
								long arg3) {
							// 选了筛选条件，列表换成筛选结果，之后翻页也按筛选
							key = "";
							//查询按利率区间
							if(queryCondition.get(position).condition == "rateFilter"){
								pageIndex = 1;
								duration = 0;
								platform = 0;
								rate = queryCondition.get(position).key;
							    getDataFromNet(getTaglist, getType,rate,duration,
							    		platform,pageIndex,pageSize,versionName);
							    //查询按期限
							}else if(queryCondition.get(position).condition == "durationFilter"){
								// Example: choosing a duration option whose key is 6 sets rate 0,
								// duration 6, platform 0 and page 1; each filter choice replaces
								// the previous one rather than combining with it.
								pageIndex = 1;
								rate = 0;
								platform = 0;
								duration = queryCondition.get(position).key;
								getDataFromNet(getTaglist, getType,rate,duration,
										platform,pageIndex,pageSize,versionName);
							}else if(queryCondition.get(position).condition == "platformFilter"){
								//查询按平台
								pageIndex = 1;
								rate = 0;
								duration = 0;
								platform = queryCondition.get(position).key;
							    getDataFromNet(getTaglist, getType,rate,duration,
										platform,pageIndex,pageSize,versionName);
							}
							// Closes the popup and restores the normal filter icon after any
							// second-level choice.
							popupwindow.dismiss();
							btn.setImageResource(R.drawable.screen);
						}
					});
			}
		});
		// Close image on the popup: dismisses it and restores the filter icon.
		ImageView ups = (ImageView)customView.findViewById(R.id.ups);
		ups.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupwindow.dismiss();
				btn.setImageResource(R.drawable.screen);
			}
		});
	}
	
	/**
	 * 根据关键字搜索出来的结果
	 */
	private void getKeyList(String tagList,final int category,String key,int pageIndex,int pageSize,String version) {
		// Like getDataFromNet but on the search endpoint: sends keyword instead of the three
		// filters and replaces the list with the returned page.
		HttpUtils httpUtils = new HttpUtils(1000 * 16);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		long timespan = System.currentTimeMillis() / 1000;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("tagList", tagList);
		map.put("category", String.valueOf(category));
		map.put("pageIndex", String.valueOf(pageIndex));
		map.put("pageSize", String.valueOf(pageSize));
		// The signed map holds the raw text while the URL carries it Uri-encoded.
		map.put("keyword", String.valueOf(key));
		map.put("source", source);
		map.put("version", version);
		map.put("timespan", String.valueOf(timespan));
		String MD5Str = "";
		try {
			String snString = CommonUtil.getSnString(map);
			MD5Str = CommonUtil.Md5(snString);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		
		String url = "https://api4app.example/api/searchProduct?tagList="+tagList+"&category=" + category
				+"&pageIndex=" + pageIndex + "&pageSize=" + pageSize+"&keyword="
				+ Uri.encode(key) + "&source=" + source + "&version="+
				version+"&timespan="+timespan+"&MD5="+MD5Str;
		
		httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if(progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				lv.onRefreshComplete();
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if(progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Ends the pull animation, since a refresh with text in the search box comes
				// through here.
				lv.onRefreshComplete();
				
				String jsonStr = arg0.result;
				if (!TextUtils.isEmpty(jsonStr)) {
					Gson gson = new Gson();
					try {
						JSONObject jb = new JSONObject(jsonStr);
						int success = jb.getInt("success");
						int code = jb.getInt("code");
						if(success == 0 && code == 0){
							Toast.makeText(BPeertopeerActivity.this, jb.getString("message").toString(), Toast.LENGTH_SHORT).show();
						}else{
							JSONArray ja = (JSONArray) jb.get("data");
							// A new search starts lists over from this response.
							lists.clear();
							lists = gson.fromJson(ja.toString(),new TypeToken<List<PeertopeerItem>>() {}.getType());
							if (adapter == null) {
								Log.i("url", "adapter == null");
								adapter = new BPeertopeerAdapter(BPeertopeerActivity.this, lists,getType, data);
								lv.setAdapter(adapter);
							} else {
								Log.i("url", "adapter != null");
								adapter = new BPeertopeerAdapter(BPeertopeerActivity.this, lists, getType,data);
								lv.setAdapter(adapter);
							}
						}
					} catch (Exception e) {
						Toast.makeText(BPeertopeerActivity.this, "json 解析出错", Toast.LENGTH_SHORT).show();
					}
				}
            }
			@Override
			public void onStart() {
				super.onStart();
				if(!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}
		});
	}
		
	/**
	 * 根据关键字搜索出来的结果刷新，放在lists后面，refreshadapter
	 */
	private void refreshKeyList(String tagList,final int category,String key,int pageIndex,int pageSize,String version) {
		// Appends the next keyword page; mirrors refreshData, including the pageIndex rollback on
		// failure.
		HttpUtils httpUtils = new HttpUtils(1000 * 16);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		long timespan = System.currentTimeMillis() / 1000;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("tagList", tagList);
		map.put("category", String.valueOf(category));
		map.put("pageIndex", String.valueOf(pageIndex));
		map.put("pageSize", String.valueOf(pageSize));
		map.put("keyword", String.valueOf(key));
		map.put("source", source);
		map.put("version", version);
		map.put("timespan", String.valueOf(timespan));
		String MD5Str = "";
		try {
			String snString =CommonUtil.getSnString(map);
			MD5Str = CommonUtil.Md5(snString);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		
		String url = "https://api4app.example/api/searchProduct?tagList="+tagList+"&category=" + category
				+"&pageIndex=" + pageIndex + "&pageSize=" + pageSize+"&keyword="
				+ Uri.encode(key) + "&source=" + source + "&version="+
				version+"&timespan="+timespan+"&MD5="+MD5Str;
		
		httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if(progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Steps pageIndex back so the next scroll retries the same keyword page.
				BPeertopeerActivity.this.pageIndex--;
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if(progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				String jsonStr = arg0.result;
				if (!TextUtils.isEmpty(jsonStr)) {
					Gson gson = new Gson();
					try {
						JSONObject jb = new JSONObject(jsonStr);
						int success = jb.getInt("success");
						int code = jb.getInt("code");
						if(success == 0 && code == 0){
							Toast.makeText(BPeertopeerActivity.this, jb.getString("message"), Toast.LENGTH_SHORT).show();
						}else{
							JSONArray ja = (JSONArray) jb.get("data");
							templist = gson.fromJson(ja.toString(),
									new TypeToken<List<PeertopeerItem>>() {
									}.getType());
							// Grows the list the adapter already holds, then notifies it below.
							lists.addAll(templist);
							if (adapter == null) {
								Log.i("url", "adapter == null");
								adapter = new BPeertopeerAdapter(BPeertopeerActivity.this, lists,getType, data);
								lv.setAdapter(adapter);
							} else {
								Log.i("url", "adapter != null");
							    adapter.notifyDataSetChanged();
							}
						}

					} catch (Exception e) {
						Toast.makeText(BPeertopeerActivity.this, "json 解析出错", Toast.LENGTH_SHORT).show();
					}
				}
            }
			@Override
			public void onStart() {
				super.onStart();
				if(!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}
		});
	}
	/**
	 * Pull-to-refresh helper: waits one second off the UI thread, then reloads page 1 on the UI
	 * thread.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<PeertopeerItem>> {
		@Override
		protected List<PeertopeerItem> doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return lists;
		}

		@Override
		protected void onPostExecute(List<PeertopeerItem> result) {
			// onRefreshComplete is called when the request returns.
			pageIndex = 1;
			// Refresh rereads the search box, so clearing it and pulling returns to the filter
			// list with the current rate, duration and platform.
			key = keyword.getText().toString();
			if("".equals(key.trim())){
            	getDataFromNet(getTaglist, getType, rate, duration, platform, pageIndex, pageSize, versionName);
            }else{
            	getKeyList(getTaglist, getType, key, pageIndex, pageSize, versionName);
            }
			super.onPostExecute(result);
		}
	}
	/**
	 * Clears MyApplication.fromArticle whenever this screen goes to the background.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		myApplication.fromArticle = false;
	}
}
