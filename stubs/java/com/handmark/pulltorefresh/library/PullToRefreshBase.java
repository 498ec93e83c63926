// Stand-in for PullToRefresh (PullToRefreshBase: a pullable wrapper around a view): own code written from the callers; only the members the app calls.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical LinearLayout: a label row, the refreshable view, a label row. A touch drag of at least
 * 64dp down while the view is at its top (or up while at its bottom), allowed by the mode, refreshes
 * when released: OnRefreshListener.onRefresh, or OnRefreshListener2.onPullDownToRefresh / onPullUpToRefresh.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean start() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean end() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private final T refreshableView;
	private final TextView header, footer;
	private final int touchSlop, refreshDistance;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> listener;
	private OnRefreshListener2<T> listener2;
	private CharSequence lastUpdated;
	private boolean refreshing;
	private float downY;
	private int pulling; // 1 from the start, -1 from the end, 0 none

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		refreshDistance = (int) (64 * getResources().getDisplayMetrics().density);
		header = label(context);
		footer = label(context);
		refreshableView = createRefreshableView(context, attrs);
		refreshableView.setVisibility(VISIBLE);
		refreshableView.setPadding(0, 0, 0, 0);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private static TextView label(Context context) {
		TextView v = new TextView(context);
		v.setGravity(Gravity.CENTER);
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		v.setPadding(pad, pad, pad, pad);
		v.setVisibility(GONE);
		return v;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
		listener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		listener2 = listener;
		this.listener = null;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				lastUpdated = label;
				if (refreshing) {
					show(header, header.getVisibility() == VISIBLE ? "正在刷新..." : null);
					show(footer, footer.getVisibility() == VISIBLE ? "正在加载..." : null);
				}
			}
		};
	}

	public final void onRefreshComplete() {
		refreshing = false;
		show(header, null);
		show(footer, null);
	}

	/** Shows the label row with its state and the last-updated line, or hides it for null. */
	private void show(TextView row, String state) {
		if (state == null) {
			row.setVisibility(GONE);
			return;
		}
		row.setText(lastUpdated == null || lastUpdated.length() == 0 ? state : state + "\n最后更新：" + lastUpdated);
		row.setVisibility(VISIBLE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			pulling = 0;
		} else if (pulling == 0 && action == MotionEvent.ACTION_MOVE && !refreshing) {
			float dy = ev.getY() - downY;
			if (dy > touchSlop && mode.start() && isReadyForPullStart()) pulling = 1;
			else if (dy < -touchSlop && mode.end() && isReadyForPullEnd()) pulling = -1;
			if (pulling != 0) {
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
		}
		if (pulling == 0) {
			boolean handled = super.dispatchTouchEvent(ev);
			return handled || (action == MotionEvent.ACTION_DOWN && mode != Mode.DISABLED);
		}
		boolean ready = (ev.getY() - downY) * pulling >= refreshDistance;
		TextView row = pulling > 0 ? header : footer;
		// Only the label row's text changes while pulling, and the content stays in place, whereas
		// the library scrolls its header into view as the finger moves.
		if (action == MotionEvent.ACTION_MOVE) {
			show(row, ready ? "松开刷新" : pulling > 0 ? "下拉刷新" : "上拉加载");
		} else if (action == MotionEvent.ACTION_UP && ready) {
			refreshing = true;
			show(row, pulling > 0 ? "正在刷新..." : "正在加载...");
			boolean fromStart = pulling > 0;
			pulling = 0;
			if (listener != null) listener.onRefresh(this);
			else if (listener2 != null && fromStart) listener2.onPullDownToRefresh(this);
			else if (listener2 != null) listener2.onPullUpToRefresh(this);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			show(row, null);
			pulling = 0;
		}
		return true;
	}
}
