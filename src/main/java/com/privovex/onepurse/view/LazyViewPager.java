/*
 * A ViewPager that accepts its own three-method page listener and adapts it to the framework one;
 * paging itself is left to ViewPager.
 */
package com.privovex.onepurse.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 资产页的分页控件。各页的数据只在选中时加载（见 PropertyActivity），这里只转发翻页事件。
 */
public class LazyViewPager extends ViewPager {

	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	public LazyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPageChangeListener(final OnPageChangeListener listener) {
		// This overload takes the nested interface, so the inherited setter for
		// ViewPager.OnPageChangeListener still exists. Passing null here clears the listener.
		super.setOnPageChangeListener(listener == null ? null : new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				// Each callback is forwarded unchanged.
				listener.onPageScrolled(position, offset, offsetPixels);
			}

			@Override
			public void onPageSelected(int position) {
				listener.onPageSelected(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				listener.onPageScrollStateChanged(state);
			}
		});
	}
}
