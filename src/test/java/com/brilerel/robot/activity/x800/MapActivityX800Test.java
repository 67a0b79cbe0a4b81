package com.brilerel.robot.activity.x800;

import android.view.ViewGroup;

import com.brilerel.robot.AliyunRobot;
import com.brilerel.robot.AppDriver;
import com.brilerel.robot.utils.Constants_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** X800 map screen and its first-run guide through the stand-in robot. */
@RunWith(RobolectricTestRunner.class)
public class MapActivityX800Test {
    static final String ROBOT = "\"properties\":{\"WorkMode\":2,\"BatteryState\":90,\"MaxMode\":0,\"WaterTankContrl\":1,\"RealTimeMapStart\":0}";

    @Test
    public void modesFollowTheRobotAndTheLiveMapDrawsFromTimelineAndReports() throws Exception {
        AppDriver phone = AliyunRobot.modesAndLiveMap("MapActivity_x800", Constants_.PRODUCT_KEY_X800, ROBOT);
        phone.act("tap image_nav");
        phone.act("tap tv_pause");
        assertEquals(12, AliyunRobot.value("WorkMode"));
        assertEquals("Paused", phone.text("tv_state"));
    }

    @Test
    public void anErrorShowsThePopupAndTheRemoteDrives() {
        AliyunRobot.errorAndRemote("MapActivity_x800", Constants_.PRODUCT_KEY_X800, ROBOT);
    }

    @Test
    public void theGuideShowsItsTwoPagesOnTheFirstVisitOnly() {
        AliyunRobot.seed(Constants_.PRODUCT_KEY_X800, ROBOT);
        AppDriver phone = AliyunRobot.open("MapActivity_x800", Constants_.PRODUCT_KEY_X800, 1);
        assertTrue(phone.act("texts").contains("Tap here for the robot settings"));
        ViewGroup decor = (ViewGroup) phone.frontActivity().getWindow().getDecorView();
        decor.getChildAt(decor.getChildCount() - 1).performClick();
        assertTrue(phone.act("texts").contains("Swipe left or right"));
        decor.getChildAt(decor.getChildCount() - 1).performClick();
        assertFalse(phone.act("texts").contains("Swipe left or right"));
        phone.act("back");
        phone.act("open MapActivity_x800");
        assertFalse(phone.act("texts").contains("Tap here for the robot settings"));
    }
}
