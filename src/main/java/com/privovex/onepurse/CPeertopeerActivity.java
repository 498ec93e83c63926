/*
 * Shows a paged, pull-to-refresh product grid that can be narrowed either by one of three
 * server-supplied filters or by a keyword search. onCreate wires the views, starts the first page
 * request (getDataFromNet) and loads the filter options (getConfig) into searchConfig. Scrolling
 * to the last item raises pageIndex and appends the next page through refreshData or
 * refreshKeyList, depending on whether the keyword box is empty. A new search, a filter choice or
 * a pull-down resets pageIndex to 1 and replaces the grid contents. The shared fields rate,
 * duration, platform and pageIndex therefore always describe the request the next page must
 * continue.
 */
package com.privovex.onepurse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.privovex.onepurse.activity.ProductDetailShangPinActivity;
import com.privovex.onepurse.adapter.CPeertopeerAdapter;
import com.privovex.onepurse.adapter.MyAdapter;
import com.privovex.onepurse.adapter.SubAdapter;
import com.privovex.onepurse.bean.PeertopeerItem;
import com.privovex.onepurse.bean.PeertopeerSearch;
import com.privovex.onepurse.utils.CommonUtil;
import com.privovex.onepurse.view.MyListView;
import com.privovex.onepurse.view.MyProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the filter button, which opens the filter popup built in
 * initmPopupWindowView.
 */
public class CPeertopeerActivity extends Activity implements OnClickListener {

	/**
	 * Rebuilt whenever a first page or a new search arrives; page appends only notify it.
	 */
	CPeertopeerAdapter adapter;
	/**
	 * Row labels for the popup's left list, paired by index with images; positions 0, 1 and 2
	 * select rateFilter, durationFilter and platformFilter entries in the popup's click handler.
	 */
	String[] conditons = new String[] { "按利率筛选", "按期限筛选", "按平台筛选" };
	int[] images = new int[] { R.drawable.ratetag, R.drawable.durationtag,
			R.drawable.plattag, };
	/**
	 * Items currently shown in the grid; the item click handler indexes into it by grid position,
	 * so it must stay in step with the adapter's data.
	 */
	List<PeertopeerItem> lists = new ArrayList<PeertopeerItem>();
	/**
	 * Holds only the most recently fetched extra page before it is appended to lists.
	 */
	List<PeertopeerItem> templist = new ArrayList<PeertopeerItem>();
	private MyApplication myApplication;

	/**
	 * One-based page number of the last page requested; failed page appends decrement it again so
	 * the same page is asked for next time.
	 */
	private int pageIndex;
	private int pageSize;
	/**
	 * rate, duration and platform hold the key of the active filter; at most one is non-zero after
	 * a filter choice because each choice zeroes the other two.
	 */
	private int rate;
	private int duration;
	private int platform;
	private String key, source, versionName, getTaglist;
	/**
	 * Read from the "type" extra (0 when absent); the value 5 switches the title and is the only
	 * type for which tapping a grid item opens a detail screen.
	 */
	private int getType;

