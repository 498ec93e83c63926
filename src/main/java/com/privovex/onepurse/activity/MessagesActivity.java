/*
 * Shows the notice list in pages of ten inside a pull-to-refresh list that loads in both
 * directions. onCreate saves the current time in seconds to the msg_currentTiem preferences and
 * loads page 1. Pulling down reloads page 1, and pulling up asks for the next page. LoadMsgList
 * sends a signed GET to /api/noticelist, and a success replaces or extends the shared list with
 * parsed MsgBean items, creating the adapter the first time and otherwise only notifying it. The
 * pageIndex field steps back when a later page fails or comes back empty.
 */
package com.privovex.onepurse.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.adapter.MessageAdapter;
import com.privovex.onepurse.bean.MsgBean;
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

/**
 * 消息中心界面 MessagesActivity
 */
public class MessagesActivity extends Activity implements View.OnClickListener {

	private ImageView img_msg_back;
	private MyApplication myApplication;
	private String source, versionName;
	private SharedPreferences sp, sp_currentTime;
	private String token;
	private PullToRefreshListView list_messages;
	/**
	 * Backing list given to the adapter; it is cleared and refilled in place and never replaced,
	 * so the adapter keeps seeing the current items.
	 */
	List<MsgBean> lists;

	/**
	 * Last page requested, starting at 1; it rises on pull-up and steps back on failure or an
	 * empty page.
	 */
	int pageIndex;
	int pageSize;
	MessageAdapter adapter;
	/**
	 * Items of the latest response only, appended to lists after each successful load.
	 */
	List<MsgBean> templist; // 临时的集合
	private MyProgressDialog progressDialog;
	private SharedPreferences.Editor curtime_edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_messages);

		// The saved value is the time this screen was opened, in whole seconds, stored as a string
		// under curren_time.
		sp_currentTime = getSharedPreferences("msg_currentTiem", MODE_PRIVATE);

		progressDialog = new MyProgressDialog(this);

		progressDialog.setCanceledOnTouchOutside(false);
		pageIndex = 1;
		pageSize = 10;
		sp = getSharedPreferences("user_info", MODE_PRIVATE);
		myApplication = (MyApplication) getApplication();

		source = myApplication.source;
		versionName = myApplication.getVersionName();

		// 获取当前的时间戳

		long curren_time = System.currentTimeMillis() / 1000;
		System.out.println(">>>>>curren_time>>>>" + curren_time);
		curtime_edit = sp_currentTime.edit();
		curtime_edit.putString("curren_time", String.valueOf(curren_time));
		curtime_edit.commit();

		img_msg_back = (ImageView) findViewById(R.id.img_msg_back);
		img_msg_back.setOnClickListener(this);

		// 获取消息列表

		list_messages = (PullToRefreshListView) findViewById(R.id.list_messages);
		// BOTH enables pull-down refresh and pull-up paging on the same list.
		list_messages.setMode(PullToRefreshBase.Mode.BOTH);
		lists = new ArrayList<MsgBean>();
		// First load of page 1; the progress dialog shows while it runs.
		LoadMsgList(pageIndex, pageSize, source, versionName, token);

		// 下拉刷新，上拉加载
		list_messages
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

						String label = DateUtils
								.formatDateTime(
										MessagesActivity.this,
										System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_SHOW_YEAR
												| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						System.out.println(">>>label>>>" + label);
						// With adapter null, the next success creates a new adapter over the
						// cleared list and sets it on the view.
						pageIndex = 1;
						adapter = null;
						LoadMsgList(pageIndex, pageSize, source, versionName,
								token);
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

						// The index advances before the request; the callback steps it back if
						// that page fails or is empty.
						pageIndex++;
						LoadMsgList(pageIndex, pageSize, source, versionName,
								token);
					}

				});

	}

	/**
	 * 加载消息列表
	 */
	private void LoadMsgList(final int pageIndex, int pageSize,
			final String source, String versionName, String token) {
		token = sp.getString("token", "");
		HttpUtils httpUtils3 = new HttpUtils(16000);
		httpUtils3.configCurrentHttpCacheExpiry(0);
		httpUtils3.configDefaultHttpCacheExpiry(0);
		httpUtils3.configRequestRetryCount(0);
		// Seconds timestamp shared by the signature and the URL; the signed map holds the same
		// five parameters the URL sends.
		long timeSpan = System.currentTimeMillis() / 1000;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("pageIndex", String.valueOf(pageIndex));
		map.put("pageSize", String.valueOf(pageSize));
		map.put("source", source);
		map.put("version", versionName);
		map.put("timespan", String.valueOf(timeSpan));

		// If MD5 is unavailable, md5 stays empty and the request still goes out.
		String md5 = "";
		try {
			String sn = CommonUtil.getSnString(map);
			md5 = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		try {
			token = URLEncoder.encode(token, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String url = "https://api.wallet.example" + "/api/noticelist?source="
				+ source + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize
				+ "&version=" + versionName + "&timespan=" + timeSpan
				+ "&MD5=" + md5;
		System.out.println(">>>>msg url>>>" + url);
		httpUtils3.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				// Shown only when not already showing, so overlapping loads share one dialog.
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// The callback's pageIndex is the page this request asked for, and the field is
				// set one below it; for example a failed request for page 4 leaves the field at 3,
				// so the next pull-up asks for 4 again. A failed page 1 leaves the field
				// unchanged.
				if (pageIndex > 1) {
					MessagesActivity.this.pageIndex = pageIndex - 1;
				}
				list_messages.onRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				String result = responseInfo.result;

				System.out.println(">>>>>>...coupon over result："
						+ result);

				if (!TextUtils.isEmpty(result)) {
					// 处理返回数据
					Gson gson = new Gson();
					try {
						JSONObject jb = new JSONObject(result);
						// data is cast to an array before success is checked, so a missing or
						// non-array data field throws and ends in the parse-error toast.
						JSONArray ja = (JSONArray) jb.get("data");
						int success = jb.getInt("success");

						// Any success value other than 1 changes nothing but still ends the
						// refresh below.
						if (success == 1) {
							templist = gson.fromJson(
									ja.toString(),
									new TypeToken<List<MsgBean>>() {
									}.getType());

							// Page 1 replaces the list; later pages append, and an empty later
							// page steps the index back and tells the user there is no more data.
							if (pageIndex == 1) {
								lists.clear();
							} else {
								if (templist.size() == 0) {
									MessagesActivity.this.pageIndex = pageIndex - 1;
									Toast.makeText(MessagesActivity.this,
											"没有更多数据！", Toast.LENGTH_SHORT)
											.show();
								} else {
									Toast.makeText(MessagesActivity.this,
											"加载更多", Toast.LENGTH_SHORT).show();
								}
							}

							lists.addAll(templist);

							// A null adapter means first load or a pull-down reset; otherwise the
							// existing adapter only redraws the grown list.
							if (adapter == null) {
								adapter = new MessageAdapter(
										MessagesActivity.this, lists);
								list_messages.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
						}

					} catch (Exception e) {
						Toast.makeText(MessagesActivity.this, "json 解析出错",
								Toast.LENGTH_SHORT).show();
					}
					// The refresh indicator is ended on every path of this callback, including a
					// parse error or empty result.
					list_messages.onRefreshComplete();

				} else {
					list_messages.onRefreshComplete();
				}

			}
		});

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		// 返回
		case R.id.img_msg_back:
			this.finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟统计
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// fromArticle is cleared each time this screen pauses, as in the login screen.
		myApplication.fromArticle = false;
		// 友盟统计
		MobclickAgent.onPause(this);

	}
}
