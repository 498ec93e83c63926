/*
 * Pages the property screen: each PropertyPageData supplies its own root view. That view is
 * attached to the pager when its page is created and detached when the page is destroyed.
 */
package com.privovex.onepurse.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.privovex.onepurse.PropertyPageData;

import java.util.List;

/**
 * 我的资产分页：每个 PropertyPageData 一页，页面视图由它自己持有，数据由 PropertyActivity 加载。
 */
public class PropertyPagerAdapter extends PagerAdapter {

	private List<PropertyPageData> pageList;

	public PropertyPagerAdapter(Context context, List<PropertyPageData> pageList) {
		this.pageList = pageList;
	}

	@Override
	public int getCount() {
		return pageList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key, so an identity check is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = pageList.get(position).getRootView();
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view must be detached here, because the same view is added again if the page is
		// recreated and a view can't have two parents.
		container.removeView((View) object);
	}
}
