/*
 * Shows the signed-in user's orders in a pull-to-refresh list with three filter tabs and loads
 * them through a paging refresh helper. Every load goes through loadOrders. A user without an id
 * is sent to the login screen. Otherwise it builds a fresh helper for the chosen state, binds it
 * to the refresh layout and list, and starts a refresh, and results come back through
 * onDataLoaded, onEmpty and onLoadFailed. orderState remembers the current tab, so an
 * "orderWeChant" broadcast can reload that same tab through the handler; the receiver for it is
 * registered in loadData and unregistered in onDestroy.
 */
package com.bridenix.pipe.mine.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridenix.library.common.CommonUtils;
import com.bridenix.library.common.LogUtil;
import com.bridenix.library.pulltorefresh.PullToRefreshLayout;
import com.bridenix.library.pulltorefresh.PullableListView;
import com.bridenix.library.view.ZSLLoadFailImageView;
import com.bridenix.pipe.NetworkService.module.QueryOrderList;
import com.bridenix.pipe.R;
import com.bridenix.pipe.common.ZSLBaseActivity;
import com.bridenix.pipe.common.refreshHelper.PageRefreshHelper;
import com.bridenix.pipe.common.refreshHelper.ZSLRefreshFactory;
import com.bridenix.pipe.mine.adapters.OrderListAdapter2;
import com.bridenix.pipe.personinfo.activity.ZSLLoginActivity;

import java.util.Date;
import java.util.List;

public class ZSLShuidianOrder2Activity extends ZSLBaseActivity implements ZSLLoadFailImageView.OnLoadFailListener, PageRefreshHelper.RefreshCallback<List<QueryOrderList>> {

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
    private PullableListView listView;
    /**
     * 订单数据
     */
    private OrderListAdapter2 orderAdapter;
    /**
     * 点击的状态
     */
    private String orderState = null;
    /**
     * Pull-to-refresh container; loadOrders binds a newly built helper to it on every load.
     */
    private PullToRefreshLayout refreshLayout;
    /**
     * End-of-list hint inside the list footer, made visible only by onEmpty(2) and hidden again at
     * the start of every load.
     */
    private TextView hintText;
    /**
     * Takes the list's place when a first load returns a null list; taps on it go to
     * onLoadFailClick.
     */
    private ZSLLoadFailImageView loadFailView;
    /**
     * Set in registerOrderReceiver, which loadData calls; onDestroy unregisters this same
     * instance.
     */
    private OrderWeChatReceiver receiver;
    /**
     * Defers broadcast-triggered reloads: message 100 reloads with orderState as it is when the
     * message is handled, that is, the last tab the user chose.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    loadOrders(orderState);
                    break;
            }
        }
    };
    /**
     * Starts a load for pState, which is null from the first tab and on the initial load. The user
     * id is read fresh on each call; with no id only the login screen opens and no helper is built
     * or bound.
     */
    private void loadOrders(String pState) {
        // Resets the screen before the new load: the list is shown over the fail view, the same
        // call onDataLoaded makes for a non-failing result, and the end-of-list hint left from an
        // earlier tab is hidden.
        loadFailView.switchViews(listView, loadFailView);
        hintText.setVisibility(View.GONE);
        String userId = userInfoCache.getUserId(this);
        if (userId == null){
            openActivityWithAnim(null,ZSLLoginActivity.class);
        }else {
            // A new helper is built on each call rather than reusing the old one, with "0" and
            // pState handed to the factory unchanged.
            refreshHelper = null;
            refreshHelper = ZSLRefreshFactory.create(ZSLRefreshFactory.RefreshEnum.re_w_order, this, "0", pState);
            // The refresh time is saved and read under the key "材料订单". updateRefreshTime must use the
            // same key, or the "updated ago" text reads a different entry.
            refreshLayout.setListener(new PullToRefreshLayout.OnRefreshTimeListener() {
                @Override
                public void saveRefreshTime() {
                    userInfoCache.saveRefreshTime(new Date(), ZSLShuidianOrder2Activity.this,"材料订单");
                }

                @Override
                public void showRefreshTime() {
                    updateRefreshTime();
                }
            });
            // Bound before refreshData, so the helper already holds the layout, the list and this
            // activity as its RefreshCallback when the refresh starts.
            refreshHelper.bind(refreshLayout, listView, ZSLShuidianOrder2Activity.this);
            refreshData();
        }
    }
    /**
     * Shows the age of the time stored under "材料订单": a result of exactly "1分钟内" is replaced by
     * "刚刚刷新", and any other result X is shown as X followed by "更新".
     */
    private void updateRefreshTime() {
        String timeAgo = CommonUtils.formatTimeAgo(new Date(), userInfoCache.getRefreshTime(this,"材料订单"));
        if (timeAgo.equals("1分钟内")){
            refreshLayout.setRefreshTime("刚刚刷新");
        }else {
            refreshLayout.setRefreshTime(timeAgo + "更新");
        }
    }
    /**
     * Called only from loadData; the filter admits only the "orderWeChant" action, which
     * OrderWeChatReceiver turns into a reload.
     */
    private void registerOrderReceiver() {
        //动态的去注册广播接收者
        receiver=new OrderWeChatReceiver();
        IntentFilter filter=new IntentFilter();
        filter.addAction("orderWeChant");
        registerReceiver(receiver, filter);

    }
    //初始化，为界面上的控件赋值
    @Override
    protected void initView() {
        setTitleBar(2, "水电订单", R.mipmap.back_image);

        //设置布局文件
        setContentView(R.layout.activity_cailiao_order);
        listView = (PullableListView) findViewById(R.id.myorder_listview);
        firstTab = (RelativeLayout) findViewById(R.id.first);
        secondTab = (RelativeLayout) findViewById(R.id.second);
        thirdTab = (RelativeLayout) findViewById(R.id.third);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_validation_view);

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
        // The footer holding hintText is added here, before onDataLoaded sets any adapter; on
        // older Android versions ListView accepts footers only before setAdapter.
        View view=View.inflate(this,R.layout.refresh_layout,null);
        hintText = (TextView) view.findViewById(R.id.show);
        hintText.setVisibility(View.GONE);
        listView.addFooterView(view);

