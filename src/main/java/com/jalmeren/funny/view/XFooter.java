/*
 * Wraps one inflated footer layout in a LinearLayout and exposes that child's bottom margin as an
 * adjustable height, which XListView grows and shrinks to stretch the space under its last row.
 */
package com.jalmeren.funny.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.jalmeren.funny.R;

public class XFooter extends LinearLayout {
	private View mContainer;

	public XFooter(Context context) {
		super(context);
		init(context);
	}

	public XFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XFooter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Inflated without a parent, so the child starts with no layout params; the next two lines
		// give it LinearLayout params, which the casts in getFooterMargin and setFooterMargin rely
		// on.
		mContainer = LayoutInflater.from(context).inflate(R.layout.include_footer, null);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mContainer.setLayoutParams(lp);
		addView(mContainer);
	}

	public int getFooterMargin() {
		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		return lp.bottomMargin;
	}

	public void setFooterMargin(int bottomMargin) {
		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		lp.bottomMargin = bottomMargin;
		mContainer.setLayoutParams(lp);
	}
}
