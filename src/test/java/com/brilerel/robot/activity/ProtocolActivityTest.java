/*
 * Opens the user agreement and then the privacy policy from the first registration step, and
 * checks each screen's title and its page counter, 1/1. The counter appears under the "-" key in
 * the texts output, and going back from the agreement returns to RegisterActivity1.
 */
package com.brilerel.robot.activity;

import com.brilerel.robot.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The user agreement and the privacy policy, opened from the registration, with their page counter. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolActivityTest {
    private final AppDriver phone = new AppDriver(new PrintStream(OutputStream.nullOutputStream()));

    @Test
    public void theAgreementAndThePolicyShowWithThePageCounter() throws ReflectiveOperationException {
        LoginActivityTest.start(phone);
        phone.act("tap tv_register");
        assertEquals("> ProtocolActivity\n", phone.act("tap tv_protocol"));
        String agreement = phone.act("texts");
        assertTrue(agreement, agreement.contains("tv_titles: User agreement\n-: 1/1\n"));
        assertEquals("> RegisterActivity1\n", phone.act("back"));
        assertEquals("> Protocol2Activity\n", phone.act("tap tv_protocol2"));
        String policy = phone.act("texts");
        assertTrue(policy, policy.contains("tv_titles: Privacy Policy\n-: 1/1\n"));
    }
}
