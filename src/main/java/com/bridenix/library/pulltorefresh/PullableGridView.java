/*
 * Grid that PullToRefreshLayout can pull; it answers both questions with the layout's shared
 * list-edge checks.
 */
package com.bridenix.library.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

public class PullableGridView extends GridView implements Pullable {

	public PullableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * GridView has no footers: the view is put into the parent right below the grid instead
	 * (the PullToRefreshLayout, which stacks its children vertically).
	 */
	public void addFooterView(View view) {
		ViewGroup parent = (ViewGroup) getParent();
		// The grid must already have a parent. In a PullToRefreshLayout, with the header at 0 and
		// the grid at 1, the view lands at 2, between the grid and the footer bar.
		parent.addView(view, parent.indexOfChild(this) + 1);
	}

	@Override
	public boolean canPullDown() {
		return PullToRefreshLayout.atTop(this);
	}

	@Override
	public boolean canPullUp() {
		return PullToRefreshLayout.atBottom(this);
	}
}
