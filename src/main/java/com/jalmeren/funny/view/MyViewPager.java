/*
 * A single flag gates both touch entry points of the pager, so turning it off stops drags from
 * being intercepted or handled.
 */
package com.jalmeren.funny.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swipe paging can be turned off (setScanScroll(false)); setCurrentItem still
 * works.
 */
public class MyViewPager extends ViewPager {

    private boolean scanScroll = true;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanScroll(boolean scanScroll) {
        this.scanScroll = scanScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With paging off, super is never called, so no drag starts and false passes the event on.
        return scanScroll && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves the touch with the child views.
        return scanScroll && super.onInterceptTouchEvent(ev);
    }
}
