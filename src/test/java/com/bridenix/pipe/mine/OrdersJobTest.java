/*
 * Drives the material and hydropower order screens against the shop server, changing order states
 * through server.setOrderState and placing orders with placeOrders. rows, count, row and status
 * read the list through the pull-to-refresh wrapper. open, materialTab and detail move between
 * screens the way a user would. pay works the pay picker with real drawing and touch events, and
 * answered marks the end of a request by its loading dialog closing. The last tests build adapters
 * and the detail screen from hand-made orders to pin each state's label and buttons, and check
 * paging and a failed load.
 */
package com.bridenix.pipe.mine;

import static com.bridenix.pipe.ShopTestSupport.click;
import static com.bridenix.pipe.ShopTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bridenix.library.pulltorefresh.Pullable;
import com.bridenix.library.view.LoadingDialog;
import com.bridenix.pipe.NetworkService.module.LoginResponse;
import com.bridenix.pipe.NetworkService.module.QueryOrderList;
import com.bridenix.pipe.R;
import com.bridenix.pipe.ShopTestSupport;
import com.bridenix.pipe.common.UserInfoCache;
import com.bridenix.pipe.mine.activity.ZSLMyOrder2Activity;
import com.bridenix.pipe.mine.activity.ZSLMyOrderActivity;
import com.bridenix.pipe.mine.activity.ZSLMyOrderDetailActivity;
import com.bridenix.pipe.mine.activity.ZSLShuidianOrder2Activity;
import com.bridenix.pipe.mine.activity.ZSLShuidianOrderActivity;
import com.bridenix.pipe.mine.adapters.OrderListAdapter;
import com.bridenix.pipe.mine.adapters.OrderListAdapter2;
import com.bridenix.pipe.personinfo.activity.ZSLLoginActivity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import shopserver.ShopServer;

