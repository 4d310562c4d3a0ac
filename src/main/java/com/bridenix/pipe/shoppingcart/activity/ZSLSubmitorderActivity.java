/*
 * Drives order submission for a list of cart items passed in by intent, from choosing a delivery
 * address to starting payment. The address comes from a default-address request at load, or from
 * ZSLManageAddressActivity under request code 201, and a submit tap is refused until one is set.
 * Payment goes to WeChat through IWXAPI, or to Alipay's PayTask on a worker thread whose result
 * returns to handler as message 1. A broadcast receiver registered in initView and unregistered in
 * onDestroy closes the screen on the "wechant" action. loadData fills views found in initView, so
 * it relies on initView having run first.
 */
package com.bridenix.pipe.shoppingcart.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.lzy.okgo.model.Response;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.bridenix.library.common.LogUtil;
import com.bridenix.library.view.ZSLListView;
import com.bridenix.pipe.NetworkService.ZSLNetWorkService;
import com.bridenix.pipe.NetworkService.module.ConfirmOrderData;
import com.bridenix.pipe.NetworkService.module.ConfirmOrderDataResponse;
import com.bridenix.pipe.NetworkService.module.DefaultAddressResponse;
import com.bridenix.pipe.NetworkService.module.PayZhiFuBaoResponse;
import com.bridenix.pipe.NetworkService.module.Ready2OrderResponse;
import com.bridenix.pipe.NetworkService.module.WeChant;
import com.bridenix.pipe.NetworkService.module.WeChantResponse;
import com.bridenix.pipe.NetworkService.module.ZhiFuBaoData;
import com.bridenix.pipe.R;
import com.bridenix.pipe.pay.PayResult;
import com.bridenix.pipe.common.ZSLApplication;
import com.bridenix.pipe.common.ZSLBaseActivity;
import com.bridenix.pipe.mine.activity.ZSLManageAddressActivity;
import com.bridenix.pipe.mine.model.ZSLManageAddressBean;
import com.bridenix.pipe.personinfo.activity.ZSLLoginActivity;
import com.bridenix.pipe.shoppingcart.adapter.CartListAdapter;
import com.bridenix.pipe.shoppingcart.module.ZSLCartBean;

import java.util.HashMap;
import java.util.List;

/**
 * Submitting runs up to three steps: confirm (stores confirmOrder), ready2Order (stores
 * readyOrder), then requestPay for material orders. Each result is cached, so a repeated tap resumes at
 * the first step that has no result yet.
 */
public class ZSLSubmitorderActivity extends ZSLBaseActivity {

    private TextView submitButton, nameText, phoneText, addressText, totalMoneyText;
    private RelativeLayout selectAddressLayout, addressDetailLayout;
    /**
     * Set from the "cartcheck" extra; joinCartValues turns it into the comma-joined size, scId and
     * cId request fields.
     */
    private List<ZSLCartBean> cartList;
    private RadioButton weixinRadio, zhifubaoRadio;
    private ZSLListView goodsList;
    /**
     * Filled either by loadDefaultAddress or by the picker result. Submitting is refused while it
     * is null, and requestConfirm reads its maId.
     */
    private ZSLManageAddressBean addressBean;
    private EditText remarkEdit;
    /**
     * Step-one data; its orderId is what requestPay sends.
     */
    private ConfirmOrderData confirmOrder;
    /**
     * The whole step-two response is kept, but later code only checks whether it is null.
     */
    private Ready2OrderResponse readyOrder;
    /**
     * Pay responses kept so a repeat tap with the same method relaunches the stored payment
     * instead of asking the server again; requestPay clears both when the method changes.
     */
    private PayZhiFuBaoResponse zhifubaoResponse;
    private WeChantResponse wechantResponse;
    /**
     * Compared with "材料订单" and "水电订单". With any other value, a submit tap does nothing once
     * confirmOrder is set, and a successful ready2Order leads nowhere.
     */
    private String orderType = "";
    /**
     * "-1" matches neither "0" nor "1", so the first requestPay call always counts as a method change.
     */
    private String lastPayType = "-1";    //初始值

    /**
     * Created in registerWechatReceiver and released in onDestroy.
     */
    private WechantReceiver wechantReceiver;

