/*
 * Checks area and room cleaning on the X801 map screen. Before each test, the robot has one saved
 * map, the map screen is open and its menu is shown. Each test picks a function, sets the repeat
 * count with iv_time and saves, then decodes what the robot received.
 */
package com.brilerel.robot.activity.x801;

import com.alibaba.fastjson.JSONObject;
import com.brilerel.robot.AppDriver;
import com.brilerel.robot.entity.map.Rectangle;
import com.brilerel.robot.utils.DataHandleUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Cleaning a drawn area or ticked rooms of the map in use, one to three times. */
@RunWith(RobolectricTestRunner.class)
public class SelectAreaActivityTest {
    /**
     * Set fresh by openTheMapScreen before each test.
     */
    private AppDriver phone;

    @Before
    public void openTheMapScreen() {
        phone = Robot801.phone(Robot801.MAPS + ",\"WorkMode\":16,\"BatteryState\":80", 1);
        Robot801.saveMap(1, Robot801.MAP1);
        phone.act("open NewMapActivity801");
        phone.act("tap image_menu");
    }

    @Test
    public void aDrawnAreaIsCleanedThreeTimes() {
        phone.act("tap rl_wherego");
        phone.act("tap rl_function");
        // Drags a rectangle from map point (3, 3) to (7, -2), each end turned into view pixels by
        // Robot801.at.
        phone.act("drag rl_map " + Robot801.at(Robot801.map(phone), 3, 3) + " " + Robot801.at(Robot801.map(phone), 7, -2));
        // Two taps take CleanLoop to 3, and one tap in the room test gives 2, so each tap adds one
        // to a start of 1.
        phone.act("tap iv_time");
        phone.act("tap iv_time");
        assertEquals("> NewMapActivity801\n", phone.act("tap iv_save"));
        JSONObject area = Robot801.object("CleanAreaData");
        assertEquals("1 3", area.getIntValue("Enable") + " " + area.getIntValue("CleanLoop"));
        Rectangle r = DataHandleUtils.decodeSelectArea(area.getString("AreaData"));
        // The sizes are checked within 1 unit either way of the expected value.
        assertEquals(5, r.getPointC().x - r.getPointA().x, 1);
        assertEquals(4, r.getPointA().y - r.getPointC().y, 1);
    }

    @Test
    public void tickedRoomsAreCleanedTwice() {
        phone.act("tap rl_patition");
        // Saving with no room ticked shows a toast and stays on SelectRoomActivity.
        assertEquals("toast: Please select at least one room\n> SelectRoomActivity\n", phone.act("tap iv_save"));
        // Map point (4, 0) lies in room 2 of the info Robot801 encodes, so PartitionData must be
        // 2.
        Robot801.tapMap(phone, 4, 0);
        phone.act("tap iv_time");
        assertEquals("> NewMapActivity801\n", phone.act("tap iv_save"));
        JSONObject rooms = Robot801.object("CleanPartitionData");
        assertEquals("1 2 2", rooms.getIntValue("Enable") + " " + rooms.getIntValue("CleanLoop") + " " + rooms.getIntValue("PartitionData"));
    }
}
