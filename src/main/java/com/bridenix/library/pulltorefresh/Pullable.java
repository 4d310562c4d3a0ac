/*
 * Contract that PullToRefreshLayout queries during a drag to decide whether a pull may start.
 */
package com.bridenix.library.pulltorefresh;

/**
 * A list that PullToRefreshLayout can pull: down at its top to refresh, up at its bottom to load more.
 */
public interface Pullable {
	boolean canPullDown();

	boolean canPullUp();
}
