/*
 * Covers picking a city from the title bar and the home tab that reloads for it. pickCity drives
 * the round trip by hand: it clicks the city, builds the requested ZSLLocationActivity from the
 * captured intent, taps the named city and passes the list screen's result back to MainActivity.
 * waitForHome then waits for the banner and hot-list counts that city should give. A separate test
 * calls CityChecker directly, before and after a login.
 */
package com.bridenix.pipe.main;

import static com.bridenix.pipe.main.HomeJobTest.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.bridenix.pipe.R;
import com.bridenix.pipe.ShopTestSupport;
import com.bridenix.pipe.common.VerifyCache;
import com.bridenix.pipe.main.activity.MainActivity;
import com.bridenix.pipe.main.activity.ZSLLocationActivity;
import com.bridenix.pipe.main.dialog.CityChecker;
import com.bridenix.pipe.main.module.ZSLItemEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The title bar's city opens the city list; a picked city reloads the home tab for it. */
@RunWith(RobolectricTestRunner.class)
public class CityJobTest {

    @Before
    public void setUp() throws Exception {
        ShopTestSupport.server();
        // VerifyCache is reached through getInstance, so its city and match flag are cleared
        // before every test rather than carried over from an earlier one.
        VerifyCache.getInstance().setCity(null);
        VerifyCache.getInstance().setCityMatched(false);
    }

    /** Taps the title bar's city, picks a city in the list and hands the result back. */
    private static void pickCity(MainActivity main, String city) {
        ShopTestSupport.click(main.findViewById(R.id.location));
        // The city list is started for a result, so the request is taken from the for-result queue
        // instead of as a plain start.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ZSLLocationActivity.class.getName(), asked.intent.getComponent().getClassName());
        ZSLLocationActivity location = Robolectric.buildActivity(ZSLLocationActivity.class, asked.intent).setup().get();
        ListView cities = location.findViewById(R.id.pinlistview);
        // Six cities are listed, and the one searched for must be among them.
        assertEquals(6, cities.getAdapter().getCount());
        int position = 0;
        while (!((ZSLItemEntity) cities.getAdapter().getItem(position)).getCity().getName().equals(city)) position++;
        cities.performItemClick(cities.getAdapter().getView(position, null, cities), position, position);
        // Hands the list screen's result code and intent to MainActivity as if that screen had
        // returned.
        shadowOf(main).receiveResult(asked.intent, shadowOf(location).getResultCode(), shadowOf(location).getResultIntent());
        // The title bar shows the picked city as soon as the result is handled.
        assertEquals(city, ((TextView) main.findViewById(R.id.current_location)).getText().toString());
    }

    private static void waitForHome(MainActivity main, int banners, int products) {
        ViewPager banner = main.findViewById(R.id.banner_viewpager);
        ListView hot = main.findViewById(R.id.listview);
        ShopTestSupport.waitUntil(banners + " banners and " + products + " hot products", () ->
                banner.getAdapter() != null && banner.getAdapter().getCount() == banners
                        && hot.getAdapter() != null && hot.getAdapter().getCount() == products + 1);
    }

    @Test
    public void pickedCityReloadsTheHomeTabWithRolePricesWhereTheMemberIsCovered() {
        ShopTestSupport.login("13800000003", "abc123"); // 经销商 for 广州市 and 深圳市
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView hot = main.findViewById(R.id.listview);
        waitForHome(main, 3, 5); // no city yet: every banner and every hot product

        pickCity(main, "广州市");
        // 广州市 is one of the member's cities, so the tab shows 2 banners and a single hot product
        // at the agent price.
        waitForHome(main, 2, 1);
        assertEquals("BV2.5电线", rowText(hot, 1, R.id.title));
        assertEquals("195.00", rowText(hot, 1, R.id.price)); // agent price

        pickCity(main, "成都市");
        hot.performItemClick(null, 1, 1); // a tap while the list reloads opens nothing
        // 成都市 is not one of the member's cities, so 4 hot products come back at the user price.
        waitForHome(main, 2, 4);
        assertEquals("PPR给水管", rowText(hot, 1, R.id.title));
        assertEquals("12.50", rowText(hot, 1, R.id.price)); // not covered: user price
    }

    @Test
    public void cityCheckerMatchesTheMembersCityCodes() {
        Context app = RuntimeEnvironment.getApplication();
        CityChecker checker = new CityChecker();
        // With nobody logged in, no city is available.
        assertFalse("no member", checker.isCityAvailable(app, "成都市"));

        ShopTestSupport.login("13800000001", "abc123"); // cityCode 510100,510700
        // both cities of the first province stay matched through the provinces after it
        assertTrue(checker.isCityAvailable(app, "成都市"));
        assertTrue(checker.isCityAvailable(app, "绵阳市"));
        assertFalse(checker.isCityAvailable(app, "重庆市"));
        assertFalse(checker.isCityAvailable(app, "北京市"));
    }
}
