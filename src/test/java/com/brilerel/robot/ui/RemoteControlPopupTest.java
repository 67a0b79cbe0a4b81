/*
 * Shows the direction pad in a bare activity for robot r1, seeded with WorkMode 10, and presses
 * the left key with built touch events. After each step the main looper is run so the posted
 * property writes reach the robot, whose values are then read back. CleanDirection is 3 while the
 * key is held and 5 after release, and WorkMode is 2 once the pad is dismissed.
 */
package com.brilerel.robot.ui;

import android.app.Activity;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.brilerel.robot.AliyunRobot;
import com.brilerel.robot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The direction pad drives the Aliyun robot while a key is held, stops it on release and puts it on standby when closed. */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlPopupTest {

    @Test
    public void aHeldKeyDrivesTheRobotItsReleaseStopsItAndClosingPutsItOnStandby() {
        AliyunRobot.seed("a2XE4xa4otm", "\"properties\":{\"WorkMode\":10}");
        // setup takes the activity to resumed, so its decor view can anchor the popup.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RemoteControlPopup pad = new RemoteControlPopup(host, "r1");
        pad.showAtLocation(host.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        View left = pad.getContentView().findViewById(R.id.image_left);
        // Down and up share one timestamp, which makes this a short press.
        long t = SystemClock.uptimeMillis();
        left.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Runs the main-thread tasks already queued so the drive command is written.
        shadowOf(getMainLooper()).idle();
        assertEquals(3, AliyunRobot.value("CleanDirection"));
        left.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400)); // a short press: the stop follows 300 ms later
        assertEquals(5, AliyunRobot.value("CleanDirection"));
        pad.dismiss();
        // The standby write is posted on dismiss and needs this idle to run.
        shadowOf(getMainLooper()).idle();
        assertEquals(2, AliyunRobot.value("WorkMode"));
    }
}
