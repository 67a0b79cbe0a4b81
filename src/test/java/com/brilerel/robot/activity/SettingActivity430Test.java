/*
 * Checks the 430 robot's settings screen by driving a simulated phone under Robolectric, then
 * reading back both the screen and the robot's record in Cloud. Four scenarios are static helpers
 * that take a function opening the settings as owner or not, so another test class can run them
 * against its own way of opening the screen; the tests here pass SETTINGS. Each helper calls that
 * function anew, so every scenario starts from a freshly opened robot.
 */
package com.brilerel.robot.activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Function;

import standin.ablecloud.Cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The 430 robot's settings, opened from its control screen (the X7's share these jobs). */
@RunWith(RobolectricTestRunner.class)
public class SettingActivity430Test {
    /** Opens the settings for the robot's owner (true) or another user. */
    static final Function<Boolean, AbleRobot> SETTINGS = owned -> {
        // The robot is opened on its map screen and settings are reached by the image_setting tap,
        // the path a user takes; the Boolean decides whether the phone's user owns the robot.
        AbleRobot robot = new AbleRobot("zhiyitest", owned).open("MapActivity_430");
        robot.phone.act("tap image_setting");
        return robot;
    };

    /**
     * Owner only: the new name must show up in the toast, the header label and the Cloud record,
     * so a rename that only changes the screen fails.
     */
    static void rename(Function<Boolean, AbleRobot> settings) {
        AbleRobot robot = settings.apply(true);
        robot.phone.act("tap rl_robotName");
        robot.phone.act("type et_name Kitchen");
        assertTrue(robot.phone.act("tap tv_confirm").contains("toast: Device renamed"));
        assertEquals("Kitchen", robot.phone.text("tv_devName"));
        assertEquals("Kitchen", Cloud.get().robot(AbleRobot.ID).getName());
    }

    /**
     * Each tap on the row flips both the switch's selected state and the robot's vacuum_cleaning
     * between 1 and 0; checking after two taps proves it toggles rather than only setting.
     */
    static void suction(Function<Boolean, AbleRobot> settings) {
        AbleRobot robot = settings.apply(true);
        robot.phone.act("tap rl_suction");
        assertTrue(robot.phone.views("tv_suction_switch").get(0).isSelected());
        assertEquals(1, robot.property("vacuum_cleaning"));
        robot.phone.act("tap rl_suction");
        assertFalse(robot.phone.views("tv_suction_switch").get(0).isSelected());
        assertEquals(0, robot.property("vacuum_cleaning"));
    }

    /**
     * The countdown label reads 9 s right after the beep; run(10) lets it finish, after which
     * tv_timer must be gone from the screen.
     */
    static void find(Function<Boolean, AbleRobot> settings) {
        AbleRobot robot = settings.apply(true);
        robot.phone.act("tap rl_findRobot");
        assertTrue(robot.robotLog().contains("robot " + AbleRobot.ID + " beeps"));
        assertEquals("9 s", robot.phone.text("tv_timer"));
        robot.run(10);
        assertTrue(robot.phone.views("tv_timer").isEmpty());
    }

    /**
     * A non-owner is refused by toast first; the owner then confirms, lands on MainActivity, and
     * the Cloud record's owner drops to 0.
     */
    static void reset(Function<Boolean, AbleRobot> settings) {
        AbleRobot robot = settings.apply(false);
        assertTrue(robot.phone.act("tap rl_facReset").contains("toast: Only the device owner can do this"));
        robot = settings.apply(true);
        robot.phone.act("tap rl_facReset");
        robot.phone.act("tap tv_confirm");
        assertEquals("MainActivity", robot.phone.front());
        assertEquals(0, Cloud.get().robot(AbleRobot.ID).getOwner());
    }

    @Test
    public void theOwnerRenamesTheRobot() {
        rename(SETTINGS);
    }

    @Test
    public void maxSuctionSwitchesOnTheRobotAndBack() {
        suction(SETTINGS);
    }

    @Test
    public void findRobotMakesItBeepAndWaitsTenSeconds() {
        find(SETTINGS);
    }

    @Test
    public void onlyTheOwnerResetsTheRobotWhichThenBelongsToNobody() {
        reset(SETTINGS);
    }

    @Test
    public void randomModeMakesTheStartButtonCleanAtRandom() {
        // The mode picked in settings must carry over: after going back, the start tab's state
        // label shows it and the robot's work_pattern is 3.
        AbleRobot robot = SETTINGS.apply(true);
        robot.phone.act("tap rl_cleanMode");
        robot.phone.act("tap rl_random");
        assertEquals("Random cleaning", robot.phone.text("tv_mode"));
        robot.phone.act("back");
        robot.phone.act("tap tab_start");
        assertEquals("Random cleaning", robot.phone.text("tv_state"));
        assertEquals(3, robot.property("work_pattern"));
    }
}
