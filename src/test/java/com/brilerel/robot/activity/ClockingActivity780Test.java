/*
 * Drives the weekday schedule screen of the 780-family robots, where each weekday is its own slot
 * in the robot's table, through one shared scenario and two regression cases. Results are read
 * both from the rows on screen and from the robot's table string, whose entries read slot, on
 * flag, day bits, hour and minute, as the taps show. The shared scenario takes the way the screen
 * is opened as a Runnable. This class reaches the screen through the X7 settings, while
 * ClockingActivityPartitionTest opens it directly, and both must end with the same table.
 */
package com.brilerel.robot.activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.brilerel.robot.activity.ClockingActivityTest.row;
import static com.brilerel.robot.activity.ClockingActivityTest.time;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The weekday schedules of the 780 family (slot n is weekday n), opened from the X7 robot's settings. */
@RunWith(RobolectricTestRunner.class)
public class ClockingActivity780Test {

    /** Adds, edits, switches and deletes schedules on an open schedule screen; open (re)opens it. */
    static void weekdaySchedulesFollowTheRobot(AbleRobot robot, Runnable open) {
        // Opening the screen alone must already have set the robot's clock.
        open.run();
        assertTrue(robot.robotLog().contains("clock set to"));
        robot.phone.act("tap bt_add");
        time(robot, 7, 30);
        robot.phone.act("tap rl_repeat");
        robot.phone.act("tap image_mon");
        robot.phone.act("tap image_wed");
        robot.phone.act("tap tv_save");
        robot.phone.act("tap bt_add");
        time(robot, 21, 0);
        robot.phone.act("tap rl_repeat");
        // Monday is held by the first schedule, so it cannot be ticked again in another one.
        assertFalse(robot.phone.views("image_mon").get(0).isEnabled());
        robot.phone.act("tap image_fri");
        robot.phone.act("tap tv_save");
        assertEquals("07:30 AM Mon, Wed On", row(robot, 0));
        assertEquals("09:00 PM Fri On", row(robot, 1));
        // One schedule ticked for Monday and Wednesday becomes two entries, slots 1 and 3 with day
        // bits 1 and 4, both at 7:30; Friday alone is slot 5 with bit 16.
        assertEquals("1,1,1,7,30 3,1,4,7,30 5,1,16,21,0", robot.schedule());

        robot.phone.act("tap slidingMenu 1");
        robot.phone.act("tap rl_repeat");
        robot.phone.act("tap image_sta");
        robot.phone.act("tap tv_save");
        robot.phone.act("tap image_switch 0");
        assertEquals("07:30 AM Mon, Wed Off", row(robot, 0));
        // Switching the first row off clears the on flag of both of its slots, and adding Saturday
        // to the evening schedule adds slot 6 with bit 32 at the same 21:00.
        assertEquals("1,0,1,7,30 3,0,4,7,30 5,1,16,21,0 6,1,32,21,0", robot.schedule());

        robot.phone.act("tap item_delete 0");
        robot.phone.act("back");
        // Reopening rebuilds the rows from the table: the Friday and Saturday entries, equal in
        // time and state, come back as one row.
        open.run();
        assertEquals(1, robot.phone.views("tv_repeat").size());
        assertEquals("09:00 PM Fri, Sat On", row(robot, 0));
        assertEquals("5,1,16,21,0 6,1,32,21,0", robot.schedule());
    }

    @Test
    public void aDayUntickedInACancelledEditStaysWhenAnotherScheduleIsSaved() {
        AbleRobot robot = new AbleRobot("ilifex7", true).open("SettingActivity_x7");
        robot.phone.act("tap rl_timing");
        robot.phone.act("tap bt_add");
        time(robot, 7, 30);
        robot.phone.act("tap rl_repeat");
        robot.phone.act("tap image_mon");
        robot.phone.act("tap image_wed");
        robot.phone.act("tap tv_save");
        robot.phone.act("tap bt_add");
        time(robot, 21, 0);
        robot.phone.act("tap rl_repeat");
        robot.phone.act("tap image_fri");
        robot.phone.act("tap tv_save");
        // Wednesday is unticked in an edit that is then cancelled, so the later save of the other
        // schedule must still send slot 3.
        robot.phone.act("tap slidingMenu 0");
        robot.phone.act("tap rl_repeat");
        robot.phone.act("tap image_wed");
        robot.phone.act("tap tv_cancel");
        robot.phone.act("tap slidingMenu 1");
        robot.phone.act("tap rl_repeat");
        robot.phone.act("tap image_sta");
        robot.phone.act("tap tv_save");
        assertEquals("1,1,1,7,30 3,1,4,7,30 5,1,16,21,0 6,1,32,21,0", robot.schedule());
    }

    @Test
    public void aDeleteTheOfflineRobotRefusedIsNotCarriedByTheNextSave() {
        AbleRobot robot = new AbleRobot("ilifex7", true).open("SettingActivity_x7");
        robot.phone.act("tap rl_timing");
        robot.phone.act("tap bt_add");
        time(robot, 7, 30);
        robot.phone.act("tap rl_repeat");
        robot.phone.act("tap image_mon");
        robot.phone.act("tap tv_save");
        robot.phone.act("report " + AbleRobot.ID + " {\"online\":false}");
        // While offline the delete is refused with a toast, so the Monday entry must survive the
        // next save once the robot is back.
        assertTrue(robot.phone.act("tap item_delete 0").contains("toast: The device is offline"));
        robot.phone.act("report " + AbleRobot.ID + " {\"online\":true}");
        robot.phone.act("tap bt_add");
        time(robot, 21, 0);
        robot.phone.act("tap rl_repeat");
        robot.phone.act("tap image_fri");
        robot.phone.act("tap tv_save");
        assertEquals("1,1,1,7,30 5,1,16,21,0", robot.schedule());
    }

    @Test
    public void weekdaySchedulesAreAddedEditedSwitchedAndDeletedInTheRobotsTable() {
        AbleRobot robot = new AbleRobot("ilifex7", true).open("SettingActivity_x7");
        weekdaySchedulesFollowTheRobot(robot, () -> robot.phone.act("tap rl_timing"));
    }
}
