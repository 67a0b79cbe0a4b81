/*
 * Checks the X801 map screen against a robot whose properties the test seeds and then changes by
 * reports. The first test reads the standby state and starts auto cleaning with image_nav. It then
 * feeds a live map with area, time and a low battery, and checks the texts, the battery icon and
 * the kinds of graph the map holds. The second test drives the robot from the remote and answers
 * the robot's moved reminder.
 */
package com.brilerel.robot.activity.x801;

import android.widget.ImageView;

import com.brilerel.robot.AppDriver;
import com.brilerel.robot.R;
import com.brilerel.robot.ui.map.graph.ChargeGraph;
import com.brilerel.robot.ui.map.graph.DoorGraph;
import com.brilerel.robot.ui.map.graph.Graph;
import com.brilerel.robot.ui.map.graph.RealTimeMapGraph;
import com.brilerel.robot.ui.map.graph.SaveMapGraph;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The X801 map screen: state, battery, area, time, the maps, the mode buttons, the remote and the robot's reminder. */
@RunWith(RobolectricTestRunner.class)
public class NewMapActivity801Test {

    @Test
    public void showsTheRobotAndItsMapsAndStartsACleaning() {
        // WorkMode 2 shows as Standby, and tapping image_nav must set WorkMode 6.
        AppDriver phone = Robot801.phone(Robot801.MAPS + ",\"WorkMode\":2,\"BatteryState\":80", 1);
        Robot801.saveMap(1, Robot801.MAP1);
        phone.act("open NewMapActivity801");
        assertTrue(phone.act("texts").contains("tv_state: Standby\ntv_area: --\n"));
        phone.act("tap image_nav");
        assertEquals(6, Robot801.property("WorkMode"));
        phone.act("report r801 {\"RealTimeMapStart\":1}");
        // The four (x, y, type) records are (-5,0), (-4,0), (-3,1) and (-3,2); x spans -5 to -3
        // and y spans 0 to 2, which the graph check below expects as width 2 and height 2.
        phone.act("report r801 {\"RealTimeMap\":{\"MapData\":\"" + Robot801.live(-5, 0, 4, -4, 0, 4, -3, 1, 4, -3, 2, 2)
                + "\",\"CleanArea\":1250,\"CleanTime\":300}}");
        phone.act("report r801 {\"BatteryState\":5}");
        String shown = phone.act("texts");
        // CleanArea 1250 shows as 12.5㎡ (1250 / 100), and CleanTime 300 shows as 5min (300 / 60).
        assertTrue(shown, shown.contains("tv_state: Auto cleaning\ntv_area: 12.5㎡\n-: Cleaned area\ntv_time: 5min\n"));
        ImageView battery = (ImageView) phone.views("image_battery").get(0);
        // BatteryState 5 must select map_aty_battery1, read by resource id through Robolectric's
        // shadow of the drawable.
        assertEquals(R.drawable.map_aty_battery1, shadowOf(battery.getDrawable()).getCreatedFromResId());
        // kinds takes one bit per kind found: 1 for the saved grid 20 wide, 2 for a door, 4 for a
        // charger and 8 for the 2 by 2 live map; 15 means all four were drawn.
        int kinds = 0;
        for (Graph g : Robot801.map(phone).getGraphs()) {
            if (g instanceof SaveMapGraph) kinds |= g.getWidth() == 20 ? 1 : 0;
            if (g instanceof DoorGraph || g instanceof ChargeGraph) kinds |= g instanceof DoorGraph ? 2 : 4;
            if (g instanceof RealTimeMapGraph) kinds |= g.getWidth() == 2 && g.getHeight() == 2 ? 8 : 0;
        }
        assertEquals(15, kinds);
    }

    @Test
    public void theRemoteDrivesTheRobotAndItsReminderIsAnswered() {
        AppDriver phone = Robot801.phone("\"WorkMode\":2,\"BatteryState\":80", 1);
        phone.act("open NewMapActivity801");
        phone.act("tap image_control");
        // Pressing forward sends CleanDirection 1, and 400 ms later the robot's value must be 5.
        phone.act("drag image_control_forward 5 5 5 5");
        assertEquals(1, Robot801.property("CleanDirection"));
        phone.act("wait 400");
        assertEquals(5, Robot801.property("CleanDirection"));
        // AppRemind 1 raises the moved message; confirming it sets AppRemind back to 0 in the
        // robot.
        phone.act("report r801 {\"AppRemind\":1}");
        assertTrue(phone.act("texts").contains("tv_message: The robot has been moved, the map will be rebuilt"));
        phone.act("tap btn_confirm");
        assertEquals(0, Robot801.property("AppRemind"));
    }
}
