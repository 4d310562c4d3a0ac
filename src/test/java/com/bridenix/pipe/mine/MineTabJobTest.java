/*
 * Checks the withdrawal form, its card check and the screens reached from the mine tab, signed in
 * as a member whose balance starts at 500.00 and who already has one 100.00 cash record. apply
 * fills the four fields, submits, and returns the latest toast, so one form can be driven through
 * each check in turn. The round-trip test starts the form for a result from MainActivity and
 * passes the result back by hand, then opens the cash records. assertLoads follows a link to the
 * article screen and reads the URL its WebView loaded, which is built from the server's own URL.
 */
package com.bridenix.pipe.mine;

import static com.bridenix.pipe.ShopTestSupport.click;
import static com.bridenix.pipe.ShopTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridenix.pipe.R;
import com.bridenix.pipe.ShopTestSupport;
import com.bridenix.pipe.main.activity.MainActivity;
import com.bridenix.pipe.mine.activity.ZSLAboutUSActivity;
import com.bridenix.pipe.mine.activity.ZSLApplyActivity;
import com.bridenix.pipe.mine.activity.ZSLCashRegisterActivity;
import com.bridenix.pipe.personinfo.activity.ZSLRegisterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import shopserver.ShopServer;

/** Jobs 19-21: a withdrawal from the mine tab, its checks, the cash records after it, and the article pages. */
@RunWith(RobolectricTestRunner.class)
public class MineTabJobTest {
    /**
     * Passes the Luhn check in isBankCardValid, and every withdrawal below uses it as the good
     * card.
     */
    private static final String CARD = "6228480012345671";
    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        // The server is kept so the article test can build the expected page URLs from
        // server.url().
        server = ShopTestSupport.server();
        ShopTestSupport.login("13800000002", "abc123");
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String cell(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Fields are filled in the order bank, card, amount, applicant name. If the click raises no
     * new toast, the previous one is returned, so callers expecting a shop answer wait for the
     * toast instead.
     */
    private static String apply(Activity form, String bank, String card, String money, String name) {
        ((EditText) form.findViewById(R.id.et_one)).setText(bank);
        ((EditText) form.findViewById(R.id.et_two)).setText(card);
        ((EditText) form.findViewById(R.id.et_three)).setText(money);
        ((EditText) form.findViewById(R.id.et_four)).setText(name);
        click(form.findViewById(R.id.tv_submitapply));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theCardNumberMustPassTheLuhnCheck() {
        assertTrue(ZSLApplyActivity.isBankCardValid(CARD));
        assertFalse(ZSLApplyActivity.isBankCardValid("6228480012345672"));      // wrong check digit
        assertTrue(ZSLApplyActivity.isBankCardValid("6228480012345010"));       // check digit 0
        // The length asserts pin the accepted range at 15 to 19 digits: 14 and 20 are refused even
        // though their check digit fits.
        assertTrue(ZSLApplyActivity.isBankCardValid("622848001234566"));        // 15 digits
        assertTrue(ZSLApplyActivity.isBankCardValid("6222020200000000006"));    // 19 digits
        assertFalse(ZSLApplyActivity.isBankCardValid("62284800123452"));        // 14, though it checks
        assertFalse(ZSLApplyActivity.isBankCardValid("62220202000000000062"));  // 20, though it checks
        assertFalse(ZSLApplyActivity.isBankCardValid("62284800123456a1"));      // not all digits
        // Worked case: doubling every second digit of 7992739871 from the right and summing the
        // digits of each product gives 67, and (10 − 67 mod 10) mod 10 = 3.
        assertEquals('3', ZSLApplyActivity.calculateLuhnCheckDigit("7992739871"));
        // Null and blank input give 'N' instead of a digit, which tells the caller that no digit
        // was computed.
        assertEquals('N', ZSLApplyActivity.calculateLuhnCheckDigit(null));
        assertEquals('N', ZSLApplyActivity.calculateLuhnCheckDigit(" "));
    }

    @Test
    public void aWithdrawalNeedsEveryFieldAGoodCardAndEnoughBalance() {
        Activity form = Robolectric.buildActivity(ZSLApplyActivity.class).setup().get();
        assertEquals("开户行不能为空!", apply(form, "", "", "", ""));
        assertEquals("请输入正确的银行卡号!", apply(form, "中国农业银行", "", "", ""));
        // A valid card with a blank amount gets the balance toast with one decimal (500.0).
        assertEquals("可提现余额为500.0元", apply(form, "中国农业银行", CARD, "", ""));
        assertEquals("申请人姓名不能为空!", apply(form, "中国农业银行", CARD, "100", ""));
        assertEquals("请输入正确的银行卡号!", apply(form, "中国农业银行", "6228480012345672", "100", "李四"));
        assertEquals("可提现余额为500.00元", apply(form, "中国农业银行", CARD, "0", "李四"));
        assertEquals("可提现余额为500.00元", apply(form, "中国农业银行", CARD, ".", "李四"));
        assertEquals("可提现余额为500.0元", apply(form, "中国农业银行", CARD, ".", ""));
        // 600 is over the 500 balance but passes the form's checks, so the shop refuses it. That
        // answer comes asynchronously, hence the wait, and the form stays open.
        apply(form, "中国农业银行", CARD, "600", "李四");
        waitUntil("the shop's refusal", () -> "可提现余额为500.0元".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
    }

    @Test
    public void aWithdrawalLowersTheMineTabsBalanceAndShowsInTheCashRecords() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.ly_mine));
        assertEquals("500.00", text(main, R.id.blance));

        click(main.findViewById(R.id.tv_apply));
        // The form is started for a result; the request is kept so that the form's result can be
        // delivered back to MainActivity.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        Activity form = Robolectric.buildActivity(ZSLApplyActivity.class, request.intent).setup().get();
        apply(form, "中国农业银行", CARD, "120.5", "李四");
        waitUntil("the form to close", form::isFinishing);
        // The form finishes with result code 1, not RESULT_OK. Passing it back makes the mine tab
        // show 500.00 − 120.5 = 379.50.
        assertEquals(1, shadowOf(form).getResultCode());
        shadowOf(main).receiveResult(request.intent, 1, shadowOf(form).getResultIntent());
        assertEquals("379.50", text(main, R.id.blance));

        click(main.findViewById(R.id.tv_cashRegister));
        Intent records = shadowOf(main).getNextStartedActivity();
        ListView list = Robolectric.buildActivity(ZSLCashRegisterActivity.class, records).setup().get()
                .findViewById(R.id.lv_application);
        // Two records: the new withdrawal first and the member's earlier 100.00 below it.
        waitUntil("the cash records", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("120.50", cell(list, 0, R.id.tv_money));
        // Locale.ROOT keeps the date digits independent of the device's default locale.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date()), cell(list, 0, R.id.tv_applyYear));
        assertEquals("100.00", cell(list, 1, R.id.tv_money));
    }

    private static void assertLoads(Activity from, int link, String title, String page) {
        click(from.findViewById(link));
        // The link only records a start request; the article screen is built from that intent.
        Activity about = Robolectric.buildActivity(ZSLAboutUSActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        assertEquals(title, text(about, R.id.title));
        WebView web = about.findViewById(R.id.web);
        // The page URL is set after the screen sets up, so this polls until the WebView has loaded
        // something.
        waitUntil("the article", () -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aboutUsAndTheRegisterAgreementLoadTheirArticlePages() {
        Activity register = Robolectric.buildActivity(ZSLRegisterActivity.class).setup().get();
        // The register agreement is article 1 and about-us is article 2, both under server.url().
        assertLoads(register, R.id.tv_xieyi, "注册协议", server.url() + "/page/article/1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.ly_mine));
        assertLoads(main, R.id.rl_about, "关于我们", server.url() + "/page/article/2");
    }
}
