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
		parent.addView(view, parent.indexOfChild(this) + 1);
	}

	@Override
	public boolean canPullDown() {
		return getChildCount() == 0 || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean canPullUp() {
		return getChildCount() > 0 && getLastVisiblePosition() == getCount() - 1
				&& getChildAt(getChildCount() - 1).getBottom() <= getHeight();
	}
}
