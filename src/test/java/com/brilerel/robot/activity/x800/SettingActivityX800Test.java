/*
 * Seeds a robot, opens its map screen and taps into settings, then works each control and reads
 * both the robot's property and the label that shows it. A control counts as working only when
 * both agree. The owner flag passed to open decides whether rename, reset and firmware react at
 * all.
 */
package com.brilerel.robot.activity.x800;

import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TimePicker;

import com.brilerel.robot.AliyunRobot;
import com.brilerel.robot.AppDriver;
import com.brilerel.robot.utils.Constants_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static com.brilerel.robot.AliyunRobot.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** X800 (and X500) settings: each control reaches the stand-in robot and shows its answer. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityX800Test {
    private AppDriver phone;

    /**
     * The robot must be seeded before open so the screen starts from ROBOT's values; owner 0 makes
     * the owner-only rows inert.
     */
    private void settings(String map, String productKey, int owner) {
        AliyunRobot.seed(productKey, MapActivityX800Test.ROBOT);
        phone = AliyunRobot.open(map, productKey, owner);
        phone.act("tap image_setting");
    }

    @Test
    public void eachControlReachesTheRobotAndShowsItsAnswer() {
        settings("MapActivity_x800", Constants_.PRODUCT_KEY_X800, 1);
        assertEquals("Medium", phone.text("tv_water"));
        // MaxMode starts at 0, so one tap turns full suction on.
        phone.act("tap rl_suction");
        assertEquals(1, value("MaxMode"));
        assertTrue(phone.views("tv_suction_switch").get(0).isSelected());
        phone.act("tap rl_water");
        // rl_water opens the level chooser; rl_strong picks level 2, shown as High.
        phone.act("tap rl_strong");
        assertEquals(2, value("WaterTankContrl"));
        assertEquals("High", phone.text("tv_water"));
        phone.act("tap rl_findRobot");
        assertEquals(1, value("FindRobot"));
        assertEquals(1, phone.views("tv_timer").size());
        phone.act("report r1 {\"WorkMode\":5}");
        // WorkMode 5 makes the suction row refuse with a toast instead of writing MaxMode.
        assertTrue(phone.act("tap rl_suction").startsWith("toast: This cannot be changed in the current mode"));
    }

    @Test
    public void theX500SetsItsFanPowerAndOpensItsSchedules() {
        settings("MapActivity_500", Constants_.PRODUCT_KEY_500, 1);
        phone.act("tap rl_fan_adjust");
        SeekBar bar = (SeekBar) phone.views("sb_fan_adjust").get(0);
        bar.setProgress(70);
        // setProgress alone sends nothing; the value goes out when the listener sees the touch
        // end, so that is called by hand, and settle lets the reply come back.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        phone.settle(100);
        assertEquals(70, value("FanPower"));
        assertEquals("70%", phone.text("tv_fan_power"));
        assertEquals("> ClockingActivity500\n", phone.act("tap rl_timing"));
    }

    @Test
    public void doNotDisturbIsSwitchedOnWithStartAndEndTimes() {
        settings("MapActivity_x800", Constants_.PRODUCT_KEY_X800, 1);
        phone.act("tap rl_silent");
        phone.act("tap rl_silent_start_time");
        pick(21, 30);
        phone.act("tap rl_silent_end_time");
        pick(7, 15);
        com.alibaba.fastjson.JSONObject quiet = (com.alibaba.fastjson.JSONObject) value("BeepNoDisturb");
        assertEquals(1, quiet.getIntValue("Switch"));
        // Time packs one byte each for start hour, start minute, end hour and end minute: 21:30 to
        // 07:15 gives 352321536 + 1966080 + 1792 + 15 = 354289423.
        assertEquals(21 << 24 | 30 << 16 | 7 << 8 | 15, quiet.getIntValue("Time"));
        phone.act("back");
        phone.act("tap image_setting");
        // After leaving and reopening, both rows show their times with zero-padded hours and
        // minutes.
        assertEquals("21 : 30 07 : 15", phone.text("tv_silent_start_time") + " " + phone.text("tv_silent_end_time"));
        phone.act("tap rl_silent");
        assertEquals(0, ((com.alibaba.fastjson.JSONObject) value("BeepNoDisturb")).getIntValue("Switch"));
    }

    private void pick(int hour, int minute) {
        TimePicker picker = (TimePicker) phone.views("timePicker").get(0);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        phone.act("tap tv_confirm");
    }

    @Test
    public void renameResetAndFirmwareAreOnlyForTheOwner() {
        // With owner 0, tapping rename, reset and firmware must leave settings in front with no
        // name field or confirm dialog.
        settings("MapActivity_x800", Constants_.PRODUCT_KEY_X800, 0);
        phone.act("tap rl_robotName");
        phone.act("tap rl_facReset");
        assertTrue(phone.act("tap rl_firmware").endsWith("> SettingActivity_x800\n"));
        assertTrue(phone.views("et_name").isEmpty() && phone.views("tv_confirm").isEmpty());
        // Becoming owner takes the pref change plus leaving and reopening settings, so the screen
        // is built again with the new flag.
        phone.act("pref owner 1 int");
        phone.act("back");
        phone.act("tap image_setting");
        phone.act("tap rl_robotName");
        phone.act("type et_name Study");
        phone.act("tap tv_confirm");
        assertEquals("Study", phone.text("tv_devName"));
        assertEquals("> OtaUpdateActivity_x800\n", phone.act("tap rl_firmware"));
        phone.act("back");
        phone.act("tap rl_facReset");
        phone.act("tap tv_confirm");
        // The factory reset finishes after a delay; two seconds of main-looper time let it run,
        // then the app is back at MainActivity and the robot has no WorkMode left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        phone.settle(100);
        assertEquals("MainActivity", phone.front());
        assertEquals(null, value("WorkMode"));
    }
}
