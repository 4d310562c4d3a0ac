/*
 * Fills each order-detail row with the product image, name, spec line, unit price and quantity
 * from a QueryOrderDetailList, using the row ViewHolder and image loader that CommonAdapter
 * supplies.
 */
package com.bridenix.pipe.mine.adapters;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bridenix.library.common.CommonAdapter;
import com.bridenix.library.common.ViewHolder;
import com.bridenix.pipe.NetworkService.ZSLNetWorkService;
import com.bridenix.pipe.NetworkService.module.QueryOrderDetailList;
import com.bridenix.pipe.R;

import java.util.List;

/**
 * 订单详情的适配器
 */
public class OrderDetailAdapter extends CommonAdapter<QueryOrderDetailList> {
	private Activity activity;
	/**
	 * The Activity is kept for the image loader call; context, data and layout id go to
	 * CommonAdapter.
	 */
	public OrderDetailAdapter(Activity activity, Context context, List<QueryOrderDetailList> mData, int layoutId) {
		super(context, mData, layoutId);
		this.activity = activity;
	}

	@Override
	public void convert(ViewHolder viewHolder, final QueryOrderDetailList order) {
		ImageView submitImage = (ImageView) viewHolder.findView(R.id.submit_image);
		String imageUrl = order.getImgUrl();
		// Null or empty image paths skip loading; otherwise the path is appended to
		// ZSLNetWorkService.mCommonUrl1 and shown as a rounded image.
		if(imageUrl != null && !imageUrl.equals("")){
			imageLoader.displayRoundedImage(activity,ZSLNetWorkService.mCommonUrl1 + imageUrl, submitImage);
		}
		if(order.getCname() != null) {
			viewHolder.setText(R.id.product_name, order.getCname());
		}
		// A null or empty sizeName gives the label "规格：", and any other name gets a full-width
		// colon. For example, sizeName "颜色" with size "红" gives "颜色：红", while a null size leaves
		// just the label.
		String guiGeName = order.getSizeName();
		if(guiGeName == null) {
			guiGeName = "规格：";
		}else {
			if(guiGeName.equals("")) {
				guiGeName = "规格：";
			} else{
				guiGeName += "：";
			}
		}

		String guiGeValue = order.getSize();
		if(guiGeValue == null) {
			guiGeValue = "";
		}
		viewHolder.setText(R.id.model, guiGeName + guiGeValue);
		viewHolder.setText(R.id.submit_price, "￥"+ order.getPrice());
		viewHolder.setText(R.id.submit_count, "x" + order.getNumber());
	}
}
