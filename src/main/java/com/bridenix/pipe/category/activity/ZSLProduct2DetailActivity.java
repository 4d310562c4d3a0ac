/*
 * Shows one product: an image banner, the name, a price for the member's type and an HTML
 * description in a WebView, all from a detail request keyed by the CID extra. initView looks up
 * the views and pushes the screen on the shared stack. When the CID is non-empty, it sends the
 * request, adding the member id when a user is cached, and starts a cart observer that redraws the
 * price. The response sets detailData, which showPrice and the add-to-cart dialog read. The select
 * button sends guests to the login screen and builds the add-to-cart dialog for others. Picking a
 * category in that dialog, or tapping the category row, finishes every stacked screen and
 * broadcasts SELECT.
 */
package com.bridenix.pipe.category.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.model.Response;
import com.bridenix.library.common.ActivityStack;
import com.bridenix.library.common.CommonUtils;
import com.bridenix.library.common.LogUtil;
import com.bridenix.library.view.CustomDialog;
import com.bridenix.library.view.ZSLAutoViewpager;
import com.bridenix.pipe.NetworkService.ZSLNetWorkService;
import com.bridenix.pipe.NetworkService.module.DetailData;
import com.bridenix.pipe.NetworkService.module.DetailImgs;
import com.bridenix.pipe.NetworkService.module.DetailResponse;
import com.bridenix.pipe.NetworkService.module.LoginResponse;
import com.bridenix.pipe.R;
import com.bridenix.pipe.category.view.AddToCartDialog;
import com.bridenix.pipe.common.ZSLApplication;
import com.bridenix.pipe.common.ZSLBaseActivity;
import com.bridenix.pipe.common.helper.ApplicationHelper;
import com.bridenix.pipe.common.helper.CartObserver;
import com.bridenix.pipe.personinfo.activity.ZSLLoginActivity;

import java.util.HashMap;
import java.util.List;

/**
 * @类描述：商品二级页面
 */
public class ZSLProduct2DetailActivity extends ZSLBaseActivity {

    private ZSLAutoViewpager imageViewpager;
    /**
     * Banner page labels. The current page is shown 1-based, and the total is written by the
     * banner source's getCount.
     */
    private TextView pageCurrentText;
    private TextView pageTotalText;
    private TextView selectButton;
    private TextView nameText;
    private TextView priceText;
    private WebView descWebView;

    private LinearLayout categoryLayout;

    /**
     * Images from the detail response. The field is set only when that list is non-empty, and the
     * banner source reads it.
     */
    private List<DetailImgs> imageList;

    ActivityStack stackManager = ActivityStack.getInstance();
    /**
     * Detail from the last successful response. While it is null, showPrice does nothing and the
     * select button attaches no AddToCartDialog.
     */
    private DetailData detailData;


    /**
     * All setup happens in initView, so this hook stays empty.
     */
    @Override
    protected void loadData() {
    }

    @Override
    protected void initView() {
        setTitleBar(2, "商品详情", R.mipmap.back_image);
        setContentView(R.layout.activity_product_detail);

        imageViewpager = (ZSLAutoViewpager) findViewById(R.id.viewpager);
        pageCurrentText = (TextView) findViewById(R.id.left);
        pageTotalText = (TextView) findViewById(R.id.right);
        selectButton = (TextView) findViewById(R.id.select);
        nameText = (TextView) findViewById(R.id.name);
        priceText = (TextView) findViewById(R.id.price);
        descWebView = (WebView) findViewById(R.id.desc);
        categoryLayout = (LinearLayout)findViewById(R.id.ly_category);

        Intent intent = getIntent();
        // A cached login, if any, adds the member id to the detail request.
        LoginResponse loginInfo = userInfoCache.loadUser(this);

        stackManager.pushActivity(this);
        if (intent != null) {
            String CID = intent.getStringExtra("CID");
            // Without a non-empty CID no request is sent and no price observer starts.
            if (CID != null && !CID.equals("")) {
                HashMap<String, String> extraParams = new HashMap<String, String>();
                extraParams.put("cId", CID);
                if (loginInfo != null)
                    extraParams.put("mId", loginInfo.getData().getmId());
                requestDetail(extraParams);
                observePriceChanges();
            }
        }
    }