    /**
     * Copies the server-provided prepay fields one to one into a PayReq and hands it to the WeChat
     * app. Nothing is signed or altered here, and this method does not read the payment outcome;
     * the screen closes only through the "wechant" broadcast.
     */
    private void startWechatPay(WeChantResponse wechantResponse) {
        final WeChant wechant = wechantResponse.getData();
        LogUtil.log("你好", "微信的---》" + wechant);
        // A response without data stops here, before the flag is set or any request is sent.
        if (wechant == null) {
            return;
        }
        // Records on the shared verifyCache that this payment started from order submission; it is
        // set before the request goes out.
        verifyCache.setPayFromSubmitOrder(true);
        /*启动微信界面*/
        IWXAPI mWxApi = WXAPIFactory.createWXAPI(this, null);
        // 将该app注册到微信
        mWxApi.registerApp(ZSLApplication.wxAppId);
        PayReq request = new PayReq();
        request.appId = wechant.getAppid();
        request.partnerId = wechant.getPartnerid();
        request.prepayId = wechant.getPrepayid();
        LogUtil.log("你好", "微信的---》" + wechant.getPackageName());
        request.packageValue = wechant.getPackageName();
        request.nonceStr = wechant.getNoncestr();
        request.timeStamp = wechant.getTimestamp();
        request.sign = wechant.getSign();
        mWxApi.sendReq(request);
    }

