/*
 * Checks the mine tab for each member type, its version dialog, the about-us page and logout, and
 * the shop phone on the home title bar. Each case logs in through ShopTestSupport and builds a
 * MainActivity. For the mine tab it clicks the tab button and, through openMine, reads the
 * fragment view in main_content. Dialogs come from ShadowDialog's latest dialog, and started
 * screens from the shadow activity's next started intent.
 */
package com.bridenix.pipe.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bridenix.pipe.R;
import com.bridenix.pipe.ShopTestSupport;
import com.bridenix.pipe.common.UserInfoCache;
import com.bridenix.pipe.main.activity.MainActivity;
import com.bridenix.pipe.mine.activity.ZSLAboutUSActivity;
import com.bridenix.pipe.personinfo.activity.ZSLLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The mine tab per member type, its version dialog, about us and logout; the shop's phone on the home tab. */
@RunWith(RobolectricTestRunner.class)
public class MineJobTest {

    @Before
    public void setUp() throws Exception {
        ShopTestSupport.server();
    }

    @Test
    public void theMineTabShowsWhatEachMemberTypeHas() {
        // phone, member type, authentication, invite code (only a project manager has one, with a balance)
        String[][] members = {
                {"13800000000", "普通用户", "已认证", null},
                {"13800000001", "经销商", "已认证", null},
                {"13800000003", "经销商", "未认证", null},
                {"13800000002", "项目经理", "已认证", "邀请码：YQ0003"},
        };
        for (String[] member : members) {
            // Every member uses the same password, and each gets a fresh MainActivity so no tab
            // state carries over.
            ShopTestSupport.login(member[0], "abc123");
            View mine = openMine(Robolectric.buildActivity(MainActivity.class).setup().get());
            assertEquals(member[0], text(mine, R.id.userphone));
            assertEquals(member[1], text(mine, R.id.type));
            assertEquals(member[2], text(mine, R.id.memberStatus));
            int panel = member[3] == null ? View.GONE : View.VISIBLE;
            // The phone is passed as the failure message, naming the row that failed.
            assertEquals(member[0], panel, mine.findViewById(R.id.yaoqingma).getVisibility());
            assertEquals(member[0], panel, mine.findViewById(R.id.top_bottom).getVisibility());
            if (member[3] != null) {
                assertEquals(member[3], text(mine, R.id.yaoqingma));
                // Only the row with an invite code also shows a balance, checked as 500.00.
                assertEquals("500.00", text(mine, R.id.blance));
            }
        }
    }

    @Test
    public void aMemberSeesTheVersionAndAboutUsThenLogsOut() {
        ShopTestSupport.login("13800000002", "abc123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View mine = openMine(main);

        ShopTestSupport.click(mine.findViewById(R.id.mine_message_4));
        Dialog version = ShadowDialog.getLatestDialog();
        // The version dialog shows 1.0, and its know button closes it.
        assertEquals("1.0", ((TextView) version.findViewById(R.id.tv_version)).getText().toString());
        ShopTestSupport.click(version.findViewById(R.id.know));
        assertFalse(version.isShowing());

        ShopTestSupport.click(mine.findViewById(R.id.rl_about));
        Intent about = shadowOf(main).getNextStartedActivity();
        // The screen is given its title through the webtitle extra.
        assertEquals("关于我们", about.getStringExtra("webtitle"));
        WebView web = Robolectric.buildActivity(ZSLAboutUSActivity.class, about).setup().get().findViewById(R.id.web);
        // The page address may not be loaded at once, so the test waits for it before reading it.
        ShopTestSupport.waitUntil("the about-us page", () -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/page/article/2"));

        // Logout starts the login screen and clears the stored user id and password at once.
        ShopTestSupport.click(mine.findViewById(R.id.mine_message_5));
        assertEquals(ZSLLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(UserInfoCache.getInstance().getUserId(RuntimeEnvironment.getApplication()));
        assertNull(UserInfoCache.getInstance().loadPassword(RuntimeEnvironment.getApplication()));
        // After 1.5 seconds of looper time, the main screen is back on the home tab button with
        // the home title.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(main.findViewById(R.id.img_bottom_category).isSelected());
        assertEquals("首页", ((TextView) main.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void thePhoneButtonOnTheHomeTitleBarCallsTheShop() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShopTestSupport.click(main.findViewById(R.id.right_iv));
        Dialog call = ShadowDialog.getLatestDialog();
        // The dialog shows the number, and its call button starts a dial intent for the same
        // number, which opens the dialer without placing a call.
        assertEquals("028-88888888", ((TextView) call.findViewById(R.id.phone_number)).getText().toString());

        ShopTestSupport.click(call.findViewById(R.id.call));
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:028-88888888", dial.getData().toString());
    }

    private static View openMine(MainActivity main) {
        ShopTestSupport.click(main.findViewById(R.id.ly_mine));
        // The mine tab's view is read from the fragment in main_content after the click.
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