    /**
     * The price column depends on memberType: 0 is user, 1 is agent, 2 is manager. Any other type
     * shows 0, formatted. A guest sees the user price.
     */
    private void showPrice(DetailData data) {
        // Runs again on each cart or login change through observePriceChanges, so the shown price
        // follows logins and logouts. Example: a cached member with memberType 1 and
        // CartObserver.isLogin() true sees getAgentPrice; the same member with isLogin() false
        // sees the user price.
        if (data != null) {
            double price = 0;
            LoginResponse loginInfo = userInfoCache.loadUser(this);
            if (loginInfo != null) {
                if (CartObserver.isLogin()) {
                    switch (loginInfo.getData().getMemberType()) {
                        case 0:
                            price = data.getUserPrice();
                            break;
                        case 1:
                            price = data.getAgentPrice();
                            break;
                        case 2:
                            price = data.getManagerPrice();
                            break;
                    }
                } else {
                    price = data.getUserPrice();
                }
            } else {
                price = data.getUserPrice();
            }
            priceText.setText(CommonUtils.formatTwoDecimals(price));
        }
    }

    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.select:
                LoginResponse loginInfo = userInfoCache.loadUser(ZSLProduct2DetailActivity.this);
                // A guest is sent to the login screen, and no dialog is built.
                if (loginInfo == null) {
                    openActivityWithAnim(null, ZSLLoginActivity.class);
                    return;
                }
                final CustomDialog dialog = new CustomDialog(R.layout.detail_dialog, ZSLProduct2DetailActivity.this, R.style.photo_edit_dialog_style);
                // The dialog is created before this check, but it gets an AddToCartDialog only
                // once detailData is loaded.
                if (detailData != null) {
                    AddToCartDialog addToCartDialog = new AddToCartDialog(dialog, ZSLProduct2DetailActivity.this, detailData);
                    // Choosing a category closes the dialog and then leaves through notifySelect.
                    addToCartDialog.setCategoryListener(new AddToCartDialog.CategoryListener() {
                        @Override
                        public void onCategoryClick() {
                            dialog.dismiss();
                            notifySelect();
                        }
                    });
                }
                break;
            case R.id.ly_category:
                notifySelect();
                break;
        }
    }

    private void requestDetail(HashMap<String, String> extraParams) {
        networkService.getDetail(DetailResponse.class, extraParams, new ZSLNetWorkService.NetworkServiceListener<DetailResponse>() {
            @Override
            public void success(Response response, DetailResponse allInfo) {
                // Status 0 only shows the server message. Any other status fills the screen from
                // getData.
                if (allInfo.getStatus() == 0) {
                    String msg = allInfo.getMsg();
                    Toast.makeText(ZSLProduct2DetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                } else {
                    detailData = allInfo.getData();
                    if (detailData != null) {
                        nameText.setText(detailData.getCname() == null ? "" : detailData.getCname());
                        List<DetailImgs> imgs = detailData.getImgs();
                        // The banner is built only when images exist, and the current-page label
                        // starts at 1.
                        if (imgs != null && imgs.size() > 0) {
                            imageList = imgs;
                            pageCurrentText.setText(1 + "");
                            initBanner();
                        }
                        String describesLink = detailData.getDescribesLink();
                        if (describesLink != null && !describesLink.equals("")) {
                            loadDescribeUrl(describesLink);
                        }
                        // The price is drawn last, after detailData has been set.
                        showPrice(detailData);
                    }
                }
            }

            @Override
            public void falied(Response error) {

            }
        });
    }

    private void loadDescribeUrl(final String url) {
        // The description page may load network images and gets JavaScript and DOM storage.
        final WebSettings webSettings = descWebView.getSettings();
        webSettings.setBlockNetworkImage(false);//设置webview是否从网络上获取图片
        webSettings.setJavaScriptEnabled(true);//设置js生效
        webSettings.setDomStorageEnabled(true);//启用DOM存储
        descWebView.setWebChromeClient(new WebChromeClient());
        descWebView.loadUrl(url);
        // onPageFinished resets the WebView to full width and content height so the loaded page
        // sets its height.
        descWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // 为了填充内容
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                descWebView.setLayoutParams(params);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Each link is loaded in this same WebView, and returning true stops the default
                // handling.
                descWebView.loadUrl(request.getUrl().toString());
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
    }


    private void initBanner() {
        // The banner source reads imageList on each call. getCount also writes the total label, so
        // the total shown matches the count the pager last asked for.
        imageViewpager.setUnlimitPages(false, false, new ZSLAutoViewpager.BannerSource() {
            @Override
            public int getCount() {
                int size = imageList == null ? 0 : imageList.size();
                pageTotalText.setText(size + "");
                return size;
            }

            @Override
            public void onItemClick(int position) {

            }

            @Override
            public String getImageUrl(int position) {
                // Each image path is appended to ZSLNetWorkService.mCommonUrl1 to form the URL the
                // banner loads.
                return ZSLNetWorkService.mCommonUrl1 + imageList.get(position).getImgUrl();
            }

            @Override
            public void onOverScroll() {

            }

            @Override
            public int getImageResource(int position) {
                return 0;
            }
        });
        imageViewpager.setPageListener(new ZSLAutoViewpager.OnIndexChangedListener() {
            @Override
            public void onIndexChanged(int index) {
                // The pager index is 0-based and the label is 1-based, so index 2 displays 3.
                pageCurrentText.setText((index + 1) + "");
            }
        });
    }

    /**
     * 关闭栈中的界面,并发送SELECT广播
     */
    private void notifySelect() {
        // finishAll runs before the broadcast, so every stacked screen, this one included, is
        // already finishing when SELECT is sent.
        stackManager.finishAll();
        Intent intent = new Intent();
        intent.setAction("SELECT");
        sendBroadcast(intent);
    }

    private void observePriceChanges() {
        ApplicationHelper appHelper = ZSLApplication.getHelper();
        // Each cart or login change reruns showPrice with the current detailData, which has no
        // effect while that is null.
        new CartObserver(appHelper, new CartObserver.CartChangeListener() {
            @Override
            public void onChanged(boolean isLogin) {
                showPrice(detailData);
            }
        });
    }

    @Override
    protected void initEvents() {
        // Both views use this activity as their click listener, and onViewClick tells them apart
        // by id.
        selectButton.setOnClickListener(this);
        categoryLayout.setOnClickListener(this);
    }


    @Override
    public void finish() {
        LogUtil.log("你好", "吧详情界面移除栈");
        // Removes this screen from the shared stack before the normal finish.
        stackManager.removeActivity(this);
        super.finish();
    }
}
