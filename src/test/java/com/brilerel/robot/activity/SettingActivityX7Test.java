/*
 * Runs the four shared scenarios from SettingActivity430Test against the X7 settings screen, which
 * the SETTINGS function opens directly instead of going through a map screen, and adds a check
 * that the chosen clean mode is kept.
 */
package com.brilerel.robot.activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Function;

import static org.junit.Assert.assertEquals;

/** The X7 robot's settings, opened as a host opens them. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityX7Test {
    private static final Function<Boolean, AbleRobot> SETTINGS =
            owned -> new AbleRobot("ilifex7", owned).open("SettingActivity_x7");

    @Test
    public void theOwnerRenamesTheRobot() {
        SettingActivity430Test.rename(SETTINGS);
    }

    @Test
    public void maxSuctionSwitchesOnTheRobotAndBack() {
        SettingActivity430Test.suction(SETTINGS);
    }

    @Test
    public void findRobotMakesItBeepAndWaitsTenSeconds() {
        SettingActivity430Test.find(SETTINGS);
    }

    @Test
    public void onlyTheOwnerResetsTheRobotWhichThenBelongsToNobody() {
        SettingActivity430Test.reset(SETTINGS);
    }

    @Test
    public void thePickedPlanOrRandomModeIsKeptForTheRobot() {
        AbleRobot robot = SETTINGS.apply(true);
        // Each mode is picked, then settings are left and reopened, so the label must come from
        // what was saved; plan shows as Auto cleaning.
        for (String mode : new String[]{"random", "plan"}) {
            robot.phone.act("tap rl_cleanMode");
            robot.phone.act("tap rl_" + mode);
            robot.phone.act("back");
            robot.open("SettingActivity_x7");
            assertEquals(mode.equals("plan") ? "Auto cleaning" : "Random cleaning", robot.phone.text("tv_mode"));
        }
    }
}
