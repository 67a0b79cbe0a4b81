/*
 * Walks from the user tab through the help screen to the common problems page, its video page and
 * the bind-failure help. Each tap's target screen is read from the transcript that act returns,
 * where "> Name" marks a screen change. Going back from the bind-failure help must land on the
 * common problems page again.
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

/** The help pages: common problems (from a model on the help screen), the FAQ page, the bind-failure help (the manual: ManualActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class CommonProblemActivityTest {
    /**
     * Printed output goes to a null stream; the checks use the text each act returns.
     */
    private final AppDriver phone = new AppDriver(new PrintStream(OutputStream.nullOutputStream()));

    @Test
    public void theHelpPagesOpenFromTheModelsOfTheHelpScreen() {
        AppDriver.seed(FeedBackActivityTest.START);
        phone.launch();
        phone.act("back");
        phone.act("tap rl_personal");
        phone.act("tap rl_feedback");
        assertEquals("> CommonProblemActivity\n", phone.act("tap tv_model"));
        assertEquals("> WebViewActivity\n", phone.act("tap bt_video"));
        phone.act("back");
        assertEquals("> BindFailActivity\n", phone.act("tap bt_faq"));
        assertTrue(phone.act("texts").contains("If the robot could not be added"));
        assertEquals("> CommonProblemActivity\n", phone.act("back"));
    }
}
