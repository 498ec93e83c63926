// Stand-in for PullToRefresh (PullToRefreshListView): own code written from the callers; only the members the app calls.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {
	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context, attrs);
		lv.setId(android.R.id.list);
		// As in the library, the list's first row (position 0) is the loading header: callers subtract it.
		lv.addHeaderView(new FrameLayout(context), null, false);
		return lv;
	}
}
