/*
 * Checks the X500 schedule screens against an AliyunRobot seeded with Schedule1 and Schedule2
 * only. The tests tap through the list, detail, time picker, repeat and count screens and read
 * back the ScheduleN property the app sent; hasSameTime is also called directly with Planning
 * objects built by plan. ScheduleWeek is a day bitmask in which Monday is 1 and Tuesday 2, as the
 * seeds and assertions show.
 */
package com.brilerel.robot.activity.X500;

import android.support.v7.widget.RecyclerView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSONObject;
import com.brilerel.robot.AliyunRobot;
import com.brilerel.robot.AppDriver;
import com.brilerel.robot.entity.Planning;
import com.brilerel.robot.utils.Constants_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.brilerel.robot.AliyunRobot.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** X500 schedules: seven slots, switching, editing time, days and count, clashes and the zone picker. */
@RunWith(RobolectricTestRunner.class)
public class ClockingActivity500Test {
    private AppDriver phone;

    /** Slot 1 cleans an area Mondays 8:00; slot 2 is on Tuesdays 9:30. */
    private void schedules(String more) {
        // more is spliced in after WorkMode and must begin with a comma.
        AliyunRobot.seed(Constants_.PRODUCT_KEY_500, "\"properties\":{\"WorkMode\":2" + more
                + ",\"Schedule1\":{\"ScheduleHour\":8,\"ScheduleWeek\":1,\"ScheduleEnable\":1,\"ScheduleType\":1,\"ScheduleLoop\":1}"
                + ",\"Schedule2\":{\"ScheduleHour\":9,\"ScheduleMinutes\":30,\"ScheduleWeek\":2,\"ScheduleEnable\":1}}");
        phone = AliyunRobot.open("ClockingActivity500", Constants_.PRODUCT_KEY_500, 1);
    }

    @Test
    public void listsTheSevenSlotsAndSwitchesOne() {
        schedules("");
        RecyclerView list = (RecyclerView) phone.views("recyclerView").get(0);
        assertEquals(7, list.getAdapter().getItemCount());
        // Row indexes count from 0, so 2 switches on the third slot, which was not seeded.
        phone.act("tap image_status 2");
        assertEquals(1, ((JSONObject) value("Schedule3")).getIntValue("ScheduleEnable"));
        phone.act("tap image_status 0");
        assertEquals(0, ((JSONObject) value("Schedule1")).getIntValue("ScheduleEnable"));
    }

    @Test
    public void editsTimeDaysAndCountAndRefusesAClashingTime() {
        schedules("");
        phone.act("tap ll_clock_item 0");
        pick(9, 30);
        phone.act("tap ll_repeat");
        // Monday was already set, so tapping both days leaves only Tuesday, week 2.
        phone.act("tap image_mon");
        phone.act("tap image_tues");
        phone.act("tap tv_repeat_confirm");
        phone.act("tap rl_count");
        phone.act("tap rl_three");
        assertEquals("Three times", phone.text("tv_count"));
        // 9:30 on Tuesday clashes with slot 2, so saving is refused with a toast.
        assertTrue(phone.act("tap tv_save_clock").startsWith("toast: Another schedule already uses this time"));
        pick(10, 0);
        assertEquals("> ClockingActivity500\n", phone.act("tap tv_save_clock"));
        JSONObject slot = (JSONObject) value("Schedule1");
        // Minutes are read back as the int 0, so the expected text is 10:0.
        assertEquals("10:0 2 1", slot.getIntValue("ScheduleHour") + ":" + slot.getIntValue("ScheduleMinutes") + " "
                + slot.getIntValue("ScheduleWeek") + " " + slot.getIntValue("ScheduleEnable"));
    }

    private void pick(int hour, int minute) {
        phone.act("tap rl_timer");
        TimePicker picker = (TimePicker) phone.views("timePicker").get(0);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        phone.act("tap tv_confirm");
    }

    @Test
    public void aClashIsTheSameTimeOnADayOfAnotherEnabledSlot() {
        schedules("");
        // Slot 2 is enabled on Tuesday at 9:30: a mask holding Tuesday (2 | 4 = 6) clashes, while
        // Wednesday only, another minute, index 1 (slot 2's position in the list) and 0:00 on
        // Wednesday do not.
        assertTrue(ClockingActivity500.hasSameTime(plan(9, 30, 2 | 4), 0));
        assertFalse(ClockingActivity500.hasSameTime(plan(9, 30, 4), 0));
        assertFalse(ClockingActivity500.hasSameTime(plan(9, 31, 2), 0));
        assertFalse(ClockingActivity500.hasSameTime(plan(9, 30, 2), 1));
        assertFalse(ClockingActivity500.hasSameTime(plan(0, 0, 4), 0));
    }

    private static Planning plan(int hour, int minute, int week) {
        Planning p = new Planning();
        p.setScheduleHour(hour);
        p.setScheduleMinutes(minute);
        p.setScheduleWeek(week);
        return p;
    }

    @Test
    public void theZoneIsPickedOnTheSavedMap() {
        schedules(",\"SaveMap\":{\"SelectedMapId\":1,\"SaveMapId\":1}");
        phone.act("tap ll_clock_item 0");
        // ScheduleType 1 shows as Selected zone; picking the default in the zone picker turns it
        // into Whole house.
        assertEquals("Selected zone", phone.text("tv_area"));
        assertEquals("> ClockSelectZoneActivity801\n", phone.act("tap rl_area"));
        phone.act("tap tv_default");
        assertEquals("> ClockDetailActivity500\n", phone.act("tap tv_save"));
        assertEquals("Whole house", phone.text("tv_area"));
    }
}
