/*
 * bind must run before refresh, since load and finish use the layout and callback it stores.
 * pageIndex is the page being asked for: onLoadMore raises it before loading, and finish lowers it
 * again when that page fails or is empty, so the next pull-up asks for the same page. Each load
 * captures its own page number, so its answer ends the right gesture even if pageIndex has moved
 * since.
 */
package com.bridenix.pipe.common.refreshHelper;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bridenix.library.pulltorefresh.PullToRefreshLayout;
import com.bridenix.pipe.NetworkService.ZSLNetWorkService;

import java.util.Date;
import java.util.List;

/**
 * Loads a list page by page: a refresh loads page 1, a pull-up the next page. Subclasses send the
 * request in loadPage and report to its LoadCallback; the result goes on to the screen's
 * RefreshCallback and ends the layout's refresh or load-more.
 */
public abstract class PageRefreshHelper {
	protected Activity activity;
	/**
	 * Read by subclasses in loadPage to know which page to request; never below 1.
	 */
	protected int pageIndex = 1;
	protected ZSLNetWorkService networkService = ZSLNetWorkService.getInstance();
	private PullToRefreshLayout refreshLayout;
	private RefreshCallback refreshCallback;

	/** What a subclass reports for the page it loaded. */
	public interface LoadCallback<R> {
		void onDataLoaded(List data, boolean success, boolean firstLoad, Date refreshTime);

		void onNoMoreData();

		void onLoadFailed(String msg);
	}

	/**
	 * What the screen gets. onEmpty: 1 = page 1 brought no data (clear the list),
	 * 2 = no further page (show the end hint).
	 */
	public interface RefreshCallback<R> {
		void onDataLoaded(R data, boolean success, boolean firstLoad, Date refreshTime);

		void onEmpty(int type);

		void onLoadFailed(String msg);
	}

	public PageRefreshHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Each call should end in exactly one LoadCallback method; without one, the layout's refresh
	 * or load-more never finishes.
	 */
	protected abstract <R> void loadPage(LoadCallback<R> callback);

	/** Row taps, for screens that don't handle them themselves. */
	protected void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * Wires both pull gestures to page loads and, unless the callback takes row taps itself,
	 * routes list taps to onItemClick.
	 */
	public <R> void bind(PullToRefreshLayout layout, AbsListView listView, RefreshCallback<R> callback) {
		refreshLayout = layout;
		refreshCallback = callback;
		layout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
			@Override
			public void onRefresh() {
				refresh();
			}

			@Override
			public void onLoadMore() {
				// Raised before loading; finish takes it back if this page brings nothing.
				pageIndex++;
				load();
			}
		});
		// When the callback is also an OnItemClickListener, no listener is set here, so row taps
		// are left to whatever the screen sets.
		if (!(callback instanceof AdapterView.OnItemClickListener)) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Only rows of the list's data are handed on (as their index in it), not header or footer rows.
					int headers = listView instanceof ListView ? ((ListView) listView).getHeaderViewsCount() : 0;
					int footers = listView instanceof ListView ? ((ListView) listView).getFooterViewsCount() : 0;
					// Example: one header, ten data rows and one footer give a count of 12;
					// position 1 reaches onItemClick as 0, and position 11, the footer, is
					// dropped.
					if (position >= headers && position < parent.getCount() - footers)
						PageRefreshHelper.this.onItemClick(parent, view, position - headers, id);
				}
			});
		}
	}

	public void refresh() {
		// A refresh always restarts at page 1, whatever page had been reached.
		pageIndex = 1;
		load();
	}

	private void load() {
		// Captured now, because pageIndex may change with another pull before this answer arrives.
		final int page = pageIndex;
		loadPage(new LoadCallback<Object>() {
			@Override
			public void onDataLoaded(List data, boolean success, boolean firstLoad, Date refreshTime) {
				refreshCallback.onDataLoaded(data, success, firstLoad, refreshTime);
				// Only a page that brought data leaves pageIndex where it is.
				finish(page, true);
			}

			@Override
			public void onNoMoreData() {
				// An empty page 1 means the list has nothing (type 1); an empty later page means
				// the end was reached (type 2).
				refreshCallback.onEmpty(page == 1 ? 1 : 2);
				finish(page, false);
			}

			@Override
			public void onLoadFailed(String msg) {
				refreshCallback.onLoadFailed(msg);
				// A failure also goes through finish, so the layout's indicator stops and the same
				// page can be asked for again.
				finish(page, false);
			}
		});
	}

	// A page that brought nothing is asked for again on the next pull-up.
	private void finish(int page, boolean loaded) {
		// Example: a pull-up moved pageIndex to 3 and page 3 came back empty, so pageIndex returns
		// to 2 and the next pull-up asks for 3 again; page 1 never goes lower.
		if (!loaded && page > 1)
			pageIndex = page - 1;
		// Page 1 only comes from a refresh, since load-more always raises pageIndex to at least 2,
		// so it ends the refresh and later pages end the load-more.
		if (page == 1) {
			refreshLayout.finishRefresh();
		} else {
			refreshLayout.finishLoadMore();
		}
	}
}
