/*
 * Follows the X790 firmware update from the settings screen, moving time forward with
 * Robot790.idle. settings() seeds a robot at version 1.0.0 with 1.1.0 available, plus any extra
 * fields, and opens its settings as user 1001. The tests check the version page, the progress,
 * that the back key is held during the update, the version written to the cloud, and the refusal
 * on low battery.
 */
package com.brilerel.robot.activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ablecloud.Cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The X790 firmware update, from its settings: versions, then the update followed to its end. */
@RunWith(RobolectricTestRunner.class)
public class OtaUpdateActivity790Test {

    private static Robot790 settings(String fields) {
        Robot790 r = new Robot790("ilifex790", ",\"version\":\"1.0.0\",\"newVersion\":\"1.1.0\"" + fields).open("MapActivity_790", 1001, 0);
        r.phone.act("tap image_setting");
        return r;
    }

    @Test
    public void checkShowsTheVersionsAndTheUpdateIsFollowedToItsEnd() {
        Robot790 r = settings("");
        r.phone.act("tap rl_ota");
        assertEquals("Current version: 1.0.0 / New version: 1.1.0", r.phone.text("tv_curVersion") + " / " + r.phone.text("tv_tarVersion"));
        assertTrue(r.phone.act("tap bt_update").endsWith("> OtaUpdateActivity_790_2\n"));
        assertEquals("Updating…", r.phone.text("tv_note1"));
        r.idle(5);
        // Five seconds in, the robot reports half of the update done.
        assertEquals(50, r.prop("update_progress"));
        r.idle(5); // 99 %: installing
        assertEquals("Keep the robot charging and online during the update", r.phone.text("tv_note2"));
        assertTrue(r.phone.act("back").endsWith("> OtaUpdateActivity_790_2\n")); // held until the update ends
        r.idle(60);
        assertEquals("Firmware updated / Current version: 1.1.0", r.phone.text("tv_note1") + " / " + r.phone.text("tv_note2"));
        assertEquals("1.1.0", Cloud.get().robot(Robot790.ID).properties().optString("current_ver"));
        // Once the update is done, the same button leads back to the settings screen.
        assertTrue(r.phone.act("tap bt_update").endsWith("> SettingActivity_790\n"));
    }

    @Test
    public void noUpdateUnder20PercentBattery() {
        // 19 % is below the 20 % limit, so the version page never opens.
        Robot790 r = settings(",\"battery_level\":19");
        assertTrue(r.phone.act("tap rl_ota").contains("toast: The battery must be above 20% to update the firmware\n> SettingActivity_790\n"));
    }
}
