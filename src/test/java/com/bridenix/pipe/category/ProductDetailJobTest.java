/*
 * Drives the product detail screen under Robolectric against the shop server from ShopTestSupport,
 * opening it for product "4" through the "CID" extra. Each test waits until the product name has
 * loaded before reading views by id. The first test checks the text, the price and the description
 * page, then reads the price again after a login. The others take the screen's ZSLAutoViewpager
 * and feed it sources built by banner() to check page counts and the auto-scroll timer.
 */
package com.bridenix.pipe.category;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.bridenix.library.view.ZSLAutoViewpager;
import com.bridenix.pipe.R;
import com.bridenix.pipe.ShopTestSupport;
import com.bridenix.pipe.category.activity.ZSLProduct2DetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import shopserver.ShopServer;

/** A product's detail shows its name, pictures, the price for the member's role and its description page. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailJobTest {
    /**
     * Kept so that expected addresses can be built from the server's base url.
     */
    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = ShopTestSupport.server();
    }

    /**
     * Reads a view's current text; the id must name a TextView, or the cast fails.
     */
    private static String text(ZSLProduct2DetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsTheProductAndSwitchesToTheRolePriceOnLogin() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZSLProduct2DetailActivity.class).putExtra("CID", "4");
        ZSLProduct2DetailActivity detail = Robolectric.buildActivity(ZSLProduct2DetailActivity.class, intent).setup().get();
        // Results arrive asynchronously, so nothing is asserted until the name shows.
        ShopTestSupport.waitUntil("the detail", () -> text(detail, R.id.name).equals("防水涂料"));
        // The picture indicator starts on the first picture.
        assertEquals("1", text(detail, R.id.left));
        assertEquals("2", text(detail, R.id.right)); // two pictures
        assertEquals("150.00", text(detail, R.id.price)); // a guest sees the user price
        WebView description = detail.findViewById(R.id.desc);
        // The description page is the server's commodity page for the same id as the CID extra, 4.
        assertEquals(server.url() + "/page/commodity/4", shadowOf(description).getLastLoadedUrl());

        ShopTestSupport.login("13800000002", "abc123"); // 项目经理
        // Checked straight after the login with no further wait, so the shown price must follow
        // the login without any other step.
        assertEquals("135.00", text(detail, R.id.price));
    }

    /** A banner over picture addresses, as the detail screen builds one. */
    private static ZSLAutoViewpager.BannerSource banner(List<String> urls) {
        // Pictures come only from the url list; the resource id 0 and the empty click and
        // overscroll handlers give the pager nothing else to show or do.
        return new ZSLAutoViewpager.BannerSource() {
            public int getCount() { return urls.size(); }
            public String getImageUrl(int i) { return urls.get(i); }
            public int getImageResource(int i) { return 0; }
            public void onItemClick(int position) { }
            public void onOverScroll() { }
        };
    }

    /**
     * Same opening steps as the first test, but returns the controller so a test can drive the
     * screen's later lifecycle.
     */
    private ActivityController<ZSLProduct2DetailActivity> openDetail() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZSLProduct2DetailActivity.class).putExtra("CID", "4");
        ActivityController<ZSLProduct2DetailActivity> controller = Robolectric.buildActivity(ZSLProduct2DetailActivity.class, intent).setup();
        ShopTestSupport.waitUntil("the detail", () -> text(controller.get(), R.id.name).equals("防水涂料"));
        return controller;
    }

    @Test
    public void bannerTakesAnEmptyListAndPictureAddressesSetTwice() {
        ZSLAutoViewpager pager = openDetail().get().findViewById(R.id.viewpager);
        // An empty list must give an adapter with zero pages rather than fail.
        pager.setUnlimitPages(false, false, banner(Collections.emptyList()));
        assertEquals(0, pager.getAdapter().getCount());

        List<String> urls = Arrays.asList(server.url() + "/img/p4-1.png", server.url() + "/img/p4-2.png");
        pager.setAllPages(false, false, banner(urls));
        // The second identical call must replace the pages, not add to them: two urls still give a
        // count of 2.
        pager.setAllPages(false, false, banner(urls));
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void autoScrollMovesOnePageEvery3sAndStopsWithTheScreen() {
        ActivityController<ZSLProduct2DetailActivity> controller = openDetail();
        ZSLAutoViewpager pager = controller.get().findViewById(R.id.viewpager);
        List<String> urls = Arrays.asList(server.url() + "/img/p4-1.png", server.url() + "/img/p4-2.png");
        pager.setUnlimitPages(true, false, banner(urls));
        // Set twice, the pages still advance by one page per 3-second tick, so after one tick the
        // current item is 2.
        pager.setUnlimitPages(true, false, banner(urls));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2, pager.getCurrentItem());

        // Pausing, stopping and destroying the screen must stop the timer: another 3 seconds leave
        // the item at 2.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2, pager.getCurrentItem());
    }
}
