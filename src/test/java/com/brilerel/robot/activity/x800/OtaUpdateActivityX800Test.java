/*
 * Opens the firmware screen for an X800 seeded with firmware 1.0.0, target 1.1.0 and a downloaded
 * image, confirms the install and follows the robot until it reports done. Reopening afterwards
 * checks that the done state outlives the activity and that the button then leads home.
 */
package com.brilerel.robot.activity.x800;

import com.brilerel.robot.AliyunRobot;
import com.brilerel.robot.AppDriver;
import com.brilerel.robot.utils.Constants_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.brilerel.robot.AliyunRobot.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** X800 firmware: versions show, install asks first, and the screen follows the robot until it is done. */
@RunWith(RobolectricTestRunner.class)
public class OtaUpdateActivityX800Test {
    @Test
    public void installAsksFirstAndFollowsTheRobot() {
        AliyunRobot.seed(Constants_.PRODUCT_KEY_X800, MapActivityX800Test.ROBOT
                + ",\"firmware\":{\"current\":\"1.0.0\",\"target\":\"1.1.0\",\"downloaded\":true}");
        AppDriver phone = AliyunRobot.open("OtaUpdateActivity_x800", Constants_.PRODUCT_KEY_X800, 1);
        // Versions are reformatted: 1.0.0 shows as V1000R0 and 1.1.0 as V1010R0.
        assertEquals("V1000R0 V1010R0", phone.text("tv_current") + " " + phone.text("tv_target"));
        phone.act("tap btn_update");
        assertTrue(phone.act("texts").contains("tv_confirm:"));
        phone.act("tap tv_confirm");
        // Confirming puts the robot in WorkMode 14 and hides the install button while it runs.
        assertEquals(14, value("WorkMode"));
        assertTrue(phone.views("btn_update").isEmpty());
        // 5600 ms of simulated time lets the robot finish the update.
        phone.settle(5600);
        assertEquals("Firmware updated", phone.text("tv_note1"));
        phone.act("back");
        phone.act("open OtaUpdateActivity_x800");
        assertEquals("Firmware updated", phone.text("tv_note1"));
        assertEquals("> MainActivity\n", phone.act("tap btn_update"));
    }
}
