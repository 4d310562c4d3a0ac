/*
 * A shared, lazily created instance builds OkGo POST requests against fixed URL prefixes, tags
 * them with mTag and runs them with callbacks that hand the typed body, or the failed response, to
 * a NetworkServiceListener. setParams must come before requests so the dialog callback gets an
 * activity and requests get a tag. Most public methods send form params and show a loading dialog;
 * a few send no params or run without the dialog. Each caller-supplied path is appended to a
 * prefix, sometimes with a trailing slash added.
 */
package com.bridenix.pipe.NetworkService;

import android.app.Activity;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.bridenix.library.common.LogUtil;
import com.bridenix.pipe.NetworkService.networkCallback.ZSLDialogCallback;
import com.bridenix.pipe.NetworkService.networkCallback.ZSLJsonCallback;

import java.util.HashMap;

public class ZSLNetWorkService {
    /**
     * The endpoint prefixes below are computed from this value when the instance is constructed,
     * so changing it afterwards does not affect an instance that already exists.
     */
    public static String mCommonUrl = "https://api.example/jxcl/mobi";
    public static String mCommonUrl1 = "http://shop.example";

    /**
     * Every request built here carries this tag; it is null until setParams runs.
     */
    private String mTag;

    private Activity mActivity;

    /**
     * Created on the first getInstance call and then reused, so setParams changes the activity and
     * tag for every later caller.
     */
    private static ZSLNetWorkService mNetService;

    public interface NetworkServiceListener<T>{
        void success(Response<T> response, T t);
        void falied(Response<T> response);
    }

    /**
     * This overwrites the shared state, so the last caller's activity and tag apply to all
     * requests made after it.
     */
    public void setParams(Activity activity, String tag){
        this.mActivity = activity;
        this.mTag = tag;
    }

    private <T>GetRequest<T> __getRequest(String url){
        return OkGo.<T>get(url).tag(mTag);
    }

    private <T>GetRequest<T> __getHashMapRequest(String url, HashMap<String, String> params){
        GetRequest<T> request =  OkGo.<T>get(url).tag(mTag);

        request.params(params);
        return request;
    }

    private <T> PostRequest<T> __postHeaderRequest(String url, HashMap<String, String> params){
        LogUtil.log("你好",  "请求的是==》" + url );

        PostRequest<T> request =  OkGo.<T>post(url).tag(mTag);
        // The params go into the request body as form fields, so they are not added to the URL
        // string that gets logged.
        request.params(params);//参数放在表单里，不放在url上
        return request;
    }

    private <T> PostRequest<T> __postRequest(String url){
        return OkGo.<T>post(url).tag(mTag);
    }

    // drops the query string, which can carry passwords and tokens
    private static String withoutQuery(String url) {
        // A null URL gives -1 and is returned as null; "a/b?x=1" becomes "a/b".
        int queryStart = url == null ? -1 : url.indexOf('?');
        return queryStart < 0 ? url : url.substring(0, queryStart);
    }

    public static ZSLNetWorkService getInstance(){
        if(mNetService == null){
            mNetService = new ZSLNetWorkService();
        }
        return mNetService;
    }

    private <T> void __executeGet(GetRequest<T> request, Class<T> tClass, final NetworkServiceListener<T> listener){
        request.execute(new ZSLDialogCallback<T>(mActivity, tClass) {
            @Override
            public void onError(Response<T> response) {
                LogUtil.log("你好",  "cuowu le 》" );

                super.onError(response);

                listener.falied(response);
            }

            @Override
            public void onStart(Request<T, ? extends Request> request) {
                super.onStart(request);
                LogUtil.log("你好",  "请求kaishi=》" + request.getHeaders() + "===========" + withoutQuery(request.getUrl()));
            }
            @Override
            public void onSuccess(Response<T> response) {
                T body = response.body();
                listener.success(response, body);
            }
        });
    }


    /**
     * ZSLDialogCallback gets the stored activity and the body class. onError runs the base
     * handling before notifying the listener, onStart logs the headers and the URL without its
     * query, and onSuccess passes the parsed body both inside the response and as its own
     * argument.
     */
    private <T> void __executePost(PostRequest<T> request, Class<T> tClass, final NetworkServiceListener<T> listener){
        request.execute(new ZSLDialogCallback<T>(mActivity, tClass) {
            @Override
            public void onError(Response<T> response) {
                LogUtil.log("你好",  "cuowu le 》" );


                super.onError(response);

                listener.falied(response);
            }
            @Override
            public void onStart(Request<T, ? extends Request> request) {
                super.onStart(request);
                LogUtil.log("你好",  "请求kaishi=》" + request.getHeaders() + "===========" + withoutQuery(request.getUrl()));
            }
            @Override
            public void onSuccess(Response<T> response) {
                T body = response.body();
                listener.success(response, body);
            }
        });
    }

