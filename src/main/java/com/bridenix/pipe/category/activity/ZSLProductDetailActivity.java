/*
 * Shows one product: initView reads the "CID" extra, requests its detail (adding the member id
 * when a user is cached), and the reply fills the name, an image banner, an HTML description and
 * the price. The price depends on the cached user's member type and is recomputed whenever the
 * CartObserver reports a change. The activity pushes itself onto the shared ActivityStack when
 * created and removes itself in finish. Tapping the category row, or the category link in the
 * add-to-cart dialog, calls finishAll on that stack and broadcasts "SELECT". The select button
 * opens the login page when no user is cached, and the add-to-cart dialog otherwise.
 */
package com.bridenix.pipe.category.activity;

import android.content.Intent;
import android.view.View;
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

/*
 * 商品详情 页面
 */

public class ZSLProductDetailActivity extends ZSLBaseActivity {

    private ZSLAutoViewpager bannerPager; //产品图片
    private TextView pageIndexText, pageCountText; // 图片页码
    private TextView selectButton; // 选择按钮
    private TextView nameText, priceText;  // 名字价格
    private WebView descWebView; // 描述
    private LinearLayout categoryLayout;


    private DetailData detailData; // 详情数据
    private List<DetailImgs> imageList; // 产品图片链接列表

    /**
     * Set in the constructor, so it exists before initView pushes this activity and before finish
     * removes it.
     */
    ActivityStack stackManager;  //  页面栈管理类 单例模式

    public ZSLProductDetailActivity() {
        stackManager = ActivityStack.getInstance();
    }

    // 更新价格
    private void refreshPrice(DetailData data) {
        // A null detail, for example when the observer fires before the reply arrives, leaves the
        // price text unchanged.
        if (data != null) {
            LoginResponse response = userInfoCache.loadUser(ZSLProductDetailActivity.this);
            double price = 0.0;
            if (response != null) { //登录了
                // A user can be cached while CartObserver.isLogin() is false, and then the user
                // price is shown, as when no user is cached. For example, a logged-in member of
                // type 1 sees getAgentPrice.
                if (CartObserver.isLogin()) {
                    // A member type other than 0, 1 or 2 leaves price at 0.0.
                    switch (response.getData().getMemberType()) {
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

            } else { //没登录
                price = data.getUserPrice();
            }
            // The chosen price, still 0.0 when no case matched, is formatted by
            // CommonUtils.formatTwoDecimals.
            priceText.setText(CommonUtils.formatTwoDecimals(price));
        }
    }

    /*
  加载图文混排
   */
    private void loadDescription(final String url) {
        WebSettings webSettings = descWebView.getSettings();
        // Images are not blocked, and JavaScript and DOM storage are on, so the description page
        // can render its images and scripts.
        webSettings.setBlockNetworkImage(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        descWebView.setWebChromeClient(new WebChromeClient());
        descWebView.loadUrl(url);
        descWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Once the page has loaded, the view gets full width and WRAP_CONTENT height, so
                // its height follows the loaded content.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                descWebView.setLayoutParams(lp);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Here url is the method parameter, so a tapped link reloads the description.
                // Returning true stops the WebView from following the link, and the page stays on
                // the description.
                descWebView.loadUrl(url);
                return true;
            }
        });
    }


