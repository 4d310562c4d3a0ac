/*
 * Runs the splash screen twice in one test to check where it leads. launch() builds
 * ZSLStartActivity, advances the main looper in 500 ms steps until the splash finishes, and
 * returns the intent it started. The first run must go to the three-page guide, whose last page
 * opens MainActivity. The second run, with the first run already recorded, must go to
 * ZSLAdvertActivity with an advert extra, and that screen moves on to MainActivity after 3
 * seconds.
 */
package com.bridenix.pipe.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.bridenix.pipe.NetworkService.module.AdvertData;
import com.bridenix.pipe.ShopTestSupport;
import com.bridenix.pipe.main.activity.MainActivity;
import com.bridenix.pipe.main.activity.ZSLAdvertActivity;
import com.bridenix.pipe.main.activity.ZSLGuideActivity;
import com.bridenix.pipe.main.activity.ZSLStartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The splash goes to the guide on the first run, whose last page leads to the home screen,
 * and to the advert (kind 2) after that. (The stand-in always has a kind-2 advert, so the branch
 * without one is not reached here.)
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchJobTest {

    @Before
    public void setUp() throws Exception {
        ShopTestSupport.server();
    }

    private Intent launch() {
        ZSLStartActivity start = Robolectric.buildActivity(ZSLStartActivity.class).setup().get();
        ShopTestSupport.waitUntil("the splash to move on", () -> {
            // Time is advanced inside the wait condition, so delayed main-thread work gets to run
            // between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return start.isFinishing();
        });
        return shadowOf(start).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsTheGuideUpToHomeThenLaterRunsShowTheAdvert() {
        Intent first = launch();
        assertEquals(ZSLGuideActivity.class.getName(), first.getComponent().getClassName());
        ZSLGuideActivity guide = Robolectric.buildActivity(ZSLGuideActivity.class, first).setup().get();
        // The guide's pager is the first child of the content view.
        ViewPager pages = (ViewPager) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, pages.getAdapter().getCount());
        pages.setCurrentItem(2);
        // Lets the pager lay out its last page before the last child is read.
        shadowOf(Looper.getMainLooper()).idle();
        View last = pages.getChildAt(pages.getChildCount() - 1);
        ShopTestSupport.click(last);
        assertTrue(guide.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        Intent second = launch();
        // The app state from the first run is still in place, so this launch shows the advert
        // instead of the guide.
        assertEquals(ZSLAdvertActivity.class.getName(), second.getComponent().getClassName());
        AdvertData advert = (AdvertData) second.getSerializableExtra("advert");
        assertTrue(advert.getPicUrl().endsWith(".png"));

        ZSLAdvertActivity shown = Robolectric.buildActivity(ZSLAdvertActivity.class, second).setup().get();
        // The advert screen moves on after 3 seconds of main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), shadowOf(shown).getNextStartedActivity().getComponent().getClassName());
    }
}
