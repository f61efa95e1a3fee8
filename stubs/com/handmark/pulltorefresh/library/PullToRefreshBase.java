/*
 * Stand-in for the pull-to-refresh library (see README), called members only: a pull past a
 * threshold, or setRefreshing(), calls the listener; onRefreshComplete() ends the refresh.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

	/**
	 * Only two modes are defined here; the library also has DISABLED, PULL_FROM_END and
	 * MANUAL_REFRESH_ONLY.
	 */
	public enum Mode {
		PULL_FROM_START, BOTH
	}

	public interface OnRefreshListener2<V extends AbsListView> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private final ProgressBar header;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> listener;
	private boolean refreshing;
	private float downY;
	private boolean readyForStart, readyForEnd;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = new ProgressBar(context);
		refreshableView = createRefreshableView(context, attrs);
		header.setVisibility(GONE);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	public void setRefreshing() {
		setRefreshing(true);
	}

	/**
	 * doScroll is ignored and nothing scrolls: the header shows and the listener runs at once,
	 * whereas the library first scrolls the header into view.
	 */
	public void setRefreshing(boolean doScroll) {
		refresh(true);
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	private void refresh(boolean fromStart) {
		if (refreshing)
			return;
		refreshing = true;
		header.setVisibility(VISIBLE);
		if (listener != null) {
			if (fromStart)
				listener.onPullDownToRefresh(this);
			else
				listener.onPullUpToRefresh(this);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
			readyForStart = isAtStart();
			readyForEnd = isAtEnd();
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			float threshold = getResources().getDisplayMetrics().density * 60;
			float dy = event.getY() - downY;
			if (dy > threshold && readyForStart)
				refresh(true);
			else if (-dy > threshold && readyForEnd && mode == Mode.BOTH)
				refresh(false);
		}
		return super.dispatchTouchEvent(event);
	}

	private boolean isAtStart() {
		T list = refreshableView;
		return list.getChildCount() == 0 || list.getFirstVisiblePosition() == 0
				&& list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	private boolean isAtEnd() {
		T list = refreshableView;
		int count = list.getChildCount();
		return count == 0 || list.getLastVisiblePosition() == list.getCount() - 1
				&& list.getChildAt(count - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
	}
}
