/*
 * Shows a pull-to-refresh list of Friends entries for the logged-in user, paged in both
 * directions. loadFriends sends a signed GET request that carries the stored token. Page 1
 * replaces the list, later pages append, and an empty-state text appears whenever the list ends up
 * empty. Failures hide the list behind an error text and a retry button that reloads page 1, and
 * shuaxin offers the same reload to other screens once the view exists.
 */
package com.privovex.onepurse.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.privovex.onepurse.adapter.FriendsAdapter;
import com.privovex.onepurse.bean.Friends;
import com.privovex.onepurse.utils.CommonUtil;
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

import org.json.JSONObject;

/**
 * 社交页的"好友"：我关注的用户列表（在 FifthFragment 里）
 */
public class FifthHaoYouFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Points at the latest constructed instance; FifthFragment.createHaoYou also resets it to the
	 * fragment it finds in the container.
	 */
	public static FifthHaoYouFragment fifthhaoyouFragment;

	private View view;
	private PullToRefreshListView ptrlv;
	private TextView tv_empty, tv_net_wrong;
	private Button bt_again;
	private MyApplication myApplication;
	private SharedPreferences sp;
	private List<Friends> lists = new ArrayList<Friends>();
	private FriendsAdapter adapter;
	/**
	 * Last page that loaded. There is no end-of-data flag here, so every pull-up requests
	 * pageIndex + 1.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;

	public FifthHaoYouFragment() {
		fifthhaoyouFragment = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		myApplication = (MyApplication) getActivity().getApplication();
		sp = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
		view = inflater.inflate(R.layout.fragment_fifth_haoyou, container, false);
		ptrlv = (PullToRefreshListView) view.findViewById(R.id.ptrlv_haoyou);
		tv_empty = (TextView) view.findViewById(R.id.tv_haoyou_empty);
		tv_net_wrong = (TextView) view.findViewById(R.id.tv_haoyou_net_wrong);
		bt_again = (Button) view.findViewById(R.id.bt_haoyou_again);
		bt_again.setOnClickListener(this);
		adapter = new FriendsAdapter(getActivity(), lists, myApplication.getVersionName());
		ptrlv.setAdapter(adapter);
		ptrlv.setMode(PullToRefreshBase.Mode.BOTH);
		ptrlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadFriends(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// If the previous pull-up returned nothing, pageIndex did not advance, so this
				// asks for the same page again.
				loadFriends(pageIndex + 1);
			}
		});
		loadFriends(1);
		return view;
	}

	/** 重新加载第一页（关注/取消关注后调用） */
	public void shuaxin() {
		// Before onCreateView runs, sp, ptrlv and the adapter are still unset, so the reload is
		// skipped; onCreateView loads page 1 on its own.
		if (view != null) {
			loadFriends(1);
		}
	}

	private void loadFriends(final int page) {
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		// When no token is stored, an empty one is sent.
		String token = sp.getString("token", "");
		String source = myApplication.source;
		String version = myApplication.getVersionName();
		long timeSpan = System.currentTimeMillis() / 1000;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("pageIndex", String.valueOf(page));
		map.put("pageSize", String.valueOf(pageSize));
		map.put("source", source);
		map.put("version", version);
		map.put("timespan", String.valueOf(timeSpan));
		String md5 = "";
		try {
			md5 = CommonUtil.Md5(CommonUtil.getSnString(map));
			// The token is URL-encoded only after the signature is taken, so the hash covers the
			// raw token while the URL carries its encoded form.
			token = URLEncoder.encode(token, "UTF-8");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = "https://api.example/api/getFollowUserList?token=" + token + "&pageIndex=" + page + "&pageSize=" + pageSize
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
				ptrlv.onRefreshComplete();
				// Ending the refresh comes first, so the pull header closes even when the fragment
				// is detached or the body is empty.
				if (getActivity() == null || TextUtils.isEmpty(responseInfo.result)) {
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
					List<Friends> temp = new Gson().fromJson(jb.getJSONArray("data").toString(),
							new TypeToken<List<Friends>>() {
							}.getType());
					if (page == 1) {
						lists.clear();
					}
					// For example, asking for page 3 and getting no items keeps pageIndex at 2 and
					// shows a toast; any non-empty page, or page 1 even when empty, becomes the
					// new pageIndex.
					if (temp.size() == 0 && page > 1) {
						Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT).show();
					} else {
						pageIndex = page;
					}
					lists.addAll(temp);
					adapter.notifyDataSetChanged();
					// This checks the whole list, not just this page, so the text shows only when
					// nothing at all is loaded.
					tv_empty.setVisibility(lists.size() == 0 ? View.VISIBLE : View.GONE);
				} catch (Exception e) {
					Toast.makeText(getActivity(), "json 解析出错", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_haoyou_again) {
			loadFriends(1);
		}
	}
}