    /**
     * PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread. Its result string
     * is posted to handler so the toast and navigation run on the main thread, where that Handler
     * was created with the activity.
     */
    private void startAlipay(final String orderInfo, final String sign) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(ZSLSubmitorderActivity.this);
                // Produces orderInfo&sign="…"&sign_type="RSA"; for example orderInfo a=1 with sign
                // xyz gives a=1&sign="xyz"&sign_type="RSA".
                String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();
                LogUtil.log("你好", "支付宝的=====》" + payInfo);
                // 调用支付接口
                String result = alipay.pay(payInfo, true);
                Message msg = new Message();
                // 1 is the only value handleMessage acts on.
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        new Thread(payRunnable).start();
    }

    /**
     * Turns the Alipay result string into a toast and, on success, into navigation; messages other
     * than 1 are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    PayResult payResult = new PayResult((String) msg.obj);
                    // The return value is discarded; only resultStatus decides the branch.
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Only 9000 moves on, opening ZSLPayActivity with type "材料" and finishing
                        // this screen. Every other status shows a toast and leaves the screen
                        // open, so another submit tap reuses the cached Alipay response.
                        Toast.makeText(ZSLSubmitorderActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "材料");
                        openActivity(bundle, ZSLPayActivity.class);
                        finish();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // 判断resultStatus 为"8000"则代表支付结果确认中
                        Toast.makeText(ZSLSubmitorderActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        // 代表用户主动取消支付
                        Toast.makeText(ZSLSubmitorderActivity.this, "支付取消", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.equals(resultStatus, "6002")) {
                        // 代表网络连接出错
                        Toast.makeText(ZSLSubmitorderActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.equals(resultStatus, "5000")) {
                        Toast.makeText(ZSLSubmitorderActivity.this, "重复请求", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ZSLSubmitorderActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * With no stored user id it opens the login screen instead. Otherwise it asks for the default
     * address and, when one comes back, swaps the select-address row for the filled detail row.
     */
    private void loadDefaultAddress() {
        String mId = userInfoCache.getUserId(this);
        if (mId == null) {
            openActivity(null, ZSLLoginActivity.class);
        } else {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("mId", mId);
            networkService.getDefaultAddress("default", DefaultAddressResponse.class, map, new ZSLNetWorkService.NetworkServiceListener<DefaultAddressResponse>() {
                @Override
                public void success(Response<DefaultAddressResponse> response, DefaultAddressResponse resp) {
                    if (resp != null) {
                        // An answer without data sets addressBean to null, so the select row stays
                        // visible and submitting stays blocked.
                        addressBean = resp.getData();
                        if (addressBean != null) {
                            selectAddressLayout.setVisibility(View.GONE);
                            addressDetailLayout.setVisibility(View.VISIBLE);
                            String consignee = addressBean.getConsignee();
                            String address = addressBean.getAddress();
                            String phone = addressBean.getPhone();
                            // Each text is set only when present, so a missing field keeps the
                            // layout's text.
                            if (consignee != null) {
                                nameText.setText(consignee);
                            }
                            if (address != null) {
                                addressText.setText(address);
                            }
                            if (phone != null) {
                                phoneText.setText(phone);
                            }
                        }
                    }
                }

                @Override
                public void falied(Response<DefaultAddressResponse> response) {

                }
            });
        }
    }

    /**
     * Step one sends the address id, user id, optional remark and the joined cart fields. Status 1
     * stores the data and chains to step two; any other status shows the server message if there
     * is one.
     */
    private void requestConfirm() {
        String mId = userInfoCache.getUserId(this);
        if (mId == null) {
            openActivity(null, ZSLLoginActivity.class);
        } else {
            if (confirmOrder == null) {
                HashMap<String, String> map = new HashMap<String, String>();
                // addressBean is non-null here, because onViewClick checks it before the only
                // call.
                String maId = addressBean.getMaId();
                // A missing maId is sent as an empty string rather than left out.
                map.put("maId", ((maId == null) ? "" : maId));
                map.put("mId", mId);
                String remark = remarkEdit.getText().toString();
                // An empty remark is left out of the map entirely.
                if (remark != null && !remark.equals("")) {
                    map.put("remark", remark);
                }
                // All three lists walk the same cartList in the same order, so the nth entries of
                // size, scId and cId belong to the same cart item.
                map.put("size", joinCartValues("size"));
                map.put("scId", joinCartValues("scId"));
                map.put("cId", joinCartValues("cId"));
                networkService.confirm("confirm", ConfirmOrderDataResponse.class, map, new ZSLNetWorkService.NetworkServiceListener<ConfirmOrderDataResponse>() {
                    @Override
                    public void success(Response<ConfirmOrderDataResponse> response, ConfirmOrderDataResponse resp) {
                        int status = resp.getStatus();
                        // Nothing is cached on a refusal, so the next tap repeats this request.
                        if (status != 1) {
                            String msg = resp.getMsg();
                            if (msg != null && !msg.equals("")) {
                                Toast.makeText(ZSLSubmitorderActivity.this, resp.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            confirmOrder = resp.getData();
                            requestReady2Order();
                        }
                    }

                    @Override
                    public void falied(Response<ConfirmOrderDataResponse> response) {

                    }
                });
            } else {
                requestReady2Order();
            }
        }
    }

    /**
     * Step two. It sends the same cart fields as step one, without maId. Once readyOrder is
     * cached, this goes straight to requestPay whatever the order type.
     */
    private void requestReady2Order() {
        String mId = userInfoCache.getUserId(this);
        if (mId == null) {
            openActivity(null, ZSLLoginActivity.class);
        } else {
            if (readyOrder == null) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("mId", mId);
                String remark = remarkEdit.getText().toString();
                if (remark != null && !remark.equals("")) {
                    map.put("remark", remark);
                }
                map.put("size", joinCartValues("size"));
                map.put("scId", joinCartValues("scId"));
                map.put("cId", joinCartValues("cId"));
                networkService.ready2Order("ready2Order", Ready2OrderResponse.class, map, new ZSLNetWorkService.NetworkServiceListener<Ready2OrderResponse>() {
                    @Override
                    public void success(Response<Ready2OrderResponse> response, Ready2OrderResponse resp) {
                        int status = resp.getStatus();
                        if (status != 1) {
                            String msg = resp.getMsg();
                            if (msg != null && !msg.equals("")) {
                                Toast.makeText(ZSLSubmitorderActivity.this, resp.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Storing the response here makes later taps skip straight to
                            // requestPay.
                            readyOrder = resp;
                            // Material orders go on to payment. Utility orders ("水电订单") stop here
                            // and open ZSLPayActivity with type "水电", which shows its success
                            // title.
                            if(orderType.equals("材料订单")){
                                requestPay();
                            }else if(orderType.equals("水电订单")){
                                Bundle bundle = new Bundle();
                                bundle.putString("type", "水电");
                                openActivity(bundle, ZSLPayActivity.class);
                                finish();
                            }
                        }
                    }

                    @Override
                    public void falied(Response<Ready2OrderResponse> response) {

                    }
                });
            } else {
                requestPay();
            }
        }
    }

    /**
     * The type parameter T lets one listener receive either response class. The class passed to
     * networkService.pay decides which one arrives, and instanceof in success picks the matching
     * launch.
     */
    private <T> void requestPay() {
        String payType;
        // payType is "1" for WeChat and "0" otherwise, Alipay included.
        if (weixinRadio.isChecked()) {
            payType = "1";
        } else {
            payType = "0";
        }
        // A change of method drops both cached responses. For example, the first tap turns "-1"
        // into "1"; a later tap after choosing Alipay sees "0" differ from "1" and clears the
        // stored WeChat response, so the server is asked again.
        if (!lastPayType.equals(payType)) {
            wechantResponse = null;
            zhifubaoResponse = null;
            lastPayType = payType;
        }
        final String mId = userInfoCache.getUserId(this);
        if (mId == null) {
            openActivity(null, ZSLLoginActivity.class);
        } else {
            // A response without pay data (an error answer) is not reused.
            if ((wechantResponse == null || wechantResponse.getData() == null) && (zhifubaoResponse == null || zhifubaoResponse.getData() == null)) {
                Class<T> responseClass;
                if (weixinRadio.isChecked()) {
                    responseClass = (Class<T>) WeChantResponse.class;
                } else {
                    responseClass = (Class<T>) PayZhiFuBaoResponse.class;
                }
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("payType", payType);
                // orderId comes from the step-one data and is left out when that is null.
                if (confirmOrder != null) {
                    map.put("orderId", confirmOrder.getOrderId());
                }
                map.put("mId", mId);
                networkService.pay("pay", responseClass, map, new ZSLNetWorkService.NetworkServiceListener<T>() {
                    @Override
                    public void success(Response<T> response, T t) {
                        // Each response is cached before its data is checked, so a later tap can
                        // reuse it. An Alipay response without data launches nothing.
                        if (t instanceof PayZhiFuBaoResponse) {
                            zhifubaoResponse = (PayZhiFuBaoResponse) t;
                            if (zhifubaoResponse != null) {
                                ZhiFuBaoData zhiFuBaoData = zhifubaoResponse.getData();
                                if (zhiFuBaoData != null) {
                                    String orderInfo = zhiFuBaoData.getOrderInfo();
                                    String sign = zhiFuBaoData.getSign();
                                    startAlipay(orderInfo, sign);
                                }
                            }
                        } else if (t instanceof WeChantResponse) {
                            wechantResponse = (WeChantResponse) t;
                            if (wechantResponse != null) {
                                startWechatPay(wechantResponse);
                            }
                        }
                    }

                    @Override
                    public void falied(Response<T> response) {

                    }
                });
            } else {
                // At most one of the two is non-null here, since a method change clears both and
                // each request fills only the field for its own method.
                if (wechantResponse != null) {
                    startWechatPay(wechantResponse);
                } else if (zhifubaoResponse != null) {
                    ZhiFuBaoData zhiFuBaoData = zhifubaoResponse.getData();
                    if (zhiFuBaoData != null) {
                        startAlipay(zhiFuBaoData.getOrderInfo(), zhiFuBaoData.getSign());
                    }
                }
            }
        }
    }

    /**
     * Forms the last part of the Alipay pay string built in startAlipay.
     */
    private String getSignType() {
        return "sign_type=\"RSA\"";
    }

    class WechantReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Actions other than "wechant" fall through and are ignored.
            switch (action) {
                case "wechant":
                    finish();
                    break;
            }
        }
    }

    /**
     * Listens for the plain action "wechant". initView calls this once, matching the single
     * unregisterReceiver in onDestroy.
     */
    private void registerWechatReceiver() {
        wechantReceiver = new WechantReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("wechant");
        registerReceiver(wechantReceiver, intentFilter);
    }

    /**
     * Appends the chosen field of each cart item plus a comma, then drops the final comma; two
     * items with scId 5 and 9 give "5,9". A null or empty cart yields "". An unrecognized type
     * still gives one comma per item minus one, e.g. "," for two items.
     */
    public String joinCartValues(String type) {
        if (cartList != null && cartList.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (ZSLCartBean cartBean : cartList) {
                switch (type) {
                    case "scId":
                        sb.append(cartBean.scId);
                        break;
                    case "size":
                        sb.append(cartBean.getSize());
                        break;
                    case "cId":
                        sb.append(cartBean.getcId());
                        break;
                }
                sb.append(",");
            }
            String value = sb.toString();
            // The trailing comma is removed only for types longer than one character. Every type
            // used in this class qualifies, so each of its calls gets the comma dropped.
            if (type != null && type.length() > 1) {
                return value.substring(0, value.length() - 1);
            }
        }
        return "";
    }

    @Override
    protected void initView() {
        setTitleBar(2, "提交订单", R.mipmap.back_image);
        setContentView(R.layout.activity_submit_order);
        selectAddressLayout = (RelativeLayout) findViewById(R.id.select_address);
        addressDetailLayout = (RelativeLayout) findViewById(R.id.address_detail);
        goodsList = (ZSLListView) findViewById(R.id.listview);
        weixinRadio = (RadioButton) findViewById(R.id.radio_weixin);
        // WeChat is preselected, so requestPay sends payType "1" unless the user switches.
        weixinRadio.setChecked(true);
        zhifubaoRadio = (RadioButton) findViewById(R.id.radio_zhifubao);
        submitButton = (TextView) findViewById(R.id.submit_order);
        nameText = (TextView) findViewById(R.id.name);
        phoneText = (TextView) findViewById(R.id.phone_number);
        addressText = (TextView) findViewById(R.id.order_address);
        totalMoneyText = (TextView) findViewById(R.id.totalMoney);
        remarkEdit = (EditText) findViewById(R.id.remark);

        // Registering here pairs with the unregister in onDestroy.
        registerWechatReceiver();
    }

    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.submit_order:
                // Every step reads addressBean directly or sits behind requestConfirm, so this
                // check guards the whole chain.
                if (addressBean == null) {
                    Toast.makeText(this, "请您先选择地址", Toast.LENGTH_SHORT).show();
                } else {
                    if (confirmOrder == null) {
                        requestConfirm();
                    } else {
                        // For material orders with both steps cached, the tap goes straight to
                        // payment. For utility orders it always calls requestReady2Order, which
                        // pays when readyOrder is cached and otherwise opens the result screen.
                        if (orderType.equals("材料订单")) {
                            if (readyOrder == null) {
                                requestReady2Order();
                            } else {
                                requestPay();
                            }
                        } else if (orderType.equals("水电订单")) {
                            requestReady2Order();
                        }
                    }
                }
                break;
            case R.id.select_address:
            case R.id.address_detail:
                // Both the empty row and the filled row open the address manager in picking mode;
                // its answer comes back to onActivityResult under request code 201.
                Intent intent = new Intent(this, ZSLManageAddressActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("oderGetAddress", true);
                intent.putExtras(bundle);
                startActivityForResult(intent, 201);
                break;
        }
    }

    @Override
    protected void initEvents() {
        // All three views route their clicks to onViewClick.
        selectAddressLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        addressDetailLayout.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        // The address request starts first, so the extras below are read while it is still in
        // flight.
        loadDefaultAddress();
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Without this extra the goods list gets no adapter, and joinCartValues returns
                // empty strings for every field.
                cartList = (List<ZSLCartBean>) bundle.getSerializable("cartcheck");
                String totalPrice = bundle.getString("totalMoney");
                // The total is shown as sent, prefixed with ￥; it is not recomputed from the cart
                // list.
                totalMoneyText.setText("￥" + totalPrice);
                orderType = bundle.getString("orderType");
                LogUtil.log("你好","传来的订单类型是" + orderType);
            }
        }
        if (cartList != null) {
            goodsList.setAdapter(new CartListAdapter(this, this, cartList, R.layout.item_submit));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK answer to request 201 replaces addressBean. A bundle without
        // "addressDetail" leaves it null, which blocks submitting until another address is picked.
        if (resultCode == RESULT_OK) {
            if (requestCode == 201) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    addressBean = (ZSLManageAddressBean) bundle.getSerializable("addressDetail");
                    if (addressBean != null) {
                        // Same display steps as in loadDefaultAddress.
                        selectAddressLayout.setVisibility(View.GONE);
                        addressDetailLayout.setVisibility(View.VISIBLE);
                        String consignee = addressBean.getConsignee();
                        String address = addressBean.getAddress();
                        String phone = addressBean.getPhone();
                        if (consignee != null) {
                            nameText.setText(consignee);
                        }
                        if (address != null) {
                            addressText.setText(address);
                        }
                        if (phone != null) {
                            phoneText.setText(phone);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the single registration made in initView.
        unregisterReceiver(wechantReceiver);
    }
}
