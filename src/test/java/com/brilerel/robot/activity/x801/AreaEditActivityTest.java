/*
 * Opens the room editor of saved map MAP1 in slot 1 and works its merge, divide and name tools,
 * checking what reaches the robot: DeleteRoomDoor for a merge, AddRoomDoor for a divide and
 * MapRoomInfo1 for names. Every test starts from the same path through the map screen, its menu
 * and the map manager.
 */
package com.brilerel.robot.activity.x801;

import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.brilerel.robot.AppDriver;
import com.brilerel.robot.ui.map.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Rooms of a saved map: merged, divided and named, with the robot's answers. */
@RunWith(RobolectricTestRunner.class)
public class AreaEditActivityTest {
    private AppDriver phone;

    @Before
    public void openTheRoomsOfTheMapInUse() {
        phone = Robot801.phone(Robot801.MAPS + ",\"WorkMode\":9,\"BatteryState\":80", 1);
        Robot801.saveMap(1, Robot801.MAP1);
        phone.act("open NewMapActivity801");
        phone.act("tap image_menu");
        phone.act("tap rl_manage");
        phone.act("tap btn_edit_map");
    }

    /**
     * Robot801.at turns map cell (x, y) into a point on the map view; a drag from that point to
     * itself acts as a tap.
     */
    private String tapRoomMap(int x, int y) {
        String at = Robot801.at((MapView) phone.views("map_view").get(0), x, y);
        return phone.act("drag map_view " + at + " " + at);
    }

    @Test
    public void twoRoomsAreMergedAndOneIsDivided() {
        phone.act("tap rl_function");
        phone.act("tap rl_merge");
        tapRoomMap(0, 0);
        phone.act("tap iv_save");
        // The first save toasts and returns to the map manager; ModifyInfo 7 and ModifyResult 1
        // are what the robot then holds.
        assertEquals("toast: Rooms changed\n> MapManageActivity\n", phone.act("tap tv_confirm"));
        JSONObject merge = Robot801.object("DeleteRoomDoor");
        assertEquals("7 1", merge.getIntValue("ModifyInfo") + " " + merge.getIntValue("ModifyResult"));

        phone.act("tap btn_edit_map");
        phone.act("tap rl_function");
        phone.act("tap rl_divide");
        tapRoomMap(-5, 0);
        phone.act("tap iv_save");
        // the same toast again within 3 s is not repeated
        assertEquals("> MapManageActivity\n", phone.act("tap tv_confirm"));
        byte[] line = Base64.decode(Robot801.object("AddRoomDoor").getString("ModifyInfo"), Base64.DEFAULT);
        // room 1, cut across from wall to wall at x = -5
        assertEquals(Arrays.toString(new byte[]{0, 0, 0, 1, -1, -5, -1, -4, -1, -5, 0, 5}), Arrays.toString(line));
    }

    @Test
    public void aRoomIsNamedAndBadNamesAreRefused() {
        phone.act("tap rl_function");
        phone.act("tap rl_name");
        tapRoomMap(4, 0);
        phone.act("tap btn_custom");
        phone.act("type edt_input_name Den,1");
        // A name with a comma is wiped from the field; MapRoomInfo1 keeps map, room and name
        // comma-separated, as the last check shows.
        assertTrue(phone.act("texts").contains("edt_input_name: \n"));
        // Twenty-one characters is 21 characters long and is refused the same way.
        phone.act("type edt_input_name Twenty-one characters");
        phone.act("tap tv_input_confirm");
        assertTrue(phone.act("texts").contains("edt_input_name: \n"));
        phone.act("type edt_input_name Study");
        phone.act("tap tv_input_confirm");
        assertEquals("toast: Rooms updated\n> AreaEditActivity\n", phone.act("tap iv_save"));
        String names = new String(Base64.decode((String) Robot801.property("MapRoomInfo1"), Base64.DEFAULT));
        // The room tapped at (4, 0) is saved as room 2.
        assertEquals(Robot801.MAP1 + ",2,Study", names);
    }
}
