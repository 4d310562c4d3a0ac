/*
 * Draws one header view pinned over the top of a list and moves it as rows scroll. The adapter,
 * cast to PinnedHeaderAdapter in setAdapter, reports a state for the first visible position, and
 * updatePinnedHeader turns that state into hidden, fixed at the top, or pushed up by the next row.
 * onMeasure records the header's size, onLayout places it and reapplies the state, and
 * dispatchDraw paints it after the rows. Each of these steps is skipped until setPinnedHeader
 * supplies a non-null header.
 */
package com.bridenix.pipe.main.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ZSLPinnedHeaderListView extends ListView {

	public ZSLPinnedHeaderListView(Context context) {
		super(context);
	}

	public ZSLPinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ZSLPinnedHeaderListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}


	/**
	 * Contract the list's adapter must meet: getHeaderState returns 0 to hide the header, 1 to pin
	 * it at the top and 2 to let the next row push it up, and configureHeader fills the header for
	 * a position.
	 */
	public interface PinnedHeaderAdapter {
		/*
		 * 获取需要固定headerview的状态
		 */
		int getHeaderState(int position);

		void configureHeader(View headerView, int position, int alpha);
	}

	private PinnedHeaderAdapter pinnedAdapter;
	private View pinnedHeader;
	private int headerWidth;
	private int headerHeight;
	/**
	 * Read by dispatchDraw; state 0 clears it, and states 1 and 2 set it again.
	 */
	private boolean headerVisible = true;

	/**
	 * 更新pinned-header
	 */
	public void updatePinnedHeader(int firstPosition) {
		if (pinnedHeader != null) {
			int state = pinnedAdapter.getHeaderState(firstPosition);
			switch (state) {
			case 2:
				// header被下一个header推上去
				pinnedAdapter.configureHeader(pinnedHeader, firstPosition, 0);
				headerVisible = true;
				View firstView = getChildAt(0);
				if (firstView != null) {
					int bottom = firstView.getBottom();
					int height = pinnedHeader.getHeight();

					int y;
					// Once the first child's bottom edge rises above the header's height, the
					// header shifts up by the difference: bottom 30 with height 50 gives y = -20,
					// so its top sits 20 pixels above the list.
					if (bottom < height) {
						y = (bottom - height);
					} else {
						y = 0;
					}
					// Calling layout only when the offset changed avoids a layout on every scroll
					// step.
					if (pinnedHeader.getTop() != y) {
						pinnedHeader.layout(0, y, headerWidth, headerHeight + y);
					}
				}
				break;

			case 0:
				// 隐藏header
				headerVisible = false;
				break;
			case 1:
				// 固定显示header
				pinnedAdapter.configureHeader(pinnedHeader, firstPosition, 0);
				headerVisible = true;
				pinnedHeader.layout(0, 0, headerWidth, headerHeight);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The header is not a real child, so it is drawn by hand after super, which puts it over
		// the rows.
		super.dispatchDraw(canvas);
		if (pinnedHeader != null && headerVisible) {
			drawChild(canvas, pinnedHeader, getDrawingTime());
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (pinnedHeader != null) {
			// The header is first reset to the top, then the current state may move or hide it.
			pinnedHeader.layout(0, 0, headerWidth, headerHeight);
			updatePinnedHeader(getFirstVisiblePosition());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (pinnedHeader != null) {
			// The header is never added to the list, so it is measured here with the list's own
			// specs; headerWidth and headerHeight feed every later layout call.
			measureChild(pinnedHeader, widthMeasureSpec, heightMeasureSpec);
			headerWidth = pinnedHeader.getMeasuredWidth();
			headerHeight = pinnedHeader.getMeasuredHeight();
		}

	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Any adapter passed in must implement PinnedHeaderAdapter, or this cast throws
		// ClassCastException.
		pinnedAdapter = (PinnedHeaderAdapter) adapter;

	}

	public void setPinnedHeader(View header) {
		pinnedHeader = header;
		// requestLayout makes onMeasure and onLayout run, so the new header gets a size and a
		// position.
		requestLayout();
	}
}
