/*
 * Drives the e-mail registration screen through AppDriver, whose act calls return the toasts shown
 * followed by a "> ScreenName" line for the activity on top. Each test seeds a cloud with one
 * account and no session before launching. A registration's code is read back from the log, where
 * the cloud writes each mail it sends. The tests cover a full sign-up followed by sign-in, the
 * checks on the e-mail field, and a second code request that must pass the slider check page
 * first.
 */
package com.brilerel.robot.ali;

import android.webkit.WebView;

import com.brilerel.robot.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's e-mail registration screen, opened from the sign-in screen's "Create an account". */
@RunWith(RobolectricTestRunner.class)
public class MyEmailRegisterActivityTest {
    /**
     * The driver's own output goes to a null stream, so only the strings act returns are checked.
     */
    private final AppDriver phone = new AppDriver(new PrintStream(OutputStream.nullOutputStream()));

    @Before
    public void setUp() {
        // Seeding comes before launch so the app starts against this cloud state; the one account
        // here is what the "already registered" check meets.
        AppDriver.seed("{\"aliyun\":{\"accounts\":[{\"email\":\"anna@example.com\",\"password\":\"secret1\",\"name\":\"Anna\"}]}}");
        phone.launch();
    }

    /** The code in the last "mail" the stand-in cloud wrote to the log. */
    static String mailedCode() {
        List<ShadowLog.LogItem> mails = ShadowLog.getLogsForTag("StandinMail");
        // Takes the newest entry under the tag; with no mail logged yet, get(-1) throws
        // IndexOutOfBoundsException.
        String mail = mails.get(mails.size() - 1).msg;
        // Everything after the last space, so the code must be the final word of the mail.
        return mail.substring(mail.lastIndexOf(' ') + 1);
    }

    @Test
    public void aNewAccountIsMadeWithTheMailedCodeAndSignsIn() {
        assertEquals("> MyEmailRegisterActivity\n", phone.act("tap standin_register"));
        phone.act("type standin_email carl@example.com");
        // Sending a code only toasts and keeps the registration screen open.
        assertEquals("toast: Verification code sent to carl@example.com\n> MyEmailRegisterActivity\n", phone.act("tap standin_send_code"));
        phone.act("type standin_code " + mailedCode());
        phone.act("type standin_password carlpw1");
        // Submitting creates the account and returns to sign-in, where the next three steps prove
        // the new password works.
        assertEquals("toast: Account created\n> SignInActivity\n", phone.act("tap standin_submit"));
        phone.act("type standin_email carl@example.com");
        phone.act("type standin_password carlpw1");
        assertEquals("> MainActivity\n", phone.act("tap standin_login"));
    }

    @Test
    public void anEmptyOrMalformedEmailShowsTheAppsMessage() {
        phone.act("tap standin_register");
        // The checks run in this order: empty first, then format, then whether the address already
        // has an account.
        assertEquals("toast: Please enter your email address\n> MyEmailRegisterActivity\n", phone.act("tap standin_send_code"));
        // A domain with no dot is taken as malformed.
        phone.act("type standin_email carl@example");
        assertEquals("toast: Please enter a valid email address\n> MyEmailRegisterActivity\n", phone.act("tap standin_send_code"));
        phone.act("type standin_email anna@example.com");
        assertEquals("toast: This e-mail address is already registered\n> MyEmailRegisterActivity\n", phone.act("tap standin_send_code"));
    }

    @Test
    public void aSecondCodeWithinAMinuteGoesThroughTheSliderCheckPage() {
        phone.act("tap standin_register");
        phone.act("type standin_email carl@example.com");
        phone.act("tap standin_send_code");
        // Going back and reopening the screen keeps the first send on record, so the next send
        // within a minute is held for the check page.
        phone.act("back");
        phone.act("tap standin_register");
        phone.act("type standin_email carl@example.com");
        assertEquals("> MyLoginDoubleCheckWebActivity\n", phone.act("tap standin_send_code"));
        assertTrue(phone.act("texts").contains("tv_title: Please slide to verify\n"));
        // The check page, once slid, goes to the callback address with its values.
        WebView page = (WebView) phone.views("web_view").get(0);
        // The test calls the page's WebViewClient itself with the callback URL and its session,
        // token and signature values, as a slide cannot be performed here.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "https://www.alipay.com/webviewbridge?csessionid=c1&nctoken=t1&sig=s1");
        // Waiting 100 ms lets the send that follows the check finish and show its toast.
        assertEquals("toast: Verification code sent to carl@example.com\n> MyEmailRegisterActivity\n", phone.act("wait 100"));
        // Two mails: the first send and the one released by the check.
        assertEquals(2, ShadowLog.getLogsForTag("StandinMail").size());
    }
}
