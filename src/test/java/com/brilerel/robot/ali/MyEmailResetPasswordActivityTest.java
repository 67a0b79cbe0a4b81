/*
 * Resets the seeded account's password through the reset screen, reading the mailed code with the
 * registration test's helper. It then proves the old password is refused and the new one signs in.
 */
package com.brilerel.robot.ali;

import com.brilerel.robot.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;

/** The app's reset-password screen, opened from the sign-in screen's "Forgot password?". */
@RunWith(RobolectricTestRunner.class)
public class MyEmailResetPasswordActivityTest {
    private final AppDriver phone = new AppDriver(new PrintStream(OutputStream.nullOutputStream()));

    @Test
    public void theNewPasswordIsTheOneThatSignsIn() {
        AppDriver.seed("{\"aliyun\":{\"accounts\":[{\"email\":\"anna@example.com\",\"password\":\"secret1\",\"name\":\"Anna\"}]}}");
        phone.launch();
        assertEquals("> MyEmailResetPasswordActivity\n", phone.act("tap standin_reset"));
        // An empty address is refused before any code is sent, with the same message as on
        // registration.
        assertEquals("toast: Please enter your email address\n> MyEmailResetPasswordActivity\n", phone.act("tap standin_send_code"));
        phone.act("type standin_email anna@example.com");
        assertEquals("toast: Verification code sent to anna@example.com\n> MyEmailResetPasswordActivity\n", phone.act("tap standin_send_code"));
        // The latest mail is the one just sent to this address, so its last word is the code.
        phone.act("type standin_code " + MyEmailRegisterActivityTest.mailedCode());
        phone.act("type standin_password secret7");
        assertEquals("toast: Password changed\n> SignInActivity\n", phone.act("tap standin_submit"));
        phone.act("type standin_email anna@example.com");
        phone.act("type standin_password secret1");
        // The old password is refused with a toast, and the user stays on sign-in.
        assertEquals("toast: Wrong password\n> SignInActivity\n", phone.act("tap standin_login"));
        phone.act("type standin_password secret7");
        assertEquals("> MainActivity\n", phone.act("tap standin_login"));
    }
}
