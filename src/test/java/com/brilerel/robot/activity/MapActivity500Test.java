/*
 * Runs the shared AliyunRobot mode, live-map, error and remote checks on the X500 map screen under
 * its product key. It then checks the standby text after a WorkMode 2 report.
 */
package com.brilerel.robot.activity;

import com.brilerel.robot.AliyunRobot;
import com.brilerel.robot.AppDriver;
import com.brilerel.robot.utils.Constants_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** X500 map screen through the stand-in robot. */
@RunWith(RobolectricTestRunner.class)
public class MapActivity500Test {
    /**
     * A fragment like the W450's, with MaxMode 0 and no CleanLoop object.
     */
    static final String ROBOT = "\"properties\":{\"WorkMode\":2,\"BatteryState\":80,\"MaxMode\":0}";

    @Test
    public void modesFollowTheRobotAndTheLiveMapDrawsFromTimelineAndReports() throws Exception {
        AppDriver phone = AliyunRobot.modesAndLiveMap("MapActivity_500", Constants_.PRODUCT_KEY_500, ROBOT);
        phone.act("report r1 {\"WorkMode\":2}");
        assertEquals("Standby", phone.text("tv_state"));
    }

    @Test
    public void anErrorShowsThePopupAndTheRemoteDrives() {
        AliyunRobot.errorAndRemote("MapActivity_500", Constants_.PRODUCT_KEY_500, ROBOT);
    }
}
