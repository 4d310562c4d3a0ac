/*
 * Shared helpers for the Robolectric tests. server() starts a ShopServer once per JVM, points the
 * app's ZSLNetWorkService URLs at it and resets its data on every call. post and addCartLine talk
 * to that server directly with OkHttp, bypassing the app, to set up state. waitUntil drives the
 * main looper, so that callbacks posted when answers arrive get to run; login and click build on
 * it. server() must run before the other helpers, since post reads the static server field.
 */
package com.bridenix.pipe;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.bridenix.pipe.NetworkService.ZSLNetWorkService;
import com.bridenix.pipe.common.UserInfoCache;
import com.bridenix.pipe.personinfo.activity.ZSLLoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import shopserver.ShopServer;

/**
 * The shop server stand-in, started once for the whole run on a free port of this machine, with
 * the app pointed at it before its first request; and waiting on the main looper for answers.
 */
public final class ShopTestSupport {
    private static ShopServer server;

    private ShopTestSupport() {
    }

    /** The stand-in, back at its seed data. Call it before a test builds its first activity. */
    public static ShopServer server() throws IOException {
        // Static, so later tests reuse the same server and the URLs set on its first start; only
        // its data is reset.
        if (server == null) {
            server = ShopServer.start(0);
            // mCommonUrl takes the API base and mCommonUrl1 the server root.
            ZSLNetWorkService.mCommonUrl = server.apiUrl();
            ZSLNetWorkService.mCommonUrl1 = server.url();
        }
        server.reset();
        return server;
    }

    /** Posts straight to the stand-in, as the app would (path after mCommonUrl), and returns its answer. */
    public static String post(String path) throws IOException {
        // Parameters travel in the query string; the body is empty, with no media type.
        Request request = new Request.Builder().url(server.apiUrl() + path).post(RequestBody.create(null, new byte[0])).build();
        // try-with-resources closes the response and frees its connection once the body has been
        // read in full.
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /** Puts a line in member 1's cart, as an earlier visit to the shop would have. */
    public static void addCartLine(String cId, String size, int number, String price) throws IOException {
        // Values are joined in unencoded, so they must be URL-safe; mId=1 fixes the member.
        post("/shoppingCar/save/?mId=1&cId=" + cId + "&size=" + size + "&number=" + number + "&commPrice=" + price);
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // Wall-clock time, not looper time: each round idles the looper and then sleeps 10 ms, so
        // OkHttp's threads can answer.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            // Checked before each round, so a condition that already holds passes without idling.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** Logs in through the app's own login screen, as a user does. */
    public static void login(String phone, String password) {
        // setup() takes the activity through create, start and resume, so its views exist.
        ActivityController<ZSLLoginActivity> controller = Robolectric.buildActivity(ZSLLoginActivity.class).setup();
        ZSLLoginActivity login = controller.get();
        ((EditText) login.findViewById(R.id.pwd_username)).setText(phone);
        ((EditText) login.findViewById(R.id.edit_pwd)).setText(password);
        login.findViewById(R.id.login).performClick();
        // Finishing is taken as the sign of success; a failed login times out here.
        waitUntil("login", login::isFinishing);
        // Torn down so the login screen does not linger into later steps.
        controller.pause().stop().destroy();
        // Confirms that a user id was stored by the time the screen closed.
        assertTrue(UserInfoCache.getInstance().getUserId(RuntimeEnvironment.getApplication()) != null);
    }

    /** Clicks a view and runs what the click posted. */
    public static void click(View view) {
        // performClick returns false when no listener is set, so a view that does nothing fails
        // the test.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
