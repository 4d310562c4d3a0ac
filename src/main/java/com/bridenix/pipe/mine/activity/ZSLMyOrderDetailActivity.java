/*
 * Shows one order read-only from the Serializable passed under "orderDetail", along with an
 * isShuiDian flag. initView finds the views and disables the payment buttons. loadData then reads
 * the extras, fills the fields through bindOrder and lists the order's items. bindOrder reads the
 * isShuiDian field, so loadData sets it from the bundle before calling bindOrder.
 */
package com.bridenix.pipe.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bridenix.library.view.ZSLListView;
import com.bridenix.pipe.NetworkService.module.QueryOrderDetailList;
import com.bridenix.pipe.NetworkService.module.QueryOrderList;
import com.bridenix.pipe.R;
import com.bridenix.pipe.common.ZSLBaseActivity;
import com.bridenix.pipe.mine.adapters.OrderDetailAdapter;

import java.util.List;

public class ZSLMyOrderDetailActivity extends ZSLBaseActivity {

    private ZSLListView itemList;
    private  RadioButton weixinRadio;
    private RadioButton zhifubaoRadio;
    private TextView remarkView;
    private TextView nameView;
    private TextView phoneView;
    private TextView addressView;
    private TextView infoView;
    private TextView statusView;
    private TextView totalView;

    private QueryOrderList order;
    private List<QueryOrderDetailList> details;
    /**
     * Chooses which state-to-label table bindOrder uses. ZSLMyOrderActivity always passes false.
     */
    private boolean isShuiDian;

    /**
     * Disables only the direct children of the group, so the payment choice can be displayed but
     * not changed by the user.
     */
    private void disableAll(RadioGroup group){
        int count = group.getChildCount();
        for(int i = 0; i < count; i++){
            group.getChildAt(i).setEnabled(false);
        }
    }

    private void bindOrder(QueryOrderList order){

        // payType 0 checks the zhifubao button and any other value checks weixin.
        if(order.getPayType() == 0){
            zhifubaoRadio.setChecked(true);
        }else{
            weixinRadio.setChecked(true);
        }

        String remark = order.getRemark();
        // A null field leaves whatever text the layout already holds.
        if(remark != null){
            remarkView.setText(remark);
        }

        String name = order.getConsignee();
        String phone = order.getPhone();
        String address = order.getAddress();
        double totalPrice = order.getPayPrice();

        // Uses Java's double-to-string conversion, so 12.5 shows as "￥12.5" and 12.0 as "￥12.0".
        totalView.setText("￥" + totalPrice);

        if(name != null){
            nameView.setText(name);
        }
        if(phone != null){
            phoneView.setText(phone);
        }
        if(address != null){
            addressView.setText(address);
        }

        int status = order.getOrderState();
        // In this table, states 0 and 2 share the same labels, state 1 shows "已完成" with empty
        // info, and any other state leaves both views unchanged.
        if(isShuiDian){
            switch (status){
                case 2:
                case 0:
                    statusView.setText("待收货");
                    infoView.setText("等待卖家付款");
                    break;
                case 1:
                    statusView.setText("已完成");
                    infoView.setText("");
                    break;
                default:
                    break;
            }
        }else{
            //下单(未支付:0,已支付:1,待收货:2,已完成:3)
            switch (status){
                case 0:
                    statusView.setText("待支付");
                    infoView.setText("等待买家付款");
                    break;
                case 1:
                    statusView.setText("已支付");
                    infoView.setText("");
                    break;
                case 2:
                    statusView.setText("待收货");
                    infoView.setText("");
                    break;
                case 3:
                    statusView.setText("已完成");
                    infoView.setText("");
                    break;
                // States outside 0 to 3 leave statusView and infoView as they were.
                default:
                    break;
            }
        }
    }

    @Override
    protected void initView() {
        setTitleBar(2, "订单详情", R.mipmap.back_image);
        setContentView(R.layout.activity_order_detail);
        itemList = (ZSLListView) findViewById(R.id.listview);
        weixinRadio = (RadioButton) findViewById(R.id.radio_weixin);
        zhifubaoRadio = (RadioButton) findViewById(R.id.radio_zhifubao);

        remarkView = (TextView) findViewById(R.id.remark);
        nameView = (TextView) findViewById(R.id.name);
        phoneView = (TextView) findViewById(R.id.phone_number);
        addressView = (TextView) findViewById(R.id.order_address);
        infoView = (TextView) findViewById(R.id.info);
        statusView = (TextView) findViewById(R.id.status);
        totalView = (TextView) findViewById(R.id.zongjine);

        // Disabling the buttons does not stop bindOrder from checking one of them, because
        // setChecked is a programmatic call.
        disableAll((RadioGroup) findViewById(R.id.pay_type));
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()){

        }
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void loadData() {
        Intent intent = getIntent();

        // A missing intent, bundle or order leaves every view at its layout default.
        if(intent != null){
            Bundle bundle = intent.getExtras();
            if(bundle != null){
                order = (QueryOrderList) bundle.getSerializable("orderDetail");
                // Bundle.getBoolean returns false when the key is missing, so that case uses the
                // four-state labels.
                isShuiDian = bundle.getBoolean("isShuiDian");
                if(order != null){
                    details = order.getOrderDetailList();
                    bindOrder(order);
                    // The item rows come from the order's own detail list, using item_submit as
                    // the row layout.
                    itemList.setAdapter(new OrderDetailAdapter(this, this, details, R.layout.item_submit));
                }
            }
        }
    }
}
