/*
 * Runs a two-pane social screen: a paged, pull-to-refresh list of SquareViewBean items, and a pane
 * hosting FifthHaoYouFragment that opens only for logged-in users. loadSquare sends a signed GET
 * request, then either replaces the list (page 1) or appends to it, tracking pageIndex and hasMore
 * so a pull-up asks for the next page. A network failure swaps the list for an error text and a
 * retry button that reloads page 1. The child fragment is created on the first switch to the
 * second pane.
 */
package com.privovex.onepurse.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.activity.LoginActivity;
import com.privovex.onepurse.adapter.SquareViewAdapter;
import com.privovex.onepurse.bean.SquareViewBean;
import com.privovex.onepurse.utils.CommonUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 第五个Fragment：社交，"广场"（所有用户的投资动态）和"好友"（FifthHaoYouFragment）
 */
public class FifthFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Holds the most recently constructed instance so other screens can reach this fragment; it is
	 * set in the constructor, before any view exists.
	 */
	public static FifthFragment fifthFragment;

	private View view;
	private TextView tv_square, tv_friends, tv_net_wrong;
	private Button bt_again;
	private PullToRefreshListView ptrlv;
	private View fl_haoyou;
	private MyApplication myApplication;
	private List<SquareViewBean> lists = new ArrayList<SquareViewBean>();
	private SquareViewAdapter adapter;
	/**
	 * Last page that returned data; a pull-up requests pageIndex + 1.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	/**
	 * Cleared when a page returns fewer than pageSize items; a pull-up then only shows a toast
	 * instead of sending a request.
	 */
	private boolean hasMore = true;

	public FifthFragment() {
		fifthFragment = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		myApplication = (MyApplication) getActivity().getApplication();
		view = inflater.inflate(R.layout.fragment_fifth, container, false);
		tv_square = (TextView) view.findViewById(R.id.tv_fifth_square);
		tv_friends = (TextView) view.findViewById(R.id.tv_fifth_friends);
		tv_net_wrong = (TextView) view.findViewById(R.id.tv_fifth_net_wrong);
		bt_again = (Button) view.findViewById(R.id.bt_fifth_again);
		fl_haoyou = view.findViewById(R.id.fl_fifth_haoyou);
		ptrlv = (PullToRefreshListView) view.findViewById(R.id.ptrlv_fifth_square);
		tv_square.setOnClickListener(this);
		tv_friends.setOnClickListener(this);
		bt_again.setOnClickListener(this);
		adapter = new SquareViewAdapter(getActivity(), lists);
		ptrlv.setAdapter(adapter);
		ptrlv.setMode(PullToRefreshBase.Mode.BOTH);
		ptrlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down starts over, so the end-of-data flag is reset before page 1 is
				// requested.
				hasMore = true;
				loadSquare(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (hasMore) {
					loadSquare(pageIndex + 1);
				} else {
					Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT).show();
					// The pull gesture must still be ended, otherwise the loading header would
					// stay visible.
					ptrlv.onRefreshComplete();
				}
			}
		});
		loadSquare(1);
		return view;
	}

	/** 建立好友页（关注/取消关注后 ShowRecordActivity 也会调用） */
	public void createHaoYou() {
		// Before onCreateView runs, the child container does not exist yet, so there is nothing to
		// attach to.
		if (view == null) {
			return;
		}
		// The lookup goes through the activity's fragment manager by container id. If a fragment
		// is already there, it is reused and the static reference is pointed back at it; otherwise
		// a new one is placed in the container, and commitAllowingStateLoss lets this run even
		// after the activity state has been saved.
		Fragment haoyou = getActivity().getSupportFragmentManager().findFragmentById(R.id.fl_fifth_haoyou);
		if (haoyou == null) {
			getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.fl_fifth_haoyou, new FifthHaoYouFragment()).commitAllowingStateLoss();
		} else {
			FifthHaoYouFragment.fifthhaoyouFragment = (FifthHaoYouFragment) haoyou;
		}
	}

	private void showTab(boolean friends) {
		tv_square.setTextColor(friends ? Color.parseColor("#D6F0FF") : Color.WHITE);
		tv_friends.setTextColor(friends ? Color.WHITE : Color.parseColor("#D6F0FF"));
		fl_haoyou.setVisibility(friends ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.ll_fifth_square).setVisibility(friends ? View.GONE : View.VISIBLE);
	}

	private void loadSquare(final int page) {
		// 16000 is the xUtils connection timeout in milliseconds, and cache expiry 0 with retry
		// count 0 make each call reach the network once.
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		String source = myApplication.source;
		String version = myApplication.getVersionName();
		long timeSpan = System.currentTimeMillis() / 1000;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("pageIndex", String.valueOf(page));
		map.put("pageSize", String.valueOf(pageSize));
		map.put("source", source);
		map.put("version", version);
		map.put("timespan", String.valueOf(timeSpan));
		String md5 = "";
		try {
			// The MD5 value is derived by CommonUtil from the same parameter map whose values are
			// written into the URL below.
			md5 = CommonUtil.Md5(CommonUtil.getSnString(map));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		String url = "https://api4app.sample-wallet.example/api/getSquareViewList?pageIndex=" + page + "&pageSize=" + pageSize
				+ "&source=" + source + "&version=" + version + "&timespan=" + timeSpan + "&MD5=" + md5;
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String msg) {
				ptrlv.onRefreshComplete();
				ptrlv.setVisibility(View.GONE);
				tv_net_wrong.setVisibility(View.VISIBLE);
				bt_again.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The refresh animation is ended first, so it stops even when the fragment is
				// detached or the body is empty.
				ptrlv.onRefreshComplete();
				if (getActivity() == null) {
					return;
				}
				if (TextUtils.isEmpty(responseInfo.result)) {
					return;
				}
				ptrlv.setVisibility(View.VISIBLE);
				tv_net_wrong.setVisibility(View.GONE);
				bt_again.setVisibility(View.GONE);
				try {
					JSONObject jb = new JSONObject(responseInfo.result);
					if (jb.getInt("success") != 1) {
						Toast.makeText(getActivity(), jb.getString("message"), Toast.LENGTH_SHORT).show();
						return;
					}
					List<SquareViewBean> temp = new Gson().fromJson(jb.getJSONArray("data").toString(),
							new TypeToken<List<SquareViewBean>>() {
							}.getType());
					// Example with pageSize 10: page 1 clears the list; page 3 returning 10 items
					// sets pageIndex to 3 and keeps hasMore; page 4 returning 0 items then clears
					// hasMore, shows a toast and leaves pageIndex at 3.
					if (page == 1) {
						lists.clear();
					}
					if (temp.size() < pageSize) {
						hasMore = false;
					}
					if (temp.size() == 0 && page > 1) {
						Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT).show();
					} else {
						pageIndex = page;
					}
					lists.addAll(temp);
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					Toast.makeText(getActivity(), "json 解析出错", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_fifth_square:
			showTab(false);
			break;
		case R.id.tv_fifth_friends:
			// The second pane needs a login. Without the isLogin flag, the tab stays unchanged and
			// the login screen opens.
			if (!getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE).getBoolean("isLogin", false)) {
				Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(getActivity(), LoginActivity.class));
				break;
			}
			// The child fragment is created before its pane is made visible.
			createHaoYou();
			showTab(true);
			break;
		case R.id.bt_fifth_again:
			loadSquare(1);
			break;
		default:
			break;
		}
	}
}
