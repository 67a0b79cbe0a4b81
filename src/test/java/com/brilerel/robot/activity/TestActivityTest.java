/*
 * Opens TestActivity through an AppDriver and checks that its animationView is a
 * LottieAnimationView.
 */
package com.brilerel.robot.activity;

import com.airbnb.lottie.LottieAnimationView;
import com.brilerel.robot.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The test screen opens with its Lottie view. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
    @Test
    public void opensWithItsAnimationView() {
        // The driver's log goes to a stream that discards it, since only the return of act is
        // checked.
        AppDriver phone = new AppDriver(new PrintStream(OutputStream.nullOutputStream()));
        assertEquals("> TestActivity\n", phone.act("open TestActivity"));
        assertTrue(phone.views("animationView").get(0) instanceof LottieAnimationView);
    }
}
