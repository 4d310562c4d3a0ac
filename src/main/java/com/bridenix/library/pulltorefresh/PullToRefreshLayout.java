/*
 * Vertical layout that wraps one Pullable child between a header bar and a footer bar, both hidden
 * until a pull. When a move passes the touch slop toward an end the child can be pulled from, the
 * layout takes over the gesture. It then updates the bar text and, on release past the threshold,
 * calls the OnPullListener. state stays REFRESHING or LOADING until finishRefresh or
 * finishLoadMore is called, and no new pull can start meanwhile.
 */
package com.bridenix.library.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds one Pullable list as a direct child and stacks a header above it and a footer below it.
 * Dragging down while the list is at its top refreshes, dragging up while it is at its bottom
 * loads more; the drag must pass a threshold before it is released.
 */
public class PullToRefreshLayout extends LinearLayout {
	/**
	 * IDLE allows a new pull, PULL_DOWN and PULL_UP last while the finger is down, and REFRESHING
	 * and LOADING last until the matching finish call.
	 */
	private static final int IDLE = 0, PULL_DOWN = 1, PULL_UP = 2, REFRESHING = 3, LOADING = 4;

	private Pullable pullable;
	private TextView header;
	private TextView footer;
	private String refreshTime;
	private int state = IDLE;
	private float downY;
	private int touchSlop;
	private float threshold;
	private OnRefreshTimeListener listener;
	private OnPullListener pullListener;

	/** True when the list shows its first row from its top edge (or is empty): it can be pulled down. */
	static boolean atTop(AbsListView list) {
		// getTop() >= 0 means the first row is not partly scrolled off; after a small scroll a top
		// of -3 does not count as at top.
		return list.getChildCount() == 0 || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= 0);
	}

	/** True when the list shows its last row down to its bottom edge: it can be pulled up. */
	static boolean atBottom(AbsListView list) {
		// Requires the last row of getCount to be on screen, with its bottom within the list's
		// height.
		return list.getChildCount() > 0 && list.getLastVisiblePosition() == list.getCount() - 1
				&& list.getChildAt(list.getChildCount() - 1).getBottom() <= list.getHeight();
	}

	/** Set by the screen: save the refresh time when a refresh ends, then show it. */
	public interface OnRefreshTimeListener {
		void saveRefreshTime();

		void showRefreshTime();
	}

	/** Set by whoever loads the data (the refresh helper). */
	public interface OnPullListener {
		void onRefresh();

		void onLoadMore();
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Release distance of 60 dp, for example 120 px at density 2.
		threshold = 60 * getResources().getDisplayMetrics().density;
		header = newBar(context);
		footer = newBar(context);
	}

	private TextView newBar(Context context) {
		TextView bar = new TextView(context);
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		bar.setPadding(0, padding, 0, padding);
		bar.setGravity(Gravity.CENTER);
		bar.setVisibility(View.GONE);
		return bar;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			// The last Pullable child wins if there are several; the layout must hold at least
			// one.
			if (getChildAt(i) instanceof Pullable)
				pullable = (Pullable) getChildAt(i);
		}
		((View) pullable).setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		// The list has height 0 and weight 1, so it takes whatever space is left, and a shown bar
		// shrinks the list rather than pushing it out. The header is inserted above the list, the
		// footer below it.
		addView(header, 0);
		addView(footer);
	}

	public void setListener(OnRefreshTimeListener listener) {
		this.listener = listener;
	}

	public void setOnPullListener(OnPullListener pullListener) {
		this.pullListener = pullListener;
	}

	/** Text shown under the header's state, e.g. "刚刚刷新". */
	public void setRefreshTime(String refreshTime) {
		this.refreshTime = refreshTime;
	}

	public void finishRefresh() {
		state = IDLE;
		header.setVisibility(View.GONE);
		// The time listener must be set before a refresh ends; it saves the new time, then shows
		// it.
		listener.saveRefreshTime();
		listener.showRefreshTime();
	}

	public void finishLoadMore() {
		state = IDLE;
		footer.setVisibility(View.GONE);
	}

	private void showHeader(String text) {
		// When a refresh time was given, it goes on a second line under the state text.
		header.setText(refreshTime == null ? text : text + "\n" + refreshTime);
		header.setVisibility(View.VISIBLE);
	}

	private void showFooter(String text) {
		footer.setText(text);
		footer.setVisibility(View.VISIBLE);
	}

	// Starts a pull when the drag passes the touch slop toward a side the list can be pulled from.
	private boolean startPull(float dy) {
		// A pull starts only from IDLE: no new pull starts during REFRESHING or LOADING, and once
		// PULL_DOWN or PULL_UP is set it is kept for the whole gesture.
		if (state == IDLE && dy > touchSlop && pullable.canPullDown()) {
			state = PULL_DOWN;
			listener.showRefreshTime();
		} else if (state == IDLE && dy < -touchSlop && pullable.canPullUp()) {
			state = PULL_UP;
		}
		return state == PULL_DOWN || state == PULL_UP;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			// Returning true takes over the gesture, so later events come to onTouchEvent instead
			// of the list.
			return startPull(ev.getY() - downY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dy = ev.getY() - downY;
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				startPull(dy);
				if (state == PULL_DOWN)
					showHeader(dy >= threshold ? "释放立即刷新" : "下拉刷新");
				else if (state == PULL_UP)
					showFooter(-dy >= threshold ? "释放立即加载" : "上拉加载更多");
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// With a threshold of 120 px, a release at dy 130 refreshes and a release at dy
				// 100 goes back to IDLE; CANCEL is handled like a release.
				if (state == PULL_DOWN && dy >= threshold) {
					state = REFRESHING;
					showHeader("正在刷新...");
					pullListener.onRefresh();
				} else if (state == PULL_UP && -dy >= threshold) {
					state = LOADING;
					showFooter("正在加载...");
					pullListener.onLoadMore();
				} else if (state == PULL_DOWN || state == PULL_UP) {
					state = IDLE;
					header.setVisibility(View.GONE);
					footer.setVisibility(View.GONE);
				}
				break;
		}
		return true;
	}
}
