/*
 * Shows a paged, pull-to-refresh list of products that can be narrowed either by one filter option
 * chosen in a popup or by a keyword search, and opens a detail screen for a tapped row. Every
 * request is a signed GET: the parameters go into a map that CommonUtil turns into a string and
 * hashes, and that hash is sent as MD5 next to the same values in the URL. First-page loads
 * (getDataFromNet, getKeyList) replace lists and bind a new adapter. Scrolling to the end advances
 * pageIndex and calls refreshData or refreshKeyList, which append to lists. The key field picks
 * the pair that pages: null or empty means the filter pair, anything else the keyword pair.
 * getConfig fills searchConfig once at startup, and the popup's sub-list is built from it, so the
 * sub-list stays empty until that response has arrived.
 */
package com.privovex.onepurse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privovex.onepurse.activity.ProductDetailNewActivity;
import com.privovex.onepurse.activity.ProductDetailShangPinActivity;
import com.privovex.onepurse.activity.ProductDetailZhongChouActivity;
import com.privovex.onepurse.adapter.MyAdapter;
import com.privovex.onepurse.adapter.PeertopeerAdapter;
import com.privovex.onepurse.adapter.SubAdapter;
import com.privovex.onepurse.bean.PeertopeerItem;
import com.privovex.onepurse.bean.PeertopeerSearch;
import com.privovex.onepurse.utils.CommonUtil;
import com.privovex.onepurse.view.MyListView;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnClickListener only so the screen button can toggle the filter popup; the other
 * buttons and lists use their own anonymous listeners.
 */
public class PeertopeerActivity extends Activity implements OnClickListener {
	// 声明控件
	private PullToRefreshListView lv;
	/**
	 * First-page loads replace this with a new adapter built around the new lists object; paging
	 * keeps it and only notifies it.
	 */
	PeertopeerAdapter adapter;
	// 请求类目
	private int getType;
	/**
	 * Its text decides the refresh path in GetDataTask: blank after trimming means filter results,
	 * otherwise a keyword search.
	 */
	private EditText keyword;
	// 请求搜索词
	private String key;
	private ImageView search;
	// 请求taglist
	private String getTaglist;
	// 申明pagesize，请求pageindex
	private int pageSize, pageIndex;
	// 请求参数
	private int rate, duration, platform;
	private String source;

	/**
	 * Sent as the version parameter on every request and included in each signature map.
	 */
	private String versionName;
	// 下面是条件搜索控件
	String[] conditons = { "按利率筛选", "按期限筛选", "按平台筛选" };
	/**
	 * Parallel to conditons: index i pairs a label with its icon, and indexes 0, 1 and 2 match the
	 * rate, duration and platform cases in the popup's left-list click handler.
	 */
	int[] images = { R.drawable.ratetag, R.drawable.durationtag,
			R.drawable.plattag };

	/**
	 * Rebuilt by initmPopupWindowView on every open, so its listeners always hold the current
	 * adapters.
	 */
	private PopupWindow popupwindow;
	private ImageView btn;
	/**
	 * Left list of the popup, showing the three filter groups.
	 */
	private MyListView listView;
	/**
	 * Right list of the popup, showing the options of the selected group taken from
	 * queryCondition.
	 */
	private MyListView subListView;
	/**
	 * Rows on screen; onItemClick reads them. A first-page load assigns it a new list object, and
	 * paging appends to it in place.
	 */
	List<PeertopeerItem> lists = new ArrayList<PeertopeerItem>();
	/**
	 * Holds only the most recently loaded page before it is appended to lists.
	 */
	List<PeertopeerItem> templist = new ArrayList<PeertopeerItem>();

	/**
	 * Application object that supplies source and the version name.
	 */
	private MyApplication myApplication;
	/**
	 * Adapter of the popup's left list; its selected position highlights the current group.
	 */
	private MyAdapter myAdapter;
	/**
	 * Adapter of the popup's right list; it is rebuilt whenever queryCondition is refilled.
	 */
	private SubAdapter subAdapter;