    /**
     * Runs like __executePost but with ZSLJsonCallback, which takes no activity, and without the
     * start log.
     */
    private <T> void __executeNoLoadingDialogPost(PostRequest<T> request, Class<T> tClass, final NetworkServiceListener<T> listener){
        request.execute(new ZSLJsonCallback<T>(tClass) {
            @Override
            public void onError(Response<T> response) {
                super.onError(response);

                listener.falied(response);
            }

            @Override
            public void onSuccess(Response<T> response) {
                T body = response.body();
                listener.success(response, body);
            }
        });
    }


    /**
     * Each prefix ends in a slash except mAboutUs. mDetail extends mHot, and mSave equals
     * mCartInfo.
     */
    private String mUserInfo = mCommonUrl + "/member/";
    private String mCartInfo = mCommonUrl + "/shoppingCar/";
    private String mAddressInfo = mCommonUrl + "/memberAddr/";
    private String mAdvert = mCommonUrl + "/advert/";
    private String mClassify = mCommonUrl + "/classify/";
    private String mHot = mCommonUrl + "/commodity/";
    private String mDetail = mHot + "base/";
    private String mCashInfo = mCommonUrl + "/cashManage/";
    private String mOrder = mCommonUrl + "/order/";
    private String mSave = mCommonUrl + "/shoppingCar/";
    private String mAboutUs = mCommonUrl + "/aboutUs";



    //获取各种列表。应该借助一个map.
    public <T>void getCartList(String url, Class<T> tClass, HashMap<String, String> params, NetworkServiceListener<T> listener){

        // No slash is added after url, so the caller includes any trailing one.
        PostRequest<T> request = __postHeaderRequest(mCartInfo + url, params);

        __executePost(request, tClass, listener);

    }

    // 获取地址列表
    public <T>void getAddressList(String url, Class<T> tClass, HashMap<String, String> params, NetworkServiceListener<T> listener){

        PostRequest<T> request = __postHeaderRequest(mAddressInfo + url, params);


        __executePost(request, tClass, listener);
    }

    public <T>void getDefaultAddress(String url, Class<T> clzz, HashMap<String, String> params, NetworkServiceListener<T> listener){
        // A slash is added after url, so "x" posts to the address prefix plus "x/".
        PostRequest<T> request = __postHeaderRequest(mAddressInfo + url+"/", params);


        __executePost(request, clzz, listener);
    }


    //    获取会员信息
    public <T>void getPhoneCode(String apiUrl, Class<T> classz, HashMap<String, String> params, NetworkServiceListener<T> listener) {
        PostRequest<T> request = __postHeaderRequest(mUserInfo + apiUrl, params);

        __executePost(request, classz, listener);
    }

    public <T>void register(String apiUrl, Class<T> classz, HashMap<String, String> params, NetworkServiceListener<T> listener) {
        PostRequest<T> request = __postHeaderRequest(mUserInfo + apiUrl, params);


        __executePost(request, classz, listener);
    }

    public <T>void login(String apiUrl, Class<T> classz, HashMap<String, String> params, NetworkServiceListener<T> listener) {
        PostRequest<T> request = __postHeaderRequest(mUserInfo + apiUrl, params);


        __executePost(request, classz, listener);
    }

    public <T>void getCashList(String url, Class<T> tClass, HashMap<String, String> params, NetworkServiceListener<T> listener){
        PostRequest<T> request = __postHeaderRequest(mCashInfo + url, params);

        __executePost(request, tClass, listener);

    }


    public <T>void ready2Order(String url, Class<T> tClass, HashMap<String, String> params, NetworkServiceListener<T> listener){
        PostRequest<T> request = __postHeaderRequest(mOrder + url + "/", params);


        __executePost(request,tClass,listener);
    }


    public <T>void advert(String url, Class<T> tClass, NetworkServiceListener<T> listener){
        // This sends no params, adds a trailing slash and shows the loading dialog.
        PostRequest<T> request = __postRequest(mAdvert + url + "/");

        __executePost(request, tClass, listener);
    }

