/*
 * Checks the X801 settings screen, opened from the map screen's image_setting, against seeded
 * robot properties. The first test reads each value from the robot and changes each control. It
 * then checks both the screen and the robot's properties. The second test finds and renames the
 * robot as a non-owner and sees firmware and reset refused. A fresh owner phone then opens the
 * firmware screen and performs the reset.
 */
package com.brilerel.robot.activity.x801;

import com.brilerel.robot.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The X801 settings: loaded from the robot, each control sent to it, owner-only firmware and reset. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivity801Test {
    /**
     * Seeded values as the screen shows them: WaterTankContrl 2 as High, FanPower 60,
     * SideBrushPower 40, BeepVolume 70, BeepType 2 as English and CarpetControl 1 as selected.
     * BeepNoDisturb Time 0 reads as 22:00 to 08:00.
     */
    private static final String SETTINGS = "\"WorkMode\":2,\"BatteryState\":80,\"WaterTankContrl\":2,\"FanPower\":60,"
            + "\"SideBrushPower\":40,\"BeepType\":2,\"BeepVolume\":70,\"CarpetControl\":1,\"BeepNoDisturb\":{\"Switch\":1,\"Time\":0}";

    /**
     * owner goes into the stored owner pref; the second test uses 0 for a non-owner and 1 for the
     * owner.
     */
    private static AppDriver settings(int owner) {
        AppDriver phone = Robot801.phone(SETTINGS, owner);
        phone.act("open NewMapActivity801");
        phone.act("tap image_setting");
        return phone;
    }

    @Test
    public void settingsComeFromTheRobotAndEachControlReachesIt() {
        AppDriver phone = settings(1);
        String shown = phone.act("texts");
        for (String s : new String[]{"tv_water: High", "tv_fun_power: 60", "tv_brush_speed: 40", "tv_tone: 70",
                "tv_language: English", "tv_silent_start_time: 22 : 00", "tv_silent_end_time: 08 : 00"}) {
            assertTrue(s, shown.contains(s + "\n"));
        }
        assertTrue(phone.views("tv_carpet_switch").get(0).isSelected());
        // rl_water and then rl_soft pick the low water level, which the robot stores as 0.
        phone.act("tap rl_water");
        phone.act("tap rl_soft");
        phone.act("tap rl_suction");
        // Each seekbar value is sent on btn_save; the first save also shows a toast and stays on
        // this screen.
        phone.act("type seekbar 85");
        assertEquals("toast: Setting saved\n> SettingActivity801\n", phone.act("tap btn_save"));
        phone.act("tap rl_brush_speed");
        phone.act("type seekbar 30");
        phone.act("tap btn_save");
        phone.act("tap rl_tone");
        phone.act("type seekbar 20");
        phone.act("tap btn_save");
        phone.act("tap rl_language");
        // Row 0 of the language list is Chinese, which reaches the robot as BeepType 1.
        phone.act("tap ll_container 0");
        phone.act("tap tv_save");
        // Tapping rl_carpet turns carpet control off, to 0.
        phone.act("tap rl_carpet");
        phone.act("tap rl_silent_start_time");
        phone.act("type timePicker 21:15");
        phone.act("tap tv_confirm");
        phone.act("tap rl_silent_end_time");
        phone.act("type timePicker 7:30");
        phone.act("tap tv_confirm");
        shown = phone.act("texts");
        for (String s : new String[]{"tv_water: Low", "tv_fun_power: 85", "tv_brush_speed: 30", "tv_tone: 20",
                "tv_language: Chinese", "tv_silent_start_time: 21 : 15", "tv_silent_end_time: 07 : 30"}) {
            assertTrue(s, shown.contains(s + "\n"));
        }
        assertFalse(phone.views("tv_carpet_switch").get(0).isSelected());
        // Robot values in order: water, fan, brush, volume, beep type and carpet.
        assertEquals("0 85 30 20 1 0", Robot801.property("WaterTankContrl") + " " + Robot801.property("FanPower") + " "
                + Robot801.property("SideBrushPower") + " " + Robot801.property("BeepVolume") + " "
                + Robot801.property("BeepType") + " " + Robot801.property("CarpetControl"));
        // start 21:15, end 07:30, a byte each from the top
        assertEquals((21 << 24 | 15 << 16 | 7 << 8 | 30), Robot801.object("BeepNoDisturb").getIntValue("Time"));
        // rl_silent turns the do-not-disturb switch off in the robot.
        phone.act("tap rl_silent");
        assertEquals(0, Robot801.object("BeepNoDisturb").getIntValue("Switch"));
    }

    @Test
    public void theRobotIsFoundAndRenamedButOnlyItsOwnerMayUpdateOrResetIt() {
        // Runs as a non-owner, owner 0.
        AppDriver phone = settings(0);
        phone.act("tap rl_findRobot");
        assertEquals(1, Robot801.property("FindRobot"));
        // Two seconds after the find, the countdown must read 7 s, and 8 s later it must be gone.
        phone.act("wait 2000");
        assertTrue(phone.act("texts").contains("tv_timer: 7 s\n"));
        phone.act("wait 8000");
        assertTrue(phone.views("tv_timer").isEmpty());
        phone.act("tap rl_robotName");
        // 'Den, the best' is refused with a toast, while 'Office' is accepted and shown as the
        // name.
        phone.act("type et_name Den, the best");
        assertEquals("toast: The name contains characters that are not allowed\n> SettingActivity801\n", phone.act("tap tv_confirm"));
        phone.act("type et_name Office");
        phone.act("tap tv_confirm");
        assertTrue(phone.act("texts").contains("tv_devName: Office\n"));
        assertEquals("toast: Only the device owner can do this\n> SettingActivity801\n", phone.act("tap rl_firmware"));
        phone.act("wait 3000");
        assertEquals("toast: Only the device owner can do this\n> SettingActivity801\n", phone.act("tap rl_facReset"));

        // A new phone as owner 1 opens OtaUpdateActivity_x800, and a confirmed factory reset
        // returns to MainActivity.
        phone = settings(1);
        assertEquals("> OtaUpdateActivity_x800\n", phone.act("tap rl_firmware"));
        phone.act("back");
        phone.act("tap rl_facReset");
        assertEquals("> MainActivity\n", phone.act("tap tv_confirm"));
    }
}
