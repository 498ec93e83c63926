/*
 * Shows a paged list of SquareViewBean entries for the platform id passed in the launching
 * activity's intent, loading ten at a time over HTTP. Pull-down resets to page 1 and empties the
 * list, pull-up asks for the next page, and the retry button repeats the current page; all three
 * go through loadData. loadData sends a GET request whose parameters are also hashed, through
 * CommonUtil, into an MD5 value. Its callback switches between the progress dialog, the list, and
 * the error text with its retry button. Each successful page is appended to lists, which backs one
 * adapter that is created the first time a page brings rows.
 */
package com.privovex.onepurse.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.adapter.SquareViewAdapter;
import com.privovex.onepurse.bean.SquareViewBean;
import com.privovex.onepurse.utils.CommonUtil;
import com.privovex.onepurse.view.MyProgressDialog;
import com.lidroid.xutils.BitmapUtils;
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

/**
 * 第二个页面详情
 */
public class PlatformMoreDetailRightFragment extends Fragment {

	private PullToRefreshListView ptrlv;

	/**
	 * Holds every page loaded since the last pull-down, in load order; this same list object is
	 * handed to the adapter.
	 */
	private List<SquareViewBean> lists;
	/**
	 * Only the page parsed by the most recent successful response.
	 */
	private List<SquareViewBean> templist;

	private int platFormId;
	/**
	 * 1-based page number: set to 1 at start and on pull-down, and raised by one on each pull-up.
	 */
	private int pageIndex;
	private int pageSize;
	private SquareViewAdapter adapter;
	private TextView tv_nickName;
	private LinearLayout ll_head;
	private TextView tv_add;
	private ImageView iv_icon;
	private MyProgressDialog progressDialog;
	private SquareViewBean currentBean;
	private BitmapUtils bitmapUtils;
	private TextView tv_net_wrong;
	private Button bt_again;
	private MyApplication myApplication;
	/**
	 * Replaced in onCreateView by the application's source value before any request is sent.
	 */
	private String source = "aXi82bvD";
	private SharedPreferences sp;
	private String token;
	private int userid;
	private String versionName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = View.inflate(getActivity(), R.layout.fragment_zuhe_all, null);

		progressDialog = new MyProgressDialog(getActivity());
		progressDialog.setCanceledOnTouchOutside(false);
		sp = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
		token = sp.getString("token", "");
		myApplication = (MyApplication) getActivity().getApplication();
		source = myApplication.source;
		versionName = myApplication.getVersionName();

