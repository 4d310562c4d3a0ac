/*
 * Shows a user's orders in two row layouts chosen by order state and lets the user pay an order by
 * Alipay or WeChat. Tapping pay on a layout-1 row opens a picker, and the choice leads to
 * requestPayment. That method sends a "pay" request, or reuses a response cached for the same pay
 * type and order, then passes the pay data to payWithAliPay or payWithWeChat. The Alipay call runs
 * on a new thread, and its result returns through payHandler, which shows a toast and redraws on
 * success.
 */
package com.bridenix.pipe.mine.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.lzy.okgo.model.Response;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.bridenix.library.common.CommonUtils;
import com.bridenix.library.common.ImageLoader;
import com.bridenix.library.common.LogUtil;
import com.bridenix.library.common.ViewHolder;
import com.bridenix.library.view.BottomDialog;
import com.bridenix.pipe.NetworkService.ZSLNetWorkService;
import com.bridenix.pipe.NetworkService.module.PayZhiFuBaoResponse;
import com.bridenix.pipe.NetworkService.module.QueryOrderDetailList;
import com.bridenix.pipe.NetworkService.module.QueryOrderList;
import com.bridenix.pipe.NetworkService.module.WeChant;
import com.bridenix.pipe.NetworkService.module.WeChantResponse;
import com.bridenix.pipe.NetworkService.module.ZhiFuBaoData;
import com.bridenix.pipe.R;
import com.bridenix.pipe.pay.PayResult;
import com.bridenix.pipe.common.UserInfoCache;
import com.bridenix.pipe.common.VerifyCache;
import com.bridenix.pipe.common.ZSLApplication;
import com.bridenix.pipe.personinfo.activity.ZSLLoginActivity;
import com.bridenix.pipe.personinfo.view.LoopPickerDialog;

import java.util.HashMap;
import java.util.List;

public class OrderListAdapter2 extends BaseAdapter {
    /**
     * getViewTypeCount returns this, so the list keeps separate recycled views per layout and
     * never hands a layout-1 view to a layout-2 row.
     */
    private static final int TYPE_COUNT = 2;
    private static final int TYPE_WAIT_RECEIVE = 0;
    private static final int TYPE_OTHER       = 1;
    private Context context;
    private List<QueryOrderList> orders;
    private ImageLoader imageLoader;
    private BottomDialog payDialog;
    /**
     * Shared singletons fetched once, when the adapter is built.
     */
    private ZSLNetWorkService networkService = ZSLNetWorkService.getInstance();
    private Activity activity;
    private UserInfoCache userInfoCache = UserInfoCache.getInstance();
    /**
     * Cached pay responses. requestPayment reuses one while it holds pay data for the current pay
     * type and order.
     */
    private PayZhiFuBaoResponse aliPayResponse;
    private WeChantResponse weChatResponse;
    /**
     * Pay type and order of the cached responses. "-1" matches neither "0" nor "1", so the first
     * payment always clears the cache.
     */
    private String payType = "-1";
    /**
     * Order id that the cached responses belong to; null until the first payment.
     */
    private String payOrderId;
    private VerifyCache verifyCache = VerifyCache.getInstance();

    public OrderListAdapter2(Context context, Activity activity, List<QueryOrderList> orders) {
        this.context = context;
        this.orders = orders;
        imageLoader = ImageLoader.getInstance();
        this.activity = activity;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(position);
    }

