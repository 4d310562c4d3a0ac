/*
 * Binds search results into rows showing name, price and image. The price tier follows the member
 * type of the user loaded once in the constructor. Unlike DetailAdapter, it has no click handling
 * and checks neither the name nor imgUrl before use.
 */
package com.bridenix.pipe.category.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bridenix.library.common.CommonAdapter;
import com.bridenix.library.common.CommonUtils;
import com.bridenix.library.common.ImageLoader;
import com.bridenix.library.common.ViewHolder;
import com.bridenix.pipe.NetworkService.ZSLNetWorkService;
import com.bridenix.pipe.NetworkService.module.LoginResponse;
import com.bridenix.pipe.NetworkService.module.SearchDetail;
import com.bridenix.pipe.R;
import com.bridenix.pipe.common.UserInfoCache;
import com.bridenix.pipe.common.VerifyCache;

import java.util.List;

public class SearchAdapter extends CommonAdapter<SearchDetail> {

    private UserInfoCache userInfoCache = UserInfoCache.getInstance();
    private VerifyCache verifyCache = VerifyCache.getInstance();
    private LoginResponse loginResponse;

    public SearchAdapter(Context context, List<SearchDetail> items, int layoutId) {
        super(context, items, layoutId);
        // The user is read only here, so a later login or logout does not change prices until a
        // new adapter is built.
        loginResponse = userInfoCache.loadUser(context);
    }

    @Override
    public void convert(ViewHolder holder, SearchDetail searchDetail) {

        double price;
        // The name is set even when it is null or empty.
        holder.setText(R.id.search_name, searchDetail.getCname());
        // Same rule as DetailAdapter. Without isCityMatched() or a stored user, userPrice is shown;
        // otherwise memberType 0 gives userPrice, 1 gives agentPrice and anything else gives
        // managerPrice.
        if (verifyCache.isCityMatched()) {
            if (loginResponse == null) {
                price = searchDetail.getUserPrice();
            } else {
                int memberType = loginResponse.getData().getMemberType();
                if (memberType == 0) {
                    price = searchDetail.getUserPrice();
                } else if (memberType == 1) {
                    price = searchDetail.getAgentPrice();
                }
                else {
                    price = searchDetail.getManagerPrice();
                }
            }
        } else {
            price = searchDetail.getUserPrice();
        }

        // The price is formatted by CommonUtils.formatTwoDecimals and shown after the label prefix
        // "售价：￥".
        holder.setText(R.id.search_price, "售价：￥" + CommonUtils.formatTwoDecimals(price));
        ImageView imageView = holder.findView(R.id.search_picture);
        // Uses the shared ImageLoader instance with the adapter's context and loads the address
        // without checking imgUrl.
        ImageLoader.getInstance().displayImage(context, ZSLNetWorkService.mCommonUrl1 + searchDetail.getImgUrl(), imageView);
    }
}
