/*
 * Registers a new account and resets a password from the login screen, checking each toast and the
 * screen in front. codeAndPassword runs the second step: it asks for a code, types the code the
 * cloud holds for that email, and enters a password. login opens the login screen anew and signs
 * in. The third test checks a wrong code and the one-minute wait between codes, both on the screen
 * and after leaving it.
 */
package com.brilerel.robot.activity;

import com.brilerel.robot.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.io.PrintStream;

import standin.ablecloud.Cloud;

import static org.junit.Assert.assertEquals;

/** Registering and resetting the password from LoginActivity, with the code the stand-in mails to the log. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    private final AppDriver phone = new AppDriver(new PrintStream(OutputStream.nullOutputStream()));

    @Before
    public void setUp() throws ReflectiveOperationException {
        LoginActivityTest.start(phone);
    }

    /** Step 2: asks for the code, enters the mailed one and the password. */
    private String codeAndPassword(String email, String password) {
        // The code request must succeed here, so a failed request is caught at this step rather
        // than at the later submit.
        assertEquals("toast: Verification code sent, please check your email\n> RegisterActivity2\n", phone.act("tap tv_gainCode"));
        // The code is read from the cloud for that email, so the test does not depend on its
        // value.
        phone.act("type et_code " + Cloud.get().verifyCode(email));
        phone.act("type et_pass " + password);
        return phone.act("tap bt_connect");
    }

    private String login(String email, String password) {
        // Opening the login screen anew gives empty fields for each attempt.
        phone.act("open LoginActivity");
        phone.act("type tv_ssid " + email);
        phone.act("type et_password " + password);
        return phone.act("tap bt_login");
    }

    @Test
    public void aNewAccountNeedsBothAgreementsAndTheMailedCodeThenLogsIn() {
        phone.act("tap tv_register");
        phone.act("type tv_ssid new@example.com");
        // Both agreement buttons start off, and each missing agreement is named in its own toast.
        assertEquals("toast: Please accept the User Agreement\n> RegisterActivity1\n", phone.act("tap bt_next"));
        phone.act("tap radioBt");
        assertEquals("toast: Please accept the Privacy Policy\n> RegisterActivity1\n", phone.act("tap bt_next"));
        phone.act("tap radio_btn");
        assertEquals("> RegisterActivity2\n", phone.act("tap bt_next"));
        assertEquals("toast: Registered\n> MainActivity\n", codeAndPassword("new@example.com", "newpass1"));
        assertEquals("toast: Logged in\n> MainActivity\n", login("new@example.com", "newpass1"));
    }

    @Test
    public void aResetPasswordIsTheOneThatLogsIn() {
        phone.act("tap tv_resetPw");
        phone.act("type tv_ssid bob@example.com");
        assertEquals("toast: This email address is not registered\n> RegisterActivity1\n", phone.act("tap bt_next"));
        phone.act("type tv_ssid anna@example.com");
        assertEquals("> RegisterActivity2\n", phone.act("tap bt_next"));
        assertEquals("toast: Password reset, please log in again\n> MainActivity\n", codeAndPassword("anna@example.com", "secret7"));
        // The old password no longer works after the reset; the failed login stays on
        // LoginActivity, so only the password is retyped below.
        assertEquals("toast: Wrong account or password\n> LoginActivity\n", login("anna@example.com", "secret1"));
        phone.act("type et_password secret7");
        assertEquals("toast: Logged in\n> MainActivity\n", phone.act("tap bt_login"));
    }

    @Test
    public void aWrongCodeIsRefusedAndANewCodeWaitsAMinute() {
        phone.act("tap tv_register");
        phone.act("type tv_ssid new@example.com");
        phone.act("tap radioBt");
        phone.act("tap radio_btn");
        phone.act("tap bt_next");
        phone.act("tap tv_gainCode");
        // A second request right after the first is refused on the screen.
        assertEquals("toast: Please wait a minute before asking for a new code\n> RegisterActivity2\n", phone.act("tap tv_gainCode"));
        String code = Cloud.get().verifyCode("new@example.com");
        // Types any six digits other than the real code: 000000, or 000001 when the real code is
        // 000000.
        phone.act("type et_code " + (code.equals("000000") ? "000001" : "000000"));
        phone.act("type et_pass newpass1");
        assertEquals("toast: Wrong verification code\n> RegisterActivity2\n", phone.act("tap bt_connect"));
        // Leaving and coming back: the screen counts down from the stored time and the cloud refuses.
        phone.act("back");
        phone.act("tap bt_next");
        assertEquals("toast: A code was sent less than a minute ago, please check your email\n> RegisterActivity2\n",
                phone.act("tap tv_gainCode"));
    }
}