    /**
     * Maps state 2 to layout 1 and states 0, 1 and 3 to layout 2. A null order or any other state
     * falls back to layout 1, so the result is always one of the two types that getViewTypeCount
     * allows.
     */
    private int getViewType(int position) {
        QueryOrderList order = this.orders.get(position);
        if (order != null) {
            int state = order.getOrderState();
            if (state == 2) {
                return TYPE_WAIT_RECEIVE;
            }
            if (state == 3 || state == 1 || state == 0) {
                return TYPE_OTHER;
            }
        }
        return TYPE_WAIT_RECEIVE;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        final QueryOrderList order = this.orders.get(position);
        LogUtil.log("你好","您选的的订单的订单状态为"+order.getOrderState());
        switch (type) {
            case TYPE_WAIT_RECEIVE:
                // Layout-1 rows are labelled "待收货", hide the cancel button and get a pay listener
                // bound to this row's order.
                ViewHolder holder = ViewHolder.get(this.context, convertView, parent, R.layout.item_my_order_1, position);
                convertView = holder.getConvertView();
                bindOrderItem(holder, order,"待收货");
                TextView cancleOrder = (TextView) holder.findView(R.id.cancle);
                TextView payOrder = (TextView) holder.findView(R.id.pay);

                cancleOrder.setVisibility(View.GONE);
                // Set on every bind so a recycled row never pays for the order it showed before.
                payOrder.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        showPayDialog(order, position);
                    }
                });
                break;
            case TYPE_OTHER:
                holder = ViewHolder.get(this.context, convertView, parent, R.layout.item_my_order_2, position);
                convertView = holder.getConvertView();
                // In layout 2, state 0 is labelled "待收货" with the finish badge hidden, and states
                // 1 and 3 are labelled "已完成" with the badge shown. The early break skips the
                // second bind.
                if (order.getOrderState() == 0) {
                    bindOrderItem(holder, order,"待收货");
                    holder.findView(R.id.status_finish).setVisibility(View.GONE);
                    break;
                }
                bindOrderItem(holder, order,"已完成");
                holder.findView(R.id.status_finish).setVisibility(View.VISIBLE);
                break;
        }
        return convertView;
    }

    public Object getItem(int position) {
        return this.orders.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public int getCount() {
        // A null list counts as empty.
        return this.orders != null ? this.orders.size() : 0;
    }

    /**
     * Only the first detail line of an order supplies the image, count, spec and product name. The
     * status label and the total pay price, formatted to two decimals, are set for every row.
     */
    private void bindOrderItem(ViewHolder holder, QueryOrderList order,String status) {
        TextView tv_guige = (TextView) holder.findView(R.id.tv_guige);
        TextView tv_count = (TextView) holder.findView(R.id.tv_count);
        ImageView myOrderIv = (ImageView) holder.findView(R.id.myorder_iv);

        holder.setText(R.id.tv_order_status, status);
        holder.setText(R.id.tv_order_price, CommonUtils.formatTwoDecimals(Double.valueOf(order.getPayPrice())));

        List<QueryOrderDetailList> orderLists = order.getOrderDetailList();
        if (orderLists != null && orderLists.size() > 0) {
             QueryOrderDetailList orderDetailList = orderLists.get(0);
            if (orderDetailList != null) {
                String imageUrl = orderDetailList.getImgUrl();
                if (!(imageUrl == null || imageUrl.equals(""))) {
                    imageUrl = ZSLNetWorkService.mCommonUrl1 + imageUrl;
                    imageLoader.displayImage(this.activity, imageUrl, myOrderIv);
                }
                tv_count.setText("x" + orderDetailList.getNumber());
                String sizeName = orderDetailList.getSizeName();
                String size = orderDetailList.getSize();

                // The spec line uses an ASCII colon here. sizeName "颜色" with size "红" gives
                // "颜色:红", an empty sizeName gives "规格:" plus the size, and a null sizeName leaves
                // tv_guige unchanged.
                StringBuffer stringBuffer = new StringBuffer();
                if (sizeName != null) {
                    if (sizeName.equals("")) {
                        stringBuffer.append("规格:");
                    } else {
                        stringBuffer.append(sizeName + ":");
                    }
                    if (size != null) {
                        stringBuffer.append(size);
                    }
                    tv_guige.setText(stringBuffer.toString());
                }

                String goodsName = orderDetailList.getCname();
                LogUtil.log("你好", "====" + orderDetailList.getCname() + "**********" + orderDetailList.getSize());
                // A null name is written as an empty string so a recycled row does not keep the
                // previous product name.
                if (goodsName != null) {
                    holder.setText(R.id.tv_order_desc, goodsName);
                } else {
                    holder.setText(R.id.tv_order_desc, "");
                }
            }
        }
    }

    /***
     * 点击支付按钮时，显示支付方式dialog
     * @param order
     * @param position
     */
    private void showPayDialog(final QueryOrderList order,final int position) {
        // A new BottomDialog is built on every tap and kept in payDialog. The picker maps "支付宝" to
        // pay type "0" and any other choice to "1", each with its own response class.
        payDialog = new BottomDialog(R.layout.dialog_user_type, activity, R.style.BottomDialogSyle);
        final String[] type = {"支付宝","微信"};
        new LoopPickerDialog(payDialog, type, "请选择支付方式", new LoopPickerDialog.ItemSelectListener() {
            @Override
            public void onItemSelected(String selected) {
                if(selected.equals("支付宝")) {//0支付宝
                    requestPayment("0", order, PayZhiFuBaoResponse.class);
                }else {//微信
                    requestPayment("1",order, WeChantResponse.class);
                }
            }
        });
        payDialog.show();
    }

    /***
     * 调用微信支付
     * @param response
     */
    private void payWithWeChat(final WeChantResponse response) {
        // Does nothing when the response carries no pay data.
        WeChant weChant = response.getData();
        if(weChant!= null) {
            // The payFromSubmitOrder flag in VerifyCache is cleared before the request is handed to WeChat.
            verifyCache.setPayFromSubmitOrder(false);
            // Registers the app id from ZSLApplication, then copies each field of the server's pay
            // data into the PayReq sent to WeChat.
            IWXAPI api = WXAPIFactory.createWXAPI(activity, null);
            api.registerApp(ZSLApplication.wxAppId);
            PayReq payReq = new PayReq();
            payReq.appId = weChant.getAppid();
            payReq.partnerId = weChant.getPartnerid();
            payReq.prepayId = weChant.getPrepayid();
            payReq.packageValue = weChant.getPackageName();
            payReq.nonceStr = weChant.getNoncestr();
            payReq.timeStamp = weChant.getTimestamp();
            payReq.sign = weChant.getSign();
            api.sendReq(payReq);
        }
    }

    /***
     *
     * @param payType 支付方式 0:支付宝，1：微信
     * @param order   当前选择的订单
     * @param clazz   请求结果的class
     * @param <T>
     */
    private <T> void requestPayment(final String payType, QueryOrderList order, final Class<T> clazz) {
        // Switching pay type or order drops both cached responses, so a response of the other kind
        // or of another order is never reused.
        if (!OrderListAdapter2.this.payType.equals(payType) || !TextUtils.equals(order.getOrderId(), payOrderId)) {
            weChatResponse = null;
            aliPayResponse = null;
            OrderListAdapter2.this.payType = payType;
            payOrderId = order.getOrderId();
        }
        // Without a stored user id, the login screen opens and no request is sent, though the
        // cache key above has already been updated.
        String userId = userInfoCache.getUserId(activity);
        if(userId == null) {
            Intent intent = new Intent(activity, ZSLLoginActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.activity_open, 0);
        } else {
            // The cache lives on the adapter and is keyed by pay type and order. While a response
            // with pay data is cached, no new pay request is sent.
            if ((weChatResponse == null || weChatResponse.getData() == null) && (aliPayResponse == null || aliPayResponse.getData() == null)) {
                LogUtil.log("你好","两种支付都没做"+clazz.getName());
                // The request carries the pay type, order id and user id. clazz sets how the
                // response is parsed, and the instanceof checks below pick the Alipay or WeChat
                // path from the parsed type.
                HashMap<String, String> params = new HashMap();
                params.put("payType", payType);
                params.put("orderId", order.getOrderId());
                params.put("mId", userId);
                networkService.pay("pay", clazz, params, new ZSLNetWorkService.NetworkServiceListener<T>() {
                    @Override
                    public void success(Response<T> response, T result) {
                        if(result instanceof PayZhiFuBaoResponse) {//支付宝
                            LogUtil.log("你好","调用支付宝");
                            aliPayResponse = (PayZhiFuBaoResponse) result;
                            if (aliPayResponse != null) {
                                ZhiFuBaoData data = aliPayResponse.getData();
                                // An Alipay response without data shows the server message, if
                                // there is one, and stays cached. Because its data is null, the
                                // next tap sends a fresh request.
                                if (data != null) {
                                    String orderInfo = data.getOrderInfo();
                                    String sign = data.getSign();
                                    payWithAliPay(orderInfo, sign);
                                } else {
                                    String message = aliPayResponse.getMsg();
                                    if (message != null) {
                                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }

                        } else if(result instanceof WeChantResponse) {//微信
                            LogUtil.log("你好","调用微信");
                            weChatResponse = (WeChantResponse) result;
                            if (weChatResponse != null) {
                                payWithWeChat(weChatResponse);
                            } else {
                                String message = aliPayResponse.getMsg();
                                if (message != null) {
                                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }

                    @Override
                    public void falied(Response<T> response) {
                        Toast.makeText(activity, "请求失败", Toast.LENGTH_SHORT).show();
                    }
                });
            } else if (weChatResponse != null) {
                payWithWeChat(weChatResponse);
            } else if (aliPayResponse != null) {
                ZhiFuBaoData data = aliPayResponse.getData();
                if (data != null) {
                    payWithAliPay(data.getOrderInfo(), data.getSign());
                }
            }
        }
    }

    /**
     * 获取支付宝的签名类型参数
     * @return
     */
    private String getSignType() {
        // Fixed signature-type suffix appended to every Alipay pay string.
        return "sign_type=\"RSA\"";
    }

    /***
     * 调用支付宝
     * @param orderInfo
     * @param sign
     */
    private void payWithAliPay(final String orderInfo, final String sign) {

        // PayTask.pay returns its result string directly, so the call runs on a new thread. The
        // raw result travels to payHandler in a message whose what is 1.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // For example, orderInfo a=1 and sign xyz give
                // a=1&sign="xyz"&sign_type="RSA".
                String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();
                LogUtil.log("你好","支付宝的=====》"+payInfo);
                PayTask alipay = new PayTask(activity);
                // The second argument asks the SDK to show its loading view while paying.
                String result = alipay.pay(payInfo, true);

                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Built without a Looper argument, the handler uses the looper of the thread that creates the
     * adapter, so the toasts and notifyDataSetChanged run there and not on the pay thread.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // PayResult parses the raw string, and resultStatus picks the toast. 9000 also
                    // redraws the list, 8000, 6001, 6002 and 5000 each get their own message, and
                    // any other status reports failure.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
                        notifyDataSetChanged();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        Toast.makeText(activity, "支付取消", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.equals(resultStatus, "6002")) {
                        Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.equals(resultStatus, "5000")) {
                        Toast.makeText(activity, "重复请求", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * Swaps in the new list by reference and redraws; the payment cache and its pay type and order
     * key are kept.
     */
    public void setOrders(List<QueryOrderList> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }
}
