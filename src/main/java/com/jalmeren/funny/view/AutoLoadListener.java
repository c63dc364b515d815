/*
 * Scroll listener that asks its callback to load more rows once scrolling settles with the last
 * list item visible.
 */
package com.jalmeren.funny.view;

import android.widget.AbsListView;

public class AutoLoadListener implements AbsListView.OnScrollListener {

	private AutoLoadCallBack mCallback;
	boolean isLoading;// 是否正在加载

	public AutoLoadListener(AutoLoadCallBack callback) {
		this.mCallback = callback;
	}

	public void initLoading() {
		isLoading = false;
	}
	
	public boolean isLoading() {
		return isLoading;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 当不滚动时
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// 判断是否滚动到底部
			if (view.getLastVisiblePosition() == view.getCount() - 1) {// 滑到底部
				// 加载更多功能的代码
				if (!isLoading) {
					// Set before execute so later idle events at the bottom do nothing; it stays
					// true until the caller invokes initLoading.
					isLoading = true;
					mCallback.execute();
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	/**
	 * 加载数据，供调用者实现
	 */
	public interface AutoLoadCallBack {
		public void execute();
	}
	
}
