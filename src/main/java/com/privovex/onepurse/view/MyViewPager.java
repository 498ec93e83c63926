/*
 * Pager that claims each touch gesture from its parent on finger down, and hands it back once the
 * finger has moved further vertically than horizontally from the down point.
 */
package com.privovex.onepurse.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 列表头部的轮播图：横向滑动时不让外层列表抢走触摸事件，竖向滑动仍交给列表。
 */
public class MyViewPager extends ViewPager {

	private float downX, downY;

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// The claim is made only on down, so once it is released it stays released for the
			// rest of the gesture. For example, dx 5 and dy 12 give the gesture back to the list.
			if (Math.abs(ev.getY() - downY) > Math.abs(ev.getX() - downX)) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
