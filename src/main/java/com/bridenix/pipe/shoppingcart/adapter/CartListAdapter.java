package com.bridenix.pipe.shoppingcart.adapter;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bridenix.library.common.CommonAdapter;
import com.bridenix.library.common.CommonUtils;
import com.bridenix.library.common.ViewHolder;
import com.bridenix.pipe.NetworkService.ZSLNetWorkService;
import com.bridenix.pipe.R;
import com.bridenix.pipe.shoppingcart.module.ZSLCartBean;

import java.util.List;

/**
 * Binds read-only rows of cart items: image, name, size, price and count.
 */
public class CartListAdapter extends CommonAdapter<ZSLCartBean> {

    private Activity activity;
    public CartListAdapter(Activity activity , Context context, List<ZSLCartBean> datas,
                           int layoutId) {
        super(context, datas, layoutId);
        this.activity = activity;
    }

    @Override
    public void convert(ViewHolder holder, ZSLCartBean data) {
        ImageView mImageView = (ImageView) holder.findView(R.id.submit_image);

        String imgUrl = data.getImgUrl();
        // Loads an image only for a non-empty path. Otherwise the image view is emptied, so a
        // recycled row does not keep another item's image.
        if (imgUrl != null && !imgUrl.equals(""))
            imageLoader.displayRoundedImage(activity, ZSLNetWorkService.mCommonUrl1 + imgUrl, mImageView);
        else
            mImageView.setImageDrawable(null);

        holder.setText(R.id.product_name, data.getCname());

        // A null or empty size name falls back to "规格", followed by the size.
        String sizeName = data.getSizeName() == null ? "规格" : data.getSizeName().equals("") ? "规格" : data.getSizeName();
        String  size= data.getSize() == null ? "" : data.getSize().equals("")? "": data.getSize();
        holder.setText(R.id.model,sizeName+size);

        // A null price shows as 0.00. A non-numeric string throws NumberFormatException.
        String price = (data.getCommPrice() == null ? "0.00" : data.getCommPrice());
        holder.setText(R.id.submit_price, "￥" + CommonUtils.formatTwoDecimals(Double.parseDouble(price)));

        holder.setText(R.id.submit_count, "x" + data.getNumber());
    }



}
