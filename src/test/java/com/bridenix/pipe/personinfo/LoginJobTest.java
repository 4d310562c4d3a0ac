/*
 * Exercises ZSLLoginActivity's field checks and a refused password against the test server, then
 * MainActivity's login gate on the cart and mine tabs. A guest's tap on either tab starts
 * ZSLLoginActivity and leaves the category tab selected; after ShopTestSupport.login the same taps
 * swap the fragment in main_content, change the title and start no activity. UserInfoCache is read
 * with the application context to see what a login does or does not store.
 */
package com.bridenix.pipe.personinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.bridenix.pipe.R;
import com.bridenix.pipe.ShopTestSupport;
import com.bridenix.pipe.common.UserInfoCache;
import com.bridenix.pipe.main.activity.MainActivity;
import com.bridenix.pipe.main.fragment.ZSLCartFragment;
import com.bridenix.pipe.main.fragment.ZSLMineFragment;
import com.bridenix.pipe.personinfo.activity.ZSLLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Logging in, its input checks and a wrong password; the cart and mine tabs need a login. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    @Before
    public void setUp() throws Exception {
        ShopTestSupport.server();
    }

    @Test
    public void loginChecksItsFieldsAndShowsAWrongPasswordsMessage() {
        ZSLLoginActivity login = Robolectric.buildActivity(ZSLLoginActivity.class).setup().get();
        EditText phone = login.findViewById(R.id.pwd_username);
        EditText password = login.findViewById(R.id.edit_pwd);

        // Empty fields are checked phone first, then password, so each click fills one more field
        // and expects the next message.
        ShopTestSupport.click(login.findViewById(R.id.login));
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        phone.setText("13800000000");
        ShopTestSupport.click(login.findViewById(R.id.login));
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        password.setText("abc999");
        ShopTestSupport.click(login.findViewById(R.id.login));
        // The refusal comes back from the server asynchronously, hence the wait rather than an
        // immediate assert.
        ShopTestSupport.waitUntil("the refusal", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // A refused login leaves no user id stored.
        assertNull(UserInfoCache.getInstance().getUserId(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aGuestTappingCartOrMineIsSentToLoginAndAMemberGetsTheTabs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int tab : new int[]{R.id.ly_cart, R.id.ly_mine}) {
            ShopTestSupport.click(main.findViewById(tab));
            // getNextStartedActivity takes the recorded intent off the queue, so each tab sees
            // only its own start and the final null check means nothing new was started.
            assertEquals(ZSLLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        assertTrue(main.findViewById(R.id.img_bottom_category).isSelected());
        // Advances the main looper one second so any delayed work the guest taps posted has run
        // before logging in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ShopTestSupport.login("13800000000", "abc123");
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // The stored password comes back null, so logging in does not keep the password.
        assertNull(UserInfoCache.getInstance().loadPassword(RuntimeEnvironment.getApplication()).getPassword());
        ShopTestSupport.click(main.findViewById(R.id.ly_cart));
        assertTrue(shownTab(main) instanceof ZSLCartFragment);
        assertEquals("购物车", ((TextView) main.findViewById(R.id.title)).getText().toString());
        ShopTestSupport.click(main.findViewById(R.id.ly_mine));
        assertTrue(shownTab(main) instanceof ZSLMineFragment);
        assertTrue(main.findViewById(R.id.img_bottom_mine).isSelected());
        // Member taps change tabs in place and start no login screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private static Fragment shownTab(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }
}
