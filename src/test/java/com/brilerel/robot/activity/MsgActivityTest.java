/*
 * Opens the error log twice, an hour apart and with different error codes, and checks that the
 * second visit lists both errors, with the first one first and each on its own time row.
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

/** The error log: each error passed in is stored, and all stored ones are listed. */
@RunWith(RobolectricTestRunner.class)
public class MsgActivityTest {
    private final AppDriver phone = new AppDriver(new PrintStream(OutputStream.nullOutputStream()));

    @Test
    public void storedErrorsAreListedWithTheNewOne() {
        AppDriver.seed(FeedBackActivityTest.START);
        phone.launch();
        phone.act("open MsgActivity ErrorTime=1500000000 ErrorCode=17");
        phone.act("back");
        phone.act("open MsgActivity ErrorTime=1500003600 ErrorCode=18");
        String shown = phone.act("texts");
        int first = shown.indexOf("tv_description: Obstacle sensor error, please clean the sensors\n");
        // first > 0 also requires that the first description is not at the very start of the text,
        // and the second description must come after it.
        assertTrue(shown, first > 0 && shown.indexOf("tv_description: Wall sensor error, please clean the side sensor\n") > first);
        assertEquals(2, phone.views("tv_time").size());
    }
}