	// 判别时哪个级别的
	private PeertopeerSearch itemSearch;
	// 获取所有配置
	private List<PeertopeerSearch> searchConfig = new ArrayList<PeertopeerSearch>();
	// 此处用来设置级别二的默认选项
	private List<PeertopeerSearch> queryCondition = new ArrayList<PeertopeerSearch>();

	// onCreat方法开始
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate must run before the window feature and layout calls that follow.
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or the window feature cannot be
		// applied.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		// Views are looked up only after this layout is set.
		setContentView(R.layout.activity_peer_to_peer);

		// Product category from the launching intent, defaulting to 0; it is sent as the category
		// parameter of every list request.
		getType = getIntent().getIntExtra("type", 0);
		// 获取传值的taglist
		getTaglist = getIntent().getStringExtra("tag");
		// 获取全局应用
		myApplication = (MyApplication) getApplication();
		// Copied once here and then sent, and signed, with every request.
		source = myApplication.source;
		// Read once here and passed to every request.
		versionName = myApplication.getVersionName();
		// 2、找到加载视图
		lv = (PullToRefreshListView) findViewById(R.id.productList);
		// 搜索框
		keyword = (EditText) findViewById(R.id.search);
		// Starts with an empty box, so the first refresh follows the filter path.
		keyword.setText("");
		// Pages are 1-based with 10 rows each; the first request asks for page 1.
		pageIndex = 1;
		pageSize = 10;
		// 0 is what is sent for a dimension that has not been chosen. A popup choice sets one
		// dimension and zeroes the other two, so at most one is non-zero at a time.
		rate = 0;
		duration = 0;
		platform = 0;

