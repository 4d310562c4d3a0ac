/*
 * Follows a checkout from MainActivity's cart to the pages after it under Robolectric, against the
 * ShopServer that ShopTestSupport returns. Robolectric records the activities an app starts
 * instead of launching them, so each page is built by hand from the intent the previous one
 * started. checkout and follow do this, and follow also checks which activity was asked for. setUp
 * gives the member one material line (2 × 150.00) and one hydropower line (3 × 12.50), so each
 * cart tab shows a single row. The server field lets a test move an order's state as the shop
 * would, and unpaidOrders reads the server's list of unpaid orders directly.
 */
package com.bridenix.pipe.shoppingcart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridenix.pipe.R;
import com.bridenix.pipe.ShopTestSupport;
import com.bridenix.pipe.common.VerifyCache;
import com.bridenix.pipe.main.HomeJobTest;
import com.bridenix.pipe.main.activity.MainActivity;
import com.bridenix.pipe.mine.activity.ZSLManageAddressActivity;
import com.bridenix.pipe.mine.activity.ZSLMyOrder2Activity;
import com.bridenix.pipe.mine.activity.ZSLShuidianOrder2Activity;
import com.bridenix.pipe.shoppingcart.activity.ZSLPayActivity;
import com.bridenix.pipe.shoppingcart.activity.ZSLSubmitorderActivity;
import com.lzy.okgo.OkGo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import okhttp3.Dispatcher;
import shopserver.ShopServer;



