/*
 * GridView that, once linked to a VLinearLayout through init, hands every intercept and touch
 * event to that layout instead of handling them itself, so drags on the grid resize the header.
 * Calling init(null) restores normal grid scrolling.
 */
package com.jalmeren.funny.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class VGridView extends GridView {

	private VLinearLayout view;
	
    public VGridView(Context context) {
        super(context);
    }

    public VGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void init(VLinearLayout view) {
    	this.view = view;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	// With no layout linked, the default GridView behaviour applies.
    	if (view == null)
    		return super.onInterceptTouchEvent(ev);
    	else
    		return view.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	if (view == null)
    		return super.onTouchEvent(ev);
    	else
    		return view.onTouchEvent(ev);
    }

}
