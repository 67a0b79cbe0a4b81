/*
 * Drives the X801 map-management screen through the phone driver. The robot reports two saved
 * maps, and the test reaches the manage screen from the map screen's menu. It then checks what the
 * list shows and what the robot's SaveMap property holds after each action. The first test waits
 * out the robot's update reminder, counts the door and charger graphs of the first row, uses the
 * second map and deletes the first. The second test deletes both maps one at a time until the
 * empty view appears.
 */
package com.brilerel.robot.activity.x801;

import android.view.ViewGroup;

import com.brilerel.robot.AppDriver;
import com.brilerel.robot.ui.map.MapView;
import com.brilerel.robot.ui.map.graph.ChargeGraph;
import com.brilerel.robot.ui.map.graph.DoorGraph;
import com.brilerel.robot.ui.map.graph.Graph;
import com.brilerel.robot.utils.DataUtils;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Saved maps: waiting while the robot updates them, listed with charger and doors, used and deleted. */
// By name: the wait for the robot's map update leaves a 5 s poll behind, which must not reach the
// robot of the delete test.
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapManageActivityTest {

    @Test
    public void savedMapsWaitForTheRobotThenAreListedUsedAndDeleted() {
        AppDriver phone = Robot801.phone(Robot801.MAPS + ",\"WorkMode\":9,\"BatteryState\":80,\"AppRemind\":2", 1);
        Robot801.saveMap(1, Robot801.MAP1);
        Robot801.saveMap(2, Robot801.MAP2);
        phone.act("open NewMapActivity801");
        phone.act("tap image_menu");
        phone.act("tap rl_manage");
        // AppRemind 2 in the seeded properties holds the manage screen on the updating message
        // instead of the list.
        assertTrue(phone.act("texts").startsWith("tv_message: The robot is updating its maps"));
        // A report of AppRemind 0 from the robot ends the wait, and the list is read right after
        // it.
        phone.act("report r801 {\"AppRemind\":0}");
        String shown = phone.act("texts");
        assertTrue(shown, shown.contains("tv_title: Current map\n") && shown.contains("tv_title: Saved map\n"));
        // The first child of the first fl_container is the first row's map; its graphs come from
        // the map info saveMap encodes, which has one charger and one door.
        MapView row = (MapView) ((ViewGroup) phone.views("fl_container").get(0)).getChildAt(0);
        int doors = 0, chargers = 0;
        for (Graph g : row.getGraphs()) {
            doors += g instanceof DoorGraph ? 1 : 0;
            chargers += g instanceof ChargeGraph ? 1 : 0;
        }
        assertEquals("1 door, 1 charger", doors + " door, " + chargers + " charger");

        phone.act("tap btn_use_map");
        phone.act("tap tv_confirm");
        // After the confirm, the robot's SaveMap must select the second map.
        assertEquals(Robot801.MAP2, Robot801.object("SaveMap").getLongValue("SelectedMapId"));
        // Lets 1200 ms of delayed work on the screen run before the delete is tapped.
        phone.act("wait 1200");
        phone.act("tap btn_delete_map 1");
        phone.act("tap tv_confirm");
        // The delete leaves two slots in the decoded SaveMapId: the first zeroed and the second
        // still MAP2.
        assertEquals(Arrays.asList(0L, Robot801.MAP2), DataUtils.decodeSaveMap(Robot801.object("SaveMap").getString("SaveMapId")));
        phone.act("wait 1200");
        // After the wait, the reloaded list has one row with a delete button.
        assertEquals(1, phone.views("btn_delete_map").size());
    }

    @Test
    public void deletingTheLastSavedMapEmptiesTheList() {
        // No AppRemind is seeded here, so the list appears without the updating message.
        AppDriver phone = Robot801.phone(Robot801.MAPS + ",\"WorkMode\":9,\"BatteryState\":80", 1);
        Robot801.saveMap(1, Robot801.MAP1);
        Robot801.saveMap(2, Robot801.MAP2);
        phone.act("open NewMapActivity801");
        phone.act("tap image_menu");
        phone.act("tap rl_manage");
        phone.act("wait 1200");
        // left is the row count before each delete, 2 and then 1; each pass taps a delete button,
        // confirms and waits for the list to reload.
        for (int left = 2; left > 0; left--) {
            assertEquals(left, phone.views("btn_delete_map").size());
            phone.act("tap btn_delete_map");
            phone.act("tap tv_confirm");
            phone.act("wait 1200");
        }
        assertEquals(0, phone.views("btn_delete_map").size());
        // With both maps gone, tv_nomap is shown.
        assertEquals(1, phone.views("tv_nomap").size());
    }
}