/**
 * Jobs 15-17: the material and hydropower order lists and the order detail; the state labels and
 * the list helper's branches. Native graphics: the pay picker picks the row it draws in its middle.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrdersJobTest {
    // Alipay's SDK answers 重复请求 to a pay within 3 s (SystemClock) of its last one, and the test
    // clock starts again with each test: each Alipay pay moves the clock on further.
    private static int alipayPays;
    /**
     * Kept so tests can change an order's state on the shop between steps.
     */
    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = ShopTestSupport.server();
    }

    /**
     * The list wraps its adapter in HeaderViewListAdapter when it adds its end-hint row, so this
     * unwraps it to count only orders; a plain adapter is returned as is.
     */
    private static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static int count(ListView list) {
        // Before the first load there is no adapter, and that counts as 0 so waits can poll from
        // the start.
        return rows(list) == null ? 0 : rows(list).getCount();
    }

    private static View row(ListView list, int position) {
        return rows(list).getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String status(ListView list, int position) {
        return text(row(list, position), R.id.tv_order_status);
    }

    private static ListView open(Class<? extends Activity> screen, int orders) {
        ListView list = Robolectric.buildActivity(screen).setup().get().findViewById(R.id.myorder_listview);
        // Polls until the asynchronous load shows exactly this many orders.
        waitUntil(orders + " orders", () -> count(list) == orders);
        return list;
    }

    private static void materialTab(ListView list, int tab) {
        ViewGroup tabs = ((Activity) list.getContext()).findViewById(R.id.order_type);
        // The index picks a child of the order_type strip; the tests use 1 for unpaid, 3 for
        // awaiting receipt and 4 for finished.
        click(tabs.getChildAt(tab).findViewById(R.id.content));
    }

    private static View detail(ListView list, int position) {
        // The position doubles as the row id; the detail screen is then built from the intent the
        // tap recorded.
        list.performItemClick(row(list, position), position, position);
        Intent intent = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        return Robolectric.buildActivity(ZSLMyOrderDetailActivity.class, intent).setup().get().getWindow().getDecorView();
    }

    private static boolean checked(View detail, int radio) {
        return ((RadioButton) detail.findViewById(radio)).isChecked();
    }

    private static void draw(View view) {
        // Bitmap.createBitmap throws for a zero width or height, so the view must already be laid
        // out. Drawing in native graphics mode is what makes the picker choose its middle row.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Pays a row: the picker shows 支付宝 then 微信; a drag to the wheel's end picks 微信. */
    private static void pay(ListView list, int position, boolean weChat) {
        // The static counter makes the advances 1, 2, 3… minutes, and every step is well past the
        // 3 s window. WeChat pays leave the clock alone.
        if (!weChat) ShadowSystemClock.advanceBy(Duration.ofMinutes(++alipayPays));
        click(row(list, position).findViewById(R.id.pay));
        Dialog picker = ShadowDialog.getLatestDialog();
        View wheel = picker.findViewById(R.id.loop_type);
        // The first draw settles the picker on its first choice, the Alipay option.
        draw(wheel);
        if (weChat) {
            // The finger goes down at the wheel's bottom edge and is lifted at its middle, which
            // scrolls the wheel up by half its height to its last entry. The second draw then
            // settles on the WeChat option.
            drag(wheel, wheel.getHeight(), wheel.getHeight() / 2, wheel.getHeight() / 2);
            draw(wheel);
        }
        click(picker.findViewById(R.id.submit));
        // The pay-parameter request shows a LoadingDialog; the pay is over once it closes.
        waitUntil("the pay parameters", OrdersJobTest::answered);
    }

    /** A finger put down at the first height, moved through the others and lifted at the last. */
    private static void drag(View view, int... ys) {
        // All events share one down time and are spaced 500 ms apart, with x fixed at 10.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            // The first height is always DOWN and the last always UP; with only two heights there
            // is no MOVE, and with a single height only DOWN is sent.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500 * i, action, 10, ys[i], 0));
        }
    }

    private static boolean answered() {
        // True only when the latest dialog is a LoadingDialog that is no longer showing; while the
        // picker is still the latest dialog, it stays false.
        return ShadowDialog.getLatestDialog() instanceof LoadingDialog && !ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void materialOrdersMoveThroughTabsOnReceiptAndOpenTheirDetail() {
        ShopTestSupport.login("13800000000", "abc123");
        // This member starts with two material orders, one finished and one awaiting receipt.
        ListView list = open(ZSLMyOrder2Activity.class, 2);
        assertEquals("已完成", status(list, 0));
        assertEquals("待收货", status(list, 1));

        materialTab(list, 3);
        waitUntil("the order to receive", () -> count(list) == 1);
        // type_2 is the receipt button; once the order is received it no longer belongs in the
        // receipt tab.
        click(row(list, 0).findViewById(R.id.type_2));
        waitUntil("the received order to leave the tab", () -> count(list) == 0);

        materialTab(list, 4);
        waitUntil("the finished orders", () -> count(list) == 2);
        View detail = detail(list, 1);
        assertEquals("已完成", text(detail, R.id.status));
        assertEquals("￥300.0", text(detail, R.id.zongjine));
        // The WeChat radio shows the way this finished order was paid.
        assertTrue(checked(detail, R.id.radio_weixin));
        assertEquals("防水涂料", text(row(detail.findViewById(R.id.listview), 0), R.id.product_name));
    }

    @Test
    public void unpaidMaterialOrdersPayAgainWithEitherWalletAndCancel() {
        // Both material orders are made unpaid before signing in, so the lists show them in state
        // 0.
        server.setOrderState("501", 0);
        server.setOrderState("502", 0);
        ShopTestSupport.login("13800000000", "abc123");
        ListView list = open(ZSLMyOrder2Activity.class, 2);
        materialTab(list, 1);
        // The tab reload shows a loading dialog too, so the same check tells when its rows are in.
        waitUntil("the tab's orders", OrdersJobTest::answered);
        assertEquals(2, count(list));
        pay(list, 1, true); // then another order with the same wallet: the shop is asked for it too
        pay(list, 0, true);
        pay(list, 1, false);
        // No wallet is present in the test, so the Alipay pay ends in its failure toast.
        waitUntil("the wallet's answer", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

        // No wallet paid: both are still unpaid, each with the way the shop was last asked for.
        ListView again = open(ZSLMyOrder2Activity.class, 2);
        assertEquals("待支付", status(again, 0));
        assertEquals("待支付", status(again, 1));
        assertTrue(checked(detail(again, 0), R.id.radio_weixin));
        assertTrue(checked(detail(again, 1), R.id.radio_zhifubao));

        // The cancel button removes the order from the list and shows its own toast.
        click(row(again, 0).findViewById(R.id.cancle));
        waitUntil("the cancelled order to go", () -> count(again) == 1);
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hydropowerOrdersPayInTheirTabsAndOpenTheirDetail() {
        ShopTestSupport.login("13800000002", "abc123");
        // This member starts with one hydropower order, which the list labels as awaiting receipt.
        ListView list = open(ZSLShuidianOrder2Activity.class, 1);
        Activity screen = (Activity) list.getContext();
        assertEquals("待收货", status(list, 0));
        pay(list, 0, false);
        waitUntil("the wallet's answer", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

        // R.id.third is the finished tab, which is empty while the order is still in its earlier
        // state.
        click(screen.findViewById(R.id.third));
        waitUntil("no finished order", () -> count(list) == 0);
        // For hydropower orders state 1 is labelled finished (see the label tables below);
        // clicking the tab again reloads it.
        server.setOrderState("503", 1);
        click(screen.findViewById(R.id.third));
        waitUntil("the finished order", () -> count(list) == 1);
        assertEquals("已完成", status(list, 0));

        View detail = detail(list, 0);
        assertEquals("已完成", text(detail, R.id.status));
        assertTrue(checked(detail, R.id.radio_zhifubao));
    }

    @Test
    public void hydropowerPayAsksTheShopForEachOrderAndAgainAfterARefusal() throws IOException {
        // Two fresh hydropower orders for member 1, each from its own cart line.
        String older = placeOrders("1", "20mm", 1);
        String newer = placeOrders("1", "20mm", 1);
        // State 2 is where a hydropower row shows its pay button (the "V" under pay in the table
        // below).
        server.setOrderState(older, 2);
        server.setOrderState(newer, 2);
        ShopTestSupport.login("13800000000", "abc123");
        ListView list = open(ZSLShuidianOrder2Activity.class, 2);
        server.setOrderState(newer, 1); // the shop refuses its pay once, and takes it again later
        pay(list, 0, true);
        server.setOrderState(newer, 2);
        pay(list, 0, true);
        pay(list, 1, true); // another order with the same wallet is asked for too
    }

    @Test
    public void theOlderOrderScreensEmptyForAnEmptyTabAndLetASignedOutMemberLeave() {
        // With nobody signed in, setup sends the member to the login screen.
        ActivityController<ZSLShuidianOrderActivity> signedOut = Robolectric.buildActivity(ZSLShuidianOrderActivity.class).setup();
        assertEquals(ZSLLoginActivity.class.getName(), shadowOf(signedOut.get()).getNextStartedActivity().getComponent().getClassName());
        // Walks the lifecycle as if the user came back from login without signing in.
        signedOut.pause().stop().restart().start().resume(); // back from the login screen, still signed out
        // Coming back still signed out closes the screen instead of opening login again.
        assertTrue(signedOut.get().isFinishing());
        assertNull(shadowOf(signedOut.get()).getNextStartedActivity());

        ShopTestSupport.login("13800000002", "abc123");
        ListView hydropower = open(ZSLShuidianOrderActivity.class, 1);
        // The older hydropower screen shows an empty finished tab without failing.
        click(((Activity) hydropower.getContext()).findViewById(R.id.third));
        waitUntil("no finished order", () -> count(hydropower) == 0);
        ShopTestSupport.login("13800000000", "abc123");
        ListView material = open(ZSLMyOrderActivity.class, 2);
        materialTab(material, 1);
        waitUntil("no unpaid order", () -> count(material) == 0);
    }

    private static QueryOrderList order(int state) {
        // Gson's fromJson(String) reads leniently, so the unquoted names and single-quoted strings
        // parse. Only orderState changes between calls.
        return new Gson().fromJson("{orderId:'9',orderState:" + state + ",payPrice:12.5,"
                + "orderDetailList:[{cname:'瓷砖胶',sizeName:'规格',size:'20kg',number:1}]}", QueryOrderList.class);
    }

    /** The row's label, then per view: V shown, G hidden, - not in the row. */
    private static String shown(View row, int... ids) {
        // For example "待支付 VG-": the label, then the first view shown, the second hidden and the
        // third missing from the row.
        StringBuilder s = new StringBuilder(text(row, R.id.tv_order_status)).append(' ');
        for (int id : ids) {
            View view = row.findViewById(id);
            s.append(view == null ? '-' : view.getVisibility() == View.VISIBLE ? 'V' : 'G');
        }
        return s.toString();
    }

    @Test
    public void eachOrderStateShowsItsLabelAndButtonsInBothLists() {
        // A plain Activity hosts the adapters so rows inflate outside the order screens; it is
        // passed as both constructor arguments.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<QueryOrderList> orders = new ArrayList<>();
        for (int state = 0; state <= 3; state++) orders.add(order(state));
        ListView list = new ListView(host);
        // material: cancel and pay (type_1), receipt (type_2), finished mark
        String[] material = {"待支付 VG-", "已支付 --G", "待收货 GV-", "已完成 --V"};
        list.setAdapter(new OrderListAdapter(host, host, orders));
        for (int state = 0; state <= 3; state++) {
            assertEquals(material[state], shown(row(list, state), R.id.type_1, R.id.type_2, R.id.status_finish));
        }
        // The order is added after setAdapter, yet row 4 for state −1 must still be built, even if
        // it is empty.
        orders.add(order(-1)); // a cancelled order gets an empty row
        assertNotNull(row(list, 4));
        // hydropower: pay, finished mark, cancel, receipt
        String[] hydropower = {"待收货 -G--", "已完成 -V--", "待收货 V-GG", "已完成 -V--"};
        list.setAdapter(new OrderListAdapter2(host, host, orders));
        for (int state = 0; state <= 3; state++) {
            assertEquals(hydropower[state], shown(row(list, state), R.id.pay, R.id.status_finish, R.id.cancle, R.id.type_2));
        }
    }

    @Test
    public void theDetailLabelsEachStateByTheOrdersKind() {
        // Each expected string is the status text, a space and the info text; only unpaid material
        // orders carry an info line.
        String[] material = {"待支付 等待买家付款", "已支付 ", "待收货 ", "已完成 "};
        String[] hydropower = {"待收货 等待卖家付款", "已完成 ", "待收货 等待卖家付款"};
        for (boolean isShuiDian : new boolean[]{false, true}) {
            String[] labels = isShuiDian ? hydropower : material;
            for (int state = 0; state < labels.length; state++) {
                // The serialized order and the isShuiDian flag are all the detail screen needs
                // here; no list or server request is involved.
                Intent intent = new Intent().putExtra("orderDetail", order(state)).putExtra("isShuiDian", isShuiDian);
                Activity detail = Robolectric.buildActivity(ZSLMyOrderDetailActivity.class, intent).setup().get();
                View shown = detail.getWindow().getDecorView();
                assertEquals(labels[state], text(shown, R.id.status) + " " + text(shown, R.id.info));
            }
        }
    }

    /** Places orders for member 1 straight at the shop, as earlier checkouts would have; returns the last one's id. */
    private String placeOrders(String cId, String size, int times) throws IOException {
        // Adds one cart line for member 1 with the given product and size.
        ShopTestSupport.post("/shoppingCar/save?mId=1&number=1&commPrice=10&cId=" + cId + "&size=" + size);
        // The greedy leading (?s).* backtracks to the last "scId" in the reply, so the most
        // recently listed line's id is taken. If nothing matches, the whole reply is kept.
        String scId = ShopTestSupport.post("/shoppingCar/get?mId=1").replaceAll("(?s).*\"scId\":\"(\\d+)\".*", "$1"); // the last line listed
        String orderId = null;
        // Confirms the same cart line times times and keeps only the last order id; with times 0
        // the method returns null.
        for (int i = 0; i < times; i++) orderId = ShopTestSupport.post("/order/confirm?mId=1&maId=1&scId=" + scId).replaceAll("(?s).*\"orderId\":\"(\\d+)\".*", "$1");
        return orderId;
    }

    /** Scrolls the list to its end and drags it up further, as a user asks for the next page. */
    private static void pullUp(ListView list) {
        // setSelection takes effect only after layout, so the list is scrolled and idled for 100
        // ms again and again until it reports that it can be pulled up.
        waitUntil("the list's end", () -> {
            list.setSelection(list.getCount() - 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ((Pullable) list).canPullUp();
        });
        // Drags the pull layout around the list from y 300 up to 150, the finger motion that asks
        // for the next page.
        drag((View) list.getParent(), 300, 280, 150, 150);
    }

    @Test
    public void orderListsLoadOnlyTheirKindPageByPageAndShowFailures() throws IOException {
        // Eleven material orders join the member's two, making 13; the single hydropower order
        // must not appear in the material list.
        placeOrders("4", "5kg", 11);
        placeOrders("1", "20mm", 1);
        ShopTestSupport.login("13800000000", "abc123");
        // The first page holds 10 orders.
        ListView material = open(ZSLMyOrder2Activity.class, 10);
        for (int i = 0; i < 10; i++) assertNotEquals("PPR给水管", text(row(material, i), R.id.tv_order_desc));
        pullUp(material);
        // The second pull brings the remaining 3.
        waitUntil("the second page", () -> count(material) == 13);
        pullUp(material);
        // The last row of the wrapped adapter is the end-hint row, not an order.
        View end = material.getAdapter().getView(material.getAdapter().getCount() - 1, null, material);
        waitUntil("the end of the list", () -> end.findViewById(R.id.show).getVisibility() == View.VISIBLE);
        // The third pull adds no orders.
        assertEquals(13, count(material));
        // Position 13 lies past the orders and its id is −1, so the tap must start nothing.
        material.performItemClick(end, 13, -1); // the end hint's row opens nothing
        assertNull(shadowOf((Activity) material.getContext()).getNextStartedActivity());

        ListView hydropower = open(ZSLShuidianOrder2Activity.class, 1);
        // The hydropower list holds only the one hydropower order.
        assertEquals("PPR给水管", text(row(hydropower, 0), R.id.tv_order_desc));

        // a member the shop no longer knows
        UserInfoCache.getInstance().saveUser(new Gson().fromJson("{status:1,data:{mId:'99'}}", LoginResponse.class),
                RuntimeEnvironment.getApplication());
        // An id the shop doesn't know leaves the list empty, and the shop's error text is shown as
        // a toast.
        open(ZSLMyOrder2Activity.class, 0);
        waitUntil("the failure", () -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