	private GridView gv;
	private PullToRefreshGridView lv;
	private EditText keyword;
	private ImageView search, btn;
	private PopupWindow popupwindow;
	private MyListView listView;
	private MyListView subListView;
	private TextView title;
	/**
	 * Every filter option parsed by getConfig, tagged with its condition name; each getConfig
	 * success appends to it without clearing it.
	 */
	private List<PeertopeerSearch> searchConfig = new ArrayList<PeertopeerSearch>();
	private PeertopeerSearch itemSearch;
	/**
	 * The subset of searchConfig shown in the popup's right-hand list, refilled whenever a
	 * left-hand row is chosen.
	 */
	private List<PeertopeerSearch> queryCondition = new ArrayList<PeertopeerSearch>();
	private MyAdapter myAdapter;
	private SubAdapter subAdapter;
	private MyProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_peer_to_peer3);
		// One dialog is shared by every request: each request shows it in onStart if hidden and
		// dismisses it when it finishes, so with two requests in flight the first to finish hides
		// it.
		progressDialog = new MyProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		title = (TextView) findViewById(R.id.title);
		// The "tag" extra read below is sent as tagList on every product request.
		getType = getIntent().getIntExtra("type", 0);
		if (getType == 5) {
			title.setText("商品");
		}
		getTaglist = getIntent().getStringExtra("tag");

		myApplication = (MyApplication) this.getApplication();
		source = myApplication.source;
		versionName = myApplication.getVersionName();

		lv = (PullToRefreshGridView) findViewById(R.id.productList);
		keyword = (EditText) findViewById(R.id.search);
		keyword.setText("");
		// Page 1 with 10 items per page and all filters at 0, the same value the filter handlers
		// use for the filters they clear.
		pageIndex = 1;
		pageSize = 10;
		rate = 0;
		duration = 0;
		platform = 0;
		// The pull-to-refresh wrapper hosts the real GridView, which receives the adapter and item
		// clicks.
		gv = lv.getRefreshableView();

		lv.setOnRefreshListener(new OnRefreshListener2<GridView>() {

			// Pull-down reloads page 1 through GetDataTask, whose onPostExecute picks the filter
			// or keyword request.
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				String label = DateUtils.formatDateTime(CPeertopeerActivity.this
						.getApplication(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Do work to refresh the list here.刷新
				new GetDataTask().execute();
			}

			// Only the timestamp label is updated here; with the mode set to PULL_FROM_START this
			// pull-up callback is not triggered, and paging comes from the last-item listener
			// instead.
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				String label = DateUtils.formatDateTime(CPeertopeerActivity.this
						.getApplication(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			}
		});
		// Infinite scrolling: reaching the last visible item requests pageIndex + 1 and appends
		// it; for example after page 2 the next request asks for page 3, and a failure drops
		// pageIndex back to 2.
		lv.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				pageIndex = pageIndex + 1;
				// An empty trimmed keyword means the grid shows filter results, so paging must
				// continue that query rather than a search; the keyword box text is read now, not
				// the key saved when search was pressed.
				if ("".equals(keyword.getText().toString().trim())) {
					refreshData(getTaglist, getType, rate, duration, platform,
							pageIndex, pageSize, versionName);
				} else {
					refreshKeyList(getTaglist, getType, keyword.getText()
							.toString(), pageIndex, pageSize, versionName);
				}
				adapter.notifyDataSetChanged();
				Toast.makeText(CPeertopeerActivity.this, "加载更多", Toast.LENGTH_SHORT)
						.show();
			}

		});
		// Enables only pull-down gestures; loading more relies on onLastItemVisible.
		lv.setMode(Mode.PULL_FROM_START);
		// 点击gridview条目
		gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Other types ignore taps; for type 5 the tapped item's id and productCategory are
				// converted with Integer.valueOf and passed as the "productId" and "categery"
				// extras.
				if (5 == getType) {
					Intent intent = new Intent();
					intent.setClass(CPeertopeerActivity.this,
							ProductDetailShangPinActivity.class);
					intent.putExtra("productId", Integer.valueOf(lists.get(position).id));
					intent.putExtra("categery", Integer.valueOf(lists.get(position).productCategory));
					startActivity(intent);
				}
			}
		});

		ImageView reback = (ImageView) findViewById(R.id.reback);
		reback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CPeertopeerActivity.this.finish();

			}
		});
		// The first page is always fetched unfiltered; getConfig runs alongside it so the filter
		// popup has options to show.
		getDataFromNet(getTaglist, getType, 0, 0, 0, pageIndex, pageSize,
				versionName);
		getConfig(versionName);
		search = (ImageView) findViewById(R.id.seek);

		// 搜索字段
		search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new search starts from page 1 and replaces the grid contents; later scroll
				// paging reads the keyword box again.
				key = keyword.getText().toString();
				pageIndex = 1;
				getKeyList(getTaglist, getType, key, pageIndex, pageSize,
						versionName);
			}
		});

		btn = (ImageView) findViewById(R.id.screen);
		btn.setOnClickListener(this);
	}

	/**
	 * Fills the popup's right-hand list with the rate options as the default view and highlights
	 * the first left-hand row. It reads myAdapter and subListView, so it may only run after
	 * initmPopupWindowView has created them.
	 */
	private void selectDefult() {
		queryCondition.clear();
		for (int i = 0; i < searchConfig.size(); i++) {
			if (searchConfig.get(i).condition == "rateFilter") {
				queryCondition.add(searchConfig.get(i));
			}
		}

		myAdapter.setSelectedPosition(0);
		myAdapter.notifyDataSetInvalidated();

		// A new SubAdapter and listener are installed each time, so the click handler always reads
		// the queryCondition contents current at click time.
		subAdapter = new SubAdapter(getApplicationContext(), queryCondition);
		subListView.setAdapter(subAdapter);
		subListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Choosing a rate clears the other two filters and restarts at page 1; for example
				// picking a rate option with key 3 sends rate=3, duration=0, platform=0,
				// pageIndex=1.
				duration = 0;
				platform = 0;
				pageIndex = 1;
				rate = queryCondition.get(position).key;
				getDataFromNet(getTaglist, getType,
						queryCondition.get(position).key, duration, platform,
						pageIndex, pageSize, versionName);
				// The popup closes and the filter button returns to its normal image once a choice
				// is made.
				popupwindow.dismiss();
				btn.setImageResource(R.drawable.screen);
			}
		});
	}

	// 默认列表数据
	private void getDataFromNet(String taglist, int category, int rate,
			int duration, int platform, int pageIndex, int pageSize,
			String version) {

		// Each request uses a new HttpUtils with a 16000 ms timeout, no response caching and no
		// retries, so every call reaches the network exactly once.
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		// Seconds since the epoch, for example 1700000000123 ms becomes 1700000000, sent as
		// timespan and included in the signed values.
		long timeSpan = System.currentTimeMillis() / 1000;
		// The map holds the same values the URL sends, and its digest goes out as the MD5
		// parameter; any parameter added to or removed from the URL has to be changed here too.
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
		// If the hashing algorithm is unavailable the exception is only printed and the request is
		// sent with an empty MD5 value.
		String MD5 = "";
		try {
			String sn_str = CommonUtil.getSnString(map);
			MD5 = CommonUtil.Md5(sn_str);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		String url = "https://api.shop.example/api/filtrateProduct?tagList="
				+ taglist + "&category=" + category + "&rate=" + rate
				+ "&duration=" + duration + "&platform=" + platform
				+ "&pageIndex=" + pageIndex + "&pageSize=" + pageSize
				+ "&source=" + source + "&version=" + version + "&timespan="
				+ timeSpan + "&MD5=" + MD5;

		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(final ResponseInfo<String> responseInfo) {

						// The response is treated as an error only when both success and code are
						// 0, in which case the server's message is toasted; any other pair, such
						// as success 1 with code 0, is read as data.
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						String result = responseInfo.result;

						if (!TextUtils.isEmpty(result)) {
							Gson gson = new Gson();
							try {
								JSONObject jb = new JSONObject(result);
								int success = jb.getInt("success");
								int code = jb.getInt("code");
								if (success == 0 && code == 0) {
									Toast.makeText(CPeertopeerActivity.this,
											jb.getString("message").toString(),
											Toast.LENGTH_SHORT).show();
								} else {
									// Replaces the whole grid: lists is reassigned to the parsed
									// page and a fresh adapter is built on it in both branches.
									JSONArray ja = (JSONArray) jb.get("data");
									lists.clear();
									lists = gson
											.fromJson(
													ja.toString(),
													new TypeToken<List<PeertopeerItem>>() {
													}.getType());

									if (adapter == null) {
										Log.i("url", "adapter == null");
										adapter = new CPeertopeerAdapter(
												CPeertopeerActivity.this, lists);
										gv.setAdapter(adapter);
									} else {
										Log.i("url", "adapter != null");
										adapter = new CPeertopeerAdapter(
												CPeertopeerActivity.this, lists);
										gv.setAdapter(adapter);
									}
								}
							} catch (Exception e) {
								Toast.makeText(CPeertopeerActivity.this,
										"json 解析出错", Toast.LENGTH_SHORT).show();
							}
						}
						// Ends the pull-down spinner whether or not the body could be used;
						// GetDataTask depends on this to finish a refresh.
						lv.onRefreshComplete();

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						// Also ends the spinner on network failure so a pull-down never stays
						// stuck.
						lv.onRefreshComplete();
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

	// 默认列表刷新
	private void refreshData(String taglist, int category, int rate,
			int duration, int platform, int pageIndex, int pageSize,
			String version) {
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		long timeSpan = System.currentTimeMillis() / 1000;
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
		String MD5 = "";
		try {
			String sn_str = CommonUtil.getSnString(map);
			MD5 = CommonUtil.Md5(sn_str);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		String url = "https://api.shop.example/api/filtrateProduct?tagList="
				+ taglist + "&category=" + category + "&rate=" + rate
				+ "&duration=" + duration + "&platform=" + platform
				+ "&pageIndex=" + pageIndex + "&pageSize=" + pageSize
				+ "&source=" + source + "&version=" + version + "&timespan="
				+ timeSpan + "&MD5=" + MD5;

		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(final ResponseInfo<String> responseInfo) {

						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						String result = responseInfo.result;

						if (!TextUtils.isEmpty(result)) {
							Gson gson = new Gson();
							try {
								JSONObject jb = new JSONObject(result);
								int success = jb.getInt("success");
								int code = jb.getInt("code");
								if (success == 0 && code == 0) {
									Toast.makeText(CPeertopeerActivity.this,
											jb.getString("message").toString(),
											Toast.LENGTH_SHORT).show();
								} else {
									JSONArray ja = (JSONArray) jb.get("data");
									templist = gson
											.fromJson(
													ja.toString(),
													new TypeToken<List<PeertopeerItem>>() {
													}.getType());
									// Appends the new page; for example with pageSize 10, page 2
									// grows lists from 10 to 20 items before the adapter is told
									// to redraw.
									lists.addAll(templist);

									if (adapter == null) {
										Log.i("url", "adapter == null");
										adapter = new CPeertopeerAdapter(
												CPeertopeerActivity.this, lists);
										gv.setAdapter(adapter);
									} else {
										Log.i("url", "adapter != null");
										adapter.notifyDataSetChanged();
									}
								}

							} catch (Exception e) {
								Toast.makeText(CPeertopeerActivity.this,
										"json 解析出错", Toast.LENGTH_SHORT).show();
							}
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						// Undoes the increment made in onLastItemVisible so the next scroll
						// retries the same page; it decrements the field, not the parameter of the
						// same name.
						CPeertopeerActivity.this.pageIndex--;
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
	 * Fetches the filter definitions once per call and flattens them into searchConfig as tagged
	 * PeertopeerSearch entries.
	 */
	private void getConfig(String version) {
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		long timeSpan = System.currentTimeMillis() / 1000;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("source", source);
		map.put("version", version);
		map.put("timespan", String.valueOf(timeSpan));
		String MD5 = "";
		try {
			String sn_str = CommonUtil.getSnString(map);
			MD5 = CommonUtil.Md5(sn_str);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		String url = "https://api.shop.example/api/getProductSearchFilterNew?source="
				+ source
				+ "&version="
				+ version
				+ "&timespan="
				+ timeSpan
				+ "&MD5=" + MD5;

		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@SuppressLint("UseSparseArrays")
					@Override
					public void onSuccess(final ResponseInfo<String> responseInfo) {

						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						String result = responseInfo.result;

						if (!TextUtils.isEmpty(result)) {
							Gson gson = new Gson();
							try {
								JSONObject jb = new JSONObject(result);
								int success = jb.getInt("success");
								int code = jb.getInt("code");
								if (success == 0 && code == 0) {
									Toast.makeText(CPeertopeerActivity.this,
											jb.getString("message"),
											Toast.LENGTH_SHORT).show();
								} else {
									JSONObject ja = jb.getJSONObject("data");
									// The data object maps each filter name to an object of option
									// key to label; Gson turns the JSON keys into Integer keys for
									// the inner maps.
									Map<String, HashMap<Integer, String>> list2 = gson
											.fromJson(
													ja.toString(),
													new TypeToken<Map<String, HashMap<Integer, String>>>() {
													}.getType());

									HashMap<Integer, String> map = new HashMap<Integer, String>();

									// If rateFilter is absent this map is null and entrySet
									// throws, which the catch below turns into the parse-error
									// toast; entries added before that point stay in searchConfig.
									map = (HashMap<Integer, String>) list2
											.get("rateFilter");
									Iterator<Map.Entry<Integer, String>> iter = map
											.entrySet().iterator();
									// Each entry becomes one option whose key is sent as the
									// filter value and whose value is the label shown; order
									// follows HashMap iteration.
									while (iter.hasNext()) {
										Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iter
												.next();
										itemSearch = new PeertopeerSearch();
										itemSearch.condition = "rateFilter";
										itemSearch.key = (Integer) entry
												.getKey();
										itemSearch.value = (String) entry
												.getValue();
										searchConfig.add(itemSearch);
									}

									// The same loop is repeated for durationFilter and then
									// platformFilter, so searchConfig holds all rate options
									// first, then duration, then platform.
									map = new HashMap<Integer, String>();
									map = (HashMap<Integer, String>) list2
											.get("durationFilter");
									iter = map.entrySet().iterator();
									while (iter.hasNext()) {
										Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iter
												.next();
										itemSearch = new PeertopeerSearch();
										itemSearch.condition = "durationFilter";
										itemSearch.key = (Integer) entry
												.getKey();
										itemSearch.value = (String) entry
												.getValue();
										searchConfig.add(itemSearch);
									}

									map = new HashMap<Integer, String>();
									map = (HashMap<Integer, String>) list2
											.get("platformFilter");
									iter = map.entrySet().iterator();
									while (iter.hasNext()) {
										Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iter
												.next();
										itemSearch = new PeertopeerSearch();
										itemSearch.condition = "platformFilter";
										itemSearch.key = (Integer) entry
												.getKey();
										itemSearch.value = (String) entry
												.getValue();
										searchConfig.add(itemSearch);
									}
								}
							} catch (Exception e) {
								Toast.makeText(CPeertopeerActivity.this,
										"json 解析出错", Toast.LENGTH_SHORT).show();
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

	@Override
	public void onClick(View v) {
		// Opening or closing the filter popup clears the keyword box, so later scroll paging
		// follows the filter query instead of the last search.
		keyword.setText("");
		switch (v.getId()) {
		case R.id.screen:
			btn.setImageResource(R.drawable.screenclick);
			// The button toggles the popup: a second press while it is showing only dismisses it.
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
				return;
			} else {
				// A new popup with new list views and adapters is built on every opening, and the
				// default rate options are shown.
				initmPopupWindowView();
				popupwindow.showAsDropDown(v, 0, 5);
			}
			break;
		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	public void initmPopupWindowView() {
		View customView = View.inflate(this, R.layout.list_search, null);
		popupwindow = new PopupWindow(customView,LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Focusable so the popup receives touches and key events while it is open.
		popupwindow.setFocusable(true);
		listView = (MyListView) customView.findViewById(R.id.listView);
		subListView = (MyListView) customView.findViewById(R.id.subListView);
		myAdapter = new MyAdapter(getApplicationContext(), conditons, images);

		listView.setAdapter(myAdapter);
		// Must follow setAdapter on listView because selectDefult highlights a row through
		// myAdapter.
		selectDefult();
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				myAdapter.setSelectedPosition(position);
				myAdapter.notifyDataSetInvalidated();
				subAdapter.notifyDataSetInvalidated();
				// queryCondition is cleared and refilled by matching the row position to a
				// condition name; a position outside 0 to 2 leaves the right-hand list empty.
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
				subAdapter = new SubAdapter(getApplicationContext(),queryCondition);
				subListView.setAdapter(subAdapter);
				subListView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// The chosen option's condition decides which single filter is applied; an
						// option matching none of the three names only closes the popup.
						if (queryCondition.get(position).condition == "rateFilter") {
							duration = 0;
							platform = 0;
							pageIndex = 1;
							rate = queryCondition.get(position).key;
							getDataFromNet(getTaglist, getType, rate, duration,
									platform, pageIndex, pageSize, versionName);
						} else if (queryCondition.get(position).condition == "durationFilter") {
							rate = 0;
							platform = 0;
							pageIndex = 1;
							duration = queryCondition.get(position).key;
							getDataFromNet(getTaglist, getType, rate, duration,
									platform, pageIndex, pageSize, versionName);
						} else if (queryCondition.get(position).condition == "platformFilter") {
							rate = 0;
							duration = 0;
							pageIndex = 1;
							platform = queryCondition.get(position).key;
							getDataFromNet(getTaglist, getType, rate, duration,
									platform, pageIndex, pageSize, versionName);
						}
						popupwindow.dismiss();
						btn.setImageResource(R.drawable.screen);
					}
				});
			}
		});
		// The close control dismisses the popup without changing any filter.
		ImageView ups = (ImageView) customView.findViewById(R.id.ups);
		ups.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupwindow.dismiss();
				btn.setImageResource(R.drawable.screen);
			}
		});

	}

	// 搜索关键字
	private void getKeyList(String taglist, int category, final String key,
			int pageIndex, int pageSize, String version) {

		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		long timeSpan = System.currentTimeMillis() / 1000;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("tagList", taglist);
		map.put("category", String.valueOf(category));
		map.put("pageIndex", String.valueOf(pageIndex));
		map.put("pageSize", String.valueOf(pageSize));
		map.put("keyword", String.valueOf(key));
		map.put("source", source);
		map.put("version", version);
		map.put("timespan", String.valueOf(timeSpan));
		String MD5 = "";
		try {
			String sn_str = CommonUtil.getSnString(map);
			MD5 = CommonUtil.Md5(sn_str);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		String url = "https://api.shop.example/api/searchProduct?tagList="
				+ taglist + "&category=" + category + "&pageIndex=" + pageIndex
				+ "&pageSize=" + pageSize + "&keyword=" + Uri.encode(key) + "&source="
				+ source + "&version=" + version + "&timespan=" + timeSpan
				+ "&MD5=" + MD5;

		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(final ResponseInfo<String> responseInfo) {

						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						String result = responseInfo.result;
						if (!TextUtils.isEmpty(result)) {
							Gson gson = new Gson();
							try {
								JSONObject jb = new JSONObject(result);
								int success = jb.getInt("success");
								int code = jb.getInt("code");
								if (success == 0 && code == 0) {
									Toast.makeText(CPeertopeerActivity.this,
											jb.getString("message").toString(),
											Toast.LENGTH_SHORT).show();
								} else {
									// Like the filter load, this replaces lists and rebuilds the
									// adapter so search results never mix with filtered results.
									JSONArray ja = (JSONArray) jb.get("data");
									lists.clear();
									lists = gson
											.fromJson(
													ja.toString(),
													new TypeToken<List<PeertopeerItem>>() {
													}.getType());
									if (adapter == null) {
										Log.i("url", "adapter == null");
										adapter = new CPeertopeerAdapter(CPeertopeerActivity.this,lists);
										gv.setAdapter(adapter);
									} else {
										Log.i("url", "adapter != null");
										adapter = new CPeertopeerAdapter(CPeertopeerActivity.this,lists);
										gv.setAdapter(adapter);
									}
								}
							} catch (Exception e) {
								Toast.makeText(CPeertopeerActivity.this,"json 解析出错", Toast.LENGTH_SHORT).show();
							}
						}
						// Ends the pull-down spinner, which matters when GetDataTask chose the
						// keyword path.
						lv.onRefreshComplete();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						lv.onRefreshComplete();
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

	// 搜索刷新关键字
	private void refreshKeyList(String taglist, int category, final String key,
			int pageIndex, int pageSize, String version) {

		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		long timeSpan = System.currentTimeMillis() / 1000;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("tagList", taglist);
		map.put("category", String.valueOf(category));
		map.put("pageIndex", String.valueOf(pageIndex));
		map.put("pageSize", String.valueOf(pageSize));
		map.put("keyword", String.valueOf(key));
		map.put("source", source);
		map.put("version", version);
		map.put("timespan", String.valueOf(timeSpan));
		String MD5 = "";
		try {
			String sn_str = CommonUtil.getSnString(map);
			MD5 = CommonUtil.Md5(sn_str);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		String url = "https://api.shop.example/api/searchProduct?tagList="
				+ taglist + "&category=" + category + "&pageIndex=" + pageIndex
				+ "&pageSize=" + pageSize + "&keyword=" + Uri.encode(key) + "&source="
				+ source + "&version=" + version + "&timespan=" + timeSpan
				+ "&MD5=" + MD5;

		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(final ResponseInfo<String> responseInfo) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						String result = responseInfo.result;
						if (!TextUtils.isEmpty(result)) {
							Gson gson = new Gson();
							try {
								JSONObject jb = new JSONObject(result);
								int success = jb.getInt("success");
								int code = jb.getInt("code");
								if (success == 0 && code == 0) {
									Toast.makeText(CPeertopeerActivity.this,
											jb.getString("message"),
											Toast.LENGTH_SHORT).show();
								} else {
									JSONArray ja = (JSONArray) jb.get("data");
									templist = gson
											.fromJson(
													ja.toString(),
													new TypeToken<List<PeertopeerItem>>() {
													}.getType());
									// Adds this page's results after those already shown, matching
									// refreshData's handling of filter pages.
									lists.addAll(templist);

									if (adapter == null) {
										Log.i("url", "adapter == null");
										adapter = new CPeertopeerAdapter(
												CPeertopeerActivity.this, lists);
										gv.setAdapter(adapter);
									} else {
										Log.i("url", "adapter != null");
										adapter.notifyDataSetChanged();
									}
								}
							} catch (Exception e) {
								Toast.makeText(CPeertopeerActivity.this,
										"json 解析出错", Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						// Restores pageIndex on failure so the same search page is requested on
						// the next scroll.
						CPeertopeerActivity.this.pageIndex--;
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
	 * 离开页面时将 fromArticle 置为 false
	 */
	@Override
	protected void onPause() {
		super.onPause();
		myApplication.fromArticle = false;
	}

	/**
	 * Pull-down helper: the background step only waits one second and returns null, and the real
	 * reload happens on the UI thread in onPostExecute.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<PeertopeerItem>> {
		@Override
		protected List<PeertopeerItem> doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<PeertopeerItem> result) {
			// A refresh always starts over from page 1, keeping the current filter values or the
			// keyword in the box.
			pageIndex = 1;
			if ("".equals(keyword.getText().toString().trim())) {
				getDataFromNet(getTaglist, getType, rate, duration, platform,
						pageIndex, pageSize, versionName);
			} else {
				getKeyList(getTaglist, getType, keyword.getText().toString(),
						pageIndex, pageSize, versionName);
			}
			// onRefreshComplete is called when the request has delivered its result.

			super.onPostExecute(result);

		}
	}
}
