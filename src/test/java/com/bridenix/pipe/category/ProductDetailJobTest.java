package com.bridenix.pipe.category;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.bridenix.pipe.R;
import com.bridenix.pipe.ShopTestSupport;
import com.bridenix.pipe.category.activity.ZSLProduct2DetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shopserver.ShopServer;

/** Job 6: a product's detail shows its name, pictures, the price for the member's role and its description page. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailJobTest {
    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = ShopTestSupport.server();
    }

    private static String text(ZSLProduct2DetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsTheProductAndSwitchesToTheRolePriceOnLogin() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZSLProduct2DetailActivity.class).putExtra("CID", "4");
        ZSLProduct2DetailActivity detail = Robolectric.buildActivity(ZSLProduct2DetailActivity.class, intent).setup().get();
        ShopTestSupport.waitUntil("the detail", () -> text(detail, R.id.name).equals("防水涂料"));
        assertEquals("1", text(detail, R.id.left));
        assertEquals("2", text(detail, R.id.right)); // two pictures
        assertEquals("150.00", text(detail, R.id.price)); // a guest sees the user price
        WebView description = detail.findViewById(R.id.desc);
        assertEquals(server.url() + "/page/commodity/4", shadowOf(description).getLastLoadedUrl());

        ShopTestSupport.login("13800000002", "abc123"); // 项目经理
        assertEquals("135.00", text(detail, R.id.price));
    }
}
