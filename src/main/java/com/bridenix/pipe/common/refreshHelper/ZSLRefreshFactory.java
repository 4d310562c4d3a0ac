/*
 * Two create overloads build the helper for a list. One, for goods, returns a SearchRefreshHelper
 * that pages by keyword or category. The other, for orders, returns an OrderListRefreshHelper
 * built from the order type and state, and the screen then binds the returned helper to its
 * layout.
 */
package com.bridenix.pipe.common.refreshHelper;

import android.app.Activity;

/**
 * Makes the refresh helper a screen binds to its list.
 */
public class ZSLRefreshFactory {

	/** re_order: material orders, re_w_order: hydropower orders. */
	public enum RefreshEnum {
		re_order, re_w_order
	}

	/** Goods: byKeyword true searches by keyword, false lists the category with that ccId. */
	public static PageRefreshHelper create(Activity activity, String keywordOrCcId, boolean byKeyword) {
		return new SearchRefreshHelper(activity, keywordOrCcId, byKeyword);
	}

	/** Orders: both lists load the same way; orderType ("1" material, "0" hydropower) tells them apart. */
	public static PageRefreshHelper create(RefreshEnum type, Activity activity, String orderType, String orderState) {
		return new OrderListRefreshHelper(activity, orderType, orderState);
	}
}
