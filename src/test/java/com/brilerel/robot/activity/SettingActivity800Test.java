/*
 * Checks the X800 settings screen opened directly, as a host would, with the owner id and a device
 * type of 128 or 130 passed to Robot790.open. Type 128 is used for the water, suction, voice
 * switch, find and firmware rows; type 130 adds language and side-brush rows and sends the voice
 * row to a separate volume screen. The firmware checks depend on battery and online state, which
 * the tests change mid-run by sending report lines through the phone driver.
 */
package com.brilerel.robot.activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.ablecloud.Cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The X800 settings of an AbleCloud robot (model types 128 and 130), opened as a host would. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivity800Test {

    /**
     * Opens SettingActivity_800 itself, without the map screen; devType picks the set of rows.
     */
    private static Robot790 settings(String fields, long owner, int devType) {
        return new Robot790("ilifex800", fields).open("SettingActivity_800", owner, devType);
    }

    @Test
    public void onlyTheOwnerRenamesAndResetsTheRobot() {
        Robot790 r = settings("", 1002, 128);
        assertTrue(r.phone.act("tap rl_facReset").contains("toast: Only the device owner can do this\n"));
        r = settings("", 1001, 128);
        r.phone.act("tap rl_robotName");
        r.phone.act("type et_name Hall");
        r.phone.act("tap tv_confirm");
        assertEquals("Hall Hall", r.phone.text("tv_devName") + " " + Cloud.get().robot(Robot790.ID).getName());
        r.phone.act("tap rl_facReset");
        assertTrue(r.phone.act("tap tv_confirm").endsWith("> MainActivity\n"));
        assertEquals(0, Cloud.get().robot(Robot790.ID).getOwner());
    }

    @Test
    public void waterSuctionVoiceAndFindReachTheRobot() {
        Robot790 r = settings(",\"cleaning_cleaning\":1", 1001, 128);
        assertTrue(r.phone.views("tv_voice_switch").get(0).isSelected()); // voice prompts on
        r.phone.act("tap rl_water");
        r.phone.act("tap rl_strong");
        assertEquals("High 2", r.phone.text("tv_water") + " " + r.prop("cleaning_cleaning"));
        r.phone.act("tap rl_suction");
        // Turning suction on sends vacuum_cleaning 1 and leaves the water level at 2.
        assertEquals("1 2", r.prop("vacuum_cleaning") + " " + r.prop("cleaning_cleaning"));
        assertTrue(r.phone.views("tv_suction_switch").get(0).isSelected());
        r.phone.act("tap rl_voice");
        // Voice starts on, so one tap sends voice_mode 0.
        assertEquals(0, r.prop("voice_mode"));
        r.phone.act("tap rl_findRobot");
        assertTrue(ShadowLog.getLogsForTag("AbleCloud").stream().anyMatch(l -> l.msg.equals("robot " + Robot790.ID + " beeps")));
        assertFalse(r.phone.views("rl_findRobot").get(0).isClickable());
    }

    @Test
    public void type130ShowsTheLanguageAndOpensTheVoiceVolumeScreen() {
        Robot790 r = settings(",\"language\":2", 1001, 130);
        // Language 2 is shown as English selected.
        assertTrue(r.phone.views("image_english").get(0).isSelected());
        assertTrue(r.phone.act("tap rl_voice").endsWith("> AdjustVoiceActivity\n"));
    }

    @Test
    public void type130LanguageAndSideBrushRowsReachTheRobot() {
        Robot790 r = settings(",\"language\":2,\"side_brush_setting\":1", 1001, 130);
        r.phone.act("tap rl_japanese");
        r.phone.act("tap rl_highspeed");
        // High-speed side brush is sent as side_brush_setting 3.
        assertEquals(3, r.prop("side_brush_setting"));
        assertTrue(r.phone.views("image_japanese").get(0).isSelected() && r.phone.views("image_highspeed").get(0).isSelected());
        r.phone.act("back");
        r.phone.act("open SettingActivity_800"); // the robot's language is read again
        assertTrue(r.phone.views("image_japanese").get(0).isSelected());
    }

    @Test
    public void firmwareOnlyWhenOnlineWithAtLeast20PercentBattery() {
        // Battery 19 is refused; 20 passes the battery check, so the offline check is reached
        // next, and once online the update check answers that none is available.
        Robot790 r = settings(",\"battery_level\":19", 1001, 128);
        assertTrue(r.phone.act("tap rl_ota").contains("toast: The battery must be above 20% to update the firmware\n"));
        r.phone.act("report " + Robot790.ID + " {\"battery_level\":20,\"online\":false}");
        assertTrue(r.phone.act("tap rl_ota").contains("toast: The device is offline\n"));
        r.phone.act("report " + Robot790.ID + " {\"online\":true}");
        assertTrue(r.phone.act("tap rl_ota").contains("toast: The firmware is already the latest version\n"));
    }

    @Test
    public void theFirmwareRowOffersTheNewVersionAndTheRobotUpdates() {
        // version and newVersion differ, so the firmware row offers an update; after idle(12) the
        // robot's current_ver reads 1.1.0.
        Robot790 r = settings(",\"version\":\"1.0.0\",\"newVersion\":\"1.1.0\"", 1001, 128);
        r.phone.act("tap rl_ota");
        assertTrue(r.phone.act("tap tv_confirm").contains("toast: Update started\n"));
        r.idle(12);
        assertEquals("1.1.0", Cloud.get().robot(Robot790.ID).properties().optString("current_ver"));
    }
}
