/*
 * Searches products by keyword and shows the results in a pull-to-refresh grid. The search view
 * reports a keyword through onSearch, which stores it and builds a new refresh helper from
 * ZSLRefreshFactory. That helper then reports back through onDataLoaded, onEmpty and onLoadFailed.
 * The results are kept in searchResults, so a tap on the grid can open ZSLProduct2DetailActivity
 * with that item's CID. A CartObserver redraws the grid when it reports a change, and a touch
 * outside the focused EditText hides the keyboard.
 */
package com.bridenix.pipe.category.activity;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bridenix.library.common.CommonUtils;
import com.bridenix.library.common.LogUtil;
import com.bridenix.library.pulltorefresh.PullToRefreshLayout;
import com.bridenix.library.pulltorefresh.PullableGridView;
import com.bridenix.library.view.ZSLSearchView;
import com.bridenix.pipe.NetworkService.module.SearchDetail;
import com.bridenix.pipe.R;
import com.bridenix.pipe.category.adapter.SearchAdapter;
import com.bridenix.pipe.common.ZSLApplication;
import com.bridenix.pipe.common.ZSLBaseActivity;
import com.bridenix.pipe.common.helper.ApplicationHelper;
import com.bridenix.pipe.common.helper.CartObserver;
import com.bridenix.pipe.common.refreshHelper.PageRefreshHelper;
import com.bridenix.pipe.common.refreshHelper.ZSLRefreshFactory;

import java.util.Date;
import java.util.List;

public class ZSLSearchActivity extends ZSLBaseActivity implements AdapterView.OnItemClickListener, ZSLSearchView.KeyboardListener, PageRefreshHelper.RefreshCallback<List<SearchDetail>> {
    private ZSLSearchView searchView;
    private PullableGridView resultGrid;
    private PullToRefreshLayout refreshLayout;
    private TextView emptyHintView;
    List<SearchDetail> searchResults;
    private String keyword = "";

    // 搜索 list适配器
    private SearchAdapter resultAdapter;


    @Override
    protected void initView() {
        setTitleBar(2, "搜索", R.mipmap.back_image);
        setContentView(R.layout.activity_search);
        searchView = (ZSLSearchView) findViewById(R.id.activity_search);
        resultGrid = (PullableGridView) findViewById(R.id.search_result_gridview);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_validation_view);
        // The footer's hint starts hidden and is shown only when onEmpty reports state 2.
        final View ll = View.inflate(this, R.layout.refresh_layout, null);
        emptyHintView = (TextView) ll.findViewById(R.id.show);
        emptyHintView.setVisibility(View.GONE);
        resultGrid.addFooterView(ll);
    }

    @Override
    protected void initEvents() {
        resultGrid.setOnItemClickListener(this);
        searchView.setKeybordListener(this);
    }

    @Override
    protected void loadData() {
        observeCartChanges(); // 监听购物车变化
    }


    // 判断触摸点是否在输入框外
    private boolean isTouchOutsideEdit(View view, MotionEvent event) {
        //此处只处理EditText这个控件
        if (view != null && view instanceof EditText) {
            // The view's screen position is compared with the touch point. Example: an EditText at
            // (40,200) of size 300x60 spans x 40..340 and y 200..260, so a touch at (100,230)
            // returns false.
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            view.getLocationOnScreen(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            if (event.getX() >= left && event.getX() <= right
                    && event.getY() >= top && event.getY() <= bottom) {
                //点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                view.clearFocus();//清除焦点区域
                return true;
            }
        } else {
            // Any other focused view loses focus. With nothing focused the view is null, and true
            // is still returned.
            if (view != null) {
                view.clearFocus();//清除焦点区域
            }
            return true;
        }
    }

    // 监听购物车变化
    private void observeCartChanges() {
        LogUtil.log("你好", "搜索观察者");
        ApplicationHelper helper = ZSLApplication.getHelper();
        new CartObserver(helper, new CartObserver.CartChangeListener() {
            @Override
            public void onChanged(boolean isLogin) {
                // The adapter is null until the first results arrive, so changes before then are
                // ignored.
                if (resultAdapter != null)
                    resultAdapter.notifyDataSetChanged();
            }
        });

    }

    //刷新
    private void refreshSearch() {
        // Each search gets a new refresh helper for the current keyword, which is bound to the
        // layout and grid and then refreshed at once. The footer hint of the last search is hidden.
        emptyHintView.setVisibility(View.GONE);
        refreshHelper = null;
        refreshHelper = ZSLRefreshFactory.create(this, keyword, true);
        refreshLayout.setListener(
                new PullToRefreshLayout.OnRefreshTimeListener() {
                    @Override
                    public void saveRefreshTime() {
                        LogUtil.log("你好", "你在刷新");
                        // The time is stored under the key "搜索", which updateRefreshTime reads
                        // back.
                        userInfoCache.saveRefreshTime(new Date(), ZSLSearchActivity.this, "搜索");
                    }

                    @Override
                    public void showRefreshTime() {
                        updateRefreshTime();
                    }
                });
        refreshHelper.bind(refreshLayout, resultGrid, this);
        refreshHelper.refresh();
    }

    //更新刷新时间
    private void updateRefreshTime() {
        String pastTime = CommonUtils.formatTimeAgo(new Date(), userInfoCache.getRefreshTime(this, "搜索"));
        // A result of "1分钟内" is shown as "刚刚刷新". Any other result gets the suffix "更新".
        if (pastTime.equals("1分钟内")) {
            refreshLayout.setRefreshTime("刚刚刷新");
        } else {
            refreshLayout.setRefreshTime(pastTime + "更新");
        }
    }


    @Override
    public void onLoadFailed(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSearch(String keyword) {
        // The keyword is stored first because refreshSearch passes it to ZSLRefreshFactory.create.
        this.keyword = keyword;
        refreshSearch();
    }


    @Override
    public void onDataLoaded(List<SearchDetail> data, boolean success, boolean firstLoad, Date refreshTime) {
        searchResults = data;
        // The first results create the adapter and attach it to the grid. Later results reuse it
        // through setItems.
        if (resultAdapter != null) {
            resultAdapter.setItems(data);
            resultAdapter.notifyDataSetChanged();
        } else {
            resultAdapter = new SearchAdapter(this, data, R.layout.item_search_result);
            resultGrid.setAdapter(resultAdapter);
        }

    }

    @Override
    public void onEmpty(int state) {
        // State 1 empties the grid, and state 2 reveals the footer hint. Other states do nothing.
        if (state == 1) {
            resultAdapter.setItems(null);
            resultAdapter.notifyDataSetChanged();
        }
        if (state == 2) {
            LogUtil.log("你好", "我是有底线的.......................");
            emptyHintView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onEmptyInput() {
        Toast.makeText(this, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onViewClick(View v) {

    }

    // 点击GRID中的item
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ZSLProduct2DetailActivity.class);
        // position indexes searchResults, the list most recently passed to onDataLoaded.
        intent.putExtra("CID", searchResults.get(position).getCId());
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The check runs before super, so the keyboard hides and the touch is still dispatched as
        // usual.
        if (isTouchOutsideEdit(getCurrentFocus(), ev)) {
            searchView.hideKeyboard();
        }

        return super.dispatchTouchEvent(ev);
    }
}
