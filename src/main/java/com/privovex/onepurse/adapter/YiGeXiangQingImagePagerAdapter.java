/*
 * Backs an image carousel with one page per URL. Each page is inflated fresh in instantiateItem
 * and its image is loaded by xUtils BitmapUtils with a placeholder. The page view itself is
 * returned as the key, which is why isViewFromObject compares by identity and destroyItem removes
 * that same view.
 */
package com.privovex.onepurse.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privovex.onepurse.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 商品详情顶部轮播图：每个图片地址一页。
 */
public class YiGeXiangQingImagePagerAdapter extends PagerAdapter {

	private Context context;
	private List<String> imageUrls;
	private BitmapUtils bitmapUtils;

	public YiGeXiangQingImagePagerAdapter(Context context, List<String> imageUrls) {
		this.context = context;
		this.imageUrls = imageUrls;
		// One BitmapUtils serves the whole adapter, so the placeholder setting applies to every
		// page.
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.img_default);
	}

	@Override
	public int getCount() {
		return imageUrls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = View.inflate(context, R.layout.item_xiangqing_image, null);
		bitmapUtils.display((ImageView) view.findViewById(R.id.iv_xiangqing_image), imageUrls.get(position));
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
