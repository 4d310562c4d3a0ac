/*
 * Hosts the home screen as three bottom tabs (category, cart, mine), each backed by a fragment
 * kept in fragmentTabs and swapped into main_content. initView builds the category fragment and
 * wires the tab views. onViewClick then handles taps, gating the cart and mine tabs behind a login
 * check and creating their fragments on first use. The right title text drives the cart fragment's
 * edit mode through handleAction. A broadcast receiver, registered in initData and unregistered in
 * onDestroy, switches tabs by simulating tab clicks, so currentIndex and selectedTab are shared by
 * the click handler, the receiver and the keyboard listener.
 */
package com.bridenix.pipe.main.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridenix.library.view.RoundBgDialog;
import com.bridenix.pipe.R;
import com.bridenix.pipe.common.UserInfoCache;
import com.bridenix.pipe.common.ZSLBaseFragmentActivity;
import com.bridenix.pipe.main.dialog.CallPhoneDialog;
import com.bridenix.pipe.main.fragment.ZSLCartFragment;
import com.bridenix.pipe.main.fragment.ZSLCategoryFragment;
import com.bridenix.pipe.main.fragment.ZSLMineFragment;
import com.bridenix.pipe.mine.model.ZSLManageAddressBean;
import com.bridenix.pipe.personinfo.activity.ZSLLoginActivity;
import com.bridenix.pipe.shoppingcart.KeyboardHeightObserver;

import java.util.List;

/**
 * 描述 ：首页
 */
public class MainActivity extends ZSLBaseFragmentActivity {
    /**
     * quit和SELECT广播接收器
     */
    private QuitSelectReceiver quitSelectReceiver;

    /**
     * Fragment管理器
     */
    private FragmentManager fm;

    /**
     * 每个tab对应的布局
     */
    private LinearLayout[] lyFootTabs = new LinearLayout[3];
    /**
     * 底部的布局
     */
    private LinearLayout lyBottomMenu;
    /**
     * 每个tab对应的图标
     */
    private ImageView[] imgFootTabs = new ImageView[3];
    /**
     * 每个tab对应的title
     */
    private TextView[] txFootTabs = new TextView[3];
    /**
     * 每个tab对应的Fragment
     */
    private Fragment[] fragmentTabs = new Fragment[3];
    /**
     * 当前被选择的tab(将要跳转的)
     */
    private int selectedTab = 0;
    /**
     * 当前Fragment索引
     */
    private int currentIndex = 0;
    /**
     * 用户的状态缓存
     */
    private UserInfoCache userInfoCache = UserInfoCache.getInstance();

