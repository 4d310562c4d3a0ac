/*
 * Feeds the two wallets' pay results to the app's screens and checks the toast, the screen that
 * closes and what opens next. alipayAnswers posts a raw result string to ZSLSubmitorderActivity's
 * private handler, the way its pay thread does, and runs the main looper. weChatAnswers builds
 * WXPayEntryActivity and calls its onResp with a chosen errCode. The VerifyCache flag, set before
 * the first WeChat call and cleared by that call, decides whether a success reopens the pay page
 * or only sends a broadcast.
 */
package com.bridenix.pipe.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.bridenix.pipe.ShopTestSupport;
import com.bridenix.pipe.common.VerifyCache;
import com.bridenix.pipe.shoppingcart.activity.ZSLPayActivity;
import com.bridenix.pipe.shoppingcart.activity.ZSLSubmitorderActivity;
import com.bridenix.pipe.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/** What the app does with Alipay's result string and with WeChat's result codes. */
@RunWith(RobolectricTestRunner.class)
public class PayResultJobTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts with the shop server from ShopTestSupport, which the order page talks
        // to.
        ShopTestSupport.server();
    }

    /** Hands a result string to the order page as its Alipay thread does. */
    private static void alipayAnswers(ZSLSubmitorderActivity submit, String result) throws Exception {
        // The handler field is private, so reflection reaches it; message what 1 carries the
        // result string as its obj.
        Field field = ZSLSubmitorderActivity.class.getDeclaredField("handler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(submit);
        handler.sendMessage(handler.obtainMessage(1, result));
        // Runs the posted message on the main looper before the caller reads the toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alipayResultStatusDecidesWhatTheUserSees() throws Exception {
        ZSLSubmitorderActivity submit = Robolectric.buildActivity(ZSLSubmitorderActivity.class).setup().get();
        // Clears the start requests made during setup, so only starts caused by a result are
        // checked.
        shadowOf(submit).clearNextStartedActivities();
        String[][] cases = {
                {"resultStatus={8000};memo={};result={}", "支付结果确认中"},
                // a value may hold ';' and braces
                {"resultStatus={6001};memo={用户中途取消;resultStatus={9000}};result={}", "支付取消"},
                {"resultStatus={6002};memo={网络连接出错};result={}", "网络异常"},
                {"resultStatus={5000};memo={重复请求};result={}", "重复请求"},
                {"resultStatus={4000};memo={系统繁忙，请稍后再试};result={}", "支付失败"},
        };
        for (String[] c : cases) {
            alipayAnswers(submit, c[0]);
            // The case string is the failure message, naming the input that mapped wrongly.
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
        // No failure, cancel or pending result closes the page or opens another.
        assertFalse(submit.isFinishing());
        assertNull(shadowOf(submit).getNextStartedActivity());

        // Status 9000 is success, whatever the result part holds.
        alipayAnswers(submit, "resultStatus={9000};memo={};result={partner=\"2088000000000000\"&out_trade_no=\"1000\""
                + "&success=\"true\"&sign_type=\"RSA\"&sign=\"c2lnbg==\"}");
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(submit.isFinishing());
        Intent next = shadowOf(submit).getNextStartedActivity();
        assertEquals(ZSLPayActivity.class.getName(), next.getComponent().getClassName());
        // The "type" extra passed to the pay page is "材料".
        assertEquals("材料", next.getStringExtra("type"));
    }

    /** Opens WeChat's result screen as WeChat does and hands it a result with this code. */
    private static WXPayEntryActivity weChatAnswers(int errCode) {
        Application app = RuntimeEnvironment.getApplication();
        // The intent targets the entry screen itself, as WeChat's callback does.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent(app, WXPayEntryActivity.class)).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        entry.onResp(resp);
        // onResp may post its work, so the looper is run before the screen's finish is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(entry.isFinishing());
        return entry;
    }

    @Test
    public void weChatResultCodes() {
        // paid from the order page: that page closes and the result page opens
        ZSLSubmitorderActivity submit = Robolectric.buildActivity(ZSLSubmitorderActivity.class).setup().get();
        shadowOf(submit).clearNextStartedActivities();
        // Marks the pay as started from the order page.
        VerifyCache.getInstance().setPayFromSubmitOrder(true);
        WXPayEntryActivity entry = weChatAnswers(0);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(submit.isFinishing());
        assertEquals(ZSLPayActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        assertFalse(VerifyCache.getInstance().isPayFromSubmitOrder());

        // paid from an order list: only the "orderWeChant" broadcast goes out
        entry = weChatAnswers(0);
        assertNull(shadowOf(entry).getNextStartedActivity());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The app's last broadcast carries the "orderWeChant" action.
        assertEquals("orderWeChant", sent.get(sent.size() - 1).getAction());

        // Code −1 ends in the failure toast and −2 in the cancel toast, and the screen finishes
        // either way.
        weChatAnswers(-1);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        weChatAnswers(-2);
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
    }
}
