/*
 * Header layout whose height the user changes by dragging between a min and a max, working with
 * VGridView. setViewHeight links the grid, which then forwards its touches here, and starts the
 * header at minHeight. While gridScrolls is false, this layout consumes all touches and turns
 * vertical drags into height changes. Once a drag pushes past maxHeight, the height is clamped,
 * the grid link is cleared and gridScrolls stays true, so normal grid scrolling takes over.
 */
package com.jalmeren.funny.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class VLinearLayout extends LinearLayout {

    private OnHeightListener listener;
    private int maxHeight;
    private int minHeight;
    private VGridView gv_view;
    /**
     * Holds -1 until the first event arrives, and then gives the starting point when no DOWN event
     * was seen.
     */
    private float mLastY = -1;
    private boolean gridScrolls;//true滑动列表，false 滑动头部

    public VLinearLayout(Context context) {
        super(context);
    }

    public VLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * The height listener and RelativeLayout parent params must already be in place, because
     * setHeaderHeight uses both right away.
     */
    public void setViewHeight(VGridView view,
            int maxHeight, int minHeight) {
    	gridScrolls = false;
        gv_view = view;
        this.maxHeight = maxHeight;
        this.minHeight = minHeight;
        view.init(this);
        setHeaderHeight(minHeight);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	if (!gridScrolls) {//为false拦截
    		return true;
    	}
        return super.onInterceptTouchEvent(ev);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	if (!gridScrolls) {//为false，不往下传递
    		if (mLastY == -1) {
    			mLastY = ev.getRawY();
    		}
    		
    		switch (ev.getAction()) {
    			case MotionEvent.ACTION_DOWN:
    				mLastY = ev.getRawY();
    				break;
    			case MotionEvent.ACTION_UP:
    				mLastY = ev.getRawY();
    				break;
    			case MotionEvent.ACTION_MOVE:
    				final float deltaY = ev.getRawY() - mLastY;
    				mLastY = ev.getRawY();
    				// Dragging up lowers raw Y, so the height grows: at height 300, a move from Y
    				// 500 to 480 gives deltaY -20 and a new height of 320.
    				setHeaderHeight((getHeaderHeight() - (int)deltaY));
    				break;
    			default:
    				break;
    		}
    		return true;
    	}
    	return super.onTouchEvent(ev);
    }
    
    public int getHeaderHeight() {
    	return getHeight();
    }
    
    public void setHeaderHeight(int height) {
    	if (height > maxHeight) {
    		height = maxHeight;
    		gridScrolls=true;
    		gv_view.init(null);
    		gv_view.requestDisallowInterceptTouchEvent(false);
    	}
    	if (height < minHeight) {
    		height = minHeight;
    	}
    	onLayoutHeight(height);
    	listener.onHeight(height);
    }
    
    public void onLayoutHeight(int height) {
    	RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
		layoutParams.height=height;
		setLayoutParams(layoutParams);
    }
    
    public interface OnHeightListener {
    	void onHeight(int height);
    }
    
    public void setOnHeightListener(OnHeightListener listener) {
    	this.listener = listener;
    }

}
