/*
 * A Robolectric test of the category flow against the ShopServer seed data. It goes from the home
 * tab's classify grid into ZSLCategoryActivity, through its tabs, the left list of children and
 * the right list of products, then tries the end of paging and product taps. It also checks that
 * nine groups split over two grid pages map to the right tab. classifyPage, rows and pullUp are
 * not private, so other tests can use them.
 */
package com.bridenix.pipe.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridenix.library.pulltorefresh.PullToRefreshLayout;
import com.bridenix.pipe.NetworkService.module.ClassifyData;
import com.bridenix.pipe.R;
import com.bridenix.pipe.ShopTestSupport;
import com.bridenix.pipe.category.activity.ZSLCategoryActivity;
import com.bridenix.pipe.category.activity.ZSLProduct2DetailActivity;
import com.bridenix.pipe.main.activity.MainActivity;
import com.bridenix.pipe.main.view.ZSLViewpager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A classify item on the home tab opens the classify screen; its tabs and children list products. */
@RunWith(RobolectricTestRunner.class)
public class ClassifyJobTest {

    @Before
    public void setUp() throws Exception {
        // Resets the server data before each test, so seed-based counts such as the three tabs
        // hold.
        ShopTestSupport.server();
    }

    /** The home tab's classify page, once loaded. */
    public static GridView classifyPage(MainActivity main) {
        ViewPager classify = main.findViewById(R.id.viewpager_grid);
        // the pager adds its pages when it is next laid out, on a frame
        ShopTestSupport.waitUntil("the classify page", () -> {
            // idleFor moves the clock 20 ms each round, so frame callbacks that wait on time can
            // run; a plain idle would not advance it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return classify.getChildCount() > 0;
        });
        // The pager's first page is a GridView.
        return (GridView) classify.getChildAt(0);
    }

    /** The names of a list's rows (footers left out). */
    static String rows(ListView list, int id) {
        List<String> names = new ArrayList<>();
        // Builds each row through getView with no recycled view and reads the TextView with that
        // id. Only footer rows are subtracted, so a list with header rows would need more.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        // Example: rows 防水涂料 and 瓷砖胶 give "防水涂料,瓷砖胶".
        return String.join(",", names);
    }

    /** Scrolls to the list's end and drags its pull-to-refresh layout up, as a user asks for the next page. */
    public static void pullUp(AbsListView list) {
        // Moves to the last row and idles 100 ms so the scroll settles, leaving the list at its
        // end as for a real pull-up.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        PullToRefreshLayout layout = (PullToRefreshLayout) list.getParent();
        long now = SystemClock.uptimeMillis();
        // A down at y=300, a move to y=100 and an up give a 200 px upward drag, all stamped with
        // the same time.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}}) {
            // x stays at 10; the events go straight to the layout's onTouchEvent.
            layout.onTouchEvent(MotionEvent.obtain(now, now, step[0], 10, step[1], 0));
        }
    }

    private static void tap(ListView list, int position) {
        // The row's position also serves as its id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void classifyItemOpensItsTabWhoseChildrenListProducts() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView page = classifyPage(main);
        page.performItemClick(page.getAdapter().getView(1, null, page), 1, 1); // 辅助材料
        // Reads the intent Robolectric recorded, since no activity is really launched.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ZSLCategoryActivity.class.getName(), opened.getComponent().getClassName());

        // Built from that very intent, so its extras choose the selected tab.
        ZSLCategoryActivity category = Robolectric.buildActivity(ZSLCategoryActivity.class, opened).setup().get();
        LinearLayout tabs = category.findViewById(R.id.mRadioGroup_content_2);
        // The seed data has three tabs, and the tapped grid item selects the second, whose
        // children fill the left list.
        assertEquals(3, tabs.getChildCount());
        assertEquals("辅材", ((TextView) tabs.getChildAt(1)).getText());
        ListView left = category.findViewById(R.id.listview);
        ListView right = category.findViewById(R.id.right_listview);
        TextView end = category.findViewById(R.id.show);
        assertEquals("防水涂料,瓷砖胶", rows(left, R.id.content));
        // The right list fills only after its first page arrives, hence the wait and the
        // null-adapter check.
        ShopTestSupport.waitUntil("防水涂料 listed", () -> right.getAdapter() != null && rows(right, R.id.title).equals("防水涂料"));

        // the next page is empty: the end hint shows
        pullUp(right);
        // Waits for the answer of the empty second page.
        ShopTestSupport.waitUntil("the end hint", () -> end.getVisibility() == View.VISIBLE);
        // Position 1 lies past the single product row, so tapping it must open no detail.
        right.performItemClick(null, 1, 1); // its footer row opens nothing
        assertNull(shadowOf(category).getNextStartedActivity());

        // Choosing another child hides the end hint at once, before its products load.
        tap(left, 1);
        assertEquals(View.GONE, end.getVisibility());
        ShopTestSupport.waitUntil("瓷砖胶 listed", () -> rows(right, R.id.title).equals("瓷砖胶"));

        // Switching to the first tab swaps the children to 水管 and 电线 at once and reloads the right
        // list.
        ShopTestSupport.click(tabs.getChildAt(0));
        assertEquals("水管,电线", rows(left, R.id.content));
        ShopTestSupport.waitUntil("水管 listed", () -> rows(right, R.id.title).equals("PPR给水管,PVC排水管"));

        // Row 1 is PVC排水管; its detail screen is opened with CID "2".
        tap(right, 1);
        Intent detail = shadowOf(category).getNextStartedActivity();
        assertEquals(ZSLProduct2DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", detail.getStringExtra("CID"));

        // back on 辅材, only its first child is marked, as listed
        ShopTestSupport.click(tabs.getChildAt(1));
        // view1 of child 1 stays GONE: the mark goes back to the first child, not the one tapped
        // earlier on this tab.
        assertEquals(View.GONE, left.getAdapter().getView(1, null, left).findViewById(R.id.view1).getVisibility());
        ShopTestSupport.waitUntil("防水涂料 listed again", () -> rows(right, R.id.title).equals("防水涂料"));

        // with nine groups, the first item of the home tab's second page opens the ninth tab
        ZSLViewpager pager = main.findViewById(R.id.viewpager_grid);
        // Nine empty ClassifyData entries replace the seed groups; eight fit on a page, so the
        // ninth starts a second page.
        pager.setClassifyData(main, main, new ArrayList<>(Collections.nCopies(9, new ClassifyData())));
        ShopTestSupport.waitUntil("the second page", () -> pager.getChildCount() == 2);
        GridView second = (GridView) pager.getChildAt(1);
        // Only the page's own item id is passed, as a tap would pass it.
        second.performItemClick(null, 0, second.getAdapter().getItemId(0));
        // topSelect 8 is the index of the ninth group; the 0 default would mean the extra was
        // missing.
        assertEquals(8, shadowOf(main).getNextStartedActivity().getIntExtra("topSelect", 0));
    }
}
