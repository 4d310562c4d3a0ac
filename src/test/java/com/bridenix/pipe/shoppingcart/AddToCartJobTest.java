/*
 * Opens ZSLProduct2DetailActivity for one product id and works its "select" flow: a guest is sent
 * to the login screen, while a member gets an add-to-cart dialog with size tags in a flow layout,
 * a count, a save button and a cart button. detail waits until the name view is filled, so every
 * test starts after the server's detail answer has been shown. The member test keeps a
 * MainActivity alive so the cart button can close the detail and leave MainActivity's cart tab
 * showing the saved line. Two more tests lay out the tag container directly and build the dialog
 * by hand from DetailData that has no picture.
 */
package com.bridenix.pipe.shoppingcart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridenix.library.view.CustomDialog;
import com.bridenix.pipe.NetworkService.module.DetailData;
import com.bridenix.pipe.R;
import com.bridenix.pipe.ShopTestSupport;
import com.bridenix.pipe.category.activity.ZSLProduct2DetailActivity;
import com.bridenix.pipe.category.view.AddToCartDialog;
import com.bridenix.pipe.main.activity.MainActivity;
import com.bridenix.pipe.personinfo.activity.ZSLLoginActivity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** "select" on the product detail, the add-to-cart dialog, and the cart button. */
@RunWith(RobolectricTestRunner.class)
public class AddToCartJobTest {

    @Before
    public void setUp() throws Exception {
        ShopTestSupport.server();
    }

    private ZSLProduct2DetailActivity detail(String cId) {
        // The product id travels to the screen as the "CID" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZSLProduct2DetailActivity.class).putExtra("CID", cId);
        ZSLProduct2DetailActivity detail = Robolectric.buildActivity(ZSLProduct2DetailActivity.class, intent).setup().get();
        TextView name = detail.findViewById(R.id.name);
        // The detail loads asynchronously; an empty name means the answer has not arrived yet.
        ShopTestSupport.waitUntil("the detail", () -> name.getText().length() > 0);
        return detail;
    }

    @Test
    public void guestIsAskedToLogIn() {
        ZSLProduct2DetailActivity detail = detail("4");
        ShopTestSupport.click(detail.findViewById(R.id.select));
        assertEquals(ZSLLoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void memberAddsASpecificationAndOpensTheCart() {
        ShopTestSupport.login("13800000000", "abc123");
        // Built before the detail so it is there when the cart button closes the detail; the cart
        // row is read from it at the end.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ZSLProduct2DetailActivity detail = detail("4");
        assertEquals("150.00", ((TextView) detail.findViewById(R.id.price)).getText().toString());

        ShopTestSupport.click(detail.findViewById(R.id.select));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ShopTestSupport.click(dialog.findViewById(R.id.select));
        // Saving before any size is chosen is refused with a toast.
        assertEquals("请先选择规格", ShadowToast.getTextOfLatestToast());

        ViewGroup sizes = dialog.findViewById(R.id.flowlayout);
        // Product 4 has two sizes; choosing the second fetches its own price, hence the wait for
        // 520.00 in place of the detail's 150.00.
        assertEquals(2, sizes.getChildCount());
        ShopTestSupport.click(sizes.getChildAt(1).findViewById(R.id.tv_tagContent));
        TextView price = dialog.findViewById(R.id.price);
        ShopTestSupport.waitUntil("the 20kg price", () -> price.getText().toString().equals("520.00"));
        ShopTestSupport.click(dialog.findViewById(R.id.add));
        // One tap on add takes the count to 2.
        assertEquals("2", ((EditText) dialog.findViewById(R.id.edit_count)).getText().toString());
        ShopTestSupport.click(dialog.findViewById(R.id.select));
        ShopTestSupport.waitUntil("the save", () -> "加入购物车成功".equals(ShadowToast.getTextOfLatestToast()));

        // the cart button closes the detail and MainActivity shows the saved line on its cart tab
        ShopTestSupport.click(dialog.findViewById(R.id.ly_category));
        assertTrue(detail.isFinishing());
        ShopTestSupport.waitUntil("the cart row", () -> {
            ListView list = main.findViewById(R.id.listview_cart);
            return list != null && list.getChildCount() == 1;
        });
        ListView cart = main.findViewById(R.id.listview_cart);
        // The row carries the product name, the chosen size's price behind a yen sign, and the
        // count of 2.
        assertEquals("防水涂料", ((TextView) cart.getChildAt(0).findViewById(R.id.tv_itemcartName)).getText().toString());
        assertEquals("¥520.00", ((TextView) cart.getChildAt(0).findViewById(R.id.tv_itemcartPrice)).getText().toString());
        assertEquals("2", ((EditText) cart.getChildAt(0).findViewById(R.id.tv_itemCartNum)).getText().toString());
    }

    @Test
    public void specificationTagsStayInsideThePaddingAndTakeATagAddedWithoutParams() {
        ShopTestSupport.login("13800000000", "abc123");
        ShopTestSupport.click(detail("4").findViewById(R.id.select));
        ViewGroup sizes = ShadowDialog.getLatestDialog().findViewById(R.id.flowlayout);
        // Padding of 20 px at the sides and 10 px at top and bottom, so the first tag's place
        // shows it is honoured.
        sizes.setPadding(20, 10, 20, 10);
        // A bare CheckBox with no layout params must still go through measure and layout without
        // failing.
        sizes.addView(new CheckBox(sizes.getContext()));
        sizes.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        sizes.layout(0, 0, 400, sizes.getMeasuredHeight());
        assertEquals(20, sizes.getChildAt(0).getLeft());
        // 10 + 11 = 21: the top padding plus the tag's own margin.
        assertEquals(10 + 11, sizes.getChildAt(0).getTop()); // the top padding and the tag's margin
    }

    @Test
    public void productWithoutAPictureIsSaved() {
        ShopTestSupport.login("13800000000", "abc123");
        ZSLProduct2DetailActivity detail = detail("4");
        // The JSON has no picture field, so the dialog must build and save without an image.
        DetailData data = new Gson().fromJson("{\"cId\":\"4\",\"userPrice\":150,\"size\":[\"5kg\"]}", DetailData.class);
        Dialog dialog = new CustomDialog(R.layout.detail_dialog, detail, R.style.photo_edit_dialog_style);
        // The constructor wires up the dialog's views; the instance itself is not kept.
        new AddToCartDialog(dialog, detail, data);
        // Chooses the only size before saving.
        ShopTestSupport.click(((ViewGroup) dialog.findViewById(R.id.flowlayout)).getChildAt(0).findViewById(R.id.tv_tagContent));
        ShopTestSupport.click(dialog.findViewById(R.id.select));
        ShopTestSupport.waitUntil("the save", () -> "加入购物车成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
