/*
 * Binds priced items into rows and handles each row's add button. A click checks for a stored user
 * id: without one it opens the login screen, and with one it requests the item's details with cId
 * and mId. A successful reply opens an AddToCartDialog, and choosing a category there closes every
 * stacked activity and broadcasts the "SELECT" action. The user, and so the price tier, is loaded
 * once in the constructor.
 */
package com.bridenix.pipe.category.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lzy.okgo.model.Response;
import com.bridenix.library.common.ActivityStack;
import com.bridenix.library.common.CommonAdapter;
import com.bridenix.library.common.CommonUtils;
import com.bridenix.library.common.ViewHolder;
import com.bridenix.library.view.CustomDialog;
import com.bridenix.pipe.NetworkService.ZSLNetWorkService;
import com.bridenix.pipe.NetworkService.module.DetailData;
import com.bridenix.pipe.NetworkService.module.DetailResponse;
import com.bridenix.pipe.NetworkService.module.LoginResponse;
import com.bridenix.pipe.NetworkService.module.SearchDetail;
import com.bridenix.pipe.R;
import com.bridenix.pipe.category.view.AddToCartDialog;
import com.bridenix.pipe.common.UserInfoCache;
import com.bridenix.pipe.common.VerifyCache;
import com.bridenix.pipe.personinfo.activity.ZSLLoginActivity;

import java.util.HashMap;
import java.util.List;

public class DetailAdapter extends CommonAdapter<SearchDetail> {
    private Activity activity;
    private UserInfoCache userInfoCache = UserInfoCache.getInstance();
    private ZSLNetWorkService networkService = ZSLNetWorkService.getInstance();
    private VerifyCache verifyCache = VerifyCache.getInstance();
    /**
     * Read only in the constructor, so a login or logout made after this adapter is built does not
     * change the prices it shows.
     */
    private LoginResponse loginResponse;
    ActivityStack stackManager = ActivityStack.getInstance();

    public DetailAdapter(Activity activity, Context context, List<SearchDetail> items, int layoutId) {
        super(context, items, layoutId);
        this.activity = activity;
        loginResponse = userInfoCache.loadUser(activity);
    }

    /**
     * Each bound row gets its own listener, which holds that row's item so a click requests the
     * details of the right cId.
     */
    class DetailClickListener implements View.OnClickListener {
        private SearchDetail searchDetail;

        public DetailClickListener(SearchDetail searchDetail) {
            this.searchDetail = searchDetail;
        }

        @Override
        public void onClick(View v) {
            String mId = userInfoCache.getUserId(activity);
            // A null id means no user is stored, so the login screen is opened instead of making a
            // request.
            if (mId != null) {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("cId", searchDetail.getCId());
                hashMap.put("mId", mId);
                requestDetail(hashMap);
            } else {
                activity.startActivity(new Intent(activity, ZSLLoginActivity.class));
                // 0 as the exit animation means the current screen gets no exit animation.
                activity.overridePendingTransition(R.anim.activity_open, 0);
            }
        }

        private void requestDetail(HashMap<String, String> hashMap) {
            networkService.getDetail(DetailResponse.class, hashMap, new ZSLNetWorkService.NetworkServiceListener() {
                @Override
                public void success(Response response, Object o) {
                    handleDetail(response, (DetailResponse) o);
                }

                public void handleDetail(Response<DetailResponse> response, DetailResponse data) {
                    // Status 0 is treated as a failure: the server's msg is shown as a short toast
                    // and no dialog is built.
                    if (data.getStatus() == 0) {
                        String msg = data.getMsg();
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        final DetailData detailData = data.getData();
                        // A reply with non-zero status but null data does nothing.
                        if (detailData != null) {
                            // The CustomDialog is created here with the detail layout and style,
                            // and AddToCartDialog receives it along with the item data.
                            final CustomDialog dialog = new CustomDialog(R.layout.detail_dialog, activity,
                                    R.style.photo_edit_dialog_style);
                            if (detailData != null) {
                                AddToCartDialog addToCartDialog = new AddToCartDialog(dialog, activity, detailData);
                                addToCartDialog.setCategoryListener(new AddToCartDialog.CategoryListener() {
                                    @Override
                                    public void onCategoryClick() {
                                        // The dialog is dismissed before notifySelect closes the
                                        // activity stack.
                                        dialog.dismiss();
                                        notifySelect();
                                    }
                                });
                            }
                        }
                    }
                }

                @Override
                public void falied(Response response) {
                }
            });
        }
    }

    /**
     * Closes every activity held by ActivityStack, then sends an Intent with the "SELECT" action.
     * The broadcast still goes out through this adapter's activity, because finishing an activity
     * does not take effect at once.
     */
    private void notifySelect() {
        stackManager.finishAll();
        Intent intent = new Intent();
        intent.setAction("SELECT");
        activity.sendBroadcast(intent);
    }

    @Override
    public void convert(ViewHolder holder, SearchDetail searchDetail) {
        String cname = searchDetail.getCname();
        double price;
        if (cname != null && !cname.equals("")) {
            holder.setText(R.id.title, cname);
        }
        ImageView add = holder.findView(R.id.add);
        ImageView productImage = holder.findView(R.id.product_image);
        String imgUrl = searchDetail.getImgUrl();
        // A null or empty imgUrl skips the load, so the image view keeps whatever it already
        // shows.
        if (imgUrl != null && !imgUrl.equals("")) {
            imageLoader.displayImage(activity, ZSLNetWorkService.mCommonUrl1 + imgUrl, productImage);
        }
        // Role pricing applies only when VerifyCache.isCityMatched() is true; otherwise everyone sees
        // userPrice. memberType 0 gives userPrice, 1 gives agentPrice, and any other value gives
        // managerPrice. A stored user must have non-null data.
        if (verifyCache.isCityMatched()) {
            if (loginResponse == null) {
                price = searchDetail.getUserPrice();
            } else {
                int memberType = loginResponse.getData().getMemberType();
                if (memberType == 0) {
                    price = searchDetail.getUserPrice();
                } else if (memberType == 1) {
                    price = searchDetail.getAgentPrice();
                } else {
                    price = searchDetail.getManagerPrice();
                }
            }
        } else {
            price = searchDetail.getUserPrice();
        }
        // The chosen price is shown through CommonUtils.formatTwoDecimals.
        holder.setText(R.id.price, CommonUtils.formatTwoDecimals(price));
        // setOnClickListener replaces any listener left on a reused row, so each click acts on the
        // item bound to it last.
        add.setOnClickListener(new DetailClickListener(searchDetail));
    }

    @Override
    public void setItems(List<SearchDetail> items) {
        super.setItems(items);
    }
}