/** Checking out the cart's lines, as a hydropower order and as a material order. */
@RunWith(RobolectricTestRunner.class)
public class SubmitOrderJobTest {
    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = ShopTestSupport.server();
        ShopTestSupport.login("13800000000", "abc123");
        ShopTestSupport.addCartLine("4", "5kg", 2, "150.00");
        ShopTestSupport.addCartLine("1", "20mm", 3, "12.50");
    }

    /** Selects the whole tab in the cart and opens the order page the way "去结算" does. */
    private ZSLSubmitorderActivity checkout(int tab) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShopTestSupport.click(main.findViewById(R.id.ly_cart));
        // The first tab shown holds one line, so one laid-out row means the cart has loaded.
        ShopTestSupport.waitUntil("the cart", () -> ((ListView) main.findViewById(R.id.listview_cart)).getChildCount() == 1);
        ShopTestSupport.click(main.findViewById(tab));
        ShopTestSupport.click(main.findViewById(R.id.cb_qx));
        // Robolectric records the order page's intent instead of opening the page; the next line
        // takes it.
        ShopTestSupport.click(main.findViewById(R.id.tv_Settlement));
        Intent intent = shadowOf(main).getNextStartedActivity();
        ZSLSubmitorderActivity submit = Robolectric.buildActivity(ZSLSubmitorderActivity.class, intent).setup().get();
        // The default address comes from the server after the page opens, so its consignee's name
        // is awaited before the page is used.
        ShopTestSupport.waitUntil("the default address", () -> text(submit, R.id.name).equals("张三"));
        return submit;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T follow(Activity from, Class<T> to) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Comparing the class proves the app asked for this page; buildActivity alone would build
        // the page from any intent.
        assertEquals(to.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(to, next).setup().get();
    }

    private static String unpaidOrders() {
        try {
            // Asks the server for member 1's orders in state 0. The checked IOException becomes an
            // AssertionError so that the method can also serve inside a wait condition.
            return ShopTestSupport.post("/order/query?mId=1&orderState=0");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static void waitForOrders(Activity list, int n) {
        ShopTestSupport.waitUntil(n + " orders", () -> {
            ListView orders = list.findViewById(R.id.myorder_listview);
            // Footer views are not orders, and the child count keeps getChildAt(0) from running
            // before rows are laid out.
            return orders.getCount() - orders.getFooterViewsCount() == n && orders.getChildCount() > 0;
        });
    }

    @Test
    public void hydropowerOrderEndsOnTheResultPage() {
        ZSLSubmitorderActivity submit = checkout(R.id.tv_hydropower);
        // 3 × 12.50 = 37.50: the hydropower line only.
        assertEquals("￥37.50", text(submit, R.id.totalMoney));
        assertEquals("管径20mm", HomeJobTest.rowText(submit.findViewById(R.id.listview), 0, R.id.model));
        assertEquals("四川省成都市武侯区天府大道100号", text(submit, R.id.order_address));
        ((EditText) submit.findViewById(R.id.remark)).setText("周末送货");
        ShopTestSupport.click(submit.findViewById(R.id.submit_order));
        // The order page finishing is the sign that submitting went through.
        ShopTestSupport.waitUntil("the order", submit::isFinishing);

        // No payment step follows a hydropower order; this matches the server, which accepts
        // payment for one only at state 2.
        ZSLPayActivity result = follow(submit, ZSLPayActivity.class);
        assertEquals("提交成功", text(result, R.id.activity_title));
        ShopTestSupport.click(result.findViewById(R.id.textView));
        ZSLShuidianOrder2Activity orders = follow(result, ZSLShuidianOrder2Activity.class);
        waitForOrders(orders, 1);
        ListView list = orders.findViewById(R.id.myorder_listview);
        // The order list shows the pay price without a currency sign.
        assertEquals("37.50", ((TextView) list.getChildAt(0).findViewById(R.id.tv_order_price)).getText().toString());
    }

    @Test
    public void materialOrderWithAPickedAddressAsksWeChatToPay() {
        // VerifyCache is a singleton, so the flag is cleared first; the wait after submitting then
        // sees only what this submit sets.
        VerifyCache.getInstance().setPayFromSubmitOrder(false);
        ZSLSubmitorderActivity submit = checkout(R.id.tv_material);
        // 2 × 150.00 = 300.00: the material line only.
        assertEquals("￥300.00", text(submit, R.id.totalMoney));

        ShopTestSupport.click(submit.findViewById(R.id.address_detail));
        // The address page is started for a result, so its intent comes from the for-result record
        // and is handed back with the result below.
        Intent pick = shadowOf(submit).getNextStartedActivityForResult().intent;
        ZSLManageAddressActivity addresses = Robolectric.buildActivity(ZSLManageAddressActivity.class, pick).setup().get();
        ListView list = addresses.findViewById(R.id.listview_address);
        ShopTestSupport.waitUntil("the addresses", () -> list.getChildCount() == 2);
        // Position 1 picks the second address, which differs from the default shown so far.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(addresses.isFinishing());
        // Results do not pass between hand-built activities, so the finished page's result code
        // and intent are delivered to the order page by hand.
        shadowOf(submit).receiveResult(pick, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
        assertEquals("四川省成都市锦江区春熙路8号", text(submit, R.id.order_address));
        assertEquals("13900000000", text(submit, R.id.phone_number));

        // WeChat is preselected: the order is made and its payment handed to the SDK, which has no app here
        ShopTestSupport.click(submit.findViewById(R.id.submit_order));
        ShopTestSupport.waitUntil("the WeChat parameters", VerifyCache.getInstance()::isPayFromSubmitOrder);
        assertFalse(submit.isFinishing());

        // Alipay instead: the shop refuses once (the order is not to be paid just then); a later tap asks again
        String orderId = unpaidOrders().replaceAll("(?s).*?\"orderId\":\"(\\d+)\".*", "$1");
        // The server takes payment for a material order only at state 0, so state 2 makes the next
        // tap be refused.
        server.setOrderState(orderId, 2);
        submit.findViewById(R.id.radio_zhifubao).performClick();
        ShopTestSupport.click(submit.findViewById(R.id.submit_order));
        Dispatcher calls = OkGo.getInstance().getOkHttpClient().dispatcher();
        // No running or queued call means the refusal has been answered. Only then may the state
        // go back to 0; otherwise the tap could reach the server after the reset and succeed.
        ShopTestSupport.waitUntil("the refusal", () -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        server.setOrderState(orderId, 0);
        // The count is taken before the tap, so only a toast shown after it satisfies the last
        // wait.
        int toasts = ShadowToast.shownToastCount();
        ShopTestSupport.click(submit.findViewById(R.id.submit_order));
        // The server records payType 0 when the Alipay parameters are asked for.
        ShopTestSupport.waitUntil("the Alipay parameters", () -> unpaidOrders().contains("\"payType\":0"));
        ShopTestSupport.waitUntil("the wallet's answer", () -> ShadowToast.shownToastCount() > toasts);

        ZSLMyOrder2Activity orders = Robolectric.buildActivity(ZSLMyOrder2Activity.class).setup().get();
        // The server lists orders newest first, so row 0 is the order just submitted; it still
        // reads 待支付 because nothing here marks it paid.
        waitForOrders(orders, 3);
        ListView rows = orders.findViewById(R.id.myorder_listview);
        assertEquals("待支付", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_order_status)).getText().toString());
    }
}
