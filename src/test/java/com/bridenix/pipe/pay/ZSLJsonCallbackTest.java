/*
 * Runs JSON text through ZSLJsonCallback.convertResponse and checks the typed objects it returns.
 * The helper convert wraps the text in a hand-built 200 OK okhttp response and calls the
 * conversion on an anonymous subclass directly, so nothing is sent over the network and onSuccess
 * is never reached. The tests pin how a JSON key that is a Java keyword reaches a getter, and how
 * a blank or missing "data" changes the result.
 */
package com.bridenix.pipe.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bridenix.pipe.NetworkService.module.ConfirmOrderDataResponse;
import com.bridenix.pipe.NetworkService.module.Ready2OrderResponse;
import com.bridenix.pipe.NetworkService.module.WeChantResponse;
import com.bridenix.pipe.NetworkService.networkCallback.ZSLJsonCallback;
import com.lzy.okgo.model.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.ResponseBody;

/** The two special cases of ZSLJsonCallback: WeChat's "package" key, and an empty "data". */
@RunWith(RobolectricTestRunner.class)
public class ZSLJsonCallbackTest {

    private static <T> T convert(Class<T> clazz, String json) throws Exception {
        // okhttp's Response.Builder will not build without a request, protocol, code and message,
        // so these are set even though only the body carries the JSON.
        okhttp3.Response response = new okhttp3.Response.Builder()
                .request(new Request.Builder().url("http://127.0.0.1/jxcl/mobi/order/pay/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json;charset=utf-8"), json)).build();
        // The subclass exists only to get an instance for clazz; onSuccess stays empty because
        // convertResponse is called by hand.
        return new ZSLJsonCallback<T>(clazz) {
            @Override
            public void onSuccess(Response<T> response) {
            }
        }.convertResponse(response);
    }

    @Test
    public void weChatPackageIsReadAsPackageName() throws Exception {
        WeChantResponse pay = convert(WeChantResponse.class, "{\"status\":1,\"msg\":\"\",\"data\":{\"appid\":\"wx1\","
                + "\"noncestr\":\"n1\",\"package\":\"Sign=WXPay\",\"partnerid\":\"1900000109\",\"prepayid\":\"wx2\","
                + "\"timestamp\":\"1700000000\",\"sign\":\"S\"}}");
        assertEquals("Sign=WXPay", pay.getData().getPackageName());
    }

    @Test
    public void emptyDataGivesNoBodyAndOtherAnswersAreParsed() throws Exception {
        // A "data" holding an empty string rather than an object makes the whole result null, even
        // though status is 1.
        assertNull(convert(Ready2OrderResponse.class, "{\"status\":1,\"msg\":\"下单成功\",\"data\":\"\"}"));
        // With no "data" key at all, status and msg are still read.
        Ready2OrderResponse refused = convert(Ready2OrderResponse.class, "{\"status\":0,\"msg\":\"请选择收货地址\"}");
        assertEquals(0, refused.getStatus());
        assertEquals("请选择收货地址", refused.getMsg());
        ConfirmOrderDataResponse confirmed = convert(ConfirmOrderDataResponse.class, "{\"status\":1,\"msg\":\"\",\"data\":{\"orderId\":\"1000\"}}");
        assertEquals("1000", confirmed.getData().getOrderId());
    }
}
