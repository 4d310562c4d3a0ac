/*
 * Drives the address screens through Robolectric against the shop server from ShopTestSupport,
 * signed in as a member who starts with two addresses. open builds the list screen and waits for
 * its rows, row and text read one row's labels, and submit fills and sends the form that the list
 * last started. Each change is checked by opening a fresh list, so what the test sees was saved,
 * not just shown. The last test uses the list in order-picking mode and reads back the address
 * that the screen returns.
 */
package com.bridenix.pipe.mine;

import static com.bridenix.pipe.ShopTestSupport.click;
import static com.bridenix.pipe.ShopTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridenix.pipe.R;
import com.bridenix.pipe.ShopTestSupport;
import com.bridenix.pipe.mine.activity.ZSLManageAddressActivity;
import com.bridenix.pipe.mine.activity.ZSLModifyAddressActivity;
import com.bridenix.pipe.mine.model.ZSLManageAddressBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The member's addresses: list, add, edit, set default, delete, and pick one for an order. */
@RunWith(RobolectricTestRunner.class)
public class AddressJobTest {

    /**
     * Runs before every test, so each one begins with the shop's starting data and this member
     * signed in; the two addresses asserted below are the ones this member starts with.
     */
    @Before
    public void setUp() throws Exception {
        ShopTestSupport.server();
        ShopTestSupport.login("13800000000", "abc123");
    }

    private static ListView open(boolean forAnOrder, int addresses) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZSLManageAddressActivity.class);
        // The "oderGetAddress" extra sets the mode: false manages the addresses, and true makes a
        // row tap hand that address back to the caller, as the last test checks.
        Activity screen = Robolectric.buildActivity(ZSLManageAddressActivity.class, intent.putExtra("oderGetAddress", forAnOrder))
                .setup().get();
        ListView list = screen.findViewById(R.id.listview_address);
        // The rows arrive asynchronously, so this polls until an adapter exists and holds exactly
        // the expected count; a wrong count fails here as a timeout, not as an assertion.
        waitUntil(addresses + " addresses", () -> list.getAdapter() != null && list.getAdapter().getCount() == addresses);
        return list;
    }

    private static View row(ListView list, int position) {
        // Passing a null convertView builds a new row on every call, so labels read after a change
        // reflect the adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Fills the form the list opened and submits it; returns the toast once the form closes. */
    private static String submit(ListView list, String receiver, String phone, String address) {
        // The add and modify clicks only record a start request; the form is built by hand from
        // the intent the list screen recorded.
        Intent intent = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        Activity form = Robolectric.buildActivity(ZSLModifyAddressActivity.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.et_receiver)).setText(receiver);
        ((EditText) form.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) form.findViewById(R.id.et_address)).setText(address);
        click(form.findViewById(R.id.tv_submitAddress));
        // An empty receiver fails the form's own check and the form stays open, so waiting for it
        // to finish would never end; the toast is read at once.
        if (receiver.isEmpty()) return ShadowToast.getTextOfLatestToast();
        waitUntil("the form to close", form::isFinishing);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void addressesAreListedAddedAndEdited() {
        ListView list = open(false, 2);
        assertEquals("收货地址：四川省成都市武侯区天府大道100号", text(row(list, 0), R.id.tv_address));
        assertEquals("默认地址", text(row(list, 0), R.id.tv_setDefault));
        assertEquals("设为默认地址", text(row(list, 1), R.id.tv_setDefault));

        View add = ((Activity) list.getContext()).findViewById(R.id.right_tv);
        click(add);
        assertEquals("输入信息不完整", submit(list, "", "", ""));
        click(add);
        assertEquals("添加成功", submit(list, "王五", "13700000000", "广东省广州市天河区体育西路1号"));
        // A new list screen reloads from the shop, so the third row proves the address was saved,
        // and it is not the default.
        list = open(false, 3);
        assertEquals("王五", text(row(list, 2), R.id.tv_recriver));
        assertEquals("设为默认地址", text(row(list, 2), R.id.tv_setDefault));

        // Row 2's modify button opens the same form, which submit overwrites with the new address.
        click(row(list, 2).findViewById(R.id.tv_modify));
        assertEquals("修改成功", submit(list, "王五", "13700000000", "广东省深圳市南山区科技园2#楼"));
        list = open(false, 3);
        assertEquals("收货地址：广东省深圳市南山区科技园2#楼", text(row(list, 2), R.id.tv_address));
    }

    @Test
    public void anotherAddressBecomesDefaultAndOneIsDeletedAfterTheConfirmDialog() {
        ListView list = open(false, 2);
        click(row(list, 1).findViewById(R.id.tv_setDefault));
        // The label flips in place on the clicked row, and row 0 loses it in the same update.
        waitUntil("the new default", () -> "默认地址".equals(text(row(list, 1), R.id.tv_setDefault)));
        assertEquals("设为默认地址", text(row(list, 0), R.id.tv_setDefault));
        // A fresh screen shows the new default survived a reload.
        ListView reloaded = open(false, 2);
        assertEquals("默认地址", text(row(reloaded, 1), R.id.tv_setDefault));

        click(row(reloaded, 0).findViewById(R.id.tv_delete));
        waitUntil("the confirm dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_deletesure) != null);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_deletesure));
        // The row count drops right after the confirm click, with no wait.
        assertEquals(1, reloaded.getAdapter().getCount());
        // After the first address is deleted, the other address is the only one left.
        assertEquals("收货地址：四川省成都市锦江区春熙路8号", text(row(open(false, 1), 0), R.id.tv_address));
    }

    @Test
    public void anOrderPicksAnAddressFromTheList() {
        ListView list = open(true, 2);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tv_setDefault).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.tv_setDefault).getVisibility());

        // Stands for a tap on row 1: in order mode the screen finishes with RESULT_OK and the
        // row's bean under "addressDetail", which the asserts below check.
        list.performItemClick(row(list, 1), 1, 1);
        Activity screen = (Activity) list.getContext();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        ZSLManageAddressBean picked = (ZSLManageAddressBean) shadowOf(screen).getResultIntent().getSerializableExtra("addressDetail");
        assertEquals("2", picked.getMaId());
        assertEquals("四川省成都市锦江区春熙路8号", picked.getAddress());
    }
}
