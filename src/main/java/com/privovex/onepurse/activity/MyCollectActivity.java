/*
 * Shows the user's saved products in a pull-to-refresh list and picks one of two server endpoints
 * based on the login flag kept in the "user_info" preferences. getCollectionListLoginOrUnLogin
 * runs from onCreate and again from onResume. For a logged-in user it fetches pages by token and
 * wires pull-to-refresh (back to page 1) and last-item-visible (next page); otherwise it sends the
 * id string stored in the "collect" preferences in a single request. Both request methods sign
 * their query with an MD5 over a parameter map, and on success they merge parsed items into the
 * shared lists field behind one lazily created adapter.
 */
package com.privovex.onepurse.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.privovex.onepurse.adapter.MyCollectAdapter;
import com.privovex.onepurse.bean.CollectItem;
import com.privovex.onepurse.utils.CommonUtil;
import com.privovex.onepurse.view.MyProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCollectActivity extends Activity implements OnClickListener {

	private ImageView iv_back;
	private PullToRefreshListView ptrlv;
	/**
	 * One-based page of the logged-in list. It is incremented before a load-more request and
	 * stepped back when that request fails or returns an empty page.
	 */
	int pageIndex;
	int pageSize;
	String token;
	String source;
	String versionName;
	/**
	 * The one list handed to every adapter instance. Callbacks clear or append to it in place, so
	 * notifyDataSetChanged on the existing adapter sees the change.
	 */
	List<CollectItem> lists;
	private MyProgressDialog progressDialog;
	List<CollectItem> templist;
	/**
	 * Stays null until the first result or the first edit tap. Pull-to-refresh sets it back to
	 * null, so the next result builds a new adapter and calls setAdapter again.
	 */
	MyCollectAdapter adapter;
	MyApplication myApplication;
	private RelativeLayout re_col_tishi;
	private TextView txt_col_edit, txt_col_login;
	/**
	 * Edit-mode flag, copied onto each freshly parsed item so newly loaded rows match the current
	 * mode.
	 */
	private boolean isClick = false;
	private boolean isLogin;
	private SharedPreferences sp, sp_collect;
	/**
	 * Intent extra. "fromIM" hides the edit button, and the value is also passed into every
	 * adapter.
	 */
	private String from;
	private Intent intentfrom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mycollect);
		progressDialog = new MyProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		intentfrom = getIntent();
		pageIndex = 1;
		pageSize = 10;
		lists = new ArrayList<CollectItem>();
		ptrlv = (PullToRefreshListView) findViewById(R.id.list_mycollect);
		// Only pull-down is enabled; further pages come from the last-item-visible listener, not
		// from pulling at the end.
		ptrlv.setMode(Mode.PULL_FROM_START);
		txt_col_edit = (TextView) findViewById(R.id.txt_col_edit);
		txt_col_edit.setOnClickListener(this);
		txt_col_login = (TextView) findViewById(R.id.txt_col_login);
		re_col_tishi = (RelativeLayout) findViewById(R.id.re_col_tishi);
		txt_col_login.setOnClickListener(this);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		sp = getSharedPreferences("user_info", MODE_PRIVATE);
		sp_collect = getSharedPreferences("collect", MODE_PRIVATE);
		myApplication = (MyApplication) getApplication();
		source = myApplication.source;
		versionName = myApplication.getVersionName();
		from = intentfrom.getStringExtra("from");
		// A missing or empty extra is treated the same as any value other than "fromIM", so the
		// edit button stays visible.
		if (!TextUtils.isEmpty(from)) {
			if (from.equals("fromIM")) {
				txt_col_edit.setVisibility(View.GONE);
			} else {
				txt_col_edit.setVisibility(View.VISIBLE);
			}
		} else {
			txt_col_edit.setVisibility(View.VISIBLE);
		}
		// Android calls onResume right after onCreate, and onResume calls this method too, so the
		// first display runs this load a second time.
		getCollectionListLoginOrUnLogin();

	}

	/**
	 * Reads the token and login flag fresh on each call, so returning from LoginActivity through
	 * onResume switches branches. Each call registers new listeners on ptrlv in place of the
	 * earlier ones.
	 */
	public void getCollectionListLoginOrUnLogin() {
		token = sp.getString("token", "");
		isLogin = sp.getBoolean("isLogin", false);
		if (isLogin) {
			re_col_tishi.setVisibility(View.GONE);
			// Restart from the first page on every entry or resume rather than continuing from the
			// last page loaded.
			pageIndex = 1;
			getCollectionListByUserID(token, source, versionName, pageIndex,
					pageSize);
			ptrlv.setOnRefreshListener(new OnRefreshListener<ListView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					String label = DateUtils.formatDateTime(
							MyCollectActivity.this,
							System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME
									| DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							label);
					// Resetting the page and dropping the adapter makes the result replace the
					// list and rebuild the adapter.
					pageIndex = 1;
					adapter = null;
					getCollectionListByUserID(token, source, versionName,
							pageIndex, pageSize);
				}
			});
			ptrlv.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

				@Override
				public void onLastItemVisible() {
					// The field is bumped before the request; the callback's failure and
					// empty-page paths write it back down by one.
					pageIndex++;
					getCollectionListByUserID(token, source, versionName,
							pageIndex, pageSize);

				}
			});
		} else {
			re_col_tishi.setVisibility(View.VISIBLE);
			// The logged-out list is keyed only by this stored string of product ids; no paging
			// listener is set in this branch.
			String strid = sp_collect.getString("isCollect", "");
			System.out.println(">>>>>striddddddd>>>>" + strid);
			if (!TextUtils.isEmpty(strid)) {
				getUnloginCollectionList(source, strid, versionName);
				ptrlv.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								MyCollectActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						pageIndex = 1;
						adapter = null;
						String strid = sp_collect.getString("isCollect", "");
						System.out.println(">>>>>striddsdfsfd>>>>" + strid);
						if (!TextUtils.isEmpty(strid)) {
							getUnloginCollectionList(source, strid, versionName);
						} else {
							// With no ids left there is no request whose callback would stop the
							// spinner, so it is stopped here.
							ptrlv.onRefreshComplete();
						}
					}
				});
			} else {
				// Without stored ids no request is sent and no refresh listener is set on this
				// call.
				Toast.makeText(MyCollectActivity.this, "您未收藏任何产品", Toast.LENGTH_SHORT).show();
			}

		}
	}
	                                   //获取登录的用户收藏列表
	private void getCollectionListByUserID(String token, final String source,
			final String versionName, final int pageIndex, int pageSize) {
		// The query uses the token read here from preferences, in both the signature map and the
		// URL.
		String user_token = sp.getString("token", "");
		// A 16000 ms timeout, with caching and retries turned off, so each refresh makes exactly
		// one fresh server call.
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		// The timestamp is in seconds and goes into both the signed map and the URL, so the two
		// must carry the same value.
		long timeSpan = System.currentTimeMillis() / 1000;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", user_token);
		map.put("pageIndex", String.valueOf(pageIndex));
		map.put("pageSize", String.valueOf(pageSize));
		map.put("source", source);
		map.put("version", versionName);
		map.put("timespan", String.valueOf(timeSpan));
		String snString = "";
		String md5 = "";

		try {
			// The signature is computed over the raw token, and only afterwards is the token
			// URL-encoded for the query string. If NoSuchAlgorithmException is thrown, the request
			// still goes out with md5 as initialized above.
			snString = CommonUtil.getSnString(map);
			md5 = CommonUtil.Md5(snString);
		} catch (NoSuchAlgorithmException e) {

			e.printStackTrace();
		}
		try {
			user_token = URLEncoder.encode(user_token, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
		}
		// Only the token is URL-encoded; source and version are concatenated as they are.
		String url = "https://api.example/api/getCollectionListByUserID?source=" + source + "&token="+user_token
				+ "&version=" + versionName + "&pageIndex=" + pageIndex
				+ "&pageSize=" + pageSize + "&timespan=" + timeSpan + "&MD5="
				+ md5;
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

						super.onStart();
						// Guards against a second show when an earlier request's dialog is still
						// up.
						if (!progressDialog.isShowing()) {
							progressDialog.show();
						}
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Toast.makeText(MyCollectActivity.this, "服务器返回数据失败", 0)
								.show();
						// pageIndex here is the value captured at call time. If a load-more from
						// page 2 to page 3 fails, the field goes back to 2 so the next scroll
						// retries page 3; a failed page 1 leaves it at 1.
						if (pageIndex > 1) {
							MyCollectActivity.this.pageIndex = pageIndex - 1;
						}
						ptrlv.onRefreshComplete();
						
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						String res2 = responseInfo.result;
						System.out.println(">>>>>>>收藏列表  res2 登录>>>>" + res2);
						if (!TextUtils.isEmpty(res2)) {
							Gson gson = new Gson();
							try {
								JSONObject jb = new JSONObject(res2);
								// A missing "data" key throws JSONException, and a non-array value
								// throws ClassCastException. Both land in the catch below and show
								// the parse-error toast.
								JSONArray ja = (JSONArray) jb.get("data");
								// An empty first page empties the list; an empty later page steps
								// pageIndex back. Either way the refresh spinner stops.
								if (ja == null||ja.length()==0) {
									if (pageIndex == 1) {
										lists.clear();
										if (adapter == null) {
											adapter = new MyCollectAdapter(
													MyCollectActivity.this, lists,
													versionName, sp, sp_collect, from);
											ptrlv.setAdapter(adapter);
										} else {
											adapter.notifyDataSetChanged();
										}
									} else {
										MyCollectActivity.this.pageIndex = pageIndex - 1;
									}
									ptrlv.onRefreshComplete();

									return;
								}
								// Gson maps the array text onto CollectItem objects, using the
								// generic type captured by the anonymous TypeToken.
								templist = gson
										.fromJson(
												ja.toString(),
												new TypeToken<List<CollectItem>>() {
												}.getType());
								System.out.println(">>>>>>>>>>>>>>size1>>>>>>>>>>:"
										+ templist.size());
								for (CollectItem ci : templist) {
									ci.isClick = isClick;
								}
								// Page 1 replaces the list contents; any later page is appended
								// after a toast.
								if (pageIndex == 1) {
									lists.clear();
								} else {
									if (templist.size() == 0) {
										Toast.makeText(MyCollectActivity.this,
												"没有更多数据！", Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(MyCollectActivity.this,
												"加载更多", Toast.LENGTH_SHORT).show();
									}

								}
								lists.addAll(templist);
								System.out
										.println(">>>>>>>>>>>>>>size>>>>>>>>>>:"
												+ lists.size());
								// The adapter is built on first data and reused afterwards,
								// because lists is mutated in place.
								if (adapter == null) {
									System.out.println(">>>>adapter == null");
									adapter = new MyCollectAdapter(
											MyCollectActivity.this, lists,
											versionName, sp, sp_collect, from);
									ptrlv.setAdapter(adapter);
								} else {
									System.out.println(">>>>adapter!= null");
									adapter.notifyDataSetChanged();
								}
							} catch (Exception e) {
								Toast.makeText(MyCollectActivity.this,
										"json 解析出错", Toast.LENGTH_SHORT).show();
							}	
						}
						// Runs after both the parse path and the empty-body path, so the pull
						// spinner stops either way.
						ptrlv.onRefreshComplete();
					}
				});
	}
	                                           //获取未登录状态的收藏列表
	private void getUnloginCollectionList(final String source,
			String productIDList, final String versionName) {
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		long timeSpan = System.currentTimeMillis() / 1000;
		HashMap<String, String> map = new HashMap<String, String>();
		// Drops the final character of the stored string, so a value of length n sends its first
		// n-1 characters. The caller only reaches here with a non-empty string, so the substring
		// end is never negative.
		map.put("productIDList", productIDList.substring(0,
				productIDList.length() - 1));
		map.put("source", source);
		map.put("version", versionName);
		map.put("timespan", String.valueOf(timeSpan));
		String snString = "";
		String md5 = "";
		try {
			snString = CommonUtil.getSnString(map);
			md5 = CommonUtil.Md5(snString);
		} catch (NoSuchAlgorithmException e) {
			
			e.printStackTrace();
		}
		// The id string is placed into the URL without URL-encoding, trimmed the same way as in
		// the signed map.
		String url = "https://api.example/api/getUnloginCollectionList?source=" + source
				+ "&productIDList=" + productIDList.substring(0, productIDList.length()-1)
				+ "&version=" + versionName + "&timespan=" + timeSpan
				+ "&MD5=" + md5;

		// Unlike the logged-in path, this request shows no progress dialog.
		System.out.println(">>>>>>>收藏列表  url 未登录>>>>" + url);
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						Toast.makeText(MyCollectActivity.this, "服务器返回数据失败", 0)
								.show();
						ptrlv.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
					
						String res = responseInfo.result;
						System.out.println(">>>>>>>收藏列表  res 未登录>>>>" + res);
						if (!TextUtils.isEmpty(res)) {
							Gson gson = new Gson();
							try {
								JSONObject jb = new JSONObject(res);
								JSONArray ja = (JSONArray) jb.get("data");
								// The returned value is not used, but a missing or non-integer
								// "success" throws here and is reported as a parse error.
								jb.getInt("success");
								templist = gson
										.fromJson(
												ja.toString(),
												new TypeToken<List<CollectItem>>() {
												}.getType());
								System.out.println(">>>>>>>>>>>>>>size1>>>>>>>>>>:"
										+ templist.size());
								for (CollectItem ci : templist) {
									ci.isClick = isClick;
								}
								// This path never changes pageIndex. Refresh sets it to 1 so the
								// result replaces the list; otherwise it uses whatever value the
								// field already holds.
								if (pageIndex == 1) {
									lists.clear();
								} else {
									if (templist.size() == 0) {
										Toast.makeText(MyCollectActivity.this,
												"没有更多数据！", Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(MyCollectActivity.this,
												"加载更多", Toast.LENGTH_SHORT).show();
									}

								}
								lists.addAll(templist);
								System.out
										.println(">>>>>>>>>>>>>>size>>>>>>>>>>:"
												+ lists.size());
								if (adapter == null) {
									System.out.println(">>>>adapter == null");
									adapter = new MyCollectAdapter(
											MyCollectActivity.this, lists,
											versionName, sp, sp_collect, from);
									ptrlv.setAdapter(adapter);
								} else {
									System.out.println(">>>>adapter!= null");
									adapter.notifyDataSetChanged();
								}
							} catch (Exception e) {
								Toast.makeText(MyCollectActivity.this,
										"json 解析出错", Toast.LENGTH_SHORT).show();
							}	
						}
						// Stops the spinner after both the parse path and the empty-body path.
						ptrlv.onRefreshComplete();
					}
				});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with MobclickAgent.onPause below for the analytics session, then reloads so a
		// login made in LoginActivity is picked up.
		MobclickAgent.onResume(this);
		getCollectionListLoginOrUnLogin();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Ends the analytics session opened in onResume.
		MobclickAgent.onPause(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		// Toggles edit mode and writes the new flag onto each item in lists in place. If no
		// adapter exists yet, one is created, so edit mode can be entered before any data has
		// loaded.
		case R.id.txt_col_edit:
			System.out.println(">>>>>>>>isclick 刚进来>>>>>>>>" + isClick);
			if (!isClick) {
				isClick = true;

				for (CollectItem ci : lists) {
					ci.isClick = isClick;
				}
				System.out.println(">>>>>>>>isclick 点编辑>>>>>>>>" + isClick);
				// The button label switches to "done" while in edit mode and back to "edit" when
				// edit mode is left.
				txt_col_edit.setText("完成");
				if (adapter == null) {
					System.out.println(">>>>adapter == null");
					adapter = new MyCollectAdapter(MyCollectActivity.this,
							lists, versionName, sp, sp_collect, from);
					ptrlv.setAdapter(adapter);
				} else {
					System.out.println(">>>>adapter!= null");
					adapter.notifyDataSetChanged();
				}
			} else {
				isClick = false;
				System.out.println(">>>>>>>>isclick 点完成>>>>>>>>" + isClick);
				for (CollectItem ci : lists) {
					ci.isClick = isClick;
				}
				txt_col_edit.setText("编辑");
				if (adapter == null) {
					System.out.println(">>>>adapter == null");
					adapter = new MyCollectAdapter(MyCollectActivity.this,
							lists, versionName, sp, sp_collect, from);
					ptrlv.setAdapter(adapter);
				} else {
					System.out.println(">>>>adapter!= null");
					adapter.notifyDataSetChanged();
				}
			}
			break;
		case R.id.txt_col_login:
			// Opens the login screen; when it returns, onResume reloads the list through the
			// logged-in branch.
			Intent intent = new Intent(MyCollectActivity.this,
					LoginActivity.class);
			startActivity(intent);

			break;
		default:
			break;
		}

	}

}