    public <T>void advertBanner(String url, Class<T> tClass, NetworkServiceListener<T> listener){
        // This overload adds no trailing slash and runs without the loading dialog; the overload
        // below sends params, adds a slash and shows the dialog.
        PostRequest<T> request = __postRequest(mAdvert + url);

        __executeNoLoadingDialogPost(request, tClass, listener);
    }

    public <T>void advertBanner(String url, Class<T> tClass, HashMap<String, String> params, NetworkServiceListener<T> listener){
        PostRequest<T> request = __postHeaderRequest(mAdvert + url + "/", params);


        __executePost(request,tClass,listener);
    }

    public <T>void updatePassword(String url, Class<T> tClass, HashMap<String, String> params, NetworkServiceListener<T> listener){
        PostRequest<T> request = __postHeaderRequest(mUserInfo + url, params);


        __executePost(request, tClass, listener);
    }

    public <T>void pay(String url, Class<T> tClass, HashMap<String, String> params, NetworkServiceListener<T> listener){
        PostRequest<T> request = __postHeaderRequest(mOrder + url + "/", params);


        __executePost(request, tClass, listener);
    }

    public <T>void classify(String url, Class<T> tClass, NetworkServiceListener<T> listener){
        // Sends no params, adds a trailing slash and runs without the loading dialog.
        PostRequest<T> request = __postRequest(mClassify + url + "/");

        __executeNoLoadingDialogPost(request, tClass, listener);
    }


    public <T>void confirm(String url, Class<T> tClass, HashMap<String, String> params, NetworkServiceListener<T> listener){
        PostRequest<T> request = __postHeaderRequest(mOrder + url + "/", params);

        __executePost(request, tClass, listener);

    }

    public <T>void save(String url, Class<T> tClass, HashMap<String, String> params, NetworkServiceListener<T> listener){
        PostRequest<T> request = __postHeaderRequest(mSave + url + "/", params);

        __executePost(request, tClass, listener);
    }


    public <T>void search(String url, Class<T> tClass, HashMap<String, String> params, NetworkServiceListener<T> listener){
        PostRequest<T> request = __postHeaderRequest(mHot + url + "/", params);

        __executePost(request, tClass, listener);
    }


    public <T>void getDetail(Class<T> tClass, HashMap<String, String> params, NetworkServiceListener<T> listener){
        // Posts straight to mDetail, the commodity prefix plus "base/", with no caller path.
        PostRequest<T> request = __postHeaderRequest(mDetail, params);

        __executePost(request, tClass, listener);
    }

    public <T>void receipt(String url, Class<T> tClass, HashMap<String, String> params, NetworkServiceListener<T>listener){
        PostRequest<T> request = __postHeaderRequest(mOrder + url + "/", params);

        __executePost(request, tClass, listener);
    }

    public <T>void searchOrder(String url, Class<T> tClass, HashMap<String, String> params, NetworkServiceListener<T> listener){
        PostRequest<T> request = __postHeaderRequest(mOrder + url + "/", params);

        __executePost(request, tClass, listener);
    }


    public <T>void cancleOrder(String url, Class<T> tClass, HashMap<String, String> params, NetworkServiceListener<T> listener){
        PostRequest<T> request = __postHeaderRequest(mOrder + url + "/", params);

        __executePost(request, tClass, listener);
    }

    public <T>void getPrice(String url, Class<T> tClass, HashMap<String, String> params, NetworkServiceListener<T> listener){
        PostRequest<T> request = __postHeaderRequest(mHot + url + "/", params);

        __executePost(request, tClass, listener);
    }

    public <T>void getAboutUs(String url, Class<T> tClass, NetworkServiceListener<T> listener){
        // url is appended directly to mCommonUrl, so the caller supplies the leading slash.
        PostRequest<T> request = __postRequest(mCommonUrl + url);

        __executePost(request, tClass, listener);
    }

    public <T>void hot(Class<T> tClass, HashMap<String, String> params, NetworkServiceListener<T> listener){
        // Uses the fixed path mCommonUrl + "/commodity/hot/0/" with no loading dialog.
        PostRequest<T> request = __postHeaderRequest(mHot + "hot/0/", params);

        __executeNoLoadingDialogPost(request, tClass, listener);

    }
}
