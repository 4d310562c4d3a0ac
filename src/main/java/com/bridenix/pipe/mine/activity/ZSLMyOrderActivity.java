/*
 * Shows the material orders in a plain list by calling networkService.searchOrder directly and
 * filling the list from each response. loadData only labels the tabs. The list is loaded by
 * onResume on every return to the screen and by onSelected when a tab is chosen, both using the
 * shared orderState. orderData keeps the last successful response so that onItemClick can open
 * ZSLMyOrderDetailActivity with the tapped order.
 */
package com.bridenix.pipe.mine.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lzy.okgo.model.Response;
import com.bridenix.library.common.LogUtil;
import com.bridenix.pipe.NetworkService.ZSLNetWorkService;
import com.bridenix.pipe.NetworkService.module.QueryOrderData;
import com.bridenix.pipe.NetworkService.module.QueryOrderList;
import com.bridenix.pipe.NetworkService.module.QueryOrderResponse;
import com.bridenix.pipe.R;
import com.bridenix.pipe.common.ZSLBaseActivity;
import com.bridenix.pipe.mine.RefreshListener;
import com.bridenix.pipe.mine.adapters.OrderListAdapter;
import com.bridenix.pipe.mine.view.ZSLBarLayout;
import com.bridenix.pipe.personinfo.activity.ZSLLoginActivity;

import java.util.HashMap;
import java.util.List;

public class ZSLMyOrderActivity extends ZSLBaseActivity implements AdapterView.OnItemClickListener
        , RefreshListener, ZSLBarLayout.SelectListener{

    private ZSLBarLayout barLayout;
    private ListView listView;
    private OrderListAdapter adapter;
    /**
     * onItemClick reads the tapped order from this by list position.
     */
    private QueryOrderData orderData;

    private String orderState = null;
    /**
     * Becomes true the first time loadOrders opens the login screen. A later call that still finds
     * no user id closes this activity instead.
     */
    private boolean loginShown = false;

    private void loadOrders(String state){

        String userId = userInfoCache.getUserId(this);

        if(userId == null){
            // Back from the login screen without signing in: leave instead of reopening it.
            if(loginShown){
                finish();
                return;
            }
            loginShown = true;
            openActivityWithAnim(null, ZSLLoginActivity.class);
        }else{
            // orderType is always "1", orderState is sent only when a state is given, and mId
            // carries the user id. For example, the third tab sends orderType=1, orderState=1 and
            // mId set to the id.
            HashMap<String, String> paramers = new HashMap<>();
            paramers.put("orderType", "1");
            if(state != null){
                paramers.put("orderState", state);
            }
            paramers.put("mId", userId);

            networkService.searchOrder("query", QueryOrderResponse.class, paramers, new ZSLNetWorkService.NetworkServiceListener() {
                @Override
                public void success(Response response, Object data) {
                    // The response data arrives as Object and is cast to the type passed as the
                    // second argument of searchOrder.
                    handleResponse(response, (QueryOrderResponse) data);
                }

                @Override
                public void falied(Response response) {
                    // A failed request clears any rows already shown. Before the first success
                    // there is no adapter, so nothing changes.
                    if(adapter != null){
                        adapter.setOrders(null);
                    }
                }

                public void handleResponse(Response<QueryOrderResponse> response, QueryOrderResponse orderResponse){
                    if(orderResponse != null){
                        // Only status 1 updates the list; every other status clears existing rows.
                        if(orderResponse.getStatus() == 1){
                            orderData = orderResponse.getData();
                            if(orderData != null){
                                List<QueryOrderList> list = orderData.getOrderList();
                                // An empty list empties an existing adapter, so the previous
                                // tab's orders do not stay visible.
                                if(list != null && list.size() > 0){
                                    // The adapter is created only by the first non-empty list,
                                    // with this activity as its refresh listener; later lists,
                                    // including empty ones, replace its rows.
                                    if(adapter==null){
                                        adapter = new OrderListAdapter(ZSLMyOrderActivity.this,ZSLMyOrderActivity.this, list);
                                        adapter.setRefreshListener(ZSLMyOrderActivity.this);
                                        listView.setAdapter(adapter);
                                    }else{
                                        adapter.setOrders(list);
                                    }
                                }else if(adapter != null){
                                    adapter.setOrders(list);
                                }

                            }else{
                                if(adapter != null){
                                    adapter.setOrders(null);
                                }
                            }
                        }else{
                            if(adapter != null){
                                adapter.setOrders(null);
                            }
                        }
                    }
                }
            });
        }

    }

    @Override
    protected void initView() {

        setTitleBar(2, "材料订单", R.mipmap.back_image);
        setContentView(R.layout.activity_shuidian_order);

        barLayout = (ZSLBarLayout) findViewById(R.id.order_type);

        listView = (ListView) findViewById(R.id.myorder_listview);
    }

    @Override
    protected void onViewClick(View v) {

    }

    @Override
    protected void initEvents() {
        listView.setOnItemClickListener(this);
        barLayout.setSelectListener(this);
    }

    @Override
    protected void loadData() {
        // No request is sent here; the first load comes from onResume.
        barLayout.setText(R.layout.layout_order_top_select, 15, 44, true
                , "全部订单", "待支付", "已支付", "待收货", "已完成");

    }

    @Override
    public void onSelected(int position) {
        // Same position-to-state mapping as in ZSLMyOrder2Activity. The literal passed to
        // loadOrders always equals the value just stored.
        switch (position){
            case 0:
                orderState = null;
                loadOrders(null);
                break;
            case 1:
                orderState = "0";
                loadOrders("0");
                break;
            case 2:
                orderState = "1";
                loadOrders("1");
                break;
            case 3:
                orderState = "2";
                loadOrders("2");
                break;
            case 4:
                orderState = "3";
                loadOrders("3");
                break;
            default:
                break;
        }
    }

    @Override
    public void refresh() {
        LogUtil.log("你好", "界面上响应回调");
        loadOrders(orderState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // The list position is used directly as the index into the last fetched list. isShuiDian
        // is set to false so the detail screen uses its four-state labels.
        List<QueryOrderList> lists = orderData.getOrderList();
        if(lists != null && lists.size() > 0){
            QueryOrderList order = lists.get(position);
            bundle.putSerializable("orderDetail", order);
            bundle.putBoolean("isShuiDian", false);
            openActivity(bundle, ZSLMyOrderDetailActivity.class);
        }
    }

    /**
     * Reloads every time the screen comes back, such as after login or after the detail screen,
     * keeping the selected tab's state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadOrders(orderState);
    }

}
