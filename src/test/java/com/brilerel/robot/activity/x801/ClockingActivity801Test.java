/*
 * Seeds seven ScheduleN slots, opens the schedule list through the map screen's settings and
 * switches or edits rows, reading back the ScheduleN objects the robot holds. Slot 1 runs weekdays
 * at 8:30, slot 2 is off at the same 8:30 and slots 3 to 7 are empty, so switching slot 2 on must
 * clash. Rows are picked by index from 0, and a row writes back the slot it was read from.
 */
package com.brilerel.robot.activity.x801;

import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.brilerel.robot.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The seven schedule slots: listed, switched (a clash refused) and edited, with the robot's ScheduleN following. */
@RunWith(RobolectricTestRunner.class)
public class ClockingActivity801Test {
    private AppDriver phone;

    /**
     * Every slot starts at minute 30, type 0, mode 6 and one pass; only hour, week bits and the
     * switch vary.
     */
    private static String slot(int n, int hour, int week, int enable) {
        return ",\"Schedule" + n + "\":{\"ScheduleHour\":" + hour + ",\"ScheduleMinutes\":30,\"ScheduleWeek\":" + week
                + ",\"ScheduleEnable\":" + enable + ",\"ScheduleType\":0,\"ScheduleMode\":6,\"ScheduleLoop\":1}";
    }

    @Before
    public void openTheSchedules() {
        StringBuilder slots = new StringBuilder(slot(1, 8, 31, 1) + slot(2, 8, 1, 0));
        for (int n = 3; n <= 7; n++) slots.append(slot(n, 0, 0, 0));
        phone = Robot801.phone(Robot801.MAPS + ",\"WorkMode\":2,\"BatteryState\":80" + slots, 1);
        Robot801.saveMap(1, Robot801.MAP1);
        phone.act("open NewMapActivity801");
        phone.act("tap image_setting");
        phone.act("tap rl_timing");
    }

    @Test
    public void sevenSlotsAreListedAndAClashIsRefused() {
        assertEquals(7, ((RecyclerView) phone.views("recyclerView").get(0)).getAdapter().getItemCount());
        // Week 31 sets bits 0 to 4, Monday to Friday.
        assertTrue(phone.act("texts").contains("tv_time: 08:30\ntv_apm: AM\ntv_week: Mon, Tue, Wed, Thu, Fri\n"));
        // Row 1 is slot 2: switching it on at slot 1's 8:30 is refused and the robot's slot stays
        // off.
        assertEquals("toast: Another schedule already uses this time\n> ClockingActivity801\n", phone.act("tap image_status 1"));
        assertEquals(0, Robot801.object("Schedule2").getIntValue("ScheduleEnable"));
        phone.act("tap image_status 2");
        assertEquals(1, Robot801.object("Schedule3").getIntValue("ScheduleEnable"));
        assertTrue(phone.views("image_status").get(2).isSelected());
    }

    @Test
    public void aSwitchWritesTheSlotTheRowWasReadFrom() {
        // Only slots 1 and 3 exist, so row 1 holds slot 3 and must not create a Schedule2.
        phone = Robot801.phone(Robot801.MAPS + slot(1, 8, 31, 1) + slot(3, 9, 1, 0), 1);
        phone.act("open ClockingActivity801");
        phone.act("tap image_status 1");
        assertEquals(1, Robot801.object("Schedule3").getIntValue("ScheduleEnable"));
        assertEquals(null, Robot801.property("Schedule2"));
    }

    @Test
    public void aSlotIsEditedAndTheRobotFollows() {
        // Row 3 is slot 4; the new time, Thursday, Saturday and Sunday, room 2 and three passes
        // are all set before saving.
        phone.act("tap ll_clock_item 3");
        phone.act("tap rl_timer");
        phone.act("type timePicker 9:45");
        phone.act("tap tv_confirm");
        phone.act("tap ll_repeat");
        phone.act("tap image_sta");
        phone.act("tap image_sun");
        phone.act("tap tv_repeat_confirm");
        phone.act("tap rl_area");
        phone.act("tap tv_select_room");
        Robot801.tapMap(phone, 4, 0);
        phone.act("tap tv_save");
        phone.act("tap rl_count");
        phone.act("tap rl_three");
        assertTrue(phone.act("texts").contains("tv_week: Thu, Sat, Sun\n-: Cleaning passes\ntv_count: Three times\n-: Cleaning area\ntv_area: Selected rooms\n"));
        assertEquals("> ClockingActivity801\n", phone.act("tap tv_save_clock"));
        // ScheduleLoop 3 comes from Three times, ScheduleType 2 from selected rooms and room 2
        // from the tap at (4, 0); the week is 8 + 32 + 64 = 104.
        JSONObject four = Robot801.object("Schedule4");
        // Thursday, Saturday and Sunday: bits 3, 5 and 6
        assertEquals("9:45 104 3 2 2 1", four.getIntValue("ScheduleHour") + ":" + four.getIntValue("ScheduleMinutes") + " "
                + four.getIntValue("ScheduleWeek") + " " + four.getIntValue("ScheduleLoop") + " " + four.getIntValue("ScheduleType")
                + " " + four.getIntValue("ScheduleRoom") + " " + four.getIntValue("ScheduleEnable"));
        // After 2200 ms the list shows the saved slot with its new time and days.
        phone.act("wait 2200");
        assertTrue(phone.act("texts").contains("tv_time: 09:45\ntv_apm: AM\ntv_week: Thu, Sat, Sun\ntv_type: Selected rooms\n"));
    }
}