    /**
     * 判断用户有没有登录，未登录时跳转到登录页
     */
    private boolean checkUser(final View v) {
        // Login is judged only by whether a user id is cached; a null id opens the login screen
        // and returns false so the caller abandons the tab switch.
        boolean isLogin = true;
        if (userInfoCache.getUserId(MainActivity.this) == null) {
            isLogin = false;
            // The tapped view ignores clicks for 1000 ms, so repeated taps in that window cannot
            // open the login screen again.
            v.setEnabled(false);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    v.setEnabled(true);
                }
            }, 1000);
            openActivity(null, ZSLLoginActivity.class);
        }
        return isLogin;
    }

    /**
     * 初始化tab
     */
    private void initTab() {
        // The activity itself is the click listener for every tab layout and for the right title
        // text. This must run after initView has filled lyFootTabs.
        for (LinearLayout layout : lyFootTabs) {
            layout.setOnClickListener(this);
        }
        rightTv.setOnClickListener(this);
    }

    private void registerQuitSelectReceiver() {
        quitSelectReceiver = new QuitSelectReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("quit");
        intentFilter.addAction("SELECT");
        registerReceiver(quitSelectReceiver, intentFilter);
    }

    /**
     * 选择tab
     *
     * @param v tab
     */
    @Override
    protected void onViewClick(View v) {
        // The category tab refreshes the title bar even when it is already selected, and only then
        // returns early. Its fragment already exists from initView, so nothing is created lazily
        // here.
        if (v.getId() == R.id.ly_category) {
            rightImage.setVisibility(View.VISIBLE);
            rightTv.setVisibility(View.GONE);
            setTitleAndLocation("首页", true);
            rightTv.setVisibility(View.GONE);
            if (currentIndex == 0) {
                return;
            }
            selectedTab = 0;
        } else if (v.getId() == R.id.ly_cart) {
            //1. 先判断
            if (checkUser(v)) {
                setTitleAndLocation("购物车", false);
                rightTv.setVisibility(View.VISIBLE);
                rightTv.setText("编辑");
                rightImage.setVisibility(View.GONE);
                if (currentIndex == 1) {
                    return;
                }
                // Created on first selection and afterwards reused from fragmentTabs, so the same
                // instance is shown on every later switch to this tab.
                if (fragmentTabs[1] == null) {
                    fragmentTabs[1] = new ZSLCartFragment();
                }
                selectedTab = 1;
            } else {
                // A failed login check leaves selectedTab and the visible tab unchanged.
                return;
            }
        } else if (v.getId() == R.id.ly_mine) {
            if (checkUser(v)) {
                setTitleAndLocation("我的", false);
                rightTv.setVisibility(View.GONE);
                rightImage.setVisibility(View.GONE);
                setTitleMode(3);
                if (currentIndex == 2) {
                    return;
                }
                if (fragmentTabs[2] == null) {
                    fragmentTabs[2] = new ZSLMineFragment();
                }
                selectedTab = 2;
            } else {
                return;
            }
        }

        // Example: from the category tab (currentIndex 0), a logged-in tap on cart sets
        // selectedTab to 1. The cart fragment then takes over main_content, both icon and text
        // swap their selected state, and currentIndex becomes 1.
        if (currentIndex != selectedTab) {
            FragmentTransaction ft = fm.beginTransaction();
            // replace removes whatever fragment sits in the container. A fragment left earlier is
            // therefore no longer added and goes through replace again when its tab is chosen.
            if (!fragmentTabs[selectedTab].isAdded()) {
                ft.replace(R.id.main_content, fragmentTabs[selectedTab]);
            }

            ft.show(fragmentTabs[selectedTab]);
            ft.commit();

            // The old index is deselected before currentIndex is overwritten; reversing the order
            // would lose which tab to clear.
            imgFootTabs[currentIndex].setSelected(false);
            imgFootTabs[selectedTab].setSelected(true);
            txFootTabs[currentIndex].setSelected(false);
            txFootTabs[selectedTab].setSelected(true);
            currentIndex = selectedTab;
        }
    }

    /**
     * 更新右上角状态
     */
    public void setRightText(String valueName) {
        // onRightTextClick later compares this text with "编辑" to pick the next mode, so the value
        // set here decides what the next tap does.
        rightTv.setText(valueName);
    }

    /**
     * 地址列表请求回调
     *
     * @param ds 地址集合
     */
    public void onAddressesLoaded(List<ZSLManageAddressBean> ds) {
        ((ZSLCartFragment) fragmentTabs[1]).handleAction("2");
    }

    /**
     * Not calling super means neither view nor fragment state is written to outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * 创建View
     */
    @Override
    protected void initView() {
        setTitleBarTexts(4, new String[]{"首页"});
        setContentView(R.layout.activity_main);
        //底部菜单布局
        lyBottomMenu = (LinearLayout) findViewById(R.id.main_bottom);
        //底部按钮的点击布局
        lyFootTabs[0] = (LinearLayout) findViewById(R.id.ly_category);
        lyFootTabs[1] = (LinearLayout) findViewById(R.id.ly_cart);
        lyFootTabs[2] = (LinearLayout) findViewById(R.id.ly_mine);
        //底部按钮的图标
        imgFootTabs[0] = (ImageView) findViewById(R.id.img_bottom_category);
        imgFootTabs[1] = (ImageView) findViewById(R.id.img_bottom_cart);
        imgFootTabs[2] = (ImageView) findViewById(R.id.img_bottom_mine);
        //底部按钮的文字
        txFootTabs[0] = (TextView) findViewById(R.id.tx_bottom_category);
        txFootTabs[1] = (TextView) findViewById(R.id.tx_bottom_cart);
        txFootTabs[2] = (TextView) findViewById(R.id.tx_bottom_mine);
        //默认选中第一个tab
        fragmentTabs[0] = new ZSLCategoryFragment();
        imgFootTabs[0].setSelected(true);
        imgFootTabs[1].setSelected(false);
        imgFootTabs[2].setSelected(false);
        txFootTabs[0].setSelected(true);
        txFootTabs[1].setSelected(false);
        txFootTabs[2].setSelected(false);
        //Fragment的管理
        fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // The category fragment gets the current location text and the shared locationObservable
        // as arguments, which must be set before the fragment is added.
        String currentLocation = currentLocationView.getText().toString();
        Bundle data = new Bundle();
        data.putString("location", currentLocation);
        data.putSerializable("subject", locationObservable);
        Fragment fragment = fragmentTabs[0];
        fragment.setArguments(data);
        // add is used because main_content is still empty; later switches use replace.
        ft.add(R.id.main_content, fragment);
        ft.commit();

        //底部菜单
        initTab();
        rightImage.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        // Registered only after initView, because the receiver calls performClick on the entries
        // of lyFootTabs.
        registerQuitSelectReceiver();
    }

    /**
     * 弹出电话选择对话框
     */
    @Override
    public void onRightClick() {
        RoundBgDialog roundBgDialog = new RoundBgDialog(R.layout.dialog_more_phone, MainActivity.this);
        new CallPhoneDialog(roundBgDialog, MainActivity.this);
    }

    @Override
    public void onRightTextClick() {
        //1.获取右上角的按钮值
        String text = rightTv.getText().toString();
        // The text doubles as the cart's edit state. "编辑" becomes "完成" and sends "1", while any
        // other text becomes "编辑" and sends "0". The instanceof checks skip the call while the
        // cart tab has never been opened.
        if (text.equals("编辑")) {
            //改成完成
            rightTv.setText("完成");
            if (fragmentTabs[1] != null && (fragmentTabs[1] instanceof ZSLCartFragment)) {
                ((ZSLCartFragment) fragmentTabs[1]).handleAction("1");
            }
        } else {
            //改成编辑
            rightTv.setText("编辑");
            if (fragmentTabs[1] != null && (fragmentTabs[1] instanceof ZSLCartFragment)) {
                ((ZSLCartFragment) fragmentTabs[1]).handleAction("0");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in registerQuitSelectReceiver.
        unregisterReceiver(quitSelectReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //已登录时才注册键盘监听
        if (UserInfoCache.getInstance().loadUser(this) != null) {
            // Set up only while a user is loaded, and set up again on every resume.
            KeyboardHeightObserver.observe(this, new KeyboardHeightObserver.KeyboardListener() {
                @Override
                public void onKeyboardOpened(int keyboardHeightInPx) {

                }

                @Override
                public void onKeyboardClosed(int keyboardHeight) {
                    // Only the cart tab reacts to the keyboard closing, by sending "3" to its
                    // fragment.
                    switch (currentIndex) {
                        case 0:
                            break;
                        case 1:
                            ((ZSLCartFragment) fragmentTabs[1]).handleAction("3");
                            break;
                        case 2:
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * 接收quit和SELECT广播，切换到对应的tab
     */
    class QuitSelectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action simulates a tap, so it goes through the same click handling and login
            // check as a user tap. "quit" returns to the category tab; "SELECT" opens the cart, or
            // the login screen when no user id is cached.
            switch (intent.getAction()) {
                case "quit":
                    lyFootTabs[0].performClick();
                    break;
                case "SELECT":
                    lyFootTabs[1].performClick();
                    break;
                default:
                    break;
            }
        }
    }
}
