/*
 * Tests the W450 map screen through AliyunRobot helpers. ROBOT is the seeded property fragment,
 * and open seeds it under the 450 product key and opens the screen. The mode, live-map, error and
 * remote checks come from shared AliyunRobot methods that MapActivity500Test also uses; this class
 * adds the battery icon, saving a drawn zone and the mop loop counts. Values sent to the robot are
 * read back through AliyunRobot.value.
 */
package com.brilerel.robot.activity;

import com.alibaba.fastjson.JSONObject;
import com.brilerel.robot.AliyunRobot;
import com.brilerel.robot.AppDriver;
import com.brilerel.robot.R;
import com.brilerel.robot.ui.CanvasView450;
import com.brilerel.robot.utils.Constants_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.brilerel.robot.AliyunRobot.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** W450 map screen: modes, live map, error popup, remote, zone clean and mop loops through the stand-in robot. */
@RunWith(RobolectricTestRunner.class)
public class MapActivity450Test {
    /**
     * A JSON fragment, not a whole object: standby, battery 80, and wet and dry loop targets of 1
     * each.
     */
    static final String ROBOT = "\"properties\":{\"WorkMode\":2,\"BatteryState\":80,"
            + "\"CleanLoop\":{\"CurrentCleanCnt\":0,\"CleanLoopCnt\":1,\"CurrentDryCnt\":0,\"DryLoopCnt\":1}}";

    private AppDriver open() {
        AliyunRobot.seed(Constants_.PRODUCT_KEY_450, ROBOT);
        return AliyunRobot.open("MapActivity_450", Constants_.PRODUCT_KEY_450, 1);
    }

    @Test
    public void modesFollowTheRobotAndTheLiveMapDrawsFromTimelineAndReports() throws Exception {
        AppDriver phone = AliyunRobot.modesAndLiveMap("MapActivity_450", Constants_.PRODUCT_KEY_450, ROBOT);
        phone.act("report r1 {\"WorkMode\":2}");
        // Battery 5 must show the lowest battery icon.
        phone.act("report r1 {\"BatteryState\":5}");
        assertEquals("Standby", phone.text("tv_state"));
        MapActivity_450 map = (MapActivity_450) phone.frontActivity();
        assertEquals(R.drawable.map_aty_battery1, shadowOf(map.image_battery.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void anErrorShowsThePopupAndTheRemoteDrives() {
        AliyunRobot.errorAndRemote("MapActivity_450", Constants_.PRODUCT_KEY_450, ROBOT);
    }

    @Test
    public void aDrawnZoneIsSavedAndTheRobotStartsIt() {
        AppDriver phone = open();
        // image_region then tv_ok start a new zone, which the drag then moves.
        phone.act("tap image_region");
        phone.act("tap tv_ok");
        phone.act("drag relativeLayout 160 20 200 30"); // on the map above the loop rings: moves the zone
        assertEquals(1, CanvasView450.whgInfoList.size());
        assertTrue(phone.act("tap image_save").startsWith("toast: Virtual walls saved"));
        JSONObject area = (JSONObject) value("CleanAreaDataW450");
        // Enable must be 1, and the area data must match exactly, so any change to the drag or to
        // the encoding changes this string.
        assertEquals("1 AAkABgAJ//L/9f/y//UABg==", area.getIntValue("Enable") + " " + area.getString("AreaData"));
        assertEquals("Zone cleaning", phone.text("tv_state"));
        // Saving keeps one zone, not a copy of it.
        assertEquals(1, CanvasView450.whgInfoList.size());
    }

    @Test
    public void theMopLoopsChange() {
        AppDriver phone = open();
        // One wet tap takes its count from 1 to 2, and two dry taps take theirs from 1 to 3. The
        // robot's CleanLoop and the screen's own fields must agree.
        phone.act("tap ll_wet_clean");
        phone.act("tap ll_dry_clean");
        phone.act("tap ll_dry_clean");
        JSONObject loop = (JSONObject) value("CleanLoop");
        assertEquals("2 3", loop.getIntValue("CleanLoopCnt") + " " + loop.getIntValue("DryLoopCnt"));
        MapActivity_450 map = (MapActivity_450) phone.frontActivity();
        assertEquals("2 3", map.totalWetCnt + " " + map.totalDryCnt);
    }
}
