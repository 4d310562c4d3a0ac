/*
 * Shows one of two server-hosted articles, an about-us page or a user agreement, inside a WebView.
 * initView reads the "webtitle" extra, puts it in the title bar and binds the WebView and progress
 * bar. loadData relies on those fields: it picks an article path from the title, asks the network
 * service for that article and, on a usable reply, hands the returned link to loadWebUrl.
 * loadWebUrl configures the WebView, starts the load and installs clients that keep navigation on
 * that link and drive the progress bar.
 */
package com.bridenix.pipe.mine.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lzy.okgo.model.Response;
import com.bridenix.pipe.NetworkService.ZSLNetWorkService;
import com.bridenix.pipe.NetworkService.module.XieYiData;
import com.bridenix.pipe.NetworkService.module.XieYiResponse;
import com.bridenix.pipe.R;
import com.bridenix.pipe.common.ZSLBaseActivity;

/*关于我们和用户协议*/
public class ZSLAboutUSActivity extends ZSLBaseActivity {

    private WebView  webView;
    private ProgressBar progressBar; //加载进度条
    /**
     * Read from the launching intent in initView; besides the title bar text, it decides which
     * article loadData requests.
     */
    private String webTitle;

    @Override
    protected void initView() {
        //title
        webTitle = getIntent().getStringExtra("webtitle");
        setTitleBarTexts(2,R.mipmap.back_image,webTitle,"");
        setContentView(R.layout.activity_aboutus);

        webView = (WebView) findViewById(R.id.web);
        progressBar = (ProgressBar) findViewById(R.id.pb);
        // WebChromeClient reports progress from 0 to 100, so with this maximum the value can be
        // passed straight through.
        progressBar.setMax(100);
    }

    @Override
    protected void onViewClick(View view) {

    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void loadData() {
        String apipath;
        // The constant is on the left so a missing extra (null title) falls to the else branch
        // instead of throwing; only the exact about-us title gets article 2, and every other title
        // gets article 1.
        if("关于我们".equals(webTitle)){
            apipath = "/article/2";
        }else{
            apipath = "/article/1";
        }
        networkService.getAboutUs(apipath, XieYiResponse.class, new ZSLNetWorkService.NetworkServiceListener() {
            @Override
            public void success(Response response, Object nativeRespon) {
                handleResponse(response,(XieYiResponse) nativeRespon);
            }

            public void handleResponse(Response<XieYiResponse> response, XieYiResponse nativeRespon) {
                // Only status 1 with a non-null data object and a non-empty link loads anything.
                // Any other reply, and a failed request, leaves the WebView blank with the
                // progress bar still showing.
                if(nativeRespon.getStatus() ==  1){
                    XieYiData xieYiData = nativeRespon.getData();
                    if(xieYiData != null) {
                        String url = xieYiData.getLink();
                        if (url != null && !url.equals("")) {
                            loadWebUrl(url);
                        }
                    }
                }
            }

            @Override
            public void falied(Response response) {

            }
        });

    }

    private void loadWebUrl(final String url){

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Every navigation the page starts is answered by reloading the link captured when
                // loadWebUrl was called, and returning true stops the WebView from following the
                // requested address, so the view never leaves that one article.
                webView.loadUrl(url);
                return  true;
            }


            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Once a page has loaded, the view is set to full width and content height, so its
                // size follows the loaded document.
                LinearLayout.LayoutParams params  = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                webView.setLayoutParams(params);
            }
        });

        webView.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden when loading completes; the progress value is still set
                // afterwards, though it is no longer visible.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

        });
    }

}
