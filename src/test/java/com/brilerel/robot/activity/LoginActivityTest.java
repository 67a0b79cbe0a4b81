/*
 * Drives the e-mail login screen through AppDriver with one seeded account and checks the toast
 * and the resulting front screen for each input. start seeds the account, launches the app and
 * opens LoginActivity; setUp runs it before each test. login fills both fields and taps bt_login,
 * returning the driver's text for that tap.
 */
package com.brilerel.robot.activity;

import com.brilerel.robot.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;

/** The e-mail login against the AbleCloud accounts: each refused input shows its own message. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * The driver's printed log goes to a null stream; act still returns its text.
     */
    private final AppDriver phone = new AppDriver(new PrintStream(OutputStream.nullOutputStream()));

    /** The AbleCloud account anna, and the e-mail login open. */
    static void start(AppDriver phone) {
        // The seed must come before launch so that the app finds the account.
        AppDriver.seed("{\"ablecloud\":{\"users\":[{\"email\":\"anna@example.com\",\"password\":\"secret1\"}]}}");
        phone.launch();
        phone.act("open LoginActivity");
    }

    @Before
    public void setUp() {
        start(phone);
    }

    /**
     * Returns only the lines produced by the tap: a toast and the screen then in front.
     */
    private String login(String email, String password) {
        phone.act("type tv_ssid " + email);
        phone.act("type et_password " + password);
        return phone.act("tap bt_login");
    }

    @Test
    public void aWrongPasswordAMalformedEmailAndAnUnknownAccountEachShowTheirMessage() {
        assertEquals("toast: Wrong account or password\n> LoginActivity\n", login("anna@example.com", "secret2"));
        assertEquals("toast: Please enter a valid email address\n> LoginActivity\n", login("anna@example", "secret1"));
        assertEquals("toast: This email address is not registered\n> LoginActivity\n", login("bob@example.com", "secret1"));
    }

    @Test
    public void thePasswordMustHave6To18Characters() {
        // A single space counts as no password, so the input is trimmed before the empty check.
        assertEquals("toast: Please enter your password\n> LoginActivity\n", login("anna@example.com", " "));
        // Five characters, one under the minimum of six.
        assertEquals("toast: The password must be 6 to 18 characters\n> LoginActivity\n", login("anna@example.com", "12345"));
        // Surrounding spaces are trimmed, so the right password passes and the app moves on to
        // SignInActivity.
        assertEquals("toast: Logged in\n> SignInActivity\n", login("anna@example.com", " secret1 "));
    }
}
