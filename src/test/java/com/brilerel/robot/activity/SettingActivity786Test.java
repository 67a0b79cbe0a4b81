/*
 * Checks the settings screen of a Robot420 that starts from STATE, where the product decides the
 * rows: by default water and carpet rows appear, while setting ProductKeyBind before entering
 * brings fan-power rows instead. Results come from robot.reported, the list of values the robot
 * received per property, so a one-element list also proves the value was sent once. The slider
 * test feeds real MotionEvents to the SeekBar instead of calling setProgress, so the screen's own
 * touch handling sets the power.
 */
package com.brilerel.robot.activity;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The registered robot's settings, opened from its control screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivity786Test {
    /**
     * Initial robot state; FanPower 50 is what the fan row shows as 50% before any change.
     */
    private static final String STATE = "{\"WorkMode\":2,\"BatteryState\":80,\"WaterTankContrl\":0,\"CarpetControl\":0,\"FanPower\":50}";

    private static Robot420 settings(boolean owned) {
        Robot420 robot = new Robot420(STATE, owned).openMap();
        robot.phone.act("tap image_setting");
        return robot;
    }

    @Test
    public void renameRefusesAnEmptyNameAndKeepsAGoodOne() {
        Robot420 robot = settings(true);
        robot.phone.act("tap rl_robotName");
        // Typing an empty string clears the field, and confirm must refuse it without renaming.
        robot.phone.act("type et_name ");
        assertTrue(robot.phone.act("tap tv_confirm").contains("toast: Please enter a device name"));
        robot.phone.act("type et_name Den");
        assertTrue(robot.phone.act("tap tv_confirm").contains("toast: Device renamed"));
        assertEquals("Den", robot.phone.text("tv_devName"));
    }

    @Test
    public void findRobotCarpetBoostAndWaterLevelReachTheRobotAndShowItsAnswer() {
        Robot420 robot = settings(true);
        robot.phone.act("tap rl_findRobot");
        assertEquals("9 s", robot.phone.text("tv_timer"));
        robot.phone.act("tap rl_carpet");
        robot.phone.act("tap rl_water");
        robot.phone.act("tap rl_strong");
        // Each list has one element, so each tap sent exactly one value; strong water is 2 on this
        // model.
        assertEquals(Arrays.asList(1), robot.reported("FindRobot"));
        assertEquals(Arrays.asList(1), robot.reported("CarpetControl"));
        assertEquals(Arrays.asList(2), robot.reported("WaterTankContrl"));
        assertTrue(robot.phone.views("tv_carpet_switch").get(0).isSelected());
        assertEquals("High", robot.phone.text("tv_water"));
        // The fan row belongs to the other product, so it must be absent here.
        assertTrue(robot.phone.views("rl_fan_adjust").isEmpty());
    }

    @Test
    public void theV500RowsSetTheFanPowerWithTheSlider() {
        Robot420 robot = new Robot420(STATE, true).openMap();
        // Set before entering settings so the screen that opens sees this product key.
        robot.phone.act("pref ProductKeyBind a23mPc8hiRv");
        robot.phone.act("tap image_setting");
        assertTrue(robot.phone.views("rl_water").isEmpty());
        assertEquals("50%", robot.phone.text("tv_fan_power"));
        robot.phone.act("tap rl_fan_adjust");
        SeekBar bar = (SeekBar) robot.phone.views("sb_fan_adjust").get(0);
        long t = SystemClock.uptimeMillis();
        // Touches at mid-height; the press starts at mid-width, then the move and release land at
        // width - 1, still inside the bar, dragging the thumb toward the right end.
        float y = bar.getHeight() / 2f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            float x = action == MotionEvent.ACTION_DOWN ? bar.getWidth() / 2f : bar.getWidth() - 1;
            bar.onTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        }
        // Gives the send and the label update time to finish before reading.
        robot.phone.settle(300);
        // The exact progress depends on the bar's laid-out width, so it is read back and only
        // required to exceed 50, then matched against what was sent and shown.
        int power = bar.getProgress();
        assertTrue(power > 50);
        assertEquals(Arrays.asList(power), robot.reported("FanPower"));
        assertEquals(power + "%", robot.phone.text("tv_fan_power"));
    }

    @Test
    public void aSharedUserMayNotFactoryReset() {
        Robot420 robot = settings(false);
        assertTrue(robot.phone.act("tap rl_facReset").contains("toast: Only the device owner can do this"));
        assertTrue(robot.phone.views("tv_confirm").isEmpty());
    }

    @Test
    public void theOwnerFactoryResetsAndReturnsToTheRobotList() {
        Robot420 robot = settings(true);
        robot.phone.act("tap rl_facReset");
        robot.phone.act("tap tv_confirm");
        // The list screen is in front after 2.5 s; a further 3.5 s then checks what it settles
        // into: no slidingMenu and a visible tv_notice.
        robot.phone.settle(2500);
        assertEquals("MainActivity", robot.phone.front());
        robot.phone.settle(3500);
        assertTrue(robot.phone.views("slidingMenu").isEmpty());
        assertEquals(View.VISIBLE, robot.phone.views("tv_notice").get(0).getVisibility());
    }
}
