/*
 * A ViewPager whose swipes can be switched off with setNoScroll, and whose one-argument
 * setCurrentItem jumps without animation.
 */
package com.bridenix.library.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager {
	private boolean noScroll = false;
	
	public NoScrollViewPager(Context context) {
		super(context);
	}
	
	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}
	

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item, false);
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(item, smoothScroll);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When noScroll is true the pager neither consumes nor intercepts touches, so its children
		// still receive them.
		return !noScroll && super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return !noScroll && super.onInterceptTouchEvent(ev);
	}

	public void setNoScroll(boolean noScroll) {
		this.noScroll = noScroll;
	}

}
