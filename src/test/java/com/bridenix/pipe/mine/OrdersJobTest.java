package com.bridenix.pipe.mine;

import static com.bridenix.pipe.ShopTestSupport.click;
import static com.bridenix.pipe.ShopTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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

import com.bridenix.library.view.LoadingDialog;
import com.bridenix.pipe.NetworkService.module.LoginResponse;
import com.bridenix.pipe.NetworkService.module.QueryOrderList;
import com.bridenix.pipe.R;
import com.bridenix.pipe.ShopTestSupport;
import com.bridenix.pipe.common.UserInfoCache;
import com.bridenix.pipe.mine.activity.ZSLMyOrder2Activity;
import com.bridenix.pipe.mine.activity.ZSLMyOrderDetailActivity;
import com.bridenix.pipe.mine.activity.ZSLShuidianOrder2Activity;
import com.bridenix.pipe.mine.adapters.OrderListAdapter;
import com.bridenix.pipe.mine.adapters.OrderListAdapter2;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import shopserver.ShopServer;

/**
 * Jobs 15-17: the material and hydropower order lists (tabs, pages, receipt, cancel, paying again)
 * and the order detail; the state labels and the list helper's branches.
 * Native graphics: the pay picker's wheel picks the row it draws in its middle.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrdersJobTest {
    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = ShopTestSupport.server();
    }

    private static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static int count(ListView list) {
        return rows(list) == null ? 0 : rows(list).getCount();
    }

    private static View row(ListView list, int position) {
        return rows(list).getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static ListView open(Class<? extends Activity> screen, int orders) {
        ListView list = Robolectric.buildActivity(screen).setup().get().findViewById(R.id.myorder_listview);
        waitUntil(orders + " orders", () -> count(list) == orders);
        return list;
    }

    private static void materialTab(ListView list, int tab) {
        ViewGroup tabs = ((Activity) list.getContext()).findViewById(R.id.order_type);
        click(tabs.getChildAt(tab).findViewById(R.id.content));
    }

    private static ZSLMyOrderDetailActivity detail(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
        Intent intent = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        return Robolectric.buildActivity(ZSLMyOrderDetailActivity.class, intent).setup().get();
    }

    private static boolean checked(Activity detail, int radio) {
        return ((RadioButton) detail.findViewById(radio)).isChecked();
    }

    /** Pays a row: the picker shows 支付宝 then 微信; a drag to the wheel's end picks 微信. */
    private static void pay(ListView list, int position, boolean weChat) {
        click(row(list, position).findViewById(R.id.pay));
        Dialog picker = ShadowDialog.getLatestDialog();
        View wheel = picker.findViewById(R.id.loop_type);
        draw(wheel);
        if (weChat) {
            long t = SystemClock.uptimeMillis();
            int h = wheel.getHeight();
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, h, 0));
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 10, h / 2, 0));
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, h / 2, 0));
            draw(wheel);
        }
        click(picker.findViewById(R.id.submit));
        waitUntil("the pay parameters", () -> ShadowDialog.getLatestDialog() instanceof LoadingDialog
                && !ShadowDialog.getLatestDialog().isShowing());
    }

    private static void draw(View view) {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void materialOrdersMoveThroughTabsOnReceiptAndOpenTheirDetail() {
        ShopTestSupport.login("13800000000", "abc123");
        ListView list = open(ZSLMyOrder2Activity.class, 2);
        assertEquals("已完成", text(row(list, 0), R.id.tv_order_status));
        assertEquals("待收货", text(row(list, 1), R.id.tv_order_status));

        materialTab(list, 3);
        waitUntil("the order to receive", () -> count(list) == 1);
        click(row(list, 0).findViewById(R.id.type_2));
        waitUntil("the received order to leave the tab", () -> count(list) == 0);

        materialTab(list, 4);
        waitUntil("the finished orders", () -> count(list) == 2);
        ZSLMyOrderDetailActivity detail = detail(list, 1);
        assertEquals("已完成", text(detail, R.id.status));
        assertEquals("张三", text(detail, R.id.name));
        assertEquals("四川省成都市武侯区天府大道100号", text(detail, R.id.order_address));
        assertEquals("￥300.0", text(detail, R.id.zongjine));
        assertTrue(checked(detail, R.id.radio_weixin));
        ListView goods = detail.findViewById(R.id.listview);
        assertEquals("防水涂料", text(row(goods, 0), R.id.product_name));
        assertEquals("规格：5kg", text(row(goods, 0), R.id.model));
    }

    @Test
    public void unpaidMaterialOrdersPayAgainWithEitherWalletAndCancel() {
        server.setOrderState("501", 0);
        server.setOrderState("502", 0);
        ShopTestSupport.login("13800000000", "abc123");
        ListView list = open(ZSLMyOrder2Activity.class, 2);
        materialTab(list, 1);
        waitUntil("the tab's reload", () -> ShadowDialog.getLatestDialog() instanceof LoadingDialog
                && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, count(list));
        pay(list, 0, true);
        pay(list, 1, false);
        waitUntil("the wallet answer " + ShadowToast.getTextOfLatestToast(), () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

        // No wallet paid: both are still unpaid, each with the way the shop was last asked for.
        ListView again = open(ZSLMyOrder2Activity.class, 2);
        assertEquals("待支付", text(row(again, 0), R.id.tv_order_status));
        assertEquals("待支付", text(row(again, 1), R.id.tv_order_status));
        assertTrue(checked(detail(again, 0), R.id.radio_weixin));
        assertTrue(checked(detail(again, 1), R.id.radio_zhifubao));

        click(row(again, 0).findViewById(R.id.cancle));
        waitUntil("the cancelled order to go", () -> count(again) == 1);
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hydropowerOrdersPayInTheirTabsAndOpenTheirDetail() {
        ShopTestSupport.login("13800000002", "abc123");
        ListView list = open(ZSLShuidianOrder2Activity.class, 1);
        Activity screen = (Activity) list.getContext();
        View order = row(list, 0);
        assertEquals("待收货", text(order, R.id.tv_order_status));
        assertEquals(View.GONE, order.findViewById(R.id.cancle).getVisibility());
        pay(list, 0, false);
        waitUntil("the wallet answer " + ShadowToast.getTextOfLatestToast(), () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

        click(screen.findViewById(R.id.third));
        waitUntil("no finished order", () -> count(list) == 0);
        server.setOrderState("503", 1);
        click(screen.findViewById(R.id.third));
        waitUntil("the finished order", () -> count(list) == 1);
        assertEquals("已完成", text(row(list, 0), R.id.tv_order_status));

        ZSLMyOrderDetailActivity detail = detail(list, 0);
        assertEquals("已完成", text(detail, R.id.status));
        assertEquals("李四", text(detail, R.id.name));
        assertEquals("￥22.0", text(detail, R.id.zongjine));
        assertTrue(checked(detail, R.id.radio_zhifubao));
    }

    private static QueryOrderList order(int state) {
        return new Gson().fromJson("{orderId:'9',orderState:" + state + ",payPrice:12.5,payType:1,"
                + "orderDetailList:[{cname:'瓷砖胶',sizeName:'规格',size:'20kg',number:1}]}", QueryOrderList.class);
    }

    private static int visibility(View row, int id) {
        View view = row.findViewById(id);
        return view == null ? -1 : view.getVisibility();
    }

    @Test
    public void eachOrderStateShowsItsLabelAndButtonsInBothLists() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<QueryOrderList> orders = new ArrayList<>();
        for (int state = 0; state <= 3; state++) orders.add(order(state));
        ListView list = new ListView(host);
        // material: label, pay buttons (type_1), receipt button (type_2), finished mark
        String[] material = {"待支付", "已支付", "待收货", "已完成"};
        int[][] materialViews = {{View.VISIBLE, View.GONE, -1}, {-1, -1, View.GONE}, {View.GONE, View.VISIBLE, -1},
                {-1, -1, View.VISIBLE}};
        list.setAdapter(new OrderListAdapter(host, host, orders));
        for (int state = 0; state <= 3; state++) {
            View row = row(list, state);
            assertEquals(material[state], text(row, R.id.tv_order_status));
            assertEquals("12.50", text(row, R.id.tv_order_price));
            assertEquals(materialViews[state][0], visibility(row, R.id.type_1));
            assertEquals(materialViews[state][1], visibility(row, R.id.type_2));
            assertEquals(materialViews[state][2], visibility(row, R.id.status_finish));
        }
        // hydropower: label, pay button, finished mark; no cancel or receipt
        String[] hydropower = {"待收货", "已完成", "待收货", "已完成"};
        int[][] hydropowerViews = {{-1, View.GONE}, {-1, View.VISIBLE}, {View.VISIBLE, -1}, {-1, View.VISIBLE}};
        list.setAdapter(new OrderListAdapter2(host, host, orders));
        for (int state = 0; state <= 3; state++) {
            View row = row(list, state);
            assertEquals(hydropower[state], text(row, R.id.tv_order_status));
            assertEquals(hydropowerViews[state][0], visibility(row, R.id.pay));
            assertEquals(hydropowerViews[state][1], visibility(row, R.id.status_finish));
            assertNotEquals(View.VISIBLE, visibility(row, R.id.cancle));
            assertNotEquals(View.VISIBLE, visibility(row, R.id.type_2));
        }
    }

    @Test
    public void theDetailLabelsEachStateByTheOrdersKind() {
        String[][] material = {{"待支付", "等待买家付款"}, {"已支付", ""}, {"待收货", ""}, {"已完成", ""}};
        String[][] hydropower = {{"待收货", "等待卖家付款"}, {"已完成", ""}, {"待收货", "等待卖家付款"}};
        for (int state = 0; state <= 3; state++) {
            for (boolean isShuiDian : new boolean[]{false, true}) {
                String[][] labels = isShuiDian ? hydropower : material;
                if (state >= labels.length) continue;
                Intent intent = new Intent().putExtra("orderDetail", order(state)).putExtra("isShuiDian", isShuiDian);
                Activity detail = Robolectric.buildActivity(ZSLMyOrderDetailActivity.class, intent).setup().get();
                assertEquals(labels[state][0], text(detail, R.id.status));
                assertEquals(labels[state][1], text(detail, R.id.info));
            }
        }
    }

    /** Places orders for member 1 straight at the shop, as earlier checkouts would have. */
    private void placeOrders(String cId, String size, String price, String kind, int times) throws IOException {
        post("/shoppingCar/save?mId=1&cId=" + cId + "&size=" + size + "&number=1&commPrice=" + price);
        String scId = JsonParser.parseString(post("/shoppingCar/get?mId=1")).getAsJsonObject().getAsJsonObject("data")
                .getAsJsonArray(kind).get(0).getAsJsonObject().get("scId").getAsString();
        for (int i = 0; i < times; i++) post("/order/confirm?mId=1&maId=1&scId=" + scId);
    }

    private String post(String path) throws IOException {
        Request request = new Request.Builder().url(server.apiUrl() + path).post(RequestBody.create(null, new byte[0])).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /** Drags the list up past its end, as a user asks for the next page. */
    private static void pullUp(ListView list) {
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        View layout = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 280, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 150, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 150, 0));
    }

    @Test
    public void orderListsLoadOnlyTheirKindPageByPageAndShowFailures() throws IOException {
        placeOrders("4", "5kg", "150", "stuffList", 11);
        placeOrders("1", "20mm", "12.5", "hydropowerList", 1);
        ShopTestSupport.login("13800000000", "abc123");
        ListView material = open(ZSLMyOrder2Activity.class, 10);
        for (int i = 0; i < 10; i++) assertNotEquals("PPR给水管", text(row(material, i), R.id.tv_order_desc));
        pullUp(material);
        waitUntil("the second page", () -> count(material) == 13);
        pullUp(material);
        View noMore = material.getAdapter().getView(material.getAdapter().getCount() - 1, null, material).findViewById(R.id.show);
        waitUntil("the end of the list", () -> noMore.getVisibility() == View.VISIBLE);
        assertEquals(13, count(material));

        ListView hydropower = open(ZSLShuidianOrder2Activity.class, 1);
        assertEquals("PPR给水管", text(row(hydropower, 0), R.id.tv_order_desc));

        // a member the shop does not know any more
        UserInfoCache.getInstance().saveUser(new Gson().fromJson("{status:1,data:{mId:'99'}}", LoginResponse.class),
                RuntimeEnvironment.getApplication());
        ListView failed = open(ZSLMyOrder2Activity.class, 0);
        waitUntil("the failure", () -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
