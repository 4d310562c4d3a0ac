/*
 * Shows the user's orders in a list with three filter tabs and queries the network service
 * directly, without a paging helper. loadOrders sends orderType "0", the user id as mId and, when
 * the tab supplies one, orderState, then replaces or clears the adapter's orders from the
 * response. onResume calls it with the current orderState, so the list reloads each time the
 * screen returns, and loadData does nothing. orderData keeps the last status 1 data so that an
 * item tap can pass the matching order to ZSLMyOrderDetailActivity. loginShown allows one login
 * redirect per activity instance.
 */
package com.bridenix.pipe.mine.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.model.Response;
import com.bridenix.library.common.LogUtil;
import com.bridenix.pipe.NetworkService.ZSLNetWorkService;
import com.bridenix.pipe.NetworkService.module.QueryOrderData;
import com.bridenix.pipe.NetworkService.module.QueryOrderList;
import com.bridenix.pipe.NetworkService.module.QueryOrderResponse;
import com.bridenix.pipe.R;
import com.bridenix.pipe.common.ZSLBaseActivity;
import com.bridenix.pipe.mine.adapters.OrderListAdapter2;
import com.bridenix.pipe.personinfo.activity.ZSLLoginActivity;

import java.util.HashMap;
import java.util.List;

public class ZSLShuidianOrderActivity extends ZSLBaseActivity implements AdapterView.OnItemClickListener {


    /**
     * 所有的布局
     */
    private RelativeLayout firstTab;
    /**
     * 已完成的布局
     */
    private RelativeLayout secondTab;
    /**
     * 配送中的布局
     */
    private RelativeLayout thirdTab;

    /**
     * 全部的文本
     */
    private TextView allText;
    /**
     * 已完成的文本
     */
    private TextView secondText;
    /**
     * 配送中的文本
     */
    private TextView thirdText;
    /**
     * 全部的指示文本
     */
    private View allIndicator;
    /**
     * 已完成的指示文本
     */
    private View secondIndicator;
    /**
     * 配送中的指示文本
     */
    private View thirdIndicator;

    /**
     * 展示的列表
     */
    private ListView listView;


    /**
     * 订单数据
     */
    private QueryOrderData orderData;
    /**
     * Created on the first non-empty status 1 result and reused after that; until then, empty and
     * failed results leave the list without an adapter.
     */
    private OrderListAdapter2 orderAdapter;
    /**
     * 点击的状态
     */
    private String orderState = null;
    /**
     * Set when the login screen is opened, so the next load without a user id finishes the
     * activity instead of opening login again.
     */
    private boolean loginShown = false;

    //初始化，为界面上的控件赋值
    @Override
    protected void initView() {
        setTitleBar(2, "水电订单", R.mipmap.back_image);

        //设置布局文件
        setContentView(R.layout.activity_cailiao_order);
        listView = (ListView) findViewById(R.id.myorder_listview);
        firstTab = (RelativeLayout) findViewById(R.id.first);
        secondTab = (RelativeLayout) findViewById(R.id.second);
        thirdTab = (RelativeLayout) findViewById(R.id.third);

        //对控件进行赋值
        allText = (TextView) findViewById(R.id.all_content);
        secondText = (TextView) findViewById(R.id.second_content);
        thirdText = (TextView) findViewById(R.id.third_content);

        allIndicator = findViewById(R.id.all_view);
        secondIndicator = findViewById(R.id.second_view);
        thirdIndicator = findViewById(R.id.third_view);

        //设置默认的展示的样式
        allText.setTextColor(ContextCompat.getColor(this, R.color.text_red));
        allIndicator.setBackgroundColor(ContextCompat.getColor(this, R.color.text_red));
        secondText.setTextColor(ContextCompat.getColor(this, R.color.textColor_three));
        secondIndicator.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        thirdText.setTextColor(ContextCompat.getColor(this, R.color.textColor_three));
        thirdIndicator.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
    }

    //点击事件
    @Override
    protected void onViewClick(View v) {

        //得到控件的id
        int id = v.getId();
        // Tab clicks restyle the labels and reload: the first tab sends null, the second "2" and
        // the third "1". orderState is saved after the load call, so the reload in onResume
        // repeats the chosen tab.
        switch (id) {

            case R.id.first:
                allText.setTextColor(ContextCompat.getColor(this, R.color.text_red));
                allIndicator.setBackgroundColor(ContextCompat.getColor(this, R.color.text_red));
                secondText.setTextColor(ContextCompat.getColor(this, R.color.textColor_three));
                secondIndicator.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                thirdText.setTextColor(ContextCompat.getColor(this, R.color.textColor_three));
                thirdIndicator.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                loadOrders(null);
                orderState = null;
                break;


            case R.id.second:
                allText.setTextColor(ContextCompat.getColor(this, R.color.textColor_three));
                allIndicator.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                secondText.setTextColor(ContextCompat.getColor(this, R.color.text_red));
                secondIndicator.setBackgroundColor(ContextCompat.getColor(this, R.color.text_red));
                thirdText.setTextColor(ContextCompat.getColor(this, R.color.textColor_three));
                thirdIndicator.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                loadOrders("2");
                orderState = "2";
                break;


            case R.id.third:
                allText.setTextColor(ContextCompat.getColor(this, R.color.textColor_three));
                allIndicator.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                secondText.setTextColor(ContextCompat.getColor(this, R.color.textColor_three));
                secondIndicator.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                thirdText.setTextColor(ContextCompat.getColor(this, R.color.text_red));
                thirdIndicator.setBackgroundColor(ContextCompat.getColor(this, R.color.text_red));
                loadOrders("1");
                orderState = "1";
                break;
        }
    }

