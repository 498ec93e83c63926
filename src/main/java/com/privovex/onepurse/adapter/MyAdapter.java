/*
 * Fills the filter popup's left column: each row pairs an icon and a condition name from two
 * parallel arrays. The row at selectedPosition gets a white background and blue text, and the rest
 * are grey. The owner sets the selection and must refresh the list for it to show.
 */
package com.privovex.onepurse.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privovex.onepurse.R;

/**
 * 筛选弹窗左栏：每行图标 + 条件名（按利率/期限/平台），选中行高亮。
 */
public class MyAdapter extends BaseAdapter {

	private Context context;
	private String[] conditions;
	private int[] images;
	/**
	 * -1 matches no row, so nothing is highlighted until setSelectedPosition is called.
	 */
	private int selectedPosition = -1;

	public MyAdapter(Context context, String[] conditions, int[] images) {
		this.context = context;
		this.conditions = conditions;
		this.images = images;
	}

	/**
	 * This only stores the index; the caller must call notifyDataSetChanged for rows to redraw.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		return conditions.length;
	}

	@Override
	public Object getItem(int position) {
		return conditions[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_search_condition, null);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.iv_search_condition);
		TextView tv = (TextView) convertView.findViewById(R.id.tv_search_condition);
		// images is indexed by the same position, so it must have at least as many entries as
		// conditions.
		iv.setImageResource(images[position]);
		tv.setText(conditions[position]);
		// Both branches set the background and text colour, so a recycled row loses any old
		// highlight.
		if (position == selectedPosition) {
			convertView.setBackgroundColor(Color.WHITE);
			tv.setTextColor(Color.parseColor("#58c0fc"));
		} else {
			convertView.setBackgroundColor(Color.parseColor("#eeeeee"));
			tv.setTextColor(Color.parseColor("#333333"));
		}
		return convertView;
	}
}
