package com.privovex.onepurse.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 所有页面Fragment的父类。
 * MainActivity / CouponSelectActivity 用 FragmentStatePagerAdapter 把各页加到同一个 FrameLayout 里，
 * 只靠 setPrimaryItem 切换：它对当前页调用 setMenuVisibility(true)，对上一页调用 false，
 * 这里据此显示或隐藏页面的根视图，否则后加入的页面会一直盖在上面。
 */
public class BaseFragment extends Fragment {

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if (getView() != null) {
			getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
		}
	}
}
