/*
 * ListView that PullToRefreshLayout can pull, using the layout's atTop and atBottom checks on its
 * visible rows.
 */
package com.bridenix.library.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullableListView extends ListView implements Pullable {

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canPullDown() {
		return PullToRefreshLayout.atTop(this);
	}

	@Override
	public boolean canPullUp() {
		// An empty list never counts as at bottom.
		return PullToRefreshLayout.atBottom(this);
	}
}
