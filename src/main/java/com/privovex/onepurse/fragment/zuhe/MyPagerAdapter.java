/*
 * Adapts a list of MyPager objects to a ViewPager. Each page is the view from getRootView(): it is
 * added to the container when the pager asks for it and removed when the page is dropped, and that
 * same view serves as the page key.
 */
package com.privovex.onepurse.fragment.zuhe;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 组合详情的分类分页：每个 MyPager 一页（网贷、银行理财、股票、众筹、基金），标题供 TabPageIndicator 使用。
 */
public class MyPagerAdapter extends PagerAdapter {

	private static final String[] TITLE = new String[] { "网贷", "银行理财", "股票", "众筹", "基金" };
	private List<MyPager> pagerList;

	public MyPagerAdapter(Context context, List<MyPager> pagerList) {
		this.pagerList = pagerList;
	}

	@Override
	public int getCount() {
		return pagerList.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Position i gets TITLE[i], so pages in pagerList must follow the title order.
		return TITLE[position];
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = pagerList.get(position).getRootView();
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
