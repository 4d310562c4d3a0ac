/*
 * Drives ZSLForgetPasswordActivity against the server that ShopTestSupport starts by typing into
 * its four fields, clicking its buttons and reading the toast each click leaves. fill sets phone,
 * password, confirmation and code together; sendCode asks for a code and reads it back from the
 * VerifyCache singleton; assertToasts clicks and compares the latest toast. In the checking test
 * each fill breaks one rule further down the chain than the one before, so the toast shows which
 * check runs first. VerifyCache outlives any one activity, which the last step relies on.
 */
package com.bridenix.pipe.personinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.bridenix.pipe.R;
import com.bridenix.pipe.ShopTestSupport;
import com.bridenix.pipe.common.VerifyCache;
import com.bridenix.pipe.personinfo.activity.ZSLForgetPasswordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A new password set with a phone code logs in; and every check of the form. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordJobTest {
    /**
     * Replaced mid-test by a fresh activity to stand for a later visit, so the helpers always act
     * on the current screen.
     */
    private ZSLForgetPasswordActivity reset;

    @Before
    public void setUp() throws Exception {
        ShopTestSupport.server();
        // setup() takes the activity through create, start and resume, so its views and click
        // listeners exist before the test touches them.
        reset = Robolectric.buildActivity(ZSLForgetPasswordActivity.class).setup().get();
    }

    @Test
    public void aNewPasswordSetWithAPhoneCodeLogsIn() {
        fill("13800000000", "new456", "new456", sendCode("13800000000"));
        ShopTestSupport.click(reset.findViewById(R.id.finish));
        // The screen finishing is the sign the server accepted the reset; the toast is read only
        // after that.
        ShopTestSupport.waitUntil("the reset", reset::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        // Logging in with the new password shows the server stored it, not only that the screen
        // closed.
        ShopTestSupport.login("13800000000", "new456");
    }

    @Test
    public void resetChecksPhonePasswordAndCodeInTurn() {
        // Empties the shared cache so the later "no code requested" step finds none, whatever an
        // earlier test left.
        VerifyCache.getInstance().setPhoneCodeResponse(null);
        assertToasts(R.id.send_code, "请输入手机号码");
        fill("1380000000", "", "", "");
        assertToasts(R.id.send_code, "请输入正确的手机号码");

        fill("", "new456", "new456", "123456");
        assertToasts(R.id.finish, "请输入手机号码");
        fill("12800000000", "new456", "new456", "123456");
        assertToasts(R.id.finish, "请输入正确的手机号码");
        fill("13800000000", "new45", "new45", "123456");
        assertToasts(R.id.finish, "请输入6-16位字母和数字组合的密码");
        fill("13800000000", "new456", "new457", "123456");
        assertToasts(R.id.finish, "两次输入密码不一致");
        fill("13800000000", "new456", "new456", "");
        assertToasts(R.id.finish, "请输入验证码");
        fill("13800000000", "new456", "new456", "123456");
        // Every field is valid here, so this toast can only come from no code having been
        // requested yet.
        assertToasts(R.id.finish, "请获取验证码");

        String code = sendCode("13800000000");
        // Picks whichever of two six-digit values differs from the real code, so the wrong-code
        // case can never match by chance.
        fill("13800000000", "new456", "new456", code.equals("123456") ? "654321" : "123456");
        assertToasts(R.id.finish, "验证码错误");
        // a code sent to one phone resets no other member's password
        fill("13800000001", "new456", "new456", code);
        // Cleared so the wait below stops on this click's answer and not on the identical toast
        // already showing.
        ShadowToast.reset();
        ShopTestSupport.click(reset.findViewById(R.id.finish));
        ShopTestSupport.waitUntil("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // The other member still logs in with its existing password, so the refused attempt
        // changed nothing.
        ShopTestSupport.login("13800000001", "abc123");

        // a code asked for on an earlier visit of the screen no longer counts
        reset = Robolectric.buildActivity(ZSLForgetPasswordActivity.class).setup().get();
        fill("13800000000", "new456", "new456", code);
        // The code from the previous screen is still in VerifyCache, yet the new activity refuses
        // it as expired.
        assertToasts(R.id.finish, "验证码已过期");
        assertFalse(reset.isFinishing());
    }

    /** Asks for a phone code and returns the one the text message would carry. */
    private String sendCode(String phone) {
        ((EditText) reset.findViewById(R.id.edit_phonenumber)).setText(phone);
        ShopTestSupport.click(reset.findViewById(R.id.send_code));
        ShopTestSupport.waitUntil("the phone code", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // No text message reaches a test, so the code is taken from the shared cache where the
        // send step left the server's answer.
        return VerifyCache.getInstance().checkPhoneCode(System.currentTimeMillis()).getCode();
    }

    private void fill(String phone, String password, String confirm, String code) {
        ((EditText) reset.findViewById(R.id.edit_phonenumber)).setText(phone);
        ((EditText) reset.findViewById(R.id.edit_pwd)).setText(password);
        ((EditText) reset.findViewById(R.id.entify_pwd)).setText(confirm);
        ((EditText) reset.findViewById(R.id.show_code)).setText(code);
    }

    private void assertToasts(int button, String toast) {
        ShopTestSupport.click(reset.findViewById(button));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }
}
