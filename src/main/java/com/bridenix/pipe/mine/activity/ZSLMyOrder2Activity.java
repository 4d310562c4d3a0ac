/*
 * Shows the signed-in user's material orders in a pull-to-refresh list, filtered by a five-tab
 * bar. initView finds the views and registers the broadcast receiver, so it must run before
 * initEvents, which attaches listeners to those views, and before loadData, which fills the tabs
 * and loads the first one. Tab selection, the adapter's refresh callback and an "orderWeChant"
 * broadcast all end in loadOrders with the shared orderState. Results come back through the
 * refresh-helper callbacks onDataLoaded, onEmpty and onLoadFailed.
 */
package com.bridenix.pipe.mine.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bridenix.library.common.LogUtil;
import com.bridenix.library.pulltorefresh.PullToRefreshLayout;
import com.bridenix.library.pulltorefresh.PullableListView;
import com.bridenix.library.view.ZSLLoadFailImageView;
import com.bridenix.pipe.NetworkService.module.QueryOrderList;
import com.bridenix.pipe.R;
import com.bridenix.pipe.common.ZSLBaseActivity;
import com.bridenix.pipe.common.refreshHelper.PageRefreshHelper;
import com.bridenix.pipe.common.refreshHelper.ZSLRefreshFactory;
import com.bridenix.pipe.mine.RefreshListener;
import com.bridenix.pipe.mine.adapters.OrderListAdapter;
import com.bridenix.pipe.mine.view.ZSLBarLayout;
import com.bridenix.pipe.personinfo.activity.ZSLLoginActivity;

import java.util.Date;
import java.util.List;