        loadFailView = (ZSLLoadFailImageView) findViewById(R.id.load_fail_view);
    }

    /**
     * type 1 clears the adapter's orders. type 2 shows the end-of-list hint and ends the pending
     * load-more; without finishLoadMore the load-more state would not be closed.
     */
    @Override
    public void onEmpty(int type) {
        LogUtil.log("你好", "数据为空.........."+type);
        if (type==1 && orderAdapter!=null){
            orderAdapter.setOrders(null);
            orderAdapter.notifyDataSetChanged();

        }
        if (type==2) {
            LogUtil.log("你好", "数据为空..........");
            hintText.setVisibility(View.VISIBLE);
            refreshLayout.finishLoadMore();
        }
    }
    //点击事件
    @Override
    protected void onViewClick(View v) {

        //得到控件的id
        int id = v.getId();
        // Each tab sets its own label and bar to text_red and gives the other two textColor_three
        // text and a white bar, then reloads. loadOrders takes the state as an argument, so
        // setting orderState afterwards matters only for later reloads from the handler.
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
                // The second tab sends state "2", the third sends "1" and the first sends null.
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

    @Override
    public void onLoadFailed(String string) {
        Toast.makeText(this,string,Toast.LENGTH_SHORT).show();
    }

    /**
     * 事件绑定
     */
    @Override
    protected void initEvents() {


        //添加点击事件
        firstTab.setOnClickListener(this);
        secondTab.setOnClickListener(this);
        thirdTab.setOnClickListener(this);
        // Taps on the fail view are reported to onLoadFailClick.
        loadFailView.setListener(this);

    }

    @Override
    protected void loadData() {
        // Starts on the first tab's null state and then registers the receiver; this is the only
        // place the receiver is registered.
        orderState = null;
        loadOrders(orderState);
        registerOrderReceiver();
    }

    @Override
    public void onLoadFailClick() {
        // Tapping the fail view does not retry: it broadcasts a "quit" action to whatever is
        // registered for it and closes this screen.
        Intent intent = new Intent();
        intent.setAction("quit");
        sendBroadcast(intent);
        finish();
    }

    /**
     * The adapter is created once, on the first result, and reused after that. The fail view is
     * shown only when a first load returned a null list. Any other outcome, including a
     * failure, keeps the list visible.
     */
    @Override
    public void onDataLoaded(List<QueryOrderList> queryOrderLists, boolean success, boolean firstLoad, Date lastRefresh) {
        if (orderAdapter == null) {
            orderAdapter = new OrderListAdapter2(ZSLShuidianOrder2Activity.this, ZSLShuidianOrder2Activity.this, queryOrderLists);
            listView.setAdapter(orderAdapter);
        } else {
            orderAdapter.setOrders(queryOrderLists);
        }
        if (firstLoad && queryOrderLists == null) {
            loadFailView.switchViews(loadFailView, listView);
        } else {
            loadFailView.switchViews(listView, loadFailView);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in registerOrderReceiver.
        unregisterReceiver(receiver);
    }

    /**
     * Reacts only to "orderWeChant", the one action in its filter, by posting message 100 instead
     * of reloading inside onReceive.
     */
    class OrderWeChatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            switch (intent.getAction()){
                case "orderWeChant":
                    handler.sendEmptyMessage(100);
                    break;

            }
        }
    }
}
