/*
 * Adds an XFooter below the list whose bottom margin acts as a stretchable gap once the list's end
 * is on screen. onScroll detects the end, and the first time it does, refresh sizes the gap to the
 * empty space under the last row. After that, drags and shifts of the last row feed
 * updateFooterHeight, which clamps the gap between lower and mHeight and reports a width and
 * height to OnHeightListener.
 */
package com.jalmeren.funny.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.jalmeren.funny.R;

public class XListView extends ListView implements AbsListView.OnScrollListener {
	private float mLastY = -1;
	/**
	 * Set while the end is showing; only then do drags resize the footer, and it is cleared when
	 * the gap falls to lower.
	 */
	private boolean isLast;
	private int lower;
	private int mHeight;
	private int mWidth;
	private XFooter mFooter;
	private int minHeight;
	/**
	 * isInit flips once the gap first reaches minHeight and is never cleared; isLock lets onScroll
	 * call refresh only once.
	 */
	private boolean isInit = false;
	private boolean isLock = false;
	private OnHeightListener listener;
	private Context mContext;
	private int bottom = -1;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		isLast = false;
		isInit = false;
		isLock = false;
		setOnScrollListener(this);
		mWidth = (int) getResources().getDimension(R.dimen.icon_clear_width);
		mHeight = (int) getResources().getDimension(R.dimen.footer_height);
		minHeight = (int) getResources().getDimension(R.dimen.footer_min_height);
		mFooter = new XFooter(mContext);
		addFooterView(mFooter);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (isLast) {
				updateFooterHeight(-deltaY);
			}
			break;
		case MotionEvent.ACTION_UP:
			mLastY = ev.getRawY();
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void updateFooterHeight(float delta) {
		int height = mFooter.getFooterMargin() + (int) delta;
		if (height >= mHeight) {
			height = mHeight;
		}
		if (height <= lower) {
			height = lower;
			isLast = false;
		}
		mFooter.setFooterMargin(height);

		// Before isInit, with mWidth 60 and minHeight 30, a gap of 15 reports (60*15/30, 15) =
		// (30, 15); afterwards gaps up to 30 report (60, 30).
		if (listener != null) {
			if (isInit == false) {
				if (height >= minHeight) {
					isInit = true;
				}
			}
			if (isInit && height <= minHeight) {
				listener.onHeight(mWidth, minHeight);
			} else if (isInit == false && height <= minHeight) {
				listener.onHeight(mWidth * height / minHeight, height);
			} else {
				listener.onHeight(mWidth, height);
			}
		}
		if (height > 0) {
			// Keeps the last position, the footer, in view as it grows.
			setSelection(getCount() - 1);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			if (this.getChildCount() == 1) {
				if (listener != null) {
					listener.onHeight(0, 0);
				}
			} else {
				View last = this.getChildAt(this.getChildCount() - 1);
				if (isLast) {
					if (bottom == -1) {
						bottom = last.getBottom();
					}
					// If the last row's bottom moves up by 10 px, deltaY is -10 and the footer
					// grows by 10.
					final float deltaY = last.getBottom() - bottom;
					updateFooterHeight(-deltaY);
					bottom = last.getBottom();
				} else {
					if (last != null && last.getBottom() <= this.getHeight()) {
						isLast = true;
						// A fresh end needs a fresh baseline, not the one left from the last time.
						bottom = -1;
						if (isLock == false) {
							isLock = true;
							refresh(last);
						}
					}
				}
			}
		}
	}

	public void refresh(View view) {
		if (view == null) {
			view = this.getChildAt(this.getChildCount() - 1);
		}
		// With a height of 800, last bottom at 700 and mHeight 150, lower is 100; a row ending
		// below the view gives 0.
		lower = getHeight() - view.getBottom();
		if (lower >= mHeight) {
			lower = mHeight;
		}
		if (lower <= 0) {
			lower = 0;
		}
		mFooter.setFooterMargin(lower);
		if (listener != null) {
			if (lower == 0) {
				listener.onHeight(0, 0);
			} else {
				listener.onHeight(mWidth * lower / minHeight, lower);
			}
		}
		setSelection(getCount() - 1);
	}

	public void setOnHeightListener(OnHeightListener listener) {
		this.listener = listener;
		if (listener != null) {
			// A newly set listener starts at (0, 0).
			listener.onHeight(0, 0);
		}
	}

	public static interface OnHeightListener {
		public void onHeight(int width, int height);
	}
}
