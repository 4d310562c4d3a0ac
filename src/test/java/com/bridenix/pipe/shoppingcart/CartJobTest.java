/*
 * Drives MainActivity's cart tab under Robolectric against the ShopServer that ShopTestSupport
 * starts, with the signed-in member's cart filled beforehand by direct calls. setUp builds a fresh
 * activity for every test, opens the cart and waits until the material tab's two rows are laid
 * out, so each test starts from the same screen. The helpers read texts by view id, either inside
 * one list row or anywhere in the window. They poll wherever the screen changes only after a
 * server answer, as loading, + and −, deleting and reloading do. The tests compare the total and
 * the count on the settle button with sums worked from the seeded prices.
 */
package com.bridenix.pipe.shoppingcart;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridenix.pipe.R;
import com.bridenix.pipe.ShopTestSupport;
import com.bridenix.pipe.main.activity.MainActivity;
import com.bridenix.pipe.main.fragment.ZSLCartFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;



/** The cart tab of MainActivity, and the rules of its totals. */
@RunWith(RobolectricTestRunner.class)
public class CartJobTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        ShopTestSupport.server();
        ShopTestSupport.login("13800000000", "abc123");
        // member 1's cart: two material lines (300.00 and 18.00) and one hydropower line (37.50)
        ShopTestSupport.addCartLine("4", "5kg", 2, "150.00");
        ShopTestSupport.addCartLine("6", "4寸", 1, "18.00");
        ShopTestSupport.addCartLine("1", "20mm", 3, "12.50");
        // setup() takes the activity through create, start and resume, so its views exist before
        // the cart tab is clicked.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        ShopTestSupport.click(main.findViewById(R.id.ly_cart));
        // Two rows are awaited: the two material lines, since the hydropower line shows only on
        // its own tab.
        waitForRows(2);
    }

    private void waitForRows(int n) {
        ShopTestSupport.waitUntil(n + " cart rows", () -> {
            ListView list = main.findViewById(R.id.listview_cart);
            // Both counts are checked. The adapter count shows that the data arrived, and the
            // child count shows that the rows are laid out, which row() needs because getChildAt
            // sees only laid-out children.
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == n && list.getChildCount() == n;
        });
    }

    /**
     * i is a child index, which equals the adapter position only while the list is not scrolled.
     */
    private View row(int i) {
        return ((ListView) main.findViewById(R.id.listview_cart)).getChildAt(i);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Searches the whole decor view, so it finds views outside the list, such as the total, the
     * settle button and the edit label.
     */
    private String text(int id) {
        return text(main.getWindow().getDecorView(), id);
    }

    private String total() {
        return text(R.id.tv_Total);
    }

    private String button() {
        return text(R.id.tv_Settlement);
    }

    private void waitForNumber(int i, String number) {
        // Polls because + and − change the shown number only asynchronously.
        ShopTestSupport.waitUntil("number " + number, () -> text(row(i), R.id.tv_itemCartNum).equals(number));
    }

    @Test
    public void memberChangesANumberAndDeletesALine() {
        assertEquals("编辑", text(R.id.right_tv));
        assertEquals("防水涂料", text(row(0), R.id.tv_itemcartName));

        // a number typed but not submitted: + adds one to the number the shop holds
        ((TextView) row(1).findViewById(R.id.tv_itemCartNum)).setText("4");
        ShopTestSupport.click(row(1).findViewById(R.id.img_itemcartAdd));
        waitForNumber(1, "2");
        // Only row 0 is checked, so the total is its 2 × 150.00 = 300.00; the hinge line, now 2 ×
        // 18.00, is not counted.
        ShopTestSupport.click(row(0).findViewById(R.id.cb_itemcart));
        assertEquals("合计：¥300.00", total());

        // In edit mode the settle button becomes delete and counts the checked lines, here just
        // row 0.
        ShopTestSupport.click(main.findViewById(R.id.right_tv));
        assertEquals("完成", text(R.id.right_tv));
        assertEquals("删除(1)", button());
        ShopTestSupport.click(main.findViewById(R.id.tv_Settlement));
        // The confirm button belongs to the dialog, not to the activity, so it is looked up
        // through the latest shown dialog.
        ShopTestSupport.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_deletesure));
        waitForRows(1);
        // The remaining line is unchecked, so nothing is summed; deleting also ends edit mode, as
        // the 编辑 label shows.
        assertEquals("合计：¥0.00", total());
        assertEquals("编辑", text(R.id.right_tv));

        // a reload shows what the server kept: the hinge at its new number, the pipe on its tab
        Object before = ((ListView) main.findViewById(R.id.listview_cart)).getAdapter();
        // The pause and resume is what makes the new adapter appear that the next line waits for.
        controller.pause().resume();
        ShopTestSupport.waitUntil("the reload", () -> ((ListView) main.findViewById(R.id.listview_cart)).getAdapter() != before);
        waitForRows(1);
        assertEquals("不锈钢合页", text(row(0), R.id.tv_itemcartName));
        assertEquals("2", text(row(0), R.id.tv_itemCartNum));
        ShopTestSupport.click(main.findViewById(R.id.tv_hydropower));
        waitForRows(1);
        assertEquals("PPR给水管", text(row(0), R.id.tv_itemcartName));
    }

    @Test
    public void totalsFollowSelectionNumbersAndTabs() {
        // cb_qx checks every line of the shown tab: 300.00 + 18.00 = 318.00 over 2 lines.
        ShopTestSupport.click(main.findViewById(R.id.cb_qx));
        assertEquals("合计：¥318.00", total());
        assertEquals("去结算(2)", button());
        // Unchecking row 1 takes its 18.00 off and drops the count to 1; checking it again
        // restores both.
        ShopTestSupport.click(row(1).findViewById(R.id.cb_itemcart));
        assertEquals("合计：¥300.00", total());
        assertEquals("去结算(1)", button());
        ShopTestSupport.click(row(1).findViewById(R.id.cb_itemcart));
        assertEquals("合计：¥318.00", total());

        // a checked line moves the total by its price: + by one unit, a typed number by the difference
        ShopTestSupport.click(row(1).findViewById(R.id.img_itemcartAdd));
        waitForNumber(1, "2");
        // Row 1 now stands at 2 × 18.00, so the total is 300.00 + 36.00 = 336.00.
        assertEquals("合计：¥336.00", total());
        TextView number = row(0).findViewById(R.id.tv_itemCartNum);
        number.requestFocus();
        number.setText("4");
        ((ZSLCartFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content)).handleAction("3");
        ShopTestSupport.waitUntil("the typed number", () -> total().equals("合计：¥636.00"));
        // a number of 1 is not reduced, nor asked of the shop
        ShopTestSupport.click(row(1).findViewById(R.id.img_itemcartReduce));
        waitForNumber(1, "1");
        // The second − at a number of 1 only shows the toast: the number stays 1 and the total
        // stays 600.00 + 18.00 = 618.00.
        ShopTestSupport.click(row(1).findViewById(R.id.img_itemcartReduce));
        assertEquals("只有 一个啦", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(row(1), R.id.tv_itemCartNum));
        assertEquals("合计：¥618.00", total());

        // each tab keeps its own total and count
        ShopTestSupport.click(main.findViewById(R.id.tv_hydropower));
        waitForRows(1);
        // Nothing is checked on the hydropower tab yet, so its total starts at 0.00; checking all
        // then gives 3 × 12.50 = 37.50.
        assertEquals("合计：¥0.00", total());
        ShopTestSupport.click(main.findViewById(R.id.cb_qx));
        assertEquals("合计：¥37.50", total());
        assertEquals("去结算(1)", button());
        ShopTestSupport.click(main.findViewById(R.id.tv_material));
        waitForRows(2);
        // Back on the material tab, its own 618.00 and count of 2 come back unchanged.
        assertEquals("合计：¥618.00", total());
        assertEquals("去结算(2)", button());
        // Every line is already checked here, so cb_qx unchecks them all.
        ShopTestSupport.click(main.findViewById(R.id.cb_qx));
        assertEquals("合计：¥0.00", total());
        assertEquals("去结算(0)", button());
    }

    @Test
    public void checkAllAndEditBeforeTheCartHasLoaded() {
        // This is a separate activity whose cart is never awaited. Plain performClick is used, and
        // only the fragment transaction is run, so the check-all and edit taps land before any
        // cart lines exist.
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        other.findViewById(R.id.ly_cart).performClick();
        other.getSupportFragmentManager().executePendingTransactions();
        other.findViewById(R.id.cb_qx).performClick();
        other.findViewById(R.id.right_tv).performClick();
        // With no lines loaded nothing can be checked, so delete counts 0.
        assertEquals("删除(0)", ((TextView) other.findViewById(R.id.tv_Settlement)).getText().toString());
    }
}
