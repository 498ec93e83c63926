/*
 * Fills a grid with one cell per tag, showing the tag's smallGraph image, loaded through one
 * BitmapUtils, and its name. The list is held by reference. Cells are reused and rebound on each
 * getView call.
 */
package com.privovex.onepurse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privovex.onepurse.R;
import com.privovex.onepurse.bean.TagBean;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 产品行里的小标签格子：每个标签一格，小图标 smallGraph + 名称。
 */
public class SamllTagsGridViewAdapter extends BaseAdapter {

	private Context context;
	private List<TagBean.TagItem> lists;
	private BitmapUtils bitmapUtils;

	public SamllTagsGridViewAdapter(Context context, List<TagBean.TagItem> lists) {
		this.context = context;
		this.lists = lists;
		bitmapUtils = new BitmapUtils(context);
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
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_small_tag, null);
		}
		// smallGraph is passed as the image address to load, and rebinding on each call points a
		// recycled cell at this tag.
		bitmapUtils.display((ImageView) convertView.findViewById(R.id.iv_small_tag), lists.get(position).smallGraph);
		((TextView) convertView.findViewById(R.id.tv_small_tag)).setText(lists.get(position).name);
		return convertView;
	}
}
