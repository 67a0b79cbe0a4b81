/*
 * Drives the X901 schedule screens and checks what they write back to the robot. Each test seeds a
 * robot whose saved properties hold Schedule<n> slots, through X901.phone. It then taps through
 * the schedule list, the settings-opened editor, the add-mode editor or the area picker. Finally
 * it reads a slot back through X901.prop and compares selected fields as "Key=value" text.
 */
package com.brilerel.robot.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSONObject;
import com.brilerel.robot.AppDriver;
import com.brilerel.robot.entity.NewClockInfo;
import com.brilerel.robot.ui.ClockMapView901;
import com.brilerel.robot.utils.DataUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The X901 schedules: list and switches, the two editors and the area picker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Clocking901Test {
    /**
     * A single-quoted slot for Monday at 9 that ends at the enable key, so callers append "1}" or
     * "0}" to close it.
     */
    private static final String MONDAY_9 = "{'ScheduleHour':9,'ScheduleWeek':1,'ScheduleMode':6,'ScheduleLoop':1,'ScheduleEnable':";

    /**
     * Slot 1 is enabled and slot 2 is identical but disabled, so both share one time and turning
     * both on clashes.
     */
    private static AppDriver robot(String... actions) {
        return X901.phone(2, X901.SAVED + ",'Schedule1':" + MONDAY_9 + "1},'Schedule2':" + MONDAY_9 + "0}", actions);
    }

    /**
     * Expects slot n to exist. For each key it prints the "Schedule"-prefixed value, for example
     * ScheduleEnable 0 read with "Enable" gives "Enable=0", and trim drops the trailing space.
     */
    private static String schedule(int n, String... keys) {
        JSONObject s = (JSONObject) X901.prop("Schedule" + n);
        StringBuilder b = new StringBuilder();
        for (String k : keys) b.append(k).append('=').append(s.get("Schedule" + k)).append(' ');
        return b.toString().trim();
    }

    /** Sets the time; then in the area picker fits the map, picks a tab, touches it (px from the centre) and saves. */
    private static void timeAndArea(AppDriver phone, String tab, int x0, int y0, int x1, int y1) {
        // The time is fixed at 7:30 and confirmed before the area picker opens, so every caller
        // expects Hour=7 and Minutes=30.
        phone.act("tap rl_timer");
        ((TimePicker) phone.views("timePicker").get(0)).setCurrentHour(7);
        ((TimePicker) phone.views("timePicker").get(0)).setCurrentMinute(30);
        X901.act(phone, "tap tv_confirm", "tap rl_area");
        View map = X901.find(phone, ClockMapView901.class);
        // Prepares the map before any tab or touch is used on it.
        X901.colours(map);
        phone.act("tap " + tab);
        X901.swipe(map, x0, y0, x1, y1);
        phone.act("tap tv_ck_save");
    }

    @Test
    public void listsAndSwitchesSchedulesButNotTwoAtOneTime() {
        AppDriver phone = robot("open ClockingActivity901");
        assertEquals(2, phone.views("image_status").size());
        // With slot 1 already on, switching on slot 2 at the same time is refused with a toast and
        // nothing is written.
        assertTrue(phone.act("tap image_status 1").startsWith("toast: Another schedule already uses this time"));
        // Turning slot 1 off first lets slot 2 switch on.
        X901.act(phone, "tap image_status 0", "tap image_status 1");
        assertEquals("Enable=0", schedule(1, "Enable"));
        assertEquals("Enable=1", schedule(2, "Enable"));
    }

    @Test
    public void aSwitchWritesTheSlotTheRowWasReadFrom() {
        // Slots 1 and 3 are seeded with no slot 2, so the second row comes from slot 3.
        AppDriver phone = X901.phone(2, X901.SAVED + ",'Schedule1':" + MONDAY_9 + "1},'Schedule3':" + MONDAY_9.replace("'ScheduleHour':9", "'ScheduleHour':10") + "0}",
                "open ClockingActivity901", "tap image_status 1");
        assertEquals("Enable=1", schedule(3, "Enable"));
        // Slot 2 must stay absent, which shows the switch did not write by row position.
        assertEquals(null, X901.prop("Schedule2"));
    }

    @Test
    public void editsTimeDaysRoomsAndCountFromTheSettings() {
        // Reaches the editor for the first row through the map screen's settings and timing pages.
        AppDriver phone = robot("open MapActivity_901", "tap image_setting", "tap rl_timing", "tap ll_clock_item 0");
        X901.act(phone, "tap ll_repeat", "tap image_wed", "tap tv_repeat_confirm");
        // A zero-length swipe 40 px right of centre acts as a single touch on a room.
        timeAndArea(phone, "tv_check_area", 40, 0, 40, 0);
        // Picking rooms changes the area label to "Selected rooms".
        assertTrue(X901.act(phone, "tap rl_count", "tap rl_two", "texts").contains("tv_area: Selected rooms"));
        phone.act("tap tv_save_clock");
        assertEquals("Hour=7 Minutes=30 Week=5 Loop=2 Type=2 Room=2", schedule(1, "Hour", "Minutes", "Week", "Loop", "Type", "Room"));
    }

    @Test
    public void setsModeCountAndZoneAndAsksBeforeTakingAnotherClocksDay() {
        AppDriver phone = robot();
        // Two existing clocks, on Mon and Tue, are handed to the editor, which edits the first at
        // position 0.
        ArrayList<NewClockInfo> clocks = new ArrayList<>();
        for (String day : new String[]{"Mon", "Tue"}) {
            clocks.add(new NewClockInfo());
            clocks.get(clocks.size() - 1).setWeek(day);
        }
        phone.frontActivity().startActivity(new Intent(phone.frontActivity(), SetClockActivity901.class)
                .putExtra("ClockMode", 1).putExtra("ClockInfoList", clocks).putExtra("ModifyInfo", clocks.get(0)).putExtra("Position", 0));
        // The wait lets the started editor come up before the taps. Adding Tuesday to the Monday
        // clock collides with the second clock.
        X901.act(phone, "wait 300", "tap ll_repeat", "tap image_tues", "tap tv_repeat_confirm", "tap rl_mode", "tap rl_random",
                "tap rl_count", "tap rl_three");
        // The swipe from (-60, 0) to (60, 40) relative to the map centre draws a zone.
        timeAndArea(phone, "tv_check_whg", -60, 0, 60, 40);
        String shown = phone.act("texts");
        assertTrue(shown, shown.contains("tv_area: Selected zone") && shown.contains("tv_week: Mon, Tue"));
        // Saving stops to ask because Tuesday already belongs to another clock.
        assertTrue(X901.act(phone, "tap tv_save_clock", "texts").contains("A schedule already exists on Tue. Replace it?"));
        // Confirming the replacement saves the edit and returns to the main screen.
        assertTrue(phone.act("tap tv_tips_confirm").endsWith("> MainActivity\n"));
        assertEquals("Hour=7 Minutes=30 Mode=3 Week=2 Type=1 Loop=3", schedule(2, "Hour", "Minutes", "Mode", "Week", "Type", "Loop"));
        String area = ((JSONObject) X901.prop("Schedule2")).getString("ScheduleArea");
        // The saved area is decoded, and the first entry's getFbdData array is compared as text.
        assertEquals("[738, 749, 738, 757, 762, 757, 762, 749]", Arrays.toString(DataUtils.decodeWhgData(area, false, 0).get(0).getFbdData()));
    }

    @Test
    public void opensInAddModeAndSavesANewScheduleWhoseLabelsFollowTheDialogs() {
        // ClockMode=2 is passed as an int extra, which opens the editor in add mode with no
        // existing clock.
        AppDriver phone = robot("open SetClockActivity901 ClockMode=2 int", "tap ll_repeat", "tap image_fri", "tap tv_repeat_confirm",
                "tap rl_mode", "tap rl_alongwall", "tap rl_count", "tap rl_two");
        String shown = phone.act("texts");
        assertTrue(shown, shown.contains("tv_mode: Edge") && shown.contains("tv_count: Twice"));
        phone.act("tap rl_timer");
        // The driver's "type" action sets the picker to 7:30 here, instead of the helper's direct
        // setter calls.
        X901.act(phone, "type timePicker 7:30", "tap tv_confirm", "tap tv_save_clock");
        // The new schedule is read back from slot 5.
        assertEquals("Hour=7 Minutes=30 Mode=4 Week=5 Loop=2", schedule(5, "Hour", "Minutes", "Mode", "Week", "Loop"));
    }
}
