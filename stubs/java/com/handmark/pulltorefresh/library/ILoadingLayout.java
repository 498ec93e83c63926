// Stand-in for PullToRefresh (the labels of the pull header): own code written from the callers; only the members the app calls.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
	void setLastUpdatedLabel(CharSequence label);
}
