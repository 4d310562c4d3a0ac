/*
 * Checks two input rules: the login screen's password field filters what is typed into it, and
 * VerifyCache decides whether a stored phone code has expired. Typing goes through type, which
 * inserts at the end of the field's Editable so any filter on the field sees the same change a
 * keyboard edit would make. The expiry test passes checkPhoneCode times set back whole minutes
 * from now and reads isGoOut on the one code object held in the cache.
 */
package com.bridenix.pipe.personinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.bridenix.pipe.NetworkService.module.PhoneCodeResponse;
import com.bridenix.pipe.R;
import com.bridenix.pipe.ShopTestSupport;
import com.bridenix.pipe.common.VerifyCache;
import com.bridenix.pipe.personinfo.activity.ZSLLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The password field's character rules and the ten minutes a phone code lives. */
@RunWith(RobolectricTestRunner.class)
public class InputRulesTest {

    @Before
    public void setUp() throws Exception {
        ShopTestSupport.server();
    }

    @Test
    public void thePasswordFieldKeepsOnlyLettersAndDigits() {
        ZSLLoginActivity login = Robolectric.buildActivity(ZSLLoginActivity.class).setup().get();
        EditText password = login.findViewById(R.id.edit_pwd);
        type(password, "aB3");
        assertEquals("aB3", password.getText().toString());
        // Allowed letters and digits raise no toast at all.
        assertNull(ShadowToast.getTextOfLatestToast());

        String[][] refused = {{"中", "不支持中文"}, {"@", "不支持特殊字符"}, {"😀", "不支持表情"}};
        for (String[] input : refused) {
            type(password, input[0]);
            assertEquals(input[1], ShadowToast.getTextOfLatestToast());
            // Each refused kind of character has its own message and leaves the earlier text as it
            // was.
            assertEquals("aB3", password.getText().toString());
        }
        // typed mid-text, a refused character leaves the text after it
        password.setSelection(1);
        password.getText().insert(1, "@");
        // The '@' typed at index 1 is dropped while "B3" after it stays in place.
        assertEquals("aB3", password.getText().toString());
    }

    @Test
    public void aPhoneCodeExpiresTenMinutesAfterItWasSent() {
        VerifyCache cache = VerifyCache.getInstance();
        cache.setPhoneCodeResponse(null);
        assertNull(cache.checkPhoneCode(System.currentTimeMillis()));

        PhoneCodeResponse code = new PhoneCodeResponse();
        cache.setPhoneCodeResponse(code);
        long now = System.currentTimeMillis();
        // assertSame shows the cache hands back the very object stored, so isGoOut on code
        // reflects what each check sets.
        assertSame(code, cache.checkPhoneCode(now - 9 * 60 * 1000));
        assertFalse(code.isGoOut());
        // Exactly ten minutes back marks the code expired, and the next call with one minute back
        // clears the flag again, so every check recomputes it.
        assertTrue(cache.checkPhoneCode(now - 10 * 60 * 1000).isGoOut());
        assertFalse(cache.checkPhoneCode(now - 60 * 1000).isGoOut());
    }

    /** Types at the end of the field, as the keyboard does. */
    private static void type(EditText field, String text) {
        field.setSelection(field.length());
        field.getText().insert(field.length(), text);
    }
}