    /**
     * 事件绑定
     */
    @Override
    protected void initEvents() {

        //条目的点击事件
        listView.setOnItemClickListener(this);

        //添加点击事件
        firstTab.setOnClickListener(this);
        secondTab.setOnClickListener(this);
        thirdTab.setOnClickListener(this);

    }

    @Override
    protected void loadData() {


    }

    //条目的点击事件
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // Position i indexes orderData's list, which is replaced only when a status 1 response
        // arrives; no detail opens when that list is null or empty. The order is passed under
        // "orderDetail", with "isShuiDian" set to true.
        if (orderData!=null){
            Bundle bundle = new Bundle();
            List<QueryOrderList> orderList = orderData.getOrderList();
            if (orderList!=null&&orderList.size()>0){
                bundle.putSerializable("orderDetail",orderList.get(i));
                bundle.putBoolean("isShuiDian",true);
                openActivity(bundle,ZSLMyOrderDetailActivity.class);
            }
        }
    }

    /**
     * 加载订单数据
     * @param pState 订单信息
     */
    private void loadOrders(String pState) {
        // Read on every call, so a user who signs in on the login screen is picked up by the next
        // load from onResume.
        String userId = userInfoCache.getUserId(this);
        if (userId == null){
            // Back from the login screen without signing in: leave instead of reopening it.
            if (loginShown){
                finish();
                return;
            }
            // Set before login opens, so the onResume after returning sees it and finishes the
            // activity if there is still no user id.
            loginShown = true;
            openActivityWithAnim(null,ZSLLoginActivity.class);
        }else {
            // Example: the third tab sends orderType "0", orderState "1" and mId set to the user
            // id; the first tab leaves orderState out of the map.
            HashMap<String,String> params = new HashMap<>();
            params.put("orderType","0");
            if (pState!=null){
                params.put("orderState",pState);
            }
            params.put("mId",userId);
            // The reply is handled in success or falied; neither callback changes orderState or
            // loginShown.
            networkService.searchOrder("query", QueryOrderResponse.class, params, new ZSLNetWorkService.NetworkServiceListener<QueryOrderResponse>() {
                @Override
                public void success(Response<QueryOrderResponse> response, QueryOrderResponse orderResponse) {
                    // Status 1 with a list replaces the adapter's orders, an empty one too. Null
                    // data or any other status clears the adapter, if one exists.
                    if (orderResponse!=null){
                        if (orderResponse.getStatus()==1){
                            orderData = orderResponse.getData();
                            if (orderData!=null){
                                List<QueryOrderList> orderList = orderData.getOrderList();
                                if (orderList!=null&&orderList.size()>0){
                                    if (orderAdapter==null){
                                        orderAdapter = new OrderListAdapter2(ZSLShuidianOrderActivity.this,ZSLShuidianOrderActivity.this, orderList);
                                        listView.setAdapter(orderAdapter);
                                    }else {
                                        orderAdapter.setOrders(orderList);
                                    }
                                }else if (orderAdapter!=null){
                                    orderAdapter.setOrders(orderList);
                                }
                            }else {
                                if (orderAdapter!=null){
                                    orderAdapter.setOrders(null);
                                }
                            }
                        }else {
                            if (orderAdapter!=null){
                                orderAdapter.setOrders(null);
                            }
                        }
                    }

                }

                @Override
                public void falied(Response response) {
                    // A failed request shows "请求失败" and clears the adapter if one exists;
                    // orderData keeps its last value.
                    LogUtil.log("你好","--   出啊新-66-");
                    Toast.makeText(ZSLShuidianOrderActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                    if (orderAdapter!=null){
                        orderAdapter.setOrders(null);
                    }
                }
            });
        }
    }


    @Override
    protected void onResume() {
        // Reloads the current tab each time the screen comes back, including the return from the
        // login screen.
        super.onResume();
        /**在返回页面的时候，刷新当前界面的数据*/
        loadOrders(orderState);
    }
}
