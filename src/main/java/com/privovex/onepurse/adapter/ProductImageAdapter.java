/*
 * Shows each ProductImageBean in its own row, loading its imageUrl into the row's ImageView
 * through a BitmapUtils made once per adapter. The list is held by reference, so the owner's
 * changes show after notifyDataSetChanged.
 */
package com.privovex.onepurse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privovex.onepurse.R;
import com.privovex.onepurse.bean.ProductImageBean;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 产品详情图片：每个 imageUrl 一行。
 */
public class ProductImageAdapter extends BaseAdapter {

	private Context context;
	private List<ProductImageBean> lists;
	private BitmapUtils bitmapUtils;

	public ProductImageAdapter(Context context, List<ProductImageBean> lists) {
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
			// This uses the same row layout as ImageAdapter.
			convertView = View.inflate(context, R.layout.item_detail_picture, null);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.iv_detail_picture);
		bitmapUtils.display(iv, lists.get(position).imageUrl);
		return convertView;
	}
}
