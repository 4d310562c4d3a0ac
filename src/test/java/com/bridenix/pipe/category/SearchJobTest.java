/*
 * Exercises the search screen. search() types a keyword and fires the keyboard's search action,
 * and results() renders every grid row through the adapter into one string that can be compared.
 * The first test runs real keywords against the shop server: the blank-keyword refusal, paging to
 * the end, opening a result and switching keyword. The second binds a SearchRefreshHelper to the
 * screen's own layout and grid but answers its calls from ScriptedSearch, so each paging branch
 * gets a chosen body. RolePriceTest also uses search and results.
 */
package com.bridenix.pipe.category;

import static com.bridenix.pipe.category.ClassifyJobTest.pullUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.bridenix.pipe.NetworkService.ZSLNetWorkService;
import com.bridenix.pipe.R;
import com.bridenix.pipe.ShopTestSupport;
import com.bridenix.pipe.category.activity.ZSLProduct2DetailActivity;
import com.bridenix.pipe.category.activity.ZSLSearchActivity;
import com.bridenix.pipe.common.refreshHelper.PageRefreshHelper;
import com.bridenix.pipe.common.refreshHelper.SearchRefreshHelper;
import com.bridenix.library.pulltorefresh.PullToRefreshLayout;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;

/** The search screen lists a keyword's products page by page and refuses an empty keyword. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {

    @Before
    public void setUp() throws Exception {
        ShopTestSupport.server();
    }

    /**
     * Sets the text first so the search action sees the keyword; the action is sent straight to
     * the box, with no keyboard involved.
     */
    public static void search(ZSLSearchActivity screen, String keyword) {
        EditText box = screen.findViewById(R.id.activity_search);
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The search results as the grid shows them: "name 售价：￥price" per item. */
    public static String results(GridView grid) {
        List<String> shown = new ArrayList<>();
        // The adapter is checked on every pass, so a grid that has never been filled gives no rows
        // and results returns "".
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            // Passing no view to reuse binds a fresh row, so the text reflects the item data at
            // the time of the call.
            View item = grid.getAdapter().getView(i, null, grid);
            shown.add(((TextView) item.findViewById(R.id.search_name)).getText() + " "
                    + ((TextView) item.findViewById(R.id.search_price)).getText());
        }
        return String.join(",", shown);
    }

    @Test
    public void keywordListsProductsInPagesAndAnEmptyKeywordIsRefused() {
        ZSLSearchActivity screen = Robolectric.buildActivity(ZSLSearchActivity.class).setup().get();
        GridView grid = screen.findViewById(R.id.search_result_gridview);
        TextView end = screen.findViewById(R.id.show);

        // A keyword of spaces counts as empty: a toast appears and the grid gets no adapter at
        // all.
        search(screen, "   ");
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        assertNull(grid.getAdapter());

        search(screen, "管");
        ShopTestSupport.waitUntil("the results", () -> !results(grid).isEmpty());
        assertEquals("PPR给水管 售价：￥12.50,PVC排水管 售价：￥20.00", results(grid));
        // The server has only these two matches, so the next page comes back empty and the end
        // hint appears while the count stays 2.
        pullUp(grid);
        ShopTestSupport.waitUntil("the end hint", () -> end.getVisibility() == View.VISIBLE);
        assertEquals(2, grid.getAdapter().getCount());

        // The item at position 1 is PVC排水管, whose id "2" travels to the detail screen as the CID
        // extra.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(ZSLProduct2DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", detail.getStringExtra("CID"));

        search(screen, "胶"); // a new keyword starts without the end hint
        // Checked at once after the new search, before its results arrive.
        assertEquals(View.GONE, end.getVisibility());
        ShopTestSupport.waitUntil("the new results", () -> !results(grid).startsWith("PPR"));

        // a search screen left without a search, then a login
        Robolectric.buildActivity(ZSLSearchActivity.class).setup();
        ShopTestSupport.login("13800000000", "abc123");
    }

    /** Answers the search calls with the given bodies, in turn; null fails the call. */
    static class ScriptedSearch extends ZSLNetWorkService {
        /**
         * Bodies are taken from the front in the order they were added; an empty queue gives null
         * and so fails the call.
         */
        final Deque<String> answers = new ArrayDeque<>();
        /**
         * Records the pageNO parameter of every call, in order, so the test can check which page
         * each step asked for.
         */
        final List<String> pagesAsked = new ArrayList<>();

        @Override
        public <T> void search(String url, Class<T> type, HashMap<String, String> params, NetworkServiceListener<T> listener) {
            // Recorded before answering, so failed calls are counted too.
            pagesAsked.add(params.get("pageNO"));
            String body = answers.poll();
            // A failure calls falied with null; a body is parsed into the listener's type as a
            // server answer would be.
            if (body == null) listener.falied(null);
            else listener.success(null, new Gson().fromJson(body, type));
        }
    }

    /**
     * Builds a status-1 body with one item per name, each with cId 9 and userPrice 1, which the
     * grid shows as "￥1.00"; no names give an empty data array.
     */
    private static String page(String... names) {
        List<String> items = new ArrayList<>();
        for (String name : names) items.add("{\"cId\":\"9\",\"cname\":\"" + name + "\",\"userPrice\":1}");
        return "{\"status\":1,\"data\":[" + String.join(",", items) + "]}";
    }

    /** The paging helpers' branches; the stand-in has too few products for a second page, so a script answers. */
    @Test
    public void pagingHelpersReplaceAppendAndStopAtTheEnd() {
        ZSLSearchActivity screen = Robolectric.buildActivity(ZSLSearchActivity.class).setup().get();
        GridView grid = screen.findViewById(R.id.search_result_gridview);
        TextView end = screen.findViewById(R.id.show);
        PullToRefreshLayout layout = screen.findViewById(R.id.refresh_validation_view);
        search(screen, "管"); // the screen's own refresh-time listener on the layout
        ShopTestSupport.waitUntil("the results", () -> !results(grid).isEmpty());

        ScriptedSearch api = new ScriptedSearch();
        // The instance initializer runs after the SearchRefreshHelper constructor, so
        // networkService is swapped before bind and before any call is made.
        PageRefreshHelper helper = new SearchRefreshHelper(screen, "管", true) {
            {
                networkService = api;
            }
        };
        // Bound to the screen's own layout and grid, so results() and the end hint read what this
        // helper sets.
        helper.bind(layout, grid, screen);
        api.answers.add(page("A", "B"));
        helper.refresh();
        assertEquals("A 售价：￥1.00,B 售价：￥1.00", results(grid));

        api.answers.add(page("C"));
        // The pull-up asks for page 2, and its single item is added after A and B.
        pullUp(grid);
        assertEquals(3, grid.getAdapter().getCount()); // the next page is appended

        api.answers.add(page());
        pullUp(grid);
        assertEquals(View.VISIBLE, end.getVisibility()); // a later page without data
        assertEquals(3, grid.getAdapter().getCount());

        // A status-0 answer shows its msg as a toast.
        api.answers.add("{\"status\":0,\"msg\":\"服务器繁忙\"}");
        pullUp(grid);
        assertEquals("服务器繁忙", ShadowToast.getTextOfLatestToast());

        // The queue is empty at this point, so ScriptedSearch fails the call and the toast text is
        // empty.
        pullUp(grid); // the call fails
        assertEquals("", ShadowToast.getTextOfLatestToast());

        api.answers.add(page());
        helper.refresh(); // page 1 without data empties the list
        assertEquals(0, grid.getAdapter().getCount());
        // an empty or failed page is asked for again
        assertEquals(List.of("1", "2", "3", "3", "3", "1"), api.pagesAsked);
    }
}
