/*
 * Checks the virtual wall and no-go zone editor of the X801 map screen. A wall and a zone are
 * dragged on the map and saved, then decoded from the robot's VirtualWallData and
 * ForbiddenAreaData. A second edit is left with back and confirmed without saving, and the robot's
 * wall data must stay as it was.
 */
package com.brilerel.robot.activity.x801;

import com.brilerel.robot.AppDriver;
import com.brilerel.robot.entity.map.Line;
import com.brilerel.robot.entity.map.Rectangle;
import com.brilerel.robot.utils.DataHandleUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Virtual walls and no-go zones drawn on the map, saved to the robot, or left unsaved. */
@RunWith(RobolectricTestRunner.class)
public class VirtualWallActivityTest {

    /**
     * Drags on rl_map from map point (x1, y1) to (x2, y2); Robot801.at turns each end into view
     * pixels and reads the map view afresh each time.
     */
    private static String drag(AppDriver phone, int x1, int y1, int x2, int y2) {
        return phone.act("drag rl_map " + Robot801.at(Robot801.map(phone), x1, y1) + " " + Robot801.at(Robot801.map(phone), x2, y2));
    }

    @Test
    public void aWallAndAZoneAreSavedAndLeavingKeepsWhatTheRobotHad() {
        AppDriver phone = Robot801.phone(Robot801.MAPS + ",\"WorkMode\":2,\"BatteryState\":80", 1);
        Robot801.saveMap(1, Robot801.MAP1);
        phone.act("open NewMapActivity801");
        phone.act("tap image_menu");
        phone.act("tap rl_vir_fbd");
        // Opening the editor must set WorkMode 7 in the robot.
        assertEquals(7, Robot801.property("WorkMode"));
        phone.act("tap rl_function");
        phone.act("tap rl_virtual");
        // A vertical wall at x -8, from y 3 down to -3.
        drag(phone, -8, 3, -8, -3);
        phone.act("tap rl_function");
        phone.act("tap rl_forbidden_clean");
        // A zone from (3, 3) to (7, -2).
        drag(phone, 3, 3, 7, -2);
        assertEquals("> NewMapActivity801\n", phone.act("tap iv_save"));
        List<Line> walls = DataHandleUtils.decodeVirtualWallData((String) Robot801.property("VirtualWallData"));
        List<Rectangle> zones = DataHandleUtils.decodeForbiddenData((String) Robot801.property("ForbiddenAreaData"));
        assertEquals(1, walls.size());
        // The start point may be 1 unit either side of x -8, and the stop point only needs to lie
        // below y -1.
        assertTrue(walls.get(0).toString(), Math.abs(walls.get(0).getStartPoint().x + 8) <= 1 && walls.get(0).getStopPoint().y < -1);
        assertEquals(1, zones.size());
        // The no-go zone must decode with type 0.
        assertEquals(0, zones.get(0).getType());

        // Kept to check that leaving without saving leaves the robot's walls unchanged.
        String saved = (String) Robot801.property("VirtualWallData");
        phone.act("tap image_menu");
        phone.act("tap rl_vir_fbd");
        phone.act("tap rl_function");
        phone.act("tap rl_virtual");
        drag(phone, 5, 3, 5, -3);
        phone.act("back");
        // Back with an unsaved wall asks to exit without saving; confirming returns to the map
        // screen.
        assertTrue(phone.act("texts").contains("edit_map_title: Exit without saving?"));
        assertEquals("> NewMapActivity801\n", phone.act("tap tv_confirm"));
        assertEquals(saved, Robot801.property("VirtualWallData"));
    }
}
