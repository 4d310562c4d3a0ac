/*
 * Checks one 经销商 login against three lists at once. MainActivity opens with 成都市 saved and no
 * login, and shows PPR给水管 at the guest price. After the member logs in, the same hot row, a search
 * for PPR and the product list of the first classify category all show the agent price. The test
 * borrows rowText, search, results and classifyPage from the other tests.
 */
package com.bridenix.pipe.main;

import static com.bridenix.pipe.category.ClassifyJobTest.classifyPage;
import static com.bridenix.pipe.category.SearchJobTest.results;
import static com.bridenix.pipe.category.SearchJobTest.search;
import static com.bridenix.pipe.main.HomeJobTest.rowText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.ListView;

import com.bridenix.pipe.R;
import com.bridenix.pipe.ShopTestSupport;
import com.bridenix.pipe.category.activity.ZSLCategoryActivity;
import com.bridenix.pipe.category.activity.ZSLSearchActivity;
import com.bridenix.pipe.common.UserInfoCache;
import com.bridenix.pipe.common.VerifyCache;
import com.bridenix.pipe.main.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The price by member type: once a 经销商 whose cityCode covers the home city logs in, the hot,
 * search and classify lists show the agent price.
 */
@RunWith(RobolectricTestRunner.class)
public class RolePriceTest {

    @Before
    public void setUp() throws Exception {
        ShopTestSupport.server();
        // Cleared so that the home city comes only from the location saved in this test.
        VerifyCache.getInstance().setCity(null);
        VerifyCache.getInstance().setCityMatched(false);
    }

    @Test
    public void coveredAgentSeesTheAgentPriceInEveryList() {
        UserInfoCache.getInstance().saveLocation("成都市", RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView hot = main.findViewById(R.id.listview);
        ShopTestSupport.waitUntil("the hot products", () -> hot.getAdapter() != null && hot.getAdapter().getCount() == 5);
        assertEquals("12.50", rowText(hot, 1, R.id.price)); // PPR给水管, guest

        ShopTestSupport.login("13800000001", "abc123"); // mId 2, 经销商 for 成都市 and 绵阳市
        // Read straight after the login with no wait; rowText binds the row afresh, so the price
        // reflects the new member.
        assertEquals("10.00", rowText(hot, 1, R.id.price));

        ZSLSearchActivity searchScreen = Robolectric.buildActivity(ZSLSearchActivity.class).setup().get();
        GridView grid = searchScreen.findViewById(R.id.search_result_gridview);
        search(searchScreen, "PPR");
        ShopTestSupport.waitUntil("the results", () -> !results(grid).isEmpty());
        // Only one product matches PPR, and it is shown at 10.00 instead of 12.50.
        assertEquals("PPR给水管 售价：￥10.00", results(grid));

        GridView classify = classifyPage(main);
        // Tapping the first classify category starts ZSLCategoryActivity, and that intent is built
        // into a screen next.
        classify.performItemClick(classify.getAdapter().getView(0, null, classify), 0, 0);
        ZSLCategoryActivity category = Robolectric.buildActivity(ZSLCategoryActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView right = category.findViewById(R.id.right_listview);
        // Three products are listed under 水管, with PPR给水管 first.
        ShopTestSupport.waitUntil("水管 listed", () -> right.getAdapter() != null && right.getAdapter().getCount() == 3);
        assertEquals("PPR给水管", rowText(right, 0, R.id.title));
        assertEquals("10.00", rowText(right, 0, R.id.price));
    }
}
