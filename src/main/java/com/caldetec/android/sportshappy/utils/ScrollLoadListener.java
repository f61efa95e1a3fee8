/*
 * Tracks whether a list is scrolling, so adapters can skip image loads while it moves. When
 * scrolling stops, the adapter is refreshed so visible rows run their loads.
 */
package com.caldetec.android.sportshappy.utils;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * 滚动时不加载图片，停止后刷新列表以加载图片
 */
public class ScrollLoadListener implements AbsListView.OnScrollListener {

	private boolean scrolling;

	public static ScrollLoadListener create() {
		return new ScrollLoadListener();
	}

	public boolean isScrolling() {
		return scrolling;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Both touch scrolling and flinging count as scrolling.
		scrolling = scrollState != SCROLL_STATE_IDLE;
		// Adapters that are not BaseAdapter, such as the wrapper a ListView uses once header views
		// are added, are not refreshed.
		if (!scrolling && view.getAdapter() instanceof BaseAdapter)
			((BaseAdapter) view.getAdapter()).notifyDataSetChanged();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
}
