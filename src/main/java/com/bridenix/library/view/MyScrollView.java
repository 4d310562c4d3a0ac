/*
 * A horizontal pager that lays its children side by side, each one view-width wide, and snaps to
 * whole pages. A GestureDetector drags the content with the finger and turns flings into page
 * changes. On finger lift, drags longer than half the width switch page. Every page change goes
 * through scrollToPage, which notifies the listener and animates with a Scroller that
 * computeScroll advances frame by frame. The flung flag, set by a fling and cleared on lift, keeps
 * the lift snap from overriding a fling.
 */
package com.bridenix.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

public class MyScrollView extends ViewGroup {
	private OnPageChangedListener listener;
	private int currentPage;
	private GestureDetector mGestureDetector;
	private Scroller scroller;
	private boolean flung;
	private int downX = 0;
	private int downY = 0;
	private Context context;

	public interface OnPageChangedListener {
		void onPageChanged(int currentPage);
	}

	/**
	 * Clamps page into 0..childCount-1, notifies the listener before the animation starts, then
	 * scrolls by the remaining distance; e.g. width 1080, page 2, scrollX 1500 gives dest 2160 and
	 * delta 660.
	 */
	public void scrollToPage(int page) {
		currentPage = page < 0 ? 0 : page;
		currentPage = currentPage <= getChildCount() - 1 ? currentPage : getChildCount() - 1;
		if (listener != null) {
			listener.onPageChanged(currentPage);
		}
		int scrollX = getScrollX();
		int dest = currentPage * getWidth();
		int delta = dest - scrollX;
		scroller.startScroll(getScrollX(), 0, delta, 0);
		// The Scroller only computes positions; this redraw causes computeScroll to apply them.
		invalidate();
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		currentPage = 0;
		scroller = new Scroller(context);
		flung = false;
		mGestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the previous x minus the current x, so content follows the finger.
				scrollBy((int) distanceX, 0);
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				flung = true;
				if (velocityX > 0 && currentPage > 0) {
					currentPage--;
				} else if (velocityX < 0 && currentPage < getChildCount() - 1) {
					currentPage++;
				}
				currentPage = currentPage < getChildCount() - 1 ? currentPage : getChildCount() - 1;
				scrollToPage(currentPage);
				return false;
			}
		});

	}

	@Override
	public void computeScroll() {
		// Each frame moves to the Scroller's current x and requests another frame until the
		// animation ends.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			invalidate();
		}
	}

	public OnPageChangedListener getListener() {
		return listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		boolean intercepted = false;
		switch (ev.getAction()) {

		case MotionEvent.ACTION_MOVE:
			int deltaX = (int) Math.abs(ev.getX() - downX);
			int deltaY = (int) Math.abs(ev.getY() - downY);
			// intercept only clearly horizontal drags
			if (deltaX > deltaY && deltaX > 10) {
				intercepted = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_DOWN:
			// The down goes to a child, and later events reach onTouchEvent only after an
			// intercept, so the detector needs the down from here.
			mGestureDetector.onTouchEvent(ev);
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			intercepted = false;
			break;
		}

		return intercepted;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			// Child i spans i*width to (i+1)*width; e.g. width 1080, child 2 covers 2160..3240.
			child.layout(getWidth() * i, 0, getWidth() + getWidth() * i, getHeight());

		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);

		mGestureDetector.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			if (!flung) {
				int newPage = currentPage;
				// Example: width 1080, down at 100, up at 700: 600 > 540, so the previous page;
				// shorter drags snap back.
				if (event.getX() - downX > getWidth() / 2) {
					newPage = currentPage - 1;
				} else if (downX - event.getX() > getWidth() / 2) {
					newPage = currentPage + 1;
				}
				scrollToPage(newPage);
			}
			flung = false;
			break;
		}
		// Returning true keeps the rest of the gesture coming here.
		return true;
	}

	public void setListener(OnPageChangedListener listener) {
		this.listener = listener;
	}
}
