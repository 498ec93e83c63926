/*
 * Shows YiGeBean items as swipeable pages, one item per page, and holds the request and parse
 * helpers that FirstFragmentList also uses. loadData shows a progress dialog while getYiGeList
 * runs, then parseYiGeList turns the reply into items, and a new pager adapter replaces the
 * previous pages. On failure the pager is hidden and a retry button calls loadData again, while
 * another button asks MainActivity to swap to the list view.
 */
package com.privovex.onepurse.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privovex.onepurse.MainActivity;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.adapter.YiGePagerAdapter;
import com.privovex.onepurse.bean.YiGeBean;
import com.privovex.onepurse.utils.CommonUtil;
import com.privovex.onepurse.view.MyProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 第一个Fragment：益鸽每日精选，一页一个产品（板块视图）
 */
public class FirstFragment extends BaseFragment implements View.OnClickListener {

	private View view;
	private ViewPager vp_first_yige;
	private TextView tv_net_wrong;
	private Button bt_again;
	private MyProgressDialog progressDialog;
	private MyApplication myApplication;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		myApplication = (MyApplication) getActivity().getApplication();
		progressDialog = new MyProgressDialog(getActivity());
		progressDialog.setCanceledOnTouchOutside(false);
		view = inflater.inflate(R.layout.fragment_first_yige, container, false);
		vp_first_yige = (ViewPager) view.findViewById(R.id.vp_first_yige);
		tv_net_wrong = (TextView) view.findViewById(R.id.tv_first_net_wrong);
		bt_again = (Button) view.findViewById(R.id.bt_first_again);
		bt_again.setOnClickListener(this);
		view.findViewById(R.id.tv_first_to_list).setOnClickListener(this);
		loadData();
		return view;
	}

	/** 刷新（MainActivity 每次切到首页时调用；页面未建好时由 onCreateView 加载） */
	public void shuaxin() {
		// Before onCreateView runs, the pager and dialog do not exist, so only a created view
		// reloads.
		if (view != null) {
			loadData();
		}
	}

	private void loadData() {
		getYiGeList(myApplication, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				// This guard keeps a reload started while the dialog is up from showing it twice.
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				vp_first_yige.setVisibility(View.GONE);
				tv_net_wrong.setVisibility(View.VISIBLE);
				bt_again.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				vp_first_yige.setVisibility(View.VISIBLE);
				tv_net_wrong.setVisibility(View.GONE);
				bt_again.setVisibility(View.GONE);
				// Visibility is reset before this check, and the parse and adapter steps below
				// need an attached activity as context.
				if (getActivity() == null) {
					return;
				}
				List<YiGeBean> lists = parseYiGeList(getActivity(), responseInfo.result);
				if (lists != null) {
					// A fresh adapter replaces all pages, while a null result leaves the previous
					// pages in place.
					vp_first_yige.setAdapter(new YiGePagerAdapter(getActivity(), lists, myApplication.getVersionName()));
				}
			}
		});
	}

	/** 请求益鸽精选列表（FirstFragmentList 共用） */
	static void getYiGeList(MyApplication app, RequestCallBack<String> callBack) {
		// 16000 is the xUtils connection timeout in milliseconds; with cache expiry and retries
		// set to 0, each call reaches the network once.
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		String source = app.source;
		String version = app.getVersionName();
		// Seconds since the epoch; the same value goes into the signed map and into the URL.
		long timeSpan = System.currentTimeMillis() / 1000;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("source", source);
		map.put("version", version);
		map.put("timespan", String.valueOf(timeSpan));
		String md5 = "";
		try {
			md5 = CommonUtil.Md5(CommonUtil.getSnString(map));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		String url = "https://api4app.example/api/getYiGeList?source=" + source + "&version=" + version
				+ "&timespan=" + timeSpan + "&MD5=" + md5;
		httpUtils.send(HttpRequest.HttpMethod.GET, url, callBack);
	}

	/** 解析列表；出错时提示并返回 null */
	static List<YiGeBean> parseYiGeList(android.content.Context context, String result) {
		// An empty or null reply returns null without a toast.
		if (TextUtils.isEmpty(result)) {
			return null;
		}
		try {
			JSONObject jb = new JSONObject(result);
			if (jb.getInt("success") != 1) {
				Toast.makeText(context, jb.getString("message"), Toast.LENGTH_SHORT).show();
				return null;
			}
			// Gson reads only the data array, and a missing field or wrong type ends up in the
			// catch below.
			return new Gson().fromJson(jb.getJSONArray("data").toString(), new TypeToken<List<YiGeBean>>() {
			}.getType());
		} catch (Exception e) {
			Toast.makeText(context, "json 解析出错", Toast.LENGTH_SHORT).show();
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_first_again:
			loadData();
			break;
		case R.id.tv_first_to_list:
			((MainActivity) getActivity()).toggleFirstFragment();
			break;
		default:
			break;
		}
	}
}
