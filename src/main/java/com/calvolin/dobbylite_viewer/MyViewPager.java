package com.calvolin.dobbylite_viewer;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * Design pager of CenterImage. ZoomView clears enabled while a design is zoomed in, so a drag
 * pans the design instead of turning the page, and sets it again at 100%.
 */
public class MyViewPager extends ViewPager {
	boolean enabled = true;

	public MyViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (enabled)
			return super.onTouchEvent(event);
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (enabled)
			return super.onInterceptTouchEvent(event);
		return false;
	}
}
