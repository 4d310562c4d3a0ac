/*
 * Shows a two-level category browser: a row of top tabs built from the classify list in the
 * launching intent, a left list of the chosen tab's children, and a pull-to-refresh right list of
 * products for the selected child. loadData uses views that initView looks up, so initView must
 * run first. loadData then reads the intent extras, fills the left list, builds the tabs, loads
 * the right list and starts a cart observer. Tab clicks swap childList and reset the left
 * selection to item 0, and left clicks move the selection. Each selection change builds a new
 * refresh helper for that child's ccId, and its results reach showRightList through the callback
 * methods. A tap on a right-list item opens the product detail screen with the item's CID.
 */
package com.bridenix.pipe.category.activity;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridenix.library.common.ActivityStack;
import com.bridenix.library.common.CommonUtils;
import com.bridenix.library.common.LogUtil;
import com.bridenix.library.pulltorefresh.PullToRefreshLayout;
import com.bridenix.library.pulltorefresh.PullableListView;
import com.bridenix.pipe.NetworkService.module.ClassifyChilds;
import com.bridenix.pipe.NetworkService.module.ClassifyData;
import com.bridenix.pipe.NetworkService.module.SearchDetail;
import com.bridenix.pipe.R;
import com.bridenix.pipe.category.adapter.ClassifyAdapter;
import com.bridenix.pipe.category.adapter.DetailAdapter;
import com.bridenix.pipe.common.ZSLApplication;
import com.bridenix.pipe.common.ZSLBaseActivity;
import com.bridenix.pipe.common.helper.ApplicationHelper;
import com.bridenix.pipe.common.helper.CartObserver;
import com.bridenix.pipe.common.refreshHelper.PageRefreshHelper;
import com.bridenix.pipe.common.refreshHelper.ZSLRefreshFactory;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * @类描述：商品分类一级页面
 */
public class ZSLCategoryActivity extends ZSLBaseActivity implements AdapterView.OnItemClickListener, PageRefreshHelper.RefreshCallback<List<SearchDetail>> {
    /**
     * Set from the clicked tab's tag and compared with lastTopIndex, so a click on the tab already
     * selected changes nothing.
     */
    private int selectedTopIndex = 0;    //顶tab当前选中
    /**
     * Index of the tab currently drawn red. addTopTabs sets it to topSelectIndex and each tab
     * click updates it, so the next click knows which tab to turn black.
     */
    private int lastTopIndex = 0;    //最后一次选中的
    /**
     * Index into the current childList of the item flagged as selected. It becomes 0 after
     * initLeftList or a tab switch, and selectLeftItem uses it to clear the old flag.
     */
    private int selectedLeftIndex;    //左边当前选中的
    /**
     * Read from the "topSelect" extra, default 0. It picks which tab's children are shown first
     * and which tab starts red.
     */
    private int topSelectIndex;    //传过来要选中的头tab

    /**
     * Each entry is one top tab; its getChilds list fills the left column when that tab is chosen.
     */
    private List<ClassifyData> classifyList;

    private LinearLayout topRadioGroup;
    private ListView leftListView;
    private LinearLayout searchLayout;
    private PullableListView rightListView;
    private PullToRefreshLayout refreshLayout;
    private ClassifyAdapter leftAdapter;
    private DetailAdapter rightAdapter;

    /**
     * Children of the current top tab. The item at a left position supplies the ccId that the
     * right list loads.
     */
    private List<ClassifyChilds> childList;
    private HashMap<String, String> extraParams = new HashMap<>();

    /**
     * Footer row under the right list. Each load hides it, and it is shown only when onEmpty
     * reports status 2.
     */
    private TextView footerText;
    ActivityStack stackManager = ActivityStack.getInstance();


    @Override
    protected void loadData() {
        Intent intent = getIntent();
        if (intent != null) {
            classifyList = (List<ClassifyData>) intent.getSerializableExtra("classify");
            topSelectIndex = intent.getIntExtra("topSelect", 0);
            // topSelectIndex must be a valid index into classifyList, since its entry's children
            // become the first left list.
            childList = classifyList.get(topSelectIndex).getChilds();
            LogUtil.log("你好", "左边的左右" + topSelectIndex + "===========" + childList.size());
            initLeftList();
            addTopTabs();
        }

        // Loads the right list for left item 0, which matches the selection initLeftList marks.
        loadRightList(0);
        observeCartChanges();
    }

