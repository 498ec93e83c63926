/*
 * Adapts a list of age-range strings to one text row each; clicks are left to the list's owner.
 */
package com.privovex.onepurse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privovex.onepurse.R;

import java.util.List;

/**
 * 年龄段列表（注册成功页的年龄选择弹窗），每行一个年龄段，点击由调用方处理。
 */
public class AgeAdapter extends BaseAdapter {

	private Context context;
	private List<String> lists;

	public AgeAdapter(Context context, List<String> lists) {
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
		// Rows are reused, and the text is set on every call so a recycled row never shows its old
		// range.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_age_range, null);
		}
		((TextView) convertView.findViewById(R.id.tv_age_range)).setText(lists.get(position));
		return convertView;
	}
}
