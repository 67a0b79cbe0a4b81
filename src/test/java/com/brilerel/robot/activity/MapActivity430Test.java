/*
 * Drives the 430 control screen against an AbleRobot opened on MapActivity_430. The tests check
 * that buttons change the robot's work_pattern property and that the screen follows. state joins
 * the status text, the start button's label and work_pattern into one string for compact asserts.
 * Further tests cover area and time after robot.run, the error popup, the schedule clock, and the
 * time-and-area broadcasts ending once the screen is closed.
 */
package com.brilerel.robot.activity;

import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;

import com.brilerel.robot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 430 robot's control screen, opened as a host opens it. */
@RunWith(RobolectricTestRunner.class)
public class MapActivity430Test {

    /**
     * A fresh standby robot reads "Standby / Start cleaning / 2".
     */
    private static String state(AbleRobot robot) {
        return robot.phone.text("tv_state") + " / " + robot.phone.text("tv_start") + " / " + robot.property("work_pattern");
    }

    @Test
    public void startPauseSpotAndRechargeAreSentAndTheStateFollowsTheRobot() {
        AbleRobot robot = new AbleRobot("zhiyitest", true).open("MapActivity_430");
        assertEquals("Standby / Start cleaning / 2", state(robot));
        // the screen adds its own battery icon over the one of the shared layout
        ImageView battery = (ImageView) robot.phone.views("image_battery").get(1);
        // Checks the resource the drawable was created from, not its pixels.
        assertEquals(R.drawable.map_aty_battery4, shadowOf(battery.getDrawable()).getCreatedFromResId());
        // Start toggles: the first tap sends 6, auto cleaning, and the second returns to 2,
        // standby.
        robot.phone.act("tap tab_start");
        assertEquals("Auto cleaning / Stop cleaning / 6", state(robot));
        robot.phone.act("tap tab_start");
        assertEquals("Standby / Start cleaning / 2", state(robot));
        // Spot (5) and recharge (8) leave the start label at "Start cleaning".
        robot.phone.act("tap tab_keyPoint");
        assertEquals("Spot cleaning / Start cleaning / 5", state(robot));
        robot.phone.act("tap tab_recharge");
        assertEquals("Returning to the dock / Start cleaning / 8", state(robot));
    }

    @Test
    public void areaAndTimeOfAPlannedCleanComeFromTheMap() {
        AbleRobot robot = new AbleRobot("zhiyitest", true).open("MapActivity_430");
        // Before any clean, both fields show the dash placeholder.
        assertEquals("—— ——", robot.phone.text("tv_area") + " " + robot.phone.text("tv_time"));
        robot.phone.act("tap tab_start");
        // After run(61), time reads 1min. Area is only checked against a pattern: a number of at
        // least 1 with a decimal part and the ㎡ sign.
        robot.run(61);
        assertEquals("1min", robot.phone.text("tv_time"));
        assertTrue(robot.phone.text("tv_area"), robot.phone.text("tv_area").matches("[1-9]\\d*\\.\\d+㎡"));
    }

    @Test
    public void anErrorTheRobotReportsShowsThePopupUntilDismissed() {
        AbleRobot robot = new AbleRobot("zhiyitest", true).open("MapActivity_430");
        // error_info 3, reported under the robot's ID, also sets the status to Device error.
        robot.phone.act("report " + AbleRobot.ID + " {\"error_info\":3}");
        assertTrue(robot.phone.act("texts").contains("tv_error: "));
        assertEquals("Device error", robot.phone.text("tv_state"));
        // image_delete removes the popup view, not just its text.
        robot.phone.act("tap image_delete");
        assertTrue(robot.phone.views("tv_error").isEmpty());
    }

    @Test
    public void theClockOpensTheSchedulesAndShowsWhenOneIsOn() {
        AbleRobot robot = new AbleRobot("zhiyitest", true).open("MapActivity_430");
        ImageView clock = (ImageView) robot.phone.views("image_clock").get(0);
        // The clock is gray while no schedule exists.
        assertEquals(R.drawable.map_aty_clock_gray, shadowOf(clock.getDrawable()).getCreatedFromResId());
        robot.phone.act("tap image_clock");
        // Adds and saves a default schedule, then back returns to the map. The same ImageView is
        // checked again, so it is updated in place.
        robot.phone.act("tap bt_add");
        robot.phone.act("tap tv_save");
        robot.phone.act("back");
        assertEquals("MapActivity_430", robot.phone.front());
        assertEquals(R.drawable.map_aty_clock, shadowOf(clock.getDrawable()).getCreatedFromResId());
        robot.phone.act("tap image_setting");
        // The settings button opens the 430's own settings screen.
        assertEquals("SettingActivity_430", robot.phone.front());
    }

    @Test
    public void theMapStopsPassingOnTheCleanOnceItsScreenIsClosed() {
        AbleRobot robot = new AbleRobot("zhiyitest", true).open("MapActivity_430");
        robot.phone.act("tap tab_start");
        Application app = RuntimeEnvironment.getApplication();
        robot.run(3);
        // After three run steps, a broadcast with the map's action has been sent.
        assertTrue(sentTimeAndArea(app));
        // the robot cleans on after the screen is left; the map's time-and-area broadcasts end with it
        robot.phone.act("back");
        // The map screen was the only one open, so nothing is in front afterwards.
        assertEquals("none", robot.phone.front());
        // Clears the recorded broadcasts so only those sent after closing are seen.
        shadowOf(app).clearBroadcastIntents();
        robot.run(3);
        assertFalse(sentTimeAndArea(app));
    }

    /**
     * Scans every broadcast Robolectric recorded for the application and matches the action
     * exactly.
     */
    private static boolean sentTimeAndArea(Application app) {
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.example.MapActivity".equals(sent.getAction())) return true;
        }
        return false;
    }
}
