/*
 * Adapts a list of PeertopeerSearch options to a list view: each row inflates item_search_sub
 * once, is reused after that, and shows the option's value, with the row position doubling as the
 * item id.
 */
package com.privovex.onepurse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privovex.onepurse.R;
import com.privovex.onepurse.bean.PeertopeerSearch;

import java.util.List;

/**
 * 筛选弹窗右栏：当前条件下的每个选项显示 value，点击由调用方处理。
 */
public class SubAdapter extends BaseAdapter {

	private Context context;
	private List<PeertopeerSearch> lists;

	public SubAdapter(Context context, List<PeertopeerSearch> lists) {
		this.context = context;
		this.lists = lists;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its inflated layout, so only the text below is rewritten for the
		// new position.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_search_sub, null);
		}
		((TextView) convertView.findViewById(R.id.tv_search_sub)).setText(lists.get(position).value);
		return convertView;
	}
}
