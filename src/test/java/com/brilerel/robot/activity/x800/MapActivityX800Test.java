/*
 * Drives the X800 map screen against a robot seeded from ROBOT, checking mode changes, the battery
 * icon, the live map marker, the error popup and the two-page guide. Each test seeds before
 * opening the screen, so the screen starts from those properties, and later changes arrive as
 * reports. Two tests hand the whole scenario to shared AliyunRobot helpers that take the screen
 * name and product key.
 */
package com.brilerel.robot.activity.x800;

import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brilerel.robot.AliyunRobot;
import com.brilerel.robot.AppDriver;
import com.brilerel.robot.R;
import com.brilerel.robot.utils.Constants_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** X800 map screen and its first-run guide through the stand-in robot. */
@RunWith(RobolectricTestRunner.class)
public class MapActivityX800Test {
    /**
     * Also used by the other X800 tests; WorkMode 2, battery 90 and water level 1 are the starting
     * values behind their checks, such as the battery4 icon and the Medium label.
     */
    static final String ROBOT = "\"properties\":{\"WorkMode\":2,\"BatteryState\":90,\"MaxMode\":0,\"WaterTankContrl\":1,\"RealTimeMapStart\":0}";

    @Test
    public void modesFollowTheRobotAndTheLiveMapDrawsFromTimelineAndReports() throws Exception {
        AppDriver phone = AliyunRobot.modesAndLiveMap("MapActivity_x800", Constants_.PRODUCT_KEY_X800, ROBOT);
        phone.act("tap image_nav");
        phone.act("tap tv_pause");
        // Pausing is checked at the robot first, WorkMode 12, then in the label the screen derives
        // from it.
        assertEquals(12, AliyunRobot.value("WorkMode"));
        assertEquals("Paused", phone.text("tv_state"));
    }

    @Test
    public void aBatteryReportAloneChangesTheBatteryIcon() {
        AliyunRobot.seed(Constants_.PRODUCT_KEY_X800, ROBOT);
        AppDriver phone = AliyunRobot.open("MapActivity_x800", Constants_.PRODUCT_KEY_X800, 1);
        ImageView battery = (ImageView) phone.views("image_battery").get(0);
        assertEquals(R.drawable.map_aty_battery4, shadowOf(battery.getDrawable()).getCreatedFromResId());
        // Only BatteryState changes here, from 90 to 20, and that alone must move the icon from
        // battery4 to battery2.
        phone.act("report r1 {\"BatteryState\":20}");
        assertEquals(R.drawable.map_aty_battery2, shadowOf(battery.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theMarkerSitsOnTheNewestPointOfTheTimeline() throws Exception {
        AliyunRobot.seed(Constants_.PRODUCT_KEY_X800, ROBOT);
        standin.aliyun.Cloud.report("r1", "{\"RealTimeMapStart\":1}");
        standin.aliyun.Cloud.report("r1", "{\"RealTimeMap\":{\"MapData\":\"AAEAAQE=\",\"CleanArea\":100,\"CleanTime\":60}}");
        standin.aliyun.Cloud.report("r1", "{\"RealTimeMap\":{\"MapData\":\"AAUABQE=\",\"CleanArea\":200,\"CleanTime\":120}}");
        AppDriver phone = AliyunRobot.open("MapActivity_x800", Constants_.PRODUCT_KEY_X800, 1);
        // endPoint is private, so it is read by reflection; (-5, 5) must come from the second
        // RealTimeMap report, the newer of the two.
        java.lang.reflect.Field field = phone.frontActivity().getClass().getDeclaredField("endPoint");
        field.setAccessible(true);
        assertEquals(new Point(-5, 5), field.get(phone.frontActivity()));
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
        // The guide is taken to be the decor view's last child, laid over the screen; the first
        // click moves it to its second page, the second closes it.
        decor.getChildAt(decor.getChildCount() - 1).performClick();
        assertTrue(phone.act("texts").contains("Swipe left or right"));
        decor.getChildAt(decor.getChildCount() - 1).performClick();
        assertFalse(phone.act("texts").contains("Swipe left or right"));
        phone.act("back");
        // Opening the screen again must skip the guide, so its first visit is remembered beyond
        // the activity.
        phone.act("open MapActivity_x800");
        assertFalse(phone.act("texts").contains("Tap here for the robot settings"));
    }
}
