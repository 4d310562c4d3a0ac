/*
 * Drives a paged order list: it requests one page of orders for a fixed order type and optional
 * state, then merges the reply into the held order list. Page numbering, the activity and the
 * network service come from PageRefreshHelper, and every outcome is reported through the
 * LoadCallback passed to loadPage. A tapped row opens ZSLMyOrderDetailActivity with the order at
 * that position.
 */
package com.bridenix.pipe.common.refreshHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.lzy.okgo.model.Response;
import com.bridenix.library.common.LogUtil;
import com.bridenix.pipe.NetworkService.ZSLNetWorkService;
import com.bridenix.pipe.NetworkService.module.QueryOrderList;
import com.bridenix.pipe.NetworkService.module.QueryOrderResponse;
import com.bridenix.pipe.common.UserInfoCache;
import com.bridenix.pipe.mine.activity.ZSLMyOrderDetailActivity;

import java.util.HashMap;
import java.util.List;

public class OrderListRefreshHelper extends PageRefreshHelper {

	/**
	 * Sent as orderType on every request; when it equals "0" the detail screen gets a true
	 * isShuiDian flag.
	 */
	private String orderType;
	/**
	 * Optional filter that is sent only when non-null.
	 */
	private String orderState;
	/**
	 * Orders gathered so far across pages; it stays null until the first successful page arrives.
	 */
	private List<QueryOrderList> orders;

	public OrderListRefreshHelper(Activity activity,String orderType, String orderState) {
		super(activity);
		this.orderType = orderType;
		this.orderState = orderState;
		this.orders = null;
	}
	@Override
	protected void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		// With no orders loaded a tap does nothing; otherwise position is used directly as an
		// index, so list rows must follow the order of this list.
		if(this.orders!=null&&this.orders.size()>0) {
			QueryOrderList orderList = this.orders.get(position);
			bundle.putSerializable("orderDetail",orderList);
			bundle.putBoolean("isShuiDian","0".equals(orderType));
          	Intent intent = new Intent(this.activity,ZSLMyOrderDetailActivity.class);
			intent.putExtras(bundle);
			this.activity.startActivity(intent);

		}
	}
	@Override
	protected <R> void  loadPage(final LoadCallback<R> callback) {
		HashMap<String,String> param = new HashMap<String,String>();
		param.put("orderType",orderType);
		if (this.orderState != null) {
			param.put("orderState", orderState);
		}
		// The user id comes from UserInfoCache, and the page number is sent as decimal text, so
		// page 2 becomes "2".
		param.put("mId", UserInfoCache.getInstance().getUserId(activity));
		param.put("pageNO",pageIndex+"");
		networkService.searchOrder("query", QueryOrderResponse.class, param, new ZSLNetWorkService.NetworkServiceListener() {
			@Override
			public void success(Response response, Object actionResponse) {
				handleOrderResponse(response, (QueryOrderResponse)actionResponse, callback);
			}
			@Override
			public void falied(Response response) {
				if (callback != null) {
					// A transport failure carries no server message, so the callback gets an empty
					// string.
					callback.onLoadFailed("");
				}
			}
		});


	}
	private <R> void handleOrderResponse(Response<QueryOrderResponse> response, QueryOrderResponse actionResponse, LoadCallback<R> callback) {
		// Any status other than 1 skips all list handling and passes the server message to
		// onLoadFailed.
		if(actionResponse.getStatus() == 1){
			if(actionResponse.getData() != null){
				List<QueryOrderList> orders = actionResponse.getData().getOrderList();
				// On page 1 the held list is replaced, never appended to; the third onDataLoaded
				// flag is false when orders were already shown and true on a first load.
				if(pageIndex == 1){
					if(this.orders != null && !this.orders.isEmpty()) {
						this.orders = orders;
						if (callback != null) {
							callback.onDataLoaded(this.orders, true, false, null);
						}
						LogUtil.log("","");
					}else{
						if(callback != null){
							LogUtil.log("","");

							this.orders = orders;
							if(orders!=null&&orders.size()>0){
								callback.onDataLoaded(this.orders,true,true,null);
							}else {
								// A null list on a first load counts as a failure with the server
								// message, while an empty list counts as no more data.
								if (orders == null) {
									String msg = actionResponse.getMsg();
									callback.onLoadFailed(msg);
								} else {
									LogUtil.log("","");
									callback.onNoMoreData();
								}
							}
						}

					}
				}else{
					LogUtil.log("","zslorderListHelper");
					if(callback != null){
						if(orders!=null&&orders.size()>0){
							// Later pages append to the held list and pass the whole list on, so
							// 10 held orders plus 10 new ones reach the callback as 20.
							this.orders.addAll(orders);
							callback.onDataLoaded(this.orders, true, false,null);
						}else{
							LogUtil.log("","zslorderListHelper++");
							callback.onNoMoreData();
						}
					}
				}
			}else{
				LogUtil.log("","");
				if (callback != null) {
					// A reply without data gives page 1 a null list and later pages a no-more-data
					// signal.
					if(pageIndex == 1) {
						callback.onDataLoaded(null, true, true, null);
					}else {
						callback.onNoMoreData();

					}
				}
			}
		}else{
			if(callback != null){
				String msg = actionResponse.getMsg();
				callback.onLoadFailed(msg);
			}
		}
	}


}
