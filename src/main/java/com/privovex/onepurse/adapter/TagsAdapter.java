/*
 * Fills a grid of tag cards, each showing a background image loaded by BitmapUtils from bigGraph,
 * plus the tag name and its description.
 */
package com.privovex.onepurse.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privovex.onepurse.R;
import com.privovex.onepurse.bean.TagItem;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class TagsAdapter extends BaseAdapter {

	private Activity activity;
	private List<TagItem> list;
	private BitmapUtils bitmapUtils;

	public TagsAdapter(Activity activity, List<TagItem> list) {
		this.activity = activity;
		this.list = list;
		bitmapUtils = new BitmapUtils(activity);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId both return the position, not the TagItem.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new card is inflated on every call without reusing convertView, so no view state
		// carries over between positions, and an image load starts on each call.
		View v = View.inflate(activity, R.layout.item_gridview_tag, null);
		ImageView iv_back = (ImageView) v.findViewById(R.id.iv_back);
		TextView tv_tag = (TextView) v.findViewById(R.id.tv_tag);
		TextView tv_description = (TextView) v.findViewById(R.id.tv_description);
		bitmapUtils.display(iv_back, list.get(position).bigGraph);
		tv_tag.setText(list.get(position).name);
		tv_description.setText(list.get(position).description);
		return v;
	}
}
