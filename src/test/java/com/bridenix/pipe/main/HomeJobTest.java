/*
 * Opens MainActivity with 成都市 saved as the location and no login, then checks the home tab. It
 * reads the banner count, the classify pager's single page of three categories, and the names and
 * guest prices in the hot list. Tapping a hot product starts the detail screen with the product's
 * id as the CID extra. rowText binds a row fresh through the adapter, and the city and price tests
 * reuse it.
 */
package com.bridenix.pipe.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridenix.pipe.R;
import com.bridenix.pipe.ShopTestSupport;
import com.bridenix.pipe.category.activity.ZSLProduct2DetailActivity;
import com.bridenix.pipe.common.UserInfoCache;
import com.bridenix.pipe.common.VerifyCache;
import com.bridenix.pipe.main.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home tab shows the city's banners, the classify page and hot products; a product opens its detail. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {

    @Before
    public void setUp() throws Exception {
        ShopTestSupport.server();
        // Cleared so that a city left in VerifyCache by another test does not change which banners
        // and products load.
        VerifyCache.getInstance().setCity(null);
        VerifyCache.getInstance().setCityMatched(false);
    }

    /** The text of a row's view, the row bound as the list shows it. */
    public static String rowText(ListView list, int position, int id) {
        // No view to reuse is passed, so the row is bound from the current item data, and a price
        // reads as it stands after any login made since.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsTheStoredCitysBannersClassifyAndHotProducts() {
        UserInfoCache.getInstance().saveLocation("成都市", RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView hot = main.findViewById(R.id.listview);
        // A count of 5 is the header row plus four products.
        ShopTestSupport.waitUntil("the hot products", () -> hot.getAdapter() != null && hot.getAdapter().getCount() == 5);

        // all-city banner and the 成都市 one
        assertEquals(2, ((ViewPager) main.findViewById(R.id.banner_viewpager)).getAdapter().getCount());
        ViewPager classify = main.findViewById(R.id.viewpager_grid);
        assertEquals(1, classify.getAdapter().getCount());
        // Runs pending main-thread work so that the classify pager has built its first page before
        // it is read as child 0.
        shadowOf(Looper.getMainLooper()).idle();
        GridView page = (GridView) classify.getChildAt(0);
        assertEquals(3, page.getAdapter().getCount());
        assertEquals("辅助材料", ((TextView) page.getAdapter().getView(1, null, page).findViewById(R.id.item_name)).getText());

        // hot in 成都市, at the user price for a guest
        assertEquals("PPR给水管", rowText(hot, 1, R.id.title));
        assertEquals("12.50", rowText(hot, 1, R.id.price));
        assertEquals("防水涂料", rowText(hot, 4, R.id.title));
        assertEquals("150.00", rowText(hot, 4, R.id.price));

        hot.performItemClick(null, 0, 0); // the header opens nothing
        assertNull(shadowOf(main).getNextStartedActivity());
        // Position 4 is the last product, 防水涂料, whose id 4 goes out as the CID extra.
        hot.performItemClick(null, 4, 4);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ZSLProduct2DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("4", detail.getStringExtra("CID"));
    }
}