		// 下拉刷新数据，重新初始化数据源，并设置适配器
		lv.setOnRefreshListener(new OnRefreshListener<ListView>() {
			// A pull sets the last-updated label and starts GetDataTask, which waits and then
			// reloads page 1.
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The label shows an abbreviated date and time of this pull.
				String label = DateUtils.formatDateTime(getApplication(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// 等待1秒后重新加载数据
				new GetDataTask().execute();
			}

		});
		// 调用接口回调实现上拉刷新功能
		lv.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			// Paging example: after the first filter page, pageIndex goes from 1 to 2, key is
			// null, so refreshData requests page 2 and appends its rows to lists.
			@Override
			public void onLastItemVisible() {
				// pageIndex is advanced before the request. A failed request lowers it again; a page
				// that returns no rows leaves it advanced.
				pageIndex++;
				// 如果判断为空就调用此方法
				if (TextUtils.isEmpty(key)) {
					// Filter paging reuses the current rate, duration and platform, so added pages
					// match the filter chosen last.
					refreshData(getTaglist, getType, rate, duration, platform,
							pageIndex, pageSize, versionName);
				} else {
					try {
						// key holds the raw text from the box, so it is encoded again for each
						// page request.
						String encodedURL = URLEncoder.encode(key, "UTF-8");
						refreshKeyList(getTaglist, getType, encodedURL, pageIndex, pageSize, versionName);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				// Called right away, before any response arrives; appended rows show up when the
				// request callback notifies the adapter again.
				adapter.notifyDataSetChanged();
				// Shown on every end-of-list event, whether or not more rows come back.
				Toast.makeText(PeertopeerActivity.this, "加载更多", Toast.LENGTH_SHORT)
						.show();
			}
		});
		// 设置可以下拉刷新
		lv.setMode(Mode.PULL_FROM_START);

		// Opens the detail screen that matches the tapped row's product category.
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position counts the pull-to-refresh list's header row ahead of the data, so
				// position 1 maps to lists index 0.
				String category = lists.get(position - 1).productCategory;

				// Category "5" opens one detail screen, "4" another, and any other value, null
				// included, the third. Each gets the row's id as an Integer extra named productId.
				if ("5".equals(category)) {
					Intent intent = new Intent(PeertopeerActivity.this,
							ProductDetailShangPinActivity.class);
					intent.putExtra("productId", Integer.valueOf(lists.get(position - 1).id));
					startActivity(intent);

				} else if ("4".equals(category)) {
					Intent intent = new Intent(PeertopeerActivity.this,
							ProductDetailZhongChouActivity.class);
					intent.putExtra("productId", Integer.valueOf(lists.get(position - 1).id));
					startActivity(intent);
				} else {
					Intent intent = new Intent(PeertopeerActivity.this,
							ProductDetailNewActivity.class);
					intent.putExtra("productId", Integer.valueOf(lists.get(position - 1).id));
					startActivity(intent);
				}
			}
		});

		// Back button, which only closes this screen.
		ImageView reback = (ImageView) findViewById(R.id.reback);
		reback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 获得数据的方法
		getDataFromNet(getTaglist, getType, 0, 0, 0, pageIndex, pageSize,
				versionName);
		// 获得遍历条件配置接口
		getConfig(versionName);

		// The search button starts a new keyword search from page 1.
		search = (ImageView) findViewById(R.id.seek);
		search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stored raw so paging can tell that a keyword search is active. An empty box sets
				// it to "", which sends later paging down the filter path.
				key = keyword.getText().toString();
				// A new search always starts again from page 1.
				pageIndex = 1;
				try {
					// The encoded form goes into both the signature map and the URL, so both carry
					// the same value.
					String encodedURL = URLEncoder.encode(key, "UTF-8");
					getKeyList(getTaglist, getType, encodedURL, pageIndex,
							pageSize, versionName);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});

		// -------------------------------点击事件-----------------------------------
		// 筛选条件
		btn = (ImageView) findViewById(R.id.screen);
		// Handled in onClick, which toggles the popup.
		btn.setOnClickListener(this);
	}

	// 默认请求
	private void selectDefult() {
		// Needs myAdapter and subListView already set, so it runs only from initmPopupWindowView.
		// It fills queryCondition with the rate options so the popup opens on that group.
		queryCondition.clear();
		for (int i = 0; i < searchConfig.size(); i++) {
			// Keeps only the rate group's entries out of everything getConfig loaded.
			if (searchConfig.get(i).condition == "rateFilter") {
				queryCondition.add(searchConfig.get(i));
			}

		}

		// Index 0 matches conditons[0], the rate group.
		myAdapter.setSelectedPosition(0);
		myAdapter.notifyDataSetInvalidated();
		// The sub-list must get a new adapter because queryCondition was refilled.
		subAdapter = new SubAdapter(getApplicationContext(), queryCondition);
		subListView.setAdapter(subAdapter);
		subListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Choosing a default-group option filters by rate only: rate becomes that option's
				// key, the other two are set to 0, and loading starts again at page 1.
				duration = 0;
				platform = 0;
				pageIndex = 1;
				// 判断当前点击的项位置
				rate = queryCondition.get(position).key;

				getDataFromNet(getTaglist, getType,
						queryCondition.get(position).key, duration, platform,
						pageIndex, pageSize, versionName);
				// Closes the popup and puts back the normal screen icon after a choice.
				popupwindow.dismiss();
				btn.setImageResource(R.drawable.screen);
			}

		});
	}

	// 获取搜索列表,这个是用默认的进行搜索
	private void getDataFromNet(String taglist, int category, final int rate,
			final int duration, final int platform, final int pageIndex,
			final int pageSize, final String version) {
		// 16000 ms connection timeout, cache expiry 0 so responses are not reused, and 0 retries
		// so a failure goes straight to onFailure.
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);

		// 获得系统时间
		long timeSpan = System.currentTimeMillis() / 1000;
		// These entries match the URL parameters one for one; the server is expected to check MD5
		// against them.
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
		// Seconds since the epoch, taken once so that map and URL carry the same value.
		map.put("timespan", String.valueOf(timeSpan));
		// If hashing throws NoSuchAlgorithmException, md5 stays "" and the URL carries an empty
		// MD5 value.
		String sn = "";
		String md5 = "";
		try {
			sn = CommonUtil.getSnString(map);
			md5 = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}

		// Values are joined into the URL as they are, with no encoding here; only keyword searches
		// encode their text beforehand.
		String url_TEST = "https://api.example/api/filtrateProduct?tagList="
				+ taglist
				+ "&category="
				+ category
				+ "&rate="
				+ rate
				+ "&duration="
				+ duration
				+ "&platform="
				+ platform
				+ "&pageIndex="
				+ pageIndex
				+ "&pageSize=" + pageSize + "&source=" + source + "&version="
				+ version + "&timespan=" + timeSpan + "&MD5=" + md5;
		// Asynchronous: the method returns before the callback fills lists.
		httpUtils.send(HttpMethod.GET, url_TEST,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 返回结果
						String result = responseInfo.result;
						// An empty body changes nothing on screen.
						if (!TextUtils.isEmpty(result)) {
							Gson gson = new Gson();
							try {
								JSONObject jb = new JSONObject(result);
								// getInt throws if success or code is missing, which lands in the
								// parse-error toast below.
								int success = jb.getInt("success");
								int code = jb.getInt("code");
								// Only success 0 together with code 0 counts as an error and shows
								// the server's message; any other pair is read as data.
								if (success == 0 && code == 0) {

									Toast.makeText(PeertopeerActivity.this,
											jb.getString("message").toString(),
											Toast.LENGTH_SHORT).show();
								} else {
									// A first page replaces the shown rows instead of adding to
									// them.
									JSONArray ja = (JSONArray) jb.get("data");
									lists.clear();
									lists = gson
											.fromJson(
													ja.toString(),
													new TypeToken<List<PeertopeerItem>>() {
													}.getType());

									// Both branches build a new adapter, because lists now points
									// to a new object that an existing adapter was not built with.
									if (adapter == null) {
										adapter = new PeertopeerAdapter(
												PeertopeerActivity.this, lists);
										lv.setAdapter(adapter);
									} else {

										adapter = new PeertopeerAdapter(
												PeertopeerActivity.this, lists);
										lv.setAdapter(adapter);
									}
									// The rows shown are filter results, so paging follows the
									// filter path.
									key = null;
								}
							} catch (Exception e) {
								// Any exception in reading or binding, including a missing data
								// array, ends here.
								Toast.makeText(PeertopeerActivity.this,
										"json 解析出错", Toast.LENGTH_SHORT).show();
							}
						}
					}

					// Failure leaves the previous rows and pageIndex as they were.
					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});

	}

	/* 刷新界面的数据 */
	private void refreshData(String taglist, int category, final int rate,
			final int duration, final int platform, int pageIndex,
			final int pageSize, final String version) {
		// Builds the same filter request as getDataFromNet, but the rows it gets are appended. The
		// pageIndex parameter shadows the field.
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);

		// 获得系统时间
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
		String sn = "";
		String md5 = "";
		try {
			sn = CommonUtil.getSnString(map);
			md5 = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}

		String url_TEST = "https://api.example/api/filtrateProduct?tagList="
				+ taglist
				+ "&category="
				+ category
				+ "&rate="
				+ rate
				+ "&duration="
				+ duration
				+ "&platform="
				+ platform
				+ "&pageIndex="
				+ pageIndex
				+ "&pageSize=" + pageSize + "&source=" + source + "&version="
				+ version + "&timespan=" + timeSpan + "&MD5=" + md5;
		httpUtils.send(HttpMethod.GET, url_TEST,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 返回结果
						String result = responseInfo.result;
						if (!TextUtils.isEmpty(result)) {
							Gson gson = new Gson();
							try {
								JSONObject jb = new JSONObject(result);

								int success = jb.getInt("success");
								int code = jb.getInt("code");
								if (success == 0 && code == 0) {

									Toast.makeText(PeertopeerActivity.this,
											jb.getString("message").toString(),
											Toast.LENGTH_SHORT).show();
								} else {
									// 用Gson 解析
									JSONArray ja = (JSONArray) jb.get("data");
									// Only the new page is parsed; earlier rows stay in lists.
									templist = gson
											.fromJson(
													ja.toString(),
													new TypeToken<List<PeertopeerItem>>() {
													}.getType());
									// 将数据添加到lists中
									lists.addAll(templist);
									// An adapter does not exist yet only if no first page has
									// loaded; in that case one is built around lists.
									if (adapter == null) {
										adapter = new PeertopeerAdapter(
												PeertopeerActivity.this, lists);
										lv.setAdapter(adapter);
									} else { // 更新适配器
										// lists was changed in place, so notifying the current
										// adapter is enough.
										adapter.notifyDataSetChanged();

									}
									// Prints the running row count, for example 20 after the
									// second page of 10.
									System.out
											.println(">>>>>>>加载更多大小：>>>>>>>lists22222222.size():"
													+ lists.size());
								}
							} catch (Exception e) {
								Toast.makeText(PeertopeerActivity.this,
										"json 解析出错", Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Lowers the field, not the shadowing parameter. Example: page 3 fails,
						// pageIndex goes back to 2, and the next end-of-list event asks for page 3
						// again.
						PeertopeerActivity.this.pageIndex--;
					}
				});
	}

	// 获取筛选条件
	private void getConfig(String version) {
		// Loads the filter options; it is signed over source, version and timespan only.
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);

		// 获得系统时间
		long timeSpan = System.currentTimeMillis() / 1000;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("source", source);
		// The map uses versionName while the URL uses version; callers pass versionName, so the
		// two match.
		map.put("version", versionName);
		map.put("timespan", String.valueOf(timeSpan));
		String sn = "";
		String md5 = "";
		try {
			sn = CommonUtil.getSnString(map);
			md5 = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}

		// Request for the filter groups and their options.
		String url_TEST = "https://api.example/api/getProductSearchFilterNew?source="
				+ source
				+ "&version="
				+ version
				+ "&timespan="
				+ timeSpan
				+ "&MD5=" + md5;
		httpUtils.send(HttpMethod.GET, url_TEST,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 返回结果
						String result = responseInfo.result;
						// An empty body leaves searchConfig empty, so the popup shows no options.
						if (!TextUtils.isEmpty(result)) {
							Gson gson = new Gson();
							try {
								JSONObject jb = new JSONObject(result);
								int success = jb.getInt("success");
								int code = jb.getInt("code");
								// Same error rule as the list requests: success 0 and code 0 means
								// show the server's message.
								if (success == 0 && code == 0) {
									Toast.makeText(PeertopeerActivity.this,
											jb.getString("message"),
											Toast.LENGTH_SHORT).show();
								} else {
									// data is an object holding one map per filter group.
									JSONObject ja = (JSONObject) jb
											.getJSONObject("data");

									// Reads each group as a map from integer to label; for example
									// {"rateFilter":{"2":"a"}} becomes key 2 with label "a". A key
									// that is not a number throws and shows the parse-error toast.
									Map<String, HashMap<Integer, String>> list2 = gson
											.fromJson(
													ja.toString(),
													new TypeToken<Map<String, HashMap<Integer, String>>>() {
													}.getType());
									// 遍历条件利率
									Map<Integer, String> map = new HashMap<Integer, String>();
									// A missing group gives null here and throws on the next line;
									// groups already read stay in searchConfig.
									map = list2.get("rateFilter");
									// Options come in HashMap iteration order, not the order of
									// the response.
									Iterator<Entry<Integer, String>> iter = map
											.entrySet().iterator();
									while (iter.hasNext()) {
										Entry<Integer, String> entry1 = iter
												.next();
										// A new object for each option, because searchConfig keeps
										// every one of them.
										itemSearch = new PeertopeerSearch();
										itemSearch.condition = "rateFilter";
										itemSearch.key = entry1.getKey();
										itemSearch.value = entry1.getValue();
										// Appended without clearing; getConfig runs only from
										// onCreate, so this path adds each option once per screen.
										searchConfig.add(itemSearch);

									}
									// 遍历期限
									Map<Integer, String> map1 = new HashMap<Integer, String>();
									// Duration options are read the same way as the rate options.
									map1 = list2.get("durationFilter");
									iter = map1.entrySet().iterator();
									while (iter.hasNext()) {
										Entry<Integer, String> entry1 = iter
												.next();
										itemSearch = new PeertopeerSearch();
										itemSearch.condition = "durationFilter";
										itemSearch.key = entry1.getKey();
										itemSearch.value = entry1.getValue();
										searchConfig.add(itemSearch);

									}
									// 遍历平台
									Map<Integer, String> map2 = new HashMap<Integer, String>();
									// Platform options are read the same way, and they are the
									// last group added.
									map2 = list2.get("platformFilter");
									iter = map2.entrySet().iterator();
									while (iter.hasNext()) {
										Entry<Integer, String> entry1 = iter
												.next();
										itemSearch = new PeertopeerSearch();
										itemSearch.condition = "platformFilter";
										itemSearch.key = entry1.getKey();
										itemSearch.value = entry1.getValue();
										searchConfig.add(itemSearch);
									}
								}
							} catch (Exception e) {
								// Any exception in reading ends here; options added before it stay
								// available.
								Toast.makeText(PeertopeerActivity.this,
										"json 解析出错", Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	/**
	 * 为弹出窗口实现监听类
	 */
	@Override
	public void onClick(View v) {
		// Clears the search box. Paging follows the filter path once a filter page has loaded.
		keyword.setText("");
		// Only the screen button is handled; any other view id does nothing beyond clearing the
		// box.
		switch (v.getId()) {
		// Sets the pressed icon first; a choice or the close button in the popup puts back the
		// normal icon.
		case R.id.screen:
			// 添加点击图案
			btn.setImageResource(R.drawable.screenclick);
			// A second tap while the popup is showing closes it instead of opening another.
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();

				return;
			} else {
				// A new popup is built each time, so the sub-list reflects searchConfig as it is
				// now.
				initmPopupWindowView();
				// Opens below the button, 5 pixels lower.
				popupwindow.showAsDropDown(v, 0, 5);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Builds the full-screen, focusable popup: a left list of the three groups and a right list of
	 * the selected group's options. A tap on an option sets one filter and reloads page 1.
	 */
	@SuppressLint("NewApi")
	// 初始化popupwindow的显示内容
	public void initmPopupWindowView() {

		// 获取自定义布局文件的视图
		View customView = View.inflate(this, R.layout.list_search, null);

		// 创建PopupWindow实例 宽度和高度都适配全屏幕
		popupwindow = new PopupWindow(customView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// 可获得单击屏幕以外的任意位置，此时popupWindow则会消失
		popupwindow.setFocusable(true);

		// MyListView lookups come from the inflated popup view, not from the activity layout.
		listView = (MyListView) customView.findViewById(R.id.listView);
		// selectDefult needs this set before it runs.
		subListView = (MyListView) customView.findViewById(R.id.subListView);

		// Left list built from the parallel label and icon arrays.
		myAdapter = new MyAdapter(getApplicationContext(), conditons, images);
		// The adapter has to be set before selectDefult marks position 0.
		listView.setAdapter(myAdapter);
		// 这里设置默认listview为第一项
		selectDefult();
		// listview的监听时间
		listView.setOnItemClickListener(new OnItemClickListener() {
			// Switching groups highlights the tapped group and refills queryCondition from
			// searchConfig.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Highlights the tapped group.
				myAdapter.setSelectedPosition(position);
				// Both lists are invalidated so the highlight and the old options are redrawn.
				myAdapter.notifyDataSetInvalidated();
				subAdapter.notifyDataSetInvalidated();
				// 子分类适配器数据源为空
				queryCondition.clear();
				// Positions 0, 1 and 2 follow the order of conditons: rate, duration, platform.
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
				// A new adapter and listener are bound each time a group is picked.
				subAdapter = new SubAdapter(getApplicationContext(),
						queryCondition);
				subListView.setAdapter(subAdapter);
				// A tapped option sets its own dimension, zeroes the other two, goes back to page
				// 1 and loads again.
				subListView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// The group is read from the option itself, not from which left-list row
						// is highlighted.
						if (queryCondition.get(position).condition == "rateFilter") {
							// Example: rate 2 was chosen before, then duration 3 is picked; the
							// request is sent with rate 0, duration 3, platform 0 and page 1.
							duration = 0;
							platform = 0;
							pageIndex = 1;
							// 判断当前点击的项位置
							rate = queryCondition.get(position).key;

							getDataFromNet(getTaglist, getType, rate, duration,
									platform, pageIndex, pageSize, versionName);

						} else if (queryCondition.get(position).condition == "durationFilter") {
							rate = 0;
							platform = 0;
							pageIndex = 1;
							// 判断当前点击的项位置
							duration = queryCondition.get(position).key;
							getDataFromNet(getTaglist, getType, rate, duration,
									platform, pageIndex, pageSize, versionName);

						} else if (queryCondition.get(position).condition == "platformFilter") {

							rate = 0;
							duration = 0;
							pageIndex = 1;
							// 判断当前点击的项位置
							platform = queryCondition.get(position).key;
							getDataFromNet(getTaglist, getType, rate, duration,
									platform, pageIndex, pageSize, versionName);

						}
						// Closing after the request is sent; the rows arrive later in
						// getDataFromNet's callback.
						popupwindow.dismiss();
						btn.setImageResource(R.drawable.screen);
					}

				});
			}

		});

		// 退出按钮的点击时间
		ImageView ups = (ImageView) customView.findViewById(R.id.ups);
		// Close button inside the popup; it changes no filter.
		ups.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupwindow.dismiss();
				btn.setImageResource(R.drawable.screen);
			}
		});
	}

	// 搜索获取列表
	private void getKeyList(String taglist, int category, String key,
			int pageIndex, final int pageSize, final String version) {
		// First page of a keyword search; key arrives already URL-encoded and replaces the shown
		// rows.
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);

		// 获得系统时间
		long timeSpan = System.currentTimeMillis() / 1000;
		// The encoded keyword is what gets signed, the same string as in the URL.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("category", String.valueOf(category));
		map.put("pageIndex", String.valueOf(pageIndex));
		map.put("tagList", taglist);
		map.put("source", source);
		map.put("pageSize", String.valueOf(pageSize));
		map.put("keyword", key);
		// versionName equals the version argument for every caller.
		map.put("version", versionName);
		map.put("timespan", String.valueOf(timeSpan));
		String sn = "";
		String md5 = "";
		try {
			sn = CommonUtil.getSnString(map);
			md5 = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}

		// Query URL carrying the encoded keyword.
		String url_TEST = "https://api.example/api/searchProduct?tagList="
				+ taglist
				+ "&category="
				+ category
				+ "&pageIndex="
				+ pageIndex
				+ "&pageSize="
				+ pageSize
				+ "&keyword="
				+ key
				+ "&source="
				+ source
				+ "&version="
				+ version
				+ "&timespan=" + timeSpan + "&MD5=" + md5;
		httpUtils.send(HttpMethod.GET, url_TEST,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 返回结果
						String result = responseInfo.result;
						if (!TextUtils.isEmpty(result)) {
							Gson gson = new Gson();
							try {
								JSONObject jb = new JSONObject(result);
								int success = jb.getInt("success");
								int code = jb.getInt("code");
								// Same error rule as the other requests.
								if (success == 0 && code == 0) {
									Toast.makeText(PeertopeerActivity.this,
											jb.getString("message").toString(),
											Toast.LENGTH_SHORT).show();
								} else {
									// Replaces the shown rows; later keyword pages are appended by
									// refreshKeyList.
									JSONArray ja = (JSONArray) jb.get("data");
									lists.clear();
									lists = gson
											.fromJson(
													ja.toString(),
													new TypeToken<List<PeertopeerItem>>() {
													}.getType());

									// A new adapter in both branches, because lists is a new
									// object.
									if (adapter == null) {
										adapter = new PeertopeerAdapter(
												PeertopeerActivity.this, lists);
										lv.setAdapter(adapter);
									} else {

										adapter = new PeertopeerAdapter(
												PeertopeerActivity.this, lists);
										lv.setAdapter(adapter);
									}
								}
							} catch (Exception e) {
								Toast.makeText(PeertopeerActivity.this,
										"json 解析出错", Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});

	}

	// 根据搜索信息刷新
	private void refreshKeyList(String taglist, int category, String key,
			int pageIndex, int pageSize, String version) {
		// Later pages of a keyword search, appended to lists; key must be encoded by the caller.
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);

		// 获得系统时间
		long timeSpan = System.currentTimeMillis() / 1000;
		HashMap<String, String> map = new HashMap<String, String>();
		// Entries match the URL parameters, in a different insertion order from getKeyList; both
		// send the same set of values.
		map.put("pageIndex", String.valueOf(pageIndex));
		map.put("pageSize", String.valueOf(pageSize));
		map.put("source", source);
		map.put("version", versionName);
		map.put("timespan", String.valueOf(timeSpan));
		map.put("tagList", taglist);
		map.put("keyword", key);
		map.put("category", String.valueOf(category));

		String sn = "";
		String md5 = "";
		try {
			sn = CommonUtil.getSnString(map);
			md5 = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		// Same endpoint as getKeyList, differing only in the page requested.
		String url_TEST = "https://api.example/api/searchProduct?tagList="
				+ taglist
				+ "&category="
				+ category
				+ "&pageIndex="
				+ pageIndex
				+ "&pageSize="
				+ pageSize
				+ "&keyword="
				+ key
				+ "&source="
				+ source
				+ "&version="
				+ version
				+ "&timespan=" + timeSpan + "&MD5=" + md5;
		httpUtils.send(HttpMethod.GET, url_TEST,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 返回结果
						String result = responseInfo.result;
						if (!TextUtils.isEmpty(result)) {
							Gson gson = new Gson();
							try {
								JSONObject jb = new JSONObject(result);
								int success = jb.getInt("success");
								int code = jb.getInt("code");
								if (success == 0 && code == 0) {

									Toast.makeText(PeertopeerActivity.this,
											jb.getString("message"),
											Toast.LENGTH_SHORT).show();
								} else {
									// 用Gson 解析
									JSONArray ja = (JSONArray) jb.get("data");
									// Parses only the new page before it is appended.
									templist = gson
											.fromJson(
													ja.toString(),
													new TypeToken<List<PeertopeerItem>>() {
													}.getType());
									// 将数据添加到lists中
									lists.addAll(templist);
									// Logs which branch ran.
									if (adapter == null) {
										Log.i("url", "adapter == null");
										adapter = new PeertopeerAdapter(
												PeertopeerActivity.this, lists);
										lv.setAdapter(adapter);
									} else {
										Log.i("url", "adapter != null");
										// 更新适配器
										adapter.notifyDataSetChanged();
									}
								}
							} catch (Exception e) {
								Toast.makeText(PeertopeerActivity.this,
										"json 解析出错", Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Undoes the advance made in onLastItemVisible, so the same page is asked
						// for again next time.
						PeertopeerActivity.this.pageIndex--;
					}
				});
	}

	// 自定义异步任务
	private class GetDataTask extends
			AsyncTask<Void, Void, List<PeertopeerItem>> {
		@Override
		protected List<PeertopeerItem> doInBackground(Void... params) {
			// Simulates a background job. 后台
			try {
				// The one-second pause keeps the refresh indicator visible. The returned lists is
				// the data from before the refresh. The new first page is requested in
				// onPostExecute on the UI thread.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return lists;
		}

		/*
		 * 结束刷新状态,这个方法运行在ui线程中
		 */
		@Override
		protected void onPostExecute(List<PeertopeerItem> result) {
			// A refresh always goes back to page 1.
			pageIndex = 1;
			// Trimmed check: a box holding only spaces follows the filter path with the current
			// rate, duration and platform.
			if ("".equals(keyword.getText().toString().trim())) {
				getDataFromNet(getTaglist, getType, rate, duration, platform,
						pageIndex, pageSize, versionName);

			} else {
				try {
					// Stores the box text, so later paging uses the keyword pair.
					key = keyword.getText().toString();
					String encodedURL = URLEncoder.encode(key, "UTF-8");

					getKeyList(getTaglist, getType, encodedURL, pageIndex,
							pageSize, versionName);

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();

				}
			}
			// Ends the pull indicator right away, without waiting for the request sent above.
			lv.onRefreshComplete();
			super.onPostExecute(result);

		}
	}

}
