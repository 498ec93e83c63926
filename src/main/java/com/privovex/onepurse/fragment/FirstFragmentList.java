/*
 * Shows the same YiGeBean items as FirstFragment in a pull-down list, reusing that class's static
 * request and parse helpers. Each pull stamps the header with the current time and reloads. A
 * successful parse installs a new list adapter, while a failure hides the list behind an error
 * text and a retry button. A link asks MainActivity to switch back to the paged view.
 */
package com.privovex.onepurse.fragment;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privovex.onepurse.MainActivity;
import com.privovex.onepurse.MyApplication;
import com.privovex.onepurse.R;
import com.privovex.onepurse.adapter.YiGeListAdapter;
import com.privovex.onepurse.bean.YiGeBean;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.List;

/**
 * 第一个Fragment的列表视图：益鸽每日精选列表
 */
public class FirstFragmentList extends BaseFragment implements View.OnClickListener {

	private View view;
	private PullToRefreshListView ptrlv;
	private TextView tv_net_wrong;
	private Button bt_again;
	private MyApplication myApplication;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		myApplication = (MyApplication) getActivity().getApplication();
		view = inflater.inflate(R.layout.fragment_first_yige_list, container, false);
		ptrlv = (PullToRefreshListView) view.findViewById(R.id.ptrlv_firstlist);
		tv_net_wrong = (TextView) view.findViewById(R.id.tv_firstlist_net_wrong);
		bt_again = (Button) view.findViewById(R.id.bt_firstlist_again);
		bt_again.setOnClickListener(this);
		view.findViewById(R.id.tv_firstlist_to_pager).setOnClickListener(this);
		// Only pull-down is enabled, because the whole list comes back in one unpaged request.
		ptrlv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		ptrlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The last-updated label records when the pull began, as an abbreviated local date
				// and time.
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
				loadData();
			}
		});
		// Loads once on creation; later loads come from pulls or the retry button.
		loadData();
		return view;
	}

	private void loadData() {
		FirstFragment.getYiGeList(myApplication, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String msg) {
				ptrlv.onRefreshComplete();
				ptrlv.setVisibility(View.GONE);
				tv_net_wrong.setVisibility(View.VISIBLE);
				bt_again.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The pull header is closed before anything else, so it stops even when the
				// activity is gone.
				ptrlv.onRefreshComplete();
				ptrlv.setVisibility(View.VISIBLE);
				tv_net_wrong.setVisibility(View.GONE);
				bt_again.setVisibility(View.GONE);
				if (getActivity() == null) {
					return;
				}
				List<YiGeBean> lists = FirstFragment.parseYiGeList(getActivity(), responseInfo.result);
				// A new adapter replaces the list content; when parsing returns null, the old rows
				// remain.
				if (lists != null) {
					ptrlv.setAdapter(new YiGeListAdapter(getActivity(), lists, myApplication.getVersionName()));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_firstlist_again:
			loadData();
			break;
		case R.id.tv_firstlist_to_pager:
			((MainActivity) getActivity()).toggleFirstFragment();
			break;
		default:
			break;
		}
	}
}
