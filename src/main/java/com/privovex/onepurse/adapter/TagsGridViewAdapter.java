/*
 * Feeds a grid of TagsBean entries, where each cell shows the local drawable chosen by imgid next
 * to the entry's text, and the position serves as the item id.
 */
package com.privovex.onepurse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privovex.onepurse.R;
import com.privovex.onepurse.bean.TagsBean;

import java.util.List;

/**
 * 产品标签格子：每个 TagsBean 一格，本地图标 imgid + 文字。
 */
public class TagsGridViewAdapter extends BaseAdapter {

	private Context context;
	private List<TagsBean> lists;

	public TagsGridViewAdapter(Context context, List<TagsBean> lists) {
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
		// A cell is inflated only when none is recycled, and both the icon and the text are set on
		// every call, so a reused cell never shows the previous entry.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_tags_grid, null);
		}
		((ImageView) convertView.findViewById(R.id.iv_tags_grid)).setImageResource(lists.get(position).imgid);
		((TextView) convertView.findViewById(R.id.tv_tags_grid)).setText(lists.get(position).text);
		return convertView;
	}
}