    @Override
    public void onEmpty(int statusCode) {
        LogUtil.log("你好", "数据为空.........." + statusCode);
        // Status 1 empties the right list through showRightList(null). Status 2 keeps the current
        // rows and reveals the footer text. Any other code is only logged.
        if (statusCode == 1) {
            showRightList(null);
        }
        if (statusCode == 2) {
            LogUtil.log("你好", "数据为空..........");
            footerText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDataLoaded(List<SearchDetail> data, boolean success, boolean firstLoad, Date
            refreshTime) {
        // The loaded list replaces the right rows as is; the success, firstLoad and refreshTime
        // arguments are not read.
        showRightList(data);
    }

    @Override
    public void onLoadFailed(String message) {
        // The message is shown and the right list is emptied, so rows from an earlier child do not
        // stay after a failed load.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        showRightList(null);
    }

    /**
     * The first call creates the DetailAdapter and attaches it; later calls swap its items and
     * notify, so the list keeps one adapter. A null list is passed straight through on both paths.
     */
    private void showRightList(List<SearchDetail> list) {

        if (rightAdapter == null) {
            rightAdapter = new DetailAdapter(ZSLCategoryActivity.this, this, list, R.layout.item_category_right);
            rightListView.setAdapter(rightAdapter);
        } else {
            rightAdapter.setItems(list);
            rightAdapter.notifyDataSetChanged();
        }
    }

    /**
     * position is an index into childList, the left column, not into the top tabs.
     */
    private void loadRightList(final int position) {
        // Hides the footer so a status-2 result from an earlier child does not linger over a new
        // child's list.
        footerText.setVisibility(View.GONE);

        // With no children nothing is loaded, and the right list keeps whatever it showed.
        if (childList.size() > 0) {
            userInfoCache.loadUser(this);
            this.refreshHelper = null;
            // A new helper is built for each selection, so its requests use the selected child's
            // ccId.
            this.refreshHelper = ZSLRefreshFactory.create(this, childList.get(position).getCcId(), false);
            // The refresh time is saved and read under the same cache key, so updateRefreshTime
            // shows the time of the last save.
            refreshLayout.setListener(new PullToRefreshLayout.OnRefreshTimeListener() {
                @Override
                public void saveRefreshTime() {
                    userInfoCache.saveRefreshTime(new Date(), ZSLCategoryActivity.this, "分类");
                }

                @Override
                public void showRefreshTime() {
                    updateRefreshTime();
                }
            });
            // This activity is bound as the RefreshCallback before refreshData starts the load.
            refreshHelper.bind(refreshLayout, rightListView, this);
            refreshData();
        }
    }

    private void selectLeftItem(int position) {
        // A click on the row already selected does nothing. Otherwise the new row is flagged, the
        // old one unflagged, the left list redrawn and the right list reloaded. selectedLeftIndex
        // is updated last, so it still names the old row while that row is cleared. Example:
        // selected 0, click 3, then item 3 becomes true, item 0 false, and the right list loads
        // child 3.
        if (selectedLeftIndex != position) {
            childList.get(position).setSelect(true);
            if (selectedLeftIndex >= 0)
                childList.get(selectedLeftIndex).setSelect(false);
            leftAdapter.notifyDataSetChanged();
            loadRightList(position);
            selectedLeftIndex = position;
        }
    }

    private void updateRefreshTime() {
        // Formats the gap between now and the saved refresh time. A result equal to the one-minute
        // label is replaced by a fixed message; any other result gets a suffix appended.
        String formatTime = CommonUtils.formatTimeAgo(new Date(), userInfoCache.getRefreshTime(this, "分类"));
        if(formatTime.equals("1分钟内")){
            refreshLayout.setRefreshTime("刚刚刷新");
        }else{
            refreshLayout.setRefreshTime(formatTime + "更新");
        }
    }

    private void initLeftList() {
        leftAdapter = new ClassifyAdapter(ZSLCategoryActivity.this, childList, R.layout.item_category_left);
        leftListView.setAdapter(leftAdapter);
        // Item 0 is flagged so the left list opens with the row that loadData's right-list load
        // uses. An empty list leaves selectedLeftIndex at its default.
        if (childList.size() > 0) {
            childList.get(0).setSelect(true);
            selectedLeftIndex = 0;
        }
    }

    @Override
    protected void initView() {
        setTitleBar(2, "商品分类", R.mipmap.back_image);
        setContentView(R.layout.activity_category);

        leftListView = (ListView) findViewById(R.id.listview);
        rightListView = (PullableListView) findViewById(R.id.right_listview);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_validation_view);
        topRadioGroup = (LinearLayout) findViewById(R.id.mRadioGroup_content_2);
        searchLayout = (LinearLayout) findViewById(R.id.search);

        // The footer is added once here, so right-list positions past the adapter's items land on
        // it.
        View footerView = View.inflate(this, R.layout.refresh_layout, null);
        footerText = (TextView) footerView.findViewById(R.id.show);
        footerText.setVisibility(View.GONE);
        rightListView.addFooterView(footerView);

        // Pushed on the shared ActivityStack; finish removes it, and the detail screen's
        // notifySelect finishes every stacked screen.
        stackManager.pushActivity(this);
    }

    /**
     * 添加顶部分类tab
     */
    private void addTopTabs() {
        if (classifyList != null) {
            // Adds one tab view per classify entry, each tagged with its index so
            // TopTabClickListener can map a click back to classifyList. A null or empty name
            // leaves the layout's default text.
            for (int i = 0; i < classifyList.size(); i++) {
                View inflate = LayoutInflater.from(this).inflate(R.layout.layout_category_top_select, topRadioGroup, false);
                TextView content = (TextView) inflate.findViewById(R.id.content);
                if (i == topSelectIndex) {
                    content.setTextColor(ContextCompat.getColor(this, R.color.text_red));
                    lastTopIndex = topSelectIndex;
                }
                String sname = classifyList.get(i).getSname();
                if (sname != null && !sname.equals(""))
                    content.setText(sname);
                content.setTag(i);
                content.setOnClickListener(new TopTabClickListener());
                topRadioGroup.addView(inflate);
            }
        }
    }

    @Override
    protected void initEvents() {
        // Both lists report to this activity, and onItemClick tells them apart by list id.
        leftListView.setOnItemClickListener(this);
        searchLayout.setOnClickListener(this);
        rightListView.setOnItemClickListener(this);
    }


    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.search:
                openActivity(null, ZSLSearchActivity.class);
                break;

        }
    }

    /**
     * 顶级分类切换,筛选商品
     */
    class TopTabClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The tag set in addTopTabs is the tab's index in classifyList.
            selectedTopIndex = (int) v.getTag();
            if (selectedTopIndex != lastTopIndex) {
                TextView content = (TextView) topRadioGroup.getChildAt(selectedTopIndex);
                TextView lastContent = (TextView) topRadioGroup.getChildAt(lastTopIndex);
                // The old tab's selected child loses its flag, so a return to that tab shows one selection.
                if (childList != null && selectedLeftIndex < childList.size())
                    childList.get(selectedLeftIndex).setSelect(false);

                content.setTextColor(ContextCompat.getColor(ZSLCategoryActivity.this, R.color.text_red));
                lastContent.setTextColor(ContextCompat.getColor(ZSLCategoryActivity.this, R.color.black));
                // The new tab's children replace the left list. A null result empties both lists;
                // an empty one keeps the left adapter on it and empties the right list.
                childList = classifyList.get(selectedTopIndex).getChilds();
                if (childList != null) {
                    leftAdapter.setItems(childList);
                    leftAdapter.notifyDataSetChanged();
                    if (childList.size() > 0) {
                        // The new tab starts on its first child, the same way initLeftList does.
                        childList.get(0).setSelect(true);
                        selectedLeftIndex = 0;
                        loadRightList(0);
                    } else if (rightAdapter != null) {
                        rightAdapter.setItems(null);
                        rightAdapter.notifyDataSetChanged();
                    }
                } else {
                    leftAdapter.setItems(null);
                    if (rightAdapter != null)
                        rightAdapter.setItems(null);
                    leftAdapter.notifyDataSetChanged();
                    if (rightAdapter != null)
                        rightAdapter.notifyDataSetChanged();
                }
            }
            // Recorded even for a repeat click, where the value does not change.
            lastTopIndex = selectedTopIndex;
        }


    }

    @Override
    public void finish() {
        LogUtil.log("你好", "吧详情界面移除栈");
        // Removes this screen from the shared stack before the normal finish.
        stackManager.removeActivity(this);
        super.finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.listview:
                selectLeftItem(position);
                break;

            case R.id.right_listview:
                // The footer row below the items opens nothing.
                if (rightAdapter != null && position < rightAdapter.getCount()) {
                    // An item with a null or empty CID opens nothing.
                    String CID = rightAdapter.getItem(position).getCId();
                    if (CID != null && !CID.equals("")) {
                        Intent intent = new Intent(this, ZSLProduct2DetailActivity.class);
                        intent.putExtra("CID", CID);
                        startActivity(intent);
                    }
                }
                break;
        }
    }

    private void observeCartChanges() {
        // The observer redraws the right rows so their cart-dependent content follows changes made
        // elsewhere.
        ApplicationHelper appHelper = ZSLApplication.getHelper();
        // Redraws the right rows on any cart or login change. The login flag is ignored.
        new CartObserver(appHelper, new CartObserver.CartChangeListener() {
            @Override
            public void onChanged(boolean isLogin) {
                if (rightAdapter != null) {
                    rightAdapter.notifyDataSetChanged();
                }
            }
        });
    }

}