    // 获取详情
    private void loadDetail(HashMap<String, String> map) {

        // Only success is handled. falied does nothing, so on a failed request the fields and
        // views keep their prior values.
        networkService.getDetail(DetailResponse.class, map, new ZSLNetWorkService.NetworkServiceListener() {

            private void handleDetail(final Response<DetailResponse> response,
                                      final DetailResponse data) {
                // A status of 0 is handled as an error: the server message is toasted and nothing
                // on the page changes.
                if (data.getStatus() == 0) {
                    String msg = data.getMsg();
                    Toast.makeText(ZSLProductDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                } else {
                    detailData = data.getData();
                    if (detailData != null) {
                        nameText.setText(detailData.getCname() == null ? "" : detailData.getCname());
                        List<DetailImgs> imgs = detailData.getImgs();
                        // The banner is built only when at least one image arrives. The index
                        // label starts at "1" to match the first page.
                        if (imgs != null && imgs.size() > 0) {
                            imageList = imgs;
                            pageIndexText.setText(1 + "");
                            initBanner();
                        }
                        String url = detailData.getDescribesLink();
                        // The WebView is loaded only for a non-null, non-empty link.
                        if (url != null && !url.equals("")) {
                            loadDescription(url);
                        }
                        refreshPrice(detailData);
                    }

                }

            }

            @Override
            public void falied(Response response) {

            }

            @Override
            public void success(Response response, Object data) {
                handleDetail(response, (DetailResponse) data);

            }
        });

    }


    // 初始化 图片轮播
    private void initBanner() {
        bannerPager.setUnlimitPages(false, false, new ZSLAutoViewpager.BannerSource() {


            @Override
            public int getCount() {
                // The total label is written whenever the pager asks for the count, so it stays in
                // step with imageList.
                int size = imageList == null ? 0 : imageList.size();
                pageCountText.setText(size + "");
                return size;
            }

            @Override
            public void onItemClick(int position) {

            }

            @Override
            public String getImageUrl(int position) {
                // Each image URL is the ZSLNetWorkService.mCommonUrl1 prefix followed by the
                // image's relative imgUrl.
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


        // The pager loops by itself. The page label shows index + 1, so image 0 reads "1".
        bannerPager.setPageListener(new ZSLAutoViewpager.OnIndexChangedListener() {
            @Override
            public void onIndexChanged(int index) {
                // 左侧内容变成
                pageIndexText.setText((index + 1) + "");
            }
        });
    }


    // 关闭栈中的页面并发送 SELECT 广播
    private void notifySelect() {
        // The stacked pages are finished first, and then the "SELECT" broadcast goes to any
        // registered receiver.
        stackManager.finishAll();
        Intent intent = new Intent();
        intent.setAction("SELECT");
        sendBroadcast(intent);


    }

    // 监听变化后刷新价格
    private void observePriceChanges() {
        ApplicationHelper helper = ZSLApplication.getHelper();
        // The observer is not kept in a field. Each change calls refreshPrice with the current
        // detailData.
        new CartObserver(helper, new CartObserver.CartChangeListener() {
            @Override
            public void onChanged(boolean isLogin) {
                /*刷新*/
                refreshPrice(detailData);
            }
        });
    }

    @Override
    protected void initView() {
        setTitleBar(2, "商品详情", R.mipmap.back_image);
        setContentView(R.layout.activity_product_detail);
        bannerPager = (ZSLAutoViewpager) findViewById(R.id.viewpager);
        pageIndexText = (TextView) findViewById(R.id.left);
        pageCountText = (TextView) findViewById(R.id.right);
        selectButton = (TextView) findViewById(R.id.select);
        nameText = (TextView) findViewById(R.id.name);
        priceText = (TextView) findViewById(R.id.price);
        descWebView = (WebView) findViewById(R.id.desc);
        categoryLayout = (LinearLayout) findViewById(R.id.ly_category);

        Intent intent = getIntent();
        LoginResponse response = userInfoCache.loadUser(this);
        // push 当前 详情页 activity
        stackManager.pushActivity(this);
        if (intent != null) {
            String cid = intent.getStringExtra("CID");
            // Without a non-empty CID no request is sent and no price observer is registered, so
            // the page stays blank.
            if (cid != null && !cid.equals("")) {
                HashMap<String, String> map = new HashMap<>();
                map.put("cId", cid);
                // mId is added only when a user is cached. Anonymous requests carry cId alone.
                if (response != null) {
                    map.put("mId", response.getData().getmId());
                }
                // 获取详情
                loadDetail(map);
                //  监听价格变化
                observePriceChanges();
            }
        }

    }


    @Override
    protected void onViewClick(View v) {

        switch (v.getId()) {
            case R.id.ly_category:
                notifySelect();
                break;
            case R.id.select: //  打开选择 按钮
                // With no cached user the tap opens the login page instead of the dialog.
                if (userInfoCache.loadUser(ZSLProductDetailActivity.this) == null) { // 需要登录
                    openActivityWithAnim(null, ZSLLoginActivity.class);
                } else {
                    final CustomDialog dialog = new CustomDialog(R.layout.detail_dialog, this, R.style.photo_edit_dialog_style);
                    // The dialog is wired to the product only once the detail has loaded. Before
                    // that, tapping select has no visible effect.
                    if (detailData != null) {
                        new AddToCartDialog(dialog, ZSLProductDetailActivity.this, detailData).setCategoryListener(new AddToCartDialog.CategoryListener() {
                            @Override
                            public void onCategoryClick() {
                                // The dialog is dismissed before notifySelect finishes the stacked
                                // pages.
                                dialog.dismiss();

                                notifySelect();
                            }
                        });
                    }
                }
                break;

        }
    }

    @Override
    protected void initEvents() {
        // Only these two views route their clicks to onViewClick.
        selectButton.setOnClickListener(this);
        categoryLayout.setOnClickListener(this);
    }

    @Override
    protected void loadData() {

    }


    @Override
    public void finish() {
        LogUtil.log("你好", "吧详情界面移除栈");
        // Removing the activity before super.finish keeps the stack from holding a finished page.
        stackManager.removeActivity(this);
        super.finish();
    }

}
