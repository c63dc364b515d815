/*
 * Lets the user resize a grid by vertical drag before it scrolls. Drags change its layout height
 * between bounds given to setViewHeight, and each change is reported through OnHeightListener.
 * Once the height reaches the upper bound, or the bounds are nearly equal, touches pass to normal
 * GridView scrolling until setViewHeight is called again.
 */
package com.jalmeren.funny.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.jalmeren.funny.R;

public class XGridView extends GridView {
	private float mLastY = -1;
	private int maxHeight;
	private int minHeight;
	/**
	 * Offset read from icon_normal_height; the bounds are stored with it subtracted, and the
	 * listener gets it added back.
	 */
	private int height;
	private OnHeightListener listener;
	private boolean gridScrolls;

	public XGridView(Context context) {
		super(context);
		height = (int) getResources().getDimension(R.dimen.icon_normal_height);
	}

	public XGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		height = (int) getResources().getDimension(R.dimen.icon_normal_height);
	}

	public XGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		height = (int) getResources().getDimension(R.dimen.icon_normal_height);
	}

	public void setViewHeight(int maxHeight, int minHeight) {
		gridScrolls = false;
		// Bounds within 2 px count as fixed: the range collapses and gridScrolls hands touches to
		// normal grid scrolling.
		if (Math.abs(maxHeight - minHeight) <= 2) {
			gridScrolls = true;
			minHeight = maxHeight;
		}
		// With bounds 300 and 100 and an offset of 40, the stored range is 260 to 60; a 20 px
		// upward drag from 60 lays out 80 and reports 40 + 80 = 120.
		this.maxHeight = maxHeight-height;
		this.minHeight = minHeight-height;
		// setHeaderHeight calls the listener without a null check, so setOnHeightListener has to
		// come before setViewHeight.
		setHeaderHeight(this.minHeight);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Records the start point here as well, so the first MOVE has a baseline even when a
			// child took the DOWN.
			mLastY = ev.getRawY();
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean ret;
		// gridScrolls stays set until the next setViewHeight.
		if (gridScrolls) {
			mLastY = -1;
			ret = super.onTouchEvent(ev);
		} else {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Moving the finger up gives a negative delta, and subtracting it makes the grid
				// taller.
				final float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				setHeaderHeight(getHeaderHeight() - (int) deltaY);
				break;
			case MotionEvent.ACTION_UP:
				mLastY = ev.getRawY();
				break;
			}
			// Consuming every event here keeps the grid from scrolling while it is being resized.
			ret = true;
		}
		return ret;
	}

	public int getHeaderHeight() {
		return this.getHeight();
	}

	public void setHeaderHeight(int height) {
		if (height > maxHeight) {
			height = maxHeight;
			gridScrolls = true;
		}
		if (height < minHeight) {
			height = minHeight;
		}
		onLayoutHeight(height);
		listener.onHeight(this.height+height);
	}

	public void onLayoutHeight(int height) {
		// The cast assumes the grid's parent is a RelativeLayout.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
		lp.height = height;
		setLayoutParams(lp);
	}

	public void setOnHeightListener(OnHeightListener listener) {
		this.listener = listener;
	}

	public static interface OnHeightListener {

		public void onHeight(int height);
	}

}
