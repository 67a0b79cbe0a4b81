/*
 * Opens the registered robot's weekday schedule list from a seeded state and checks the rows
 * against that state. It then edits and switches one day and reads back what the app reported for
 * that day. The seeded Schedule7 shows in the Monday row, a day with no seeded schedule shows as
 * 12:00 Off, and the Tuesday row reports as Schedule1.
 */
package com.brilerel.robot.activity;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** The weekday schedules of the registered robot, opened from its settings. */
@RunWith(RobolectricTestRunner.class)
public class ClockingActivityAliTest {

    /**
     * Joins the day, time and status of row n with single spaces, in that order.
     */
    private static String row(Robot420 robot, int n) {
        return ((TextView) robot.phone.views("tv_repeat").get(n)).getText() + " "
                + ((TextView) robot.phone.views("tv_time").get(n)).getText() + " "
                + ((TextView) robot.phone.views("tv_status").get(n)).getText();
    }

    @Test
    public void theWeekdayRowsLoadAndTheRobotsScheduleFollowsTimeAndSwitch() {
        Robot420 robot = new Robot420("{\"WorkMode\":2,\"Schedule7\":{\"ScheduleHour\":8,\"ScheduleMinutes\":30,"
                + "\"ScheduleEnable\":1,\"ScheduleWeek\":7,\"ScheduleMode\":6}}", true).openMap();
        robot.phone.act("tap image_setting");
        robot.phone.act("tap rl_timing");
        // One row per weekday.
        assertEquals(7, ((RecyclerView) robot.phone.views("recyclerView").get(0)).getAdapter().getItemCount());
        assertEquals("Mon 08:30 On", row(robot, 0));
        assertEquals("Tue 12:00 Off", row(robot, 1));

        robot.phone.act("tap item_content 1");
        TimePicker picker = (TimePicker) robot.phone.views("timePicker").get(0);
        picker.setCurrentHour(7);
        picker.setCurrentMinute(15);
        robot.phone.act("tap tv_confirm");
        // Setting a time on a switched-off day also switches it on.
        assertEquals("Tue 07:15 On", row(robot, 1));
        robot.phone.act("tap image_switch 1");
        assertEquals("Tue 07:15 Off", row(robot, 1));

        List<Object> sent = robot.reported("Schedule1");
        // Each change is one report: the time edit sends the day on with week 1 and mode 6, and
        // the switch sends it again, off, at the same time.
        assertEquals(2, sent.size());
        JSONObject on = (JSONObject) sent.get(0), off = (JSONObject) sent.get(1);
        assertEquals("7:15 1 week 1 mode 6", on.get("ScheduleHour") + ":" + on.get("ScheduleMinutes") + " " + on.get("ScheduleEnable")
                + " week " + on.get("ScheduleWeek") + " mode " + on.get("ScheduleMode"));
        assertEquals("7:15 0", off.get("ScheduleHour") + ":" + off.get("ScheduleMinutes") + " " + off.get("ScheduleEnable"));
    }
}