public class ZSLMyOrder2Activity extends ZSLBaseActivity implements ZSLLoadFailImageView.OnLoadFailListener ,
        PageRefreshHelper.RefreshCallback<List<QueryOrderList>>,RefreshListener, ZSLBarLayout.SelectListener{

    private ZSLBarLayout barLayout;
    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;
    private ZSLLoadFailImageView loadFailView;
    private TextView emptyText;
    private OrderListAdapter adapter;
    private OrderWechatReceiver wechatReceiver;
    /**
     * The first tab uses null and the other tabs use "0" to "3". refresh() and the broadcast
     * reload reuse this value, so they reload whichever tab is currently selected.
     */
    private String orderState = null;

    /**
     * Each call with a signed-in user throws away the previous refresh helper and builds a new one
     * for the re_order kind with "1" and the given state. It then re-attaches the refresh-time
     * listener, binds the helper to the list and starts a load.
     */
    private void loadOrders(String state){

        // Puts the list back in front of the failure view and hides the empty footer, so a
        // previous tab's empty or failed state doesn't carry over into the new load.
        loadFailView.switchViews(listView, loadFailView);
        emptyText.setVisibility(View.GONE);

        String userId = userInfoCache.getUserId(this);

        // With no user id, the login screen is opened and nothing is loaded. onResume only calls
        // super, so returning from login doesn't reload this list by itself.
        if(userId == null){
            openActivityWithAnim(null, ZSLLoginActivity.class);
        }else{
            refreshHelper = null;
            refreshHelper = ZSLRefreshFactory.create(ZSLRefreshFactory.RefreshEnum.re_order, this, "1", state);
            refreshLayout.setListener(new PullToRefreshLayout.OnRefreshTimeListener() {
                @Override
                public void saveRefreshTime() {
                    // This key must match the one read in updateRefreshTime, or the shown time won't
                    // track saves.
                    userInfoCache.saveRefreshTime(new Date(),ZSLMyOrder2Activity.this,"材料订单");
                }

                @Override
                public void showRefreshTime() {
                    updateRefreshTime();
                }
            });
            //展示下拉刷新的UI
            refreshHelper.bind(refreshLayout, listView, this);

            refreshData();
        }
    }

    /**
     * Reads the last saved refresh time under the same key used in saveRefreshTime. If the
     * formatter returns the text "1分钟内", the label becomes "刚刚刷新"; any other result X is shown as
     * X followed by "更新".
     */
    private void updateRefreshTime(){

        String refreshState=com.bridenix.library.common.CommonUtils.formatTimeAgo(new Date(),userInfoCache.getRefreshTime(this,"材料订单"));
        if(refreshState.equals("1分钟内")){
            refreshLayout.setRefreshTime("刚刚刷新");
        }else{
            refreshLayout.setRefreshTime(refreshState+"更新");
        }
    }

    /**
     * Registered once from initView and unregistered in onDestroy; the receiver reacts only to the
     * "orderWeChant" action added here.
     */
    private void registerOrderReceiver() {
        wechatReceiver = new OrderWechatReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("orderWeChant");
        //注册广播
        registerReceiver(wechatReceiver,filter);
    }

    @Override
    protected void initView() {

        setTitleBar(2, "材料订单", R.mipmap.back_image);
        setContentView(R.layout.activity_shuidian_order);

        barLayout = (ZSLBarLayout) this.findViewById(R.id.order_type);

        refreshLayout= (PullToRefreshLayout) findViewById(R.id.refresh_validation_view);

        listView = (PullableListView) findViewById(R.id.myorder_listview);

        // The empty-state text lives in a footer row under the last order. It stays hidden until
        // onEmpty is called with type 2.
        View view = View.inflate(this, R.layout.refresh_layout, null);
        emptyText = (TextView) view.findViewById(R.id.show);
        emptyText.setVisibility(View.GONE);
        listView.addFooterView(view);


        loadFailView = (ZSLLoadFailImageView) findViewById(R.id.load_fail_view);

        //添加广播接受者
        registerOrderReceiver();
    }

    /**
     * Type 1 clears the rows of an existing adapter, or does nothing if no data has ever loaded.
     * Type 2 shows the footer text and ends the load-more spinner. Any other type is only logged.
     */
    @Override
    public void onEmpty(int type) {
        LogUtil.log("你好","数据为空");
        if (type == 1) {
            if (adapter != null) {


                adapter.setOrders(null);
            }
        }

        if (type == 2) {
            LogUtil.log("你好","数据为空..........");
            emptyText.setVisibility(View.VISIBLE);
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    protected void onViewClick(View v) {

    }

    @Override
    public void onLoadFailed(String message) {
        Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDataLoaded(List<QueryOrderList> datas, boolean success, boolean firstLoad , Date lastHeaderRefreshTime) {
        // The adapter is created on the first delivered data, with this activity as its refresh
        // listener, so the adapter's refresh calls come back to refresh() and loadOrders. Later
        // deliveries only replace its rows.
        if(adapter==null){
            adapter = new OrderListAdapter(this,this, datas);
            adapter.setRefreshListener(this);
            listView.setAdapter(adapter);
        }else{
            adapter.setOrders(datas);
        }


        // The failure view is shown only when a first load brought no data.
        if(firstLoad && datas == null){
            loadFailView.switchViews(loadFailView, listView);
        }else{
            loadFailView.switchViews(listView, loadFailView);
        }
    }

    /**
     * Depends on initView having already assigned loadFailView and barLayout.
     */
    @Override
    protected void initEvents() {
        loadFailView.setListener(this);
        barLayout.setSelectListener(this);
    }

    @Override
    protected void loadData() {
        // The five labels here line up with positions 0 to 4 in onSelected.
        barLayout.setText(R.layout.layout_order_top_select, 15, 44, true
                , "全部订单", "待支付", "已支付", "待收货", "已完成");
        orderState = null;
        loadOrders(orderState);
    }

    @Override
    public void onSelected(int position) {
        // Maps tab position to state: 0 to null, 1 to "0", 2 to "1", 3 to "2", 4 to "3". For
        // example, tapping the third tab stores "1" and reloads. Any other position leaves both
        // the state and the list as they are.
        switch (position){
            case 0:
                orderState = null;
                loadOrders(orderState);
                break;
            case 1:
                orderState = "0";
                loadOrders(orderState);
                break;
            case 2:
                orderState = "1";
                loadOrders(orderState);
                break;
            case 3:
                orderState = "2";
                loadOrders(orderState);
                break;
            case 4:
                orderState = "3";
                loadOrders(orderState);
                break;
            default:
                break;
        }
    }

    @Override
    public void refresh() {
        loadOrders(orderState);
    }

    /**
     * Tapping the failure view sends a "quit" broadcast and closes this screen rather than
     * retrying the load.
     */
    @Override
    public void onLoadFailClick() {
        Intent intent = new Intent();
        intent.setAction("quit");
        sendBroadcast(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //取消广播
        unregisterReceiver(wechatReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Forwards the broadcast as message 100 to the handler below instead of calling loadOrders
     * itself.
     */
    class OrderWechatReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {

            switch (intent.getAction()){
                case "orderWeChant":
                    //接受到广播刷新页面
                    handler.sendEmptyMessage(100);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates the
     * activity. Message 100 therefore reloads on that thread, using whatever orderState holds when
     * the message is handled.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 100:
                    loadOrders(orderState);
                    break;
                default:
                    break;
            }
        }
    };




}
