/*
 * Shows the confirmation screen that follows order submission and sends the user on to an order
 * list. loadData reads the "type" extra into orderType and sets the title to a success text for
 * "水电". The button's click then uses the same value to pick which order list to open.
 */
package com.bridenix.pipe.shoppingcart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bridenix.pipe.R;
import com.bridenix.pipe.common.ZSLBaseActivity;
import com.bridenix.pipe.mine.activity.ZSLMyOrder2Activity;
import com.bridenix.pipe.mine.activity.ZSLShuidianOrder2Activity;

public class ZSLPayActivity extends ZSLBaseActivity {
    private TextView titleView, payButton;
    /**
     * Stays "" when no extras arrive, which selects the ZSLMyOrder2Activity branch on click.
     */
    private String orderType = "";

    @Override
    protected void initView() {
        setTitleBar(2, "提交订单", R.mipmap.back_image);
        setContentView(R.layout.activity_pay);
        titleView = (TextView) findViewById(R.id.activity_title);
        payButton = (TextView) findViewById(R.id.textView);
    }

    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.textView:
                // Only the "水电" branch finishes this screen before leaving, so the other branch
                // keeps it on the back stack under the order list.
                if(orderType.equals("水电")) {
                    openActivity(null,ZSLShuidianOrder2Activity.class);
                    finish();
                }else{
                    openActivity(null, ZSLMyOrder2Activity.class);
                }
                break;
        }
    }

    @Override
    protected void initEvents() {
        payButton.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                orderType = bundle.getString("type");
                // The success title is set only for "水电"; material orders keep the layout's own
                // title text.
                if(orderType.equals("水电")){
                    titleView.setText("提交成功");
                }
            }
        }
    }
}