		// Falls back to 0 when the intent carries no such extra.
		platFormId = getActivity().getIntent().getIntExtra("platFormId", 0);// 获取所点击的平台的id
		tv_net_wrong = (TextView) view.findViewById(R.id.tv_net_wrong);
		bt_again = (Button) view.findViewById(R.id.bt_again);
		bt_again.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retries with the current pageIndex. After a failed pull-up the index has already
				// moved on, so that same page is asked for again.
				loadData(pageIndex, pageSize);
			}
		});

		ptrlv = (PullToRefreshListView) view.findViewById(R.id.ptrlv);
		pageIndex = 1;
		pageSize = 10;
		lists = new ArrayList<SquareViewBean>();

		// BOTH turns on both gestures, pull-down to reload and pull-up to load more.
		ptrlv.setMode(PullToRefreshBase.Mode.BOTH);
		ptrlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 设置数据刷新时间的显示格式
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_SHOW_YEAR
								| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				pageIndex = 1;
				// Clearing and notifying before dropping the adapter removes the old rows from the
				// screen. The next page that brings rows then builds a fresh adapter over the
				// emptied list.
				lists.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				adapter = null;
				loadData(pageIndex, pageSize);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				// For example, with pages 1 and 2 shown, this asks for page 3.
				pageIndex++;
				loadData(pageIndex, pageSize);
			}
		});
		loadData(pageIndex, pageSize);
		return view;

	}

	/**
	 * The pageIndex parameter shadows the field, so the page sent is the one passed in by the
	 * caller.
	 */
	private void loadData(int pageIndex, int pageSize2) {
		token = sp.getString("token", "");
		@SuppressWarnings("deprecation")
		HttpUtils httpUtils = new HttpUtils(16000);
		// Cache expiry 0 makes each page come from the network, so a reload shows current data.
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		// 设置网络失败重试次数
		httpUtils.configRequestRetryCount(0);

		// 加密
		long timeSpan = System.currentTimeMillis() / 1000;

		// Holds the same values as the query string; the MD5 parameter is derived from this map,
		// so any field added to the URL must be added here too.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("platFormId", String.valueOf(this.platFormId));
		map.put("pageIndex", String.valueOf(pageIndex));
		map.put("pageSize", String.valueOf(pageSize2));
		map.put("source", source);
		map.put("version", versionName);
		map.put("timespan", String.valueOf(timeSpan));
		String sn = "";
		String MD5 = "";
		try {
			sn = CommonUtil.getSnString(map);
			MD5 = CommonUtil.Md5(sn);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		// 用户中文后用这方法进行编码
		String encodedSource = source;
		try {
			token = URLEncoder.encode(token, "UTF-8");
			// Encoding happens after the digest is built, so the hash covers the raw source while
			// the URL carries the encoded form.
			encodedSource = URLEncoder.encode(source, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url = "https://api4app.sample-wallet.example/api/getSquareViewListByPlatFormId?platFormId="
				+ platFormId
				+ "&pageIndex="
				+ pageIndex
				+ "&pageSize="
				+ pageSize2
				+ "&source="
				+ encodedSource
				+ "&version="
				+ versionName
				+ "&timespan=" + timeSpan + "&MD5=" + MD5;
		System.out.println(">>>>>>>>>>>>>获取广场列表urlrul:" + url);

		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Any reply, even one reporting an error, brings the list back and hides the error
				// views.
				ptrlv.setVisibility(View.VISIBLE);
				tv_net_wrong.setVisibility(View.GONE);
				bt_again.setVisibility(View.GONE);

				String result = responseInfo.result;
				System.out.println(">>>>>>..r获取广场列表result：" + result);
				if (!TextUtils.isEmpty(result)) {
					Gson gson = new Gson();
					try {
						JSONObject jb = new JSONObject(result);
						int success = jb.getInt("success");
						// A success value of 0 means the server refused; its message is shown and
						// the list is left unchanged.
						if (success == 0) {
							String message = jb.getString("message");
							Toast.makeText(getActivity(), message,
									Toast.LENGTH_SHORT).show();
						} else {
							JSONArray ja = (JSONArray) jb.get("data");
							templist = gson.fromJson(ja.toString(),
									new TypeToken<List<SquareViewBean>>() {
									}.getType());
							lists.addAll(templist);
							// An empty page, for example a pull-up past the last page, changes
							// nothing on screen.
							if (lists.size() != 0 && templist.size() != 0) {
								if (adapter == null) {
									adapter = new SquareViewAdapter(getActivity(), lists);
									ptrlv.setAdapter(adapter);

								} else {
									adapter.notifyDataSetChanged();
								}
							}
							ptrlv.onRefreshComplete();
						}

					} catch (Exception e) {
						Toast.makeText(getActivity(), "json 解析出错",
								Toast.LENGTH_SHORT).show();
					}
				}
				// Ends the pull indicator on every reply, including an empty one.
				ptrlv.onRefreshComplete();

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ptrlv.onRefreshComplete();
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Swaps the list for the error text and retry button; pageIndex keeps the page
				// that failed.
				ptrlv.setVisibility(View.GONE);
				tv_net_wrong.setVisibility(View.VISIBLE);
				bt_again.setVisibility(View.VISIBLE);
				ptrlv.onRefreshComplete();
			}

			@Override
			public void onStart() {
				super.onStart();
				// 如果dialog在显示，就说明网络很慢，就不显示布局界面，如果dialog不再显示，就放错误界面把布局界面替换下来
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
				ptrlv.setVisibility(View.GONE);
				tv_net_wrong.setVisibility(View.GONE);
				bt_again.setVisibility(View.GONE);
			}

		});
	}

	/**
	 * The inflated root, assigned in onCreateView and returned from it.
	 */
	View view;

	/**
	 * Android needs a public no-argument constructor to re-create a fragment.
	 */
	public PlatformMoreDetailRightFragment() {
	}

}
