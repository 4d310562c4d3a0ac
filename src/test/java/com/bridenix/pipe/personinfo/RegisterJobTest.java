/*
 * Drives ZSLRegisterActivity against the test server: the agreement link, the user-type wheel in a
 * dialog, the phone code and the form's checks in their fixed order. pickLastType and the
 * start-row test work the LoopView with real touch events and a draw into an off-screen bitmap,
 * which is why the class runs in native graphics mode. sendCode, fill and assertToasts share the
 * register field and the VerifyCache singleton, and a successful registration is confirmed by
 * logging in and reading the stored member type.
 */
package com.bridenix.pipe.personinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.bridenix.pipe.R;
import com.bridenix.pipe.ShopTestSupport;
import com.bridenix.pipe.common.UserInfoCache;
import com.bridenix.pipe.common.VerifyCache;
import com.bridenix.pipe.mine.activity.ZSLAboutUSActivity;
import com.bridenix.pipe.personinfo.activity.ZSLRegisterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kankan.wheel.loopview.LoopView;

/** Registering with a user type, a phone code and the agreement; and every check of the form. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the type wheel measures its rows from real text bounds
@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {
    /**
     * Built fresh before each test, so no dialog, typed text or chosen type carries over.
     */
    private ZSLRegisterActivity register;

    @Before
    public void setUp() throws Exception {
        ShopTestSupport.server();
        register = Robolectric.buildActivity(ZSLRegisterActivity.class).setup().get();
    }

    @Test
    public void aDealerRegistersWithAPhoneCodeAndThenLogsIn() {
        ShopTestSupport.click(register.findViewById(R.id.tv_xieyi));
        // The link only starts an activity; the test builds ZSLAboutUSActivity from that same
        // intent to see which page it loads.
        Intent agreement = shadowOf(register).getNextStartedActivity();
        assertEquals("注册协议", agreement.getStringExtra("webtitle"));
        ZSLAboutUSActivity page = Robolectric.buildActivity(ZSLAboutUSActivity.class, agreement).setup().get();
        WebView web = page.findViewById(R.id.web);
        // The page URL is loaded asynchronously, so the test waits for any load before checking
        // its path.
        ShopTestSupport.waitUntil("the agreement page", () -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/page/article/1"));

        // The wheel's last row gives this type here and member type 1 once the new account logs
        // in.
        pickLastType();
        assertEquals("经销商", text(R.id.show_type));
        fill("13900000000", "abc123", "abc123", sendCode("13900000000"));
        ShopTestSupport.click(register.findViewById(R.id.register));
        ShopTestSupport.waitUntil("the registration", register::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

        ShopTestSupport.login("13900000000", "abc123");
        // Reading the member type from the cached user shows the type picked on the wheel reached
        // the server.
        assertEquals(1, UserInfoCache.getInstance().loadUser(RuntimeEnvironment.getApplication()).getData().getMemberType());
    }

    @Test
    public void registerChecksTypePhonePasswordCodeAndAgreementInTurn() {
        // Empties the shared cache so the later "no code requested" step finds none, whatever an
        // earlier test left.
        VerifyCache.getInstance().setPhoneCodeResponse(null);
        assertToasts(R.id.send_code, "请输入手机号码");
        fill("12800000000", "", "", "");
        assertToasts(R.id.send_code, "请输入正确的手机号码");
        // Before a type is chosen, register stops at the type check, ahead of every field check.
        assertToasts(R.id.register, "请选择用户类型");
        // confirmed without scrolling, the picker takes the first type
        ShopTestSupport.click(register.findViewById(R.id.type_more));
        ShopTestSupport.click(ShadowDialog.getLatestDialog().findViewById(R.id.submit));
        assertEquals("普通用户", text(R.id.show_type));

        // A type is needed to reach the field checks, so one is picked before testing them.
        pickLastType();
        fill("", "", "", "");
        assertToasts(R.id.register, "请输入手机号码");
        fill("1380000000", "", "", "");
        assertToasts(R.id.register, "请输入正确的手机号码");
        fill("13900000000", "abc12", "abc12", "");
        assertToasts(R.id.register, "请输入6-16位字母和数字组合的密码");
        fill("13900000000", "abc123", "abc124", "");
        assertToasts(R.id.register, "两次输入密码不一致");
        fill("13900000000", "abc123", "abc123", "");
        assertToasts(R.id.register, "请输入验证码");
        fill("13900000000", "abc123", "abc123", "000000");
        // Every field is valid here, so this toast can only come from no code having been
        // requested.
        assertToasts(R.id.register, "请获取验证码");

        String code = sendCode("13900000000");
        // Picks whichever of two values differs from the real code, so the wrong-code case can
        // never match by chance.
        fill("13900000000", "abc123", "abc123", code.equals("000000") ? "111111" : "000000");
        assertToasts(R.id.register, "验证码错误");
        fill("13900000000", "abc123", "abc123", code);
        // iv_xieyi toggles agreement and starts ticked, so one tap unticks it and the next ticks
        // it again.
        ShopTestSupport.click(register.findViewById(R.id.iv_xieyi));
        assertToasts(R.id.register, "请同意注册协议");
        // the shop takes the code only for the phone it was sent to
        ShopTestSupport.click(register.findViewById(R.id.iv_xieyi));
        fill("13900000001", "abc123", "abc123", code);
        ShopTestSupport.click(register.findViewById(R.id.register));
        // The agreement toast is still showing, so the wait ends on the first different toast, the
        // server's answer for the other phone.
        ShopTestSupport.waitUntil("the refusal", () -> !"请同意注册协议".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
    }

    @Test
    public void typeWheelShowsAndReportsItsStartRowBeforeAnyTouch() {
        ShopTestSupport.click(register.findViewById(R.id.type_more));
        Dialog picker = ShadowDialog.getLatestDialog();
        LoopView wheel = picker.findViewById(R.id.loop_type);
        // The start row is set after the dialog is shown, and submit must report it although no
        // touch has happened.
        wheel.setInitPosition(1);
        // Draws one frame into a bitmap the wheel's size, as the screen would before the user
        // confirms.
        wheel.draw(new Canvas(Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888)));
        ShopTestSupport.click(picker.findViewById(R.id.submit));
        assertEquals("项目经理", text(R.id.show_type));
    }

    /** Drags the user-type wheel up to its last row, draws it as the screen would, and confirms. */
    private void pickLastType() {
        ShopTestSupport.click(register.findViewById(R.id.type_more));
        Dialog picker = ShadowDialog.getLatestDialog();
        LoopView wheel = picker.findViewById(R.id.loop_type);
        // the finger rests on the centre row when lifted, so the wheel keeps the row it was dragged to
        long t = SystemClock.uptimeMillis();
        // All touches share this centre height, so the finger is lifted on the centre row.
        int centre = wheel.getHeight() / 2;
        // Pressing 1000 px below centre and moving up to it drags the rows upward far enough to
        // reach the last one, as the later asserts show.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, centre + 1000, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 100, centre, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 100, centre, 0));
        wheel.draw(new Canvas(Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888)));
        ShopTestSupport.click(picker.findViewById(R.id.submit));
        // Submit also closes the picker dialog.
        assertFalse(picker.isShowing());
    }

    /** Asks for a phone code and returns the one the text message would carry. */
    private String sendCode(String phone) {
        ((EditText) register.findViewById(R.id.edit_phonenumber)).setText(phone);
        ShopTestSupport.click(register.findViewById(R.id.send_code));
        ShopTestSupport.waitUntil("the phone code", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // Once a code is sent, the send button is disabled.
        assertFalse(register.findViewById(R.id.send_code).isEnabled());
        return VerifyCache.getInstance().checkPhoneCode(System.currentTimeMillis()).getCode();
    }

    private void fill(String phone, String password, String confirm, String code) {
        ((EditText) register.findViewById(R.id.edit_phonenumber)).setText(phone);
        ((EditText) register.findViewById(R.id.edit_pwd)).setText(password);
        ((EditText) register.findViewById(R.id.entify_pwd)).setText(confirm);
        ((EditText) register.findViewById(R.id.show_code)).setText(code);
    }

    private void assertToasts(int button, String toast) {
        ShopTestSupport.click(register.findViewById(button));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private String text(int id) {
        return ((TextView) register.findViewById(id)).getText().toString();
    }
}
