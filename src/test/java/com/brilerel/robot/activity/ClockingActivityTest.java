/*
 * Exercises the 430 robot's schedule screen against the robot's table, and provides the row and
 * time helpers that the 780-family tests import. Each schedule takes one of ten slots and carries
 * its own days. Unlike the 780 family, a schedule with several days stays in one slot with its day
 * bits added up, and a schedule with no days ticked is sent as Once. Three cases check that a
 * cancelled add, a refused delete and a refused switch do not leak into later actions.
 */
package com.brilerel.robot.activity;

import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The 430 robot's schedules (ten slots with free days), opened from its control screen. */
@RunWith(RobolectricTestRunner.class)
public class ClockingActivityTest {

    /** Row n as the user reads it. */
    static String row(AbleRobot robot, int n) {
        // Joins time, AM/PM marker, days and status with single spaces, giving for example "07:30
        // AM Mon, Wed On".
        StringBuilder b = new StringBuilder();
        for (String id : new String[]{"tv_time", "tv_pm_am", "tv_repeat", "tv_status"}) {
            b.append(b.length() > 0 ? " " : "").append(((TextView) robot.phone.views(id).get(n)).getText());
        }
        return b.toString();
    }

    /**
     * Sets the picker of the open edit dialog, so a following save takes this time.
     */
    static void time(AbleRobot robot, int hour, int minute) {
        TimePicker picker = (TimePicker) robot.phone.views("timePicker").get(0);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
    }

    @Test
    public void schedulesAreAddedEditedSwitchedAndDeletedInTheRobotsTable() {
        AbleRobot robot = new AbleRobot("zhiyitest", true).open("MapActivity_430");
        robot.phone.act("tap image_clock");
        robot.phone.act("tap bt_add");
        time(robot, 7, 30);
        assertEquals("07:30", robot.phone.text("tv_time"));
        robot.phone.act("tap rl_repeat");
        robot.phone.act("tap image_mon");
        robot.phone.act("tap image_wed");
        robot.phone.act("tap tv_save");
        robot.phone.act("tap bt_add");
        time(robot, 21, 0);
        robot.phone.act("tap tv_save");
        assertEquals("07:30 AM Mon, Wed On", row(robot, 0));
        assertEquals("09:00 PM Once On", row(robot, 1));
        // Mon and Wed share slot 1, their day bits 1 and 4 added to 5; the schedule with no days
        // ticked is slot 2 with 128, shown as Once.
        assertEquals("1,1,5,7,30 2,1,128,21,0", robot.schedule());
        assertTrue(robot.robotLog().contains("clock set to"));

        robot.phone.act("tap slidingMenu 1");
        robot.phone.act("tap rl_repeat");
        robot.phone.act("tap image_fri");
        robot.phone.act("tap tv_save");
        robot.phone.act("tap image_switch 0");
        assertEquals("07:30 AM Mon, Wed Off", row(robot, 0));
        // Editing the second row keeps its slot 2 and replaces its bits with Friday's 16, while
        // the switch clears the on flag of slot 1 alone.
        assertEquals("1,0,5,7,30 2,1,16,21,0", robot.schedule());

        robot.phone.act("tap item_delete 0");
        robot.phone.act("back");
        robot.phone.act("tap image_clock");
        assertEquals(1, robot.phone.views("tv_repeat").size());
        assertEquals("09:00 PM Fri On", row(robot, 0));
        assertEquals("2,1,16,21,0", robot.schedule());
    }

    @Test
    public void aScheduleTappedAfterACancelledAddIsChangedInPlace() {
        AbleRobot robot = new AbleRobot("zhiyitest", true).open("ClockingActivity");
        robot.phone.act("tap bt_add");
        time(robot, 7, 30);
        robot.phone.act("tap tv_save");
        robot.phone.act("tap bt_add");
        robot.phone.act("tap tv_cancel");
        robot.phone.act("tap slidingMenu 0");
        time(robot, 8, 0);
        robot.phone.act("tap tv_save");
        // The cancelled add must not leave the screen in adding, so the edit of row 0 rewrites
        // slot 1 instead of taking slot 2.
        assertEquals("1,1,128,8,0", robot.schedule());
    }

    @Test
    public void aDeleteTheOfflineRobotRefusedIsNotCarriedByTheNextSave() {
        AbleRobot robot = new AbleRobot("zhiyitest", true).open("ClockingActivity");
        robot.phone.act("tap bt_add");
        time(robot, 7, 30);
        robot.phone.act("tap tv_save");
        robot.phone.act("report " + AbleRobot.ID + " {\"online\":false}");
        assertTrue(robot.phone.act("tap item_delete 0").contains("toast: The device is offline"));
        robot.phone.act("report " + AbleRobot.ID + " {\"online\":true}");
        robot.phone.act("tap bt_add");
        time(robot, 21, 0);
        robot.phone.act("tap tv_save");
        assertEquals("1,1,128,7,30 2,1,128,21,0", robot.schedule());
    }

    @Test
    public void aSwitchTheOfflineRobotCannotTakeStaysAsItWas() {
        AbleRobot robot = new AbleRobot("zhiyitest", true).open("ClockingActivity");
        robot.phone.act("tap bt_add");
        // No time is set, so the schedule keeps the picker's default time and only its Once On
        // state is checked.
        robot.phone.act("tap tv_save");
        robot.phone.act("report " + AbleRobot.ID + " {\"online\":false}");
        assertTrue(robot.phone.act("tap image_switch 0").contains("toast: The device is offline"));
        // The refused switch leaves the row as it was.
        assertTrue(row(robot, 0).endsWith("Once On"));
        robot.phone.act("report " + AbleRobot.ID + " {\"online\":true}");
        robot.phone.act("tap image_switch 0");
        assertTrue(row(robot, 0).endsWith("Once Off"));
    }
}
