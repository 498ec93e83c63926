// Stand-in for PullToRefresh (the list and grid base): own code written from the callers; only the members the app calls.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/** Wraps an AbsListView; OnLastItemVisibleListener fires when the last row comes into view. */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> implements AbsListView.OnScrollListener {
	private OnLastItemVisibleListener lastItemListener;
	private boolean lastVisible, fired;

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		getRefreshableView().setOnScrollListener(this);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		lastItemListener = listener;
	}

	// Fires once each time the last row shows after the list moved off its first row, or when a
	// scroll comes to rest with the last row shown; not for a list that fits without scrolling.
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		lastVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
		if (!lastVisible) fired = false;
		else if (firstVisibleItem > 0) fireLastItem();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && lastVisible) fireLastItem();
	}

	private void fireLastItem() {
		if (fired || lastItemListener == null) return;
		fired = true;
		lastItemListener.onLastItemVisible();
	}

	@Override
	protected boolean isReadyForPullStart() {
		T v = getRefreshableView();
		if (v.getCount() == 0 || v.getChildCount() == 0) return true;
		return v.getFirstVisiblePosition() == 0 && v.getChildAt(0).getTop() >= v.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		T v = getRefreshableView();
		if (v.getCount() == 0 || v.getChildCount() == 0) return true;
		if (v.getLastVisiblePosition() < v.getCount() - 1) return false;
		View last = v.getChildAt(v.getChildCount() - 1);
		return last.getBottom() <= v.getHeight() - v.getPaddingBottom();
	}
}
