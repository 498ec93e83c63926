/*
 * Shows each image of platformInfo.imgList in its own row, loading the picture from imageUrl
 * through one BitmapUtils created with the adapter.
 */
package com.privovex.onepurse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privovex.onepurse.R;
import com.privovex.onepurse.bean.PlatFormInfo;
import com.lidroid.xutils.BitmapUtils;

/**
 * 平台介绍图片：platformInfo.imgList 里每张图一行。
 */
public class ImageAdapter extends BaseAdapter {

	private Context context;
	private PlatFormInfo platformInfo;
	private BitmapUtils bitmapUtils;

	public ImageAdapter(Context context, PlatFormInfo platformInfo) {
		this.context = context;
		this.platformInfo = platformInfo;
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		// A null imgList counts as zero rows, so the list shows nothing instead of failing.
		return platformInfo.imgList == null ? 0 : platformInfo.imgList.size();
	}

	@Override
	public Object getItem(int position) {
		return platformInfo.imgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// display is called on every bind, so a recycled row is pointed at the URL for its new
			// position.
			convertView = View.inflate(context, R.layout.item_detail_picture, null);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.iv_detail_picture);
		bitmapUtils.display(iv, platformInfo.imgList.get(position).imageUrl);
		return convertView;
	}
}
