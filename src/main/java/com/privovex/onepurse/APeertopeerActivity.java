/*
 * Shows the financial products of one category in a pull-to-refresh list, fetched page by page
 * from a signed HTTP API, and narrows them either by a drop-down panel of rate, duration and
 * platform filters or by a free-text keyword. onCreate reads the category and tag list from the
 * launching intent, sends the first filter request and fetches the filter options, which land in
 * searchConfig; the popup copies one group of them into queryCondition for its right-hand list.
 * First-page requests (getDataFromNet, getKeyList) replace lists and rebuild the adapter, while
 * next-page requests (refreshData, refreshKeyList) append to lists and roll pageIndex back through
 * pageFailed when a page fails. Refresh and paging take the filter path when the trimmed keyword
 * box is blank and the search path otherwise, which is why picking a filter clears the box. Every
 * request shows and hides one shared progress dialog and carries an MD5 signature over its
 * parameters and a timestamp in seconds.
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
import android.view.ViewGroup;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privovex.onepurse.adapter.APeertopeerAdapter;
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

public class APeertopeerActivity extends Activity implements
		OnClickListener {
	/**
	 * Pull-to-refresh wrapper around the product ListView; only pulling from the top is enabled,
	 * and reaching the last row loads the next page.
	 */
	private PullToRefreshListView lv;

	private APeertopeerAdapter adapter;
	/**
	 * Rows currently shown. First-page handlers replace this reference with the list Gson returns,
	 * and next-page handlers append to whatever object it holds at that moment.
	 */
	private List<PeertopeerItem> lists = new ArrayList<PeertopeerItem>();
	/**
	 * Holds only the page most recently parsed by refreshData or refreshKeyList, before it is
	 * appended to lists.
	 */
	private List<PeertopeerItem> templist = new ArrayList<PeertopeerItem>();
	/**
	 * Scratch object reused while getConfig fills searchConfig; each loop pass assigns a new
	 * instance before adding it.
	 */
	private PeertopeerSearch itemSearch;
	/**
	 * Tag list taken from the intent extra "tag"; it is sent unchanged in every product request
	 * and in the signature.
	 */
	private String getTaglist;

	/**
	 * Left-column labels of the filter popup (rate, duration, platform). Their positions 0, 1 and
	 * 2 match the switch cases in the popup's item listener and the icons in images.
	 */
	String[] conditons = { "按利率筛选", "按期限筛选", "按平台筛选" };
	private MyAdapter myAdapter;
	private SubAdapter subAdapter;

	private PopupWindow popupwindow;
	int[] images = { R.drawable.ratetag,R.drawable.durationtag,R.drawable.plattag };

	private ImageView btn;
	private ImageView search;
	private EditText keyword;
	private MyListView subListView;
	private MyListView listView;

	/**
	 * The active filter sent to the filter endpoint. A popup pick sets one of rate, duration or
	 * platform to the chosen key and the other two to 0, the value the first load sends for all
	 * three.
	 */
	private int rate;
	private int duration;
	private int platform;
	/**
	 * Last page requested. It is raised before a next-page request and lowered again by pageFailed
	 * if that same page fails.
	 */
	private int pageIndex;
	private int pageSize;
	/**
	 * Every filter option returned by getConfig, each tagged rateFilter, durationFilter or
	 * platformFilter; it only grows, one entry per option in the response.
	 */
	private List<PeertopeerSearch> searchConfig = new ArrayList<PeertopeerSearch>();
	/**
	 * Options of the popup's selected left-hand row, rebuilt from searchConfig on each row tap and
	 * read back by position when a right-hand row is tapped.
	 */
	private List<PeertopeerSearch> queryCondition = new ArrayList<PeertopeerSearch>();

	private TextView title;
	/**
	 * Category from the intent extra "type" (0 when absent). It picks the title text and is sent
	 * as the category parameter; values other than 1, 2, 3 and 6 leave the layout's own title.
	 */
	private int getType;
	private String source ;
	private String versionName;
	private MyApplication myApplication;
	private List<TagBean.Tag>data;
	private TagBean tagBean;
	private MyProgressDialog progressDialog;
	private String key;

	/**
	 * Wires the views and listeners, then starts two requests at once: the first filter page with
	 * all filters at 0, and the filter options. Both share progressDialog, so whichever finishes
	 * first hides it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_peer_to_peer);
		progressDialog = new MyProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);

		title = (TextView) findViewById(R.id.title);
		getType = getIntent().getIntExtra("type", 0);
		if (getType==1) {
			title.setText("网贷");
		}else if (getType==2) {
			title.setText("银行理财");
		}else if (getType==3) {
			title.setText("股票");
		}else if (getType==6) {
			title.setText("基金");
		}
		getTaglist = getIntent().getStringExtra("tag");
		// Source, version name and the tag data for the adapter come from the application object;
		// data stays null when tagBean has not been set.
		myApplication = (MyApplication) getApplication();
		source = myApplication.source;
		versionName = myApplication.getVersionName();
		tagBean = myApplication.tagBean;
		if (tagBean!=null) {
			data = tagBean.data;
		}
		lv = (PullToRefreshListView) findViewById(R.id.productList);
		keyword = (EditText) findViewById(R.id.search);
		keyword.setText("");
		// Paging starts at page 1 with 10 rows per page, and no filter is active.
		pageIndex = 1;
		pageSize = 10;
		rate = 0;
		duration = 0;
		platform = 0;

		// A pull from the top goes through GetDataTask, which waits about one second and then
		// reloads page 1 with the current filter or keyword.
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Current date and time in the device's short format, shown in the pull header as
				// the last update.
				String label = DateUtils.formatDateTime(getApplication(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// 显示最后更新的时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						label);

				// 发送请求
				new GetDataTask().execute();

			}
		});

		// 设置滑到底部监听
		lv.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			// Next page: pageIndex is raised first so the request asks for it, e.g. from 2 to 3;
			// if page 3 fails, pageFailed puts pageIndex back to 2.
			@Override
			public void onLastItemVisible() {
				// 加载下一页数据
				pageIndex = pageIndex + 1;
				// A blank or whitespace-only keyword means the list came from the filter endpoint,
				// so paging continues there with the stored rate, duration and platform.
				if ("".equals(keyword.getText().toString().trim())) {
					refreshData(getTaglist, getType , rate , duration , platform , pageIndex , pageSize, versionName);
				}else {
					refreshKeyList(getTaglist, getType ,keyword.getText().toString(), pageIndex , pageSize, versionName);
				}
				// This runs as soon as the request is sent; the rows from the new page appear when
				// the response handler appends them and notifies the adapter again.
				adapter.notifyDataSetChanged();
				Toast.makeText(APeertopeerActivity.this, "加载更多", Toast.LENGTH_SHORT)
						.show();
			}
		});
		// Only pull-down refresh is allowed; more rows come from the last-item listener instead of
		// a pull from the bottom.
		lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		ImageView reback = (ImageView) findViewById(R.id.reback);
		reback.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				APeertopeerActivity.this.finish();
			}
		});
		// Initial load: page 1 of the category with no rate, duration or platform filter.
		getDataFromNet(getTaglist, getType , 0 ,0, 0 , pageIndex , pageSize  , versionName);

		// Filter options are fetched once per activity instance; the popup reads searchConfig
		// whenever it is built or a left-hand row is tapped, so options that arrive later show on
		// the next such tap.
		getConfig(versionName);
		search = (ImageView) findViewById(R.id.seek);
		search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A search always restarts at page 1 and replaces the list; the text is sent as
				// typed, while the blank test used by paging trims it.
				key = keyword.getText().toString();
				pageIndex = 1;
				getKeyList(getTaglist,getType,key, pageIndex , pageSize, versionName);
			}
		});

		btn = (ImageView) findViewById(R.id.screen);
		btn.setOnClickListener(this);
	}
	/**
	 * Sets up the popup's first view: the rate row is selected and the right-hand list shows the
	 * rate options. It is called once, from initmPopupWindowView, after myAdapter and subListView
	 * exist.
	 */
	private void selectDefult() {
		queryCondition.clear();
		for (int i = 0; i < searchConfig.size(); i++) {
			// The condition strings were assigned from these same literals in getConfig, so the
			// comparison picks out the rate entries.
			if (searchConfig.get(i).condition == "rateFilter") {
				queryCondition.add(searchConfig.get(i));
			}
		}
		myAdapter.setSelectedPosition(0);
		myAdapter.notifyDataSetInvalidated();
		subAdapter = new SubAdapter(getApplicationContext(), queryCondition);
		subListView.setAdapter(subAdapter);

		// Picking a rate here clears the keyword so later paging and refreshes use the filter
		// path, resets the other two filters and reloads from page 1.
		subListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				keyword.setText("");
				duration=0;
				platform=0;
				pageIndex=1;
				rate=queryCondition.get(position).key;
				getDataFromNet(getTaglist, getType, queryCondition.get(position).key, duration, platform , pageIndex, pageSize, versionName);
				popupwindow.dismiss();
				btn.setImageResource(R.drawable.screen);
			}
		});
	}

	/**
	 * Loads the first page for a filter and replaces the whole list. The request is signed by
	 * putting every query parameter plus source, version and timestamp into a map, passing it
	 * through CommonUtil.getSnString and CommonUtil.Md5, and appending the digest as MD5.
	 */
	private void getDataFromNet(String taglist ,int cate , int rate, int duration, int platform, int pageIndex,
			int pageSize, String version) {
		// 16000 ms timeout; cache expiry 0 and retry count 0 make every call go to the network
		// once, with no cached reply and no retry.
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		// Timestamp in whole seconds, e.g. 12345678 ms becomes 12345; the same value is signed and
		// sent as timespan.
		long timeSpan = System.currentTimeMillis() / 1000;
		// 生成签名信息
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("tagList", taglist);
		map.put("category", String.valueOf(cate));
		map.put("rate", String.valueOf(rate));
		map.put("duration", String.valueOf(duration));
		map.put("platform", String.valueOf(platform));
		map.put("pageIndex", String.valueOf(pageIndex));
		map.put("pageSize", String.valueOf(pageSize));
		map.put("source", source);
		map.put("version", version);
		map.put("timespan", String.valueOf(timeSpan));
		// If MD5 is unavailable the exception is only printed and the request still goes out with
		// an empty MD5 value.
		String md5 = "";
		try {
			String sn = CommonUtil.getSnString(map);
			md5 = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		// Query values are concatenated without encoding; they must be the same strings that went
		// into the signature map.
		String url = "https://api.mobile.example/api/filtrateProduct?tagList="+taglist+"&category="+cate+"&rate=" + rate + "&duration=" + duration
				+ "&platform=" + platform + "&pageIndex=" + pageIndex
				+ "&pageSize=" + pageSize+ "&source=" + source +"&version=" + version + "&timespan=" +timeSpan + "&MD5=" + md5 ;
		httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				String result = responseInfo.result;
				if (!TextUtils.isEmpty(result)) {
					Gson gson = new Gson();
					JSONObject jb;
					try {
						jb = new JSONObject(result);
						int success = jb.getInt("success");
						int code = jb.getInt("code");
						// Only success 0 together with code 0 counts as an error and shows the
						// server's message; any other pair is read as data.
						if (success == 0 && code == 0) {
							Toast.makeText(APeertopeerActivity.this,
									jb.getString("message").toString(),
									Toast.LENGTH_SHORT).show();
						} else {
							JSONArray ja = (JSONArray) jb.get("data");
							// lists is then replaced by the object Gson returns, so the adapter is
							// rebuilt on it in both branches below; the next-page handlers later
							// append to that same object.
							lists.clear();
							lists = gson.fromJson(ja.toString(),
									new TypeToken<List<PeertopeerItem>>() {
									}.getType());
							if (adapter == null) {
								Log.i("url", "adapter == null");
								adapter = new APeertopeerAdapter(
										APeertopeerActivity.this,
										lists, getType,data);
								lv.setAdapter(adapter);
							} else {
								Log.i("url", "adapter != null");
								adapter = new APeertopeerAdapter(
										APeertopeerActivity.this,
										lists, getType,data);
								lv.setAdapter(adapter);
							}
						}
					} catch (Exception e) {
						// Any parse problem, including a missing or non-array data field, ends
						// here with a toast and leaves the previous rows on screen.
						Toast.makeText(APeertopeerActivity.this, "json 解析出错",
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			// On a failed request only the dialog is hidden; the list and pageIndex stay as they
			// were.
			@Override
			public void onFailure(HttpException error, String msg) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}

			
			// onStart runs before the request is sent and shows the shared dialog unless another
			// request already shows it.
			@Override
			public void onStart() {
				super.onStart();
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}
		});
	}

	/**
	 * Next-page twin of getDataFromNet: same signed filter request, but the rows are appended.
	 * pageIndex is final so both callbacks can hand the requested page to pageFailed.
	 */
	private void refreshData(String taglist ,int category, int rate, int duration,
			int platform, final int pageIndex, int pageSize  ,String version) {
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		long timeSpan = System.currentTimeMillis() / 1000;
		// 生成签名信息
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("tagList", taglist);
		map.put("category", String.valueOf(category));
		map.put("rate", String.valueOf(rate));
		map.put("duration", String.valueOf(duration));
		map.put("platform", String.valueOf(platform));
		map.put("pageIndex", String.valueOf(pageIndex));
		map.put("pageSize", String.valueOf(pageSize));
		map.put("source", source);
		map.put("version", version);
		map.put("timespan", String.valueOf(timeSpan));
		String md5 = "";
		try {
			String sn = CommonUtil.getSnString(map);
			md5 = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		String url = "https://api.mobile.example/api/filtrateProduct?tagList="+taglist+"&category="+category+"&rate=" + rate + "&duration=" + duration
				+ "&platform=" + platform + "&pageIndex=" + pageIndex
				+ "&pageSize=" + pageSize+ "&source=" + source +"&version=" + version + "&timespan=" +timeSpan + "&MD5=" + md5 ;
		httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				String result = responseInfo.result;
				if (!TextUtils.isEmpty(result)) {
					Gson gson = new Gson();
					JSONObject jb;
					try {
						jb = new JSONObject(result);
						int success = jb.getInt("success");
						int code = jb.getInt("code");
						if (success == 0 && code == 0) {
							Toast.makeText(APeertopeerActivity.this,
									jb.getString("message").toString(),
									Toast.LENGTH_SHORT).show();
							// A server-side error for this page undoes the page increment made by
							// the last-item listener.
							pageFailed(pageIndex);
						} else {
							JSONArray ja = (JSONArray) jb.get("data");
							// The page goes into templist first and is appended to lists; no clear
							// happens, so earlier pages stay.
							templist = gson.fromJson(ja.toString(),
									new TypeToken<List<PeertopeerItem>>() {
									}.getType());
							lists.addAll(templist);
							if (adapter == null) {
								Log.i("url", "adapter == null");
								adapter = new APeertopeerAdapter(
										APeertopeerActivity.this,
										lists , getType ,data);
								lv.setAdapter(adapter);
							} else {
								Log.i("url", "adapter != null");
								// The existing adapter is built on the current lists object, so a
								// change notice is enough to show the appended rows.
								adapter.notifyDataSetChanged();
							}
						}
					} catch (Exception e) {
						Toast.makeText(APeertopeerActivity.this, "json 解析出错",
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Network failure also rolls pageIndex back, so reaching the end again retries the
				// same page.
				pageFailed(pageIndex);
			}

			@Override
			public void onStart() {
				super.onStart();
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}
		});
	}

	/**
	 * Fetches the three filter groups and appends one PeertopeerSearch per option to searchConfig.
	 * Only source, version and timestamp are signed and sent.
	 */
	private void getConfig(String version) {
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		long timeSpan = System.currentTimeMillis() / 1000;
		// 生成签名信息
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("source", source);
		map.put("version", version);
		map.put("timespan", String.valueOf(timeSpan));
		String md5 = "";
		try {
			String sn = CommonUtil.getSnString(map);
			md5 = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		String url = "https://api.mobile.example/api/"
				+ "getProductSearchFilterNew?source=" + source + "&version="
				+ version + "&timespan=" + timeSpan + "&MD5=" + md5;
		httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {
			

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				String result = responseInfo.result;
				if (!TextUtils.isEmpty(result)) {
					Gson gson = new Gson();
					JSONObject jb;
					try {
						jb = new JSONObject(result);
						int success = jb.getInt("success");
						int code = jb.getInt("code");
						// Same error convention as the product requests: success 0 with code 0
						// shows the message and adds nothing.
						if (success == 0 && code == 0) {
							Toast.makeText(APeertopeerActivity.this,
									jb.getString("message"), Toast.LENGTH_SHORT)
									.show();
						} else {
							System.out.println(">>>>>"+jb.getString("code"));
							JSONObject ja = jb.getJSONObject("data");
							// data is an object of groups, each mapping an integer key to a label;
							// Gson turns the JSON keys into Integer keys, which become the filter
							// values sent in requests.
							Map<String, HashMap<Integer, String>> list2 = gson
									.fromJson(
											ja.toString(),
											new TypeToken<Map<String, HashMap<Integer, String>>>() {
											}.getType());
							HashMap<Integer, String> map = new HashMap<Integer, String>();
							// A missing group yields null here and the entrySet call throws, so
							// the parse-error toast shows and any group after it is not added.
							map = (HashMap<Integer, String>) list2.get("rateFilter");
							// Options are added in the map's iteration order, which is the order
							// the right-hand list shows them.
							Iterator<Entry<Integer, String>> iter = map.entrySet().iterator();
							while (iter.hasNext()) {
								Entry<Integer, String> entry1 = (Entry<Integer, String>) iter.next();
								itemSearch = new PeertopeerSearch();
								itemSearch.condition = "rateFilter";
								itemSearch.key = entry1.getKey();
								itemSearch.value = entry1.getValue();
								searchConfig.add(itemSearch);
							}

							// Duration and platform groups follow the same pattern, differing only
							// in the condition tag.
							map = new HashMap<Integer, String>();
							map = (HashMap<Integer, String>) list2.get("durationFilter");
							 iter = map.entrySet().iterator();
							while (iter.hasNext()) {
								Entry<Integer, String> entry1 = (Entry<Integer, String>) iter.next();
								itemSearch = new PeertopeerSearch();
								itemSearch.condition = "durationFilter";
								itemSearch.key = entry1.getKey();
								itemSearch.value = entry1.getValue();
								searchConfig.add(itemSearch);
							}
							map = new HashMap<Integer, String>();
							map = (HashMap<Integer, String>) list2.get("platformFilter");
							iter = map.entrySet().iterator();
							while (iter.hasNext()) {
								Entry<Integer, String> entry1 = (Entry<Integer, String>) iter.next();
								itemSearch = new PeertopeerSearch();
								itemSearch.condition = "platformFilter";
								itemSearch.key = entry1.getKey();
								itemSearch.value = entry1.getValue();
								searchConfig.add(itemSearch);
							}
						}
					} catch (Exception e) {
						// Entries added before the failure stay in searchConfig.
						Toast.makeText(APeertopeerActivity.this, "json 解析出错",
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}
		});
	}

	/**
	 * Only the screen button is registered with this listener. It shows the pressed icon, builds
	 * the popup on first use and reuses it after that.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.screen:
			btn.setImageResource(R.drawable.screenclick);
			if (popupwindow == null) {
				initmPopupWindowView();
			}

			if (!popupwindow.isShowing()) {
				// Drops the popup below the button with a 5 pixel vertical offset; every path that
				// dismisses it sets the normal icon back.
				popupwindow.showAsDropDown(v, 0, 5);
			}
			break;
		}
	}

	/**
	 * Builds the filter popup: a left list of the three filter kinds, a right list of the options
	 * for the selected kind, and a close button.
	 */
	@SuppressLint("NewApi")
	public void initmPopupWindowView() {
		// 获取自定义布局的视图
		View customView = View.inflate(this, R.layout.list_search, null);
		// The popup fills the parent in both directions; setFocusable lets it take focus from the
		// activity while shown.
		popupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		popupwindow.setFocusable(true);// 获取焦点

		listView = (MyListView) customView.findViewById(R.id.listView);
		subListView = (MyListView) customView.findViewById(R.id.subListView);

		// conditons and images are parallel arrays, so each left-hand row gets the icon at its own
		// index.
		myAdapter = new MyAdapter(getApplicationContext(), conditons, images);
		listView.setAdapter(myAdapter);
		// 默认设置
		selectDefult();

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Tapping a left-hand row marks it selected and rebuilds queryCondition from
				// searchConfig with the matching condition; positions outside 0 to 2 leave it
				// empty.
				myAdapter.setSelectedPosition(position);
				myAdapter.notifyDataSetInvalidated();
				subAdapter.notifyDataSetInvalidated();
				queryCondition.clear();
				switch (position) {
				case 0:
					for (int i = 0; i < searchConfig.size(); i++) {
						if (searchConfig.get(i).condition == "rateFilter") {
							queryCondition.add(searchConfig.get(i));
						}
					}
					break;
				case 1:
					for (int i = 0; i < searchConfig.size(); i++) {
						if (searchConfig.get(i).condition == "durationFilter") {
							queryCondition.add(searchConfig.get(i));
						}
					}
					break;
				case 2:
					for (int i = 0; i < searchConfig.size(); i++) {
						if (searchConfig.get(i).condition == "platformFilter") {
							queryCondition.add(searchConfig.get(i));
						}
					}
					break;
				default:
					break;
				}

				// A new SubAdapter and item listener are set on every left-hand tap, so the
				// right-hand list always reads the queryCondition just built.
				subAdapter = new SubAdapter(getApplicationContext(),queryCondition);
				subListView.setAdapter(subAdapter);
				subListView.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// Clearing the keyword sends later paging and refreshes to the filter
						// endpoint. The picked option's tag decides which filter field takes its
						// key; the other two go back to 0 and loading restarts at page 1.
						keyword.setText("");
						if (queryCondition.get(position).condition == "rateFilter") {
							duration=0;
							platform=0;
							pageIndex=1;
							rate=queryCondition.get(position).key;
							getDataFromNet(getTaglist, getType, rate, duration , platform , pageIndex, pageSize, versionName);
						}
						else if (queryCondition.get(position).condition == "durationFilter") {
							rate=0;
							platform=0;
							pageIndex=1;
							duration=queryCondition.get(position).key;
							getDataFromNet(getTaglist, getType, rate, duration , platform , pageIndex, pageSize, versionName);
						}else if (queryCondition.get(position).condition == "platformFilter") {
							rate=0;
							duration=0;
							pageIndex=1;
							platform=queryCondition.get(position).key;
							getDataFromNet(getTaglist, getType, rate, duration , platform , pageIndex, pageSize, versionName);
						}
						// The popup closes and the icon resets after any pick, even one whose tag
						// matches no branch.
						popupwindow.dismiss();
						btn.setImageResource(R.drawable.screen);
					}
				});
			}
		});

		// Close button: hides the popup and restores the normal icon without changing any filter.
		ImageView ups = (ImageView) customView.findViewById(R.id.ups);
		ups.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupwindow.dismiss();
				btn.setImageResource(R.drawable.screen);
			}
		});
	}
	/**
	 * Loads the first page of a keyword search and replaces the whole list, with the same response
	 * handling as getDataFromNet. The keyword travels in the signature map and in the query
	 * string.
	 */
	private void getKeyList(String taglist ,int cate ,String key, int pageIndex, int pageSize, String version) {
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		long timeSpan = System.currentTimeMillis() / 1000;
		// 生成签名信息
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("tagList", taglist);
		map.put("category", String.valueOf(cate));
		map.put("pageIndex", String.valueOf(pageIndex));
		map.put("pageSize", String.valueOf(pageSize));
		// The raw keyword is signed here and placed into the URL percent-encoded, so it decodes
		// back to the same string for the signature to cover it.
		map.put("keyword", key);
		map.put("source", source);
		map.put("version", version);
		map.put("timespan", String.valueOf(timeSpan));
		String md5 = "";
		try {
			String sn = CommonUtil.getSnString(map);
			// Prints the string about to be hashed to standard output.
			System.out.println(">>>sn:"+sn);
			md5 = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		// Only the keyword goes through Uri.encode; the other values are concatenated as they are.
		String url = "https://api.mobile.example/api/searchProduct?tagList="+taglist+"&category="+cate+"&pageIndex=" + pageIndex 
				+ "&pageSize=" + pageSize + "&keyword=" + Uri.encode(key) +"&source="+source +"&version=" + version + "&timespan=" + timeSpan  + "&MD5=" + md5 ;
				
		httpUtils.send(HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						String result = responseInfo.result;
						if (!TextUtils.isEmpty(result)) {
							Gson gson = new Gson();
							JSONObject jb;
							try {
								jb = new JSONObject(result);
								int success = jb.getInt("success");
								int code = jb.getInt("code");
								if (success == 0 && code == 0) {
									Toast.makeText(APeertopeerActivity.this,
											jb.getString("message").toString(),
											Toast.LENGTH_SHORT).show();
								} else {
									JSONArray ja = (JSONArray) jb.get("data");
									lists.clear();
									lists = gson.fromJson(ja.toString(),
											new TypeToken<List<PeertopeerItem>>() {
											}.getType());
									if (adapter == null) {
										Log.i("url", "adapter == null");
										adapter = new APeertopeerAdapter(
												APeertopeerActivity.this,
												lists, getType,data);
										lv.setAdapter(adapter);
									} else {
										Log.i("url", "adapter != null");
										adapter = new APeertopeerAdapter(
												APeertopeerActivity.this,
												lists, getType,data);
										lv.setAdapter(adapter);
									}
								}
							} catch (Exception e) {
								Toast.makeText(APeertopeerActivity.this, "json 解析出错",
										Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						if (!progressDialog.isShowing()) {
							progressDialog.show();
						}
					}
				});
	}

	/**
	 * Next-page twin of getKeyList: same signed search request, but the rows are appended and
	 * pageIndex is rolled back through pageFailed on any failure.
	 */
	private void refreshKeyList(String taglist ,int cate ,  String key, final int pageIndex, int pageSize, String version) {
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		long timeSpan = System.currentTimeMillis() / 1000;
		// 生成签名信息
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("tagList", taglist);
		map.put("category", String.valueOf(cate));
		map.put("pageIndex", String.valueOf(pageIndex));
		map.put("pageSize", String.valueOf(pageSize));
		// String.valueOf leaves the keyword unchanged here because the callers pass the EditText's
		// text, which is not null.
		map.put("keyword", String.valueOf(key));
		map.put("source", source);
		map.put("version", version);
		map.put("timespan", String.valueOf(timeSpan));
		String md5 = "";
		try {
			String sn = CommonUtil.getSnString(map);
			md5 = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		// Same keyword encoding as getKeyList, so page 2 and beyond use the same search as page 1.
		String url = "https://api.mobile.example/api/searchProduct?tagList="+taglist+"&category="+cate+"&pageIndex=" + pageIndex 
				+ "&pageSize=" + pageSize + "&keyword=" + Uri.encode(key) +"&source=" + source
				+"&version=" + version + "&timespan=" +timeSpan + "&MD5=" + md5 ;
		httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				String result = responseInfo.result;
				if (!TextUtils.isEmpty(result)) {
					Gson gson = new Gson();
					JSONObject jb;
					try {
						jb = new JSONObject(result);
						int success = jb.getInt("success");
						int code = jb.getInt("code");
						if (success == 0 && code == 0) {
							Toast.makeText(APeertopeerActivity.this,
									jb.getString("message"), Toast.LENGTH_SHORT)
									.show();
							// A server-side error for this page undoes the increment made by the
							// last-item listener.
							pageFailed(pageIndex);
						} else {
							JSONArray ja = (JSONArray) jb.get("data");
							templist = gson.fromJson(ja.toString(),
									new TypeToken<List<PeertopeerItem>>() {
									}.getType());
							// Appended to the current lists object that the adapter was built on
							// in getKeyList or getDataFromNet.
							lists.addAll(templist);
							if (adapter == null) {
								Log.i("url", "adapter == null");
								adapter = new APeertopeerAdapter(
										APeertopeerActivity.this,
										lists, getType,data);
								lv.setAdapter(adapter);
							} else {
								Log.i("url", "adapter != null");
								adapter.notifyDataSetChanged();
							}
						}
					} catch (Exception e) {
						Toast.makeText(APeertopeerActivity.this, "json 解析出错",
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				pageFailed(pageIndex);
			}

			@Override
			public void onStart() {
				super.onStart();
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}
		});
	}

	/**
	 * Each time the activity is paused the application's fromArticle flag is set back to false.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		myApplication.fromArticle = false;
	}

	/**
	 * Undoes a page increment only if no newer request has moved pageIndex since. Example:
	 * pageIndex 3 and page 3 fails gives 2; if a filter pick already reset pageIndex to 1 before
	 * page 3 failed, it stays 1.
	 */
	private void pageFailed(int page) {
		if (pageIndex == page) {
			pageIndex = page - 1;
		}
	}
	/**
	 * Pull-to-refresh helper. The background step only waits; the reload itself starts on the main
	 * thread in onPostExecute.
	 */
	private class GetDataTask extends
			AsyncTask<Void, Void, List<PeertopeerItem>> {

		@Override
		protected List<PeertopeerItem> doInBackground(Void... params) {

			try {
				// A one-second pause keeps the pull header visible; an interrupt just ends the
				// wait early.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			
			// The current list is passed through unchanged; onPostExecute does not use it.
			return lists;

		}

		@Override
		protected void onPostExecute(List<PeertopeerItem> result) {
			// A refresh always restarts at page 1, using the filter endpoint for a blank keyword
			// and the search endpoint otherwise, with the stored filters kept.
			pageIndex = 1;
			if ("".equals(keyword.getText().toString().trim())) {
				getDataFromNet(getTaglist, getType , rate,duration , platform , pageIndex, pageSize, versionName);
			}else {
				getKeyList(getTaglist, getType ,keyword.getText().toString(), pageIndex , pageSize, versionName);
			}
			// The pull header closes once the reload is sent; the progress dialog stays up until
			// the response arrives.
			lv.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

}
