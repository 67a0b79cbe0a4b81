/*
 * Checks the X790 settings screen, and the clean-mode screen opened from it, against a Robot790
 * given extra starting properties as a JSON fragment that starts with a comma. The settings helper
 * opens the map screen with an owner id and taps into settings; 1001 acts as the owner and 1002 as
 * another user, as the ownership test shows. Results come from r.prop, the robot's current
 * property, from Cloud for name and owner, and from the AbleCloud log tag for the beep. The last
 * test wraps the spinner's listener to count sends, catching a selection loop after an offline
 * refusal.
 */
package com.brilerel.robot.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.ablecloud.Cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The X790 settings (opened from its control screen) and the clean-mode screen they open. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivity790Test {

    private static Robot790 settings(String fields, long owner) {
        Robot790 r = new Robot790("ilifex790", fields).open("MapActivity_790", owner, 0);
        r.phone.act("tap image_setting");
        return r;
    }

    /**
     * True when the first view with this id is selected, which is the switch's on state.
     */
    private static boolean on(Robot790 r, String id) {
        return r.phone.views(id).get(0).isSelected();
    }

    @Test
    public void carpetSuctionAndMopForceShowTheRobotsValuesAndChangeThem() {
        Robot790 r = settings(",\"carpet_setting\":1", 1001);
        assertTrue(on(r, "tv_carpet_switch")); // as the control screen stored it
        r.phone.act("tap rl_carpet");
        // One tap flips carpet_setting from the seeded 1 to 0.
        assertEquals(0, r.prop("carpet_setting"));
        assertFalse(on(r, "tv_carpet_switch"));
        r.phone.act("tap rl_suction");
        assertEquals(1, r.prop("vacuum_cleaning"));
        assertTrue(on(r, "tv_suction_switch"));
        r.phone.act("tap rl_water");
        r.phone.act("tap rl_strong");
        // Strong water shows as High and is sent as cleaning_cleaning 2.
        assertEquals("High 2", r.phone.text("tv_water") + " " + r.prop("cleaning_cleaning"));
    }

    @Test
    public void findRobotMakesItBeepAndWaitsTenSeconds() {
        Robot790 r = settings("", 1001);
        r.phone.act("tap rl_findRobot");
        assertTrue(ShadowLog.getLogsForTag("AbleCloud").stream().anyMatch(l -> l.msg.equals("robot " + Robot790.ID + " beeps")));
        // The find row stays unclickable during the countdown; after idle(10) the timer is gone
        // and the row is clickable again.
        assertFalse(r.phone.views("rl_findRobot").get(0).isClickable());
        r.idle(10);
        assertTrue(r.phone.views("tv_timer").isEmpty() && r.phone.views("rl_findRobot").get(0).isClickable());
    }

    @Test
    public void onlyTheOwnerRenamesAndResetsTheRobot() {
        Robot790 r = settings("", 1002);
        // On this model renaming is owner-only too, refused with a toast.
        assertTrue(r.phone.act("tap rl_robotName").contains("toast: Only the device owner can do this\n"));
        r.phone.act("tap rl_facReset");
        assertTrue(r.phone.views("tv_confirm").isEmpty());

        r = settings("", 1001);
        r.phone.act("tap rl_robotName");
        r.phone.act("type et_name Hall");
        assertTrue(r.phone.act("tap tv_confirm").contains("toast: Device renamed\n"));
        assertEquals("Hall Hall", r.phone.text("tv_devName") + " " + Cloud.get().robot(Robot790.ID).getName());
        r.phone.act("tap rl_facReset");
        assertTrue(r.phone.act("tap tv_confirm").endsWith("> MainActivity\n"));
        assertEquals(0, Cloud.get().robot(Robot790.ID).getOwner());
    }

    @Test
    public void theCleanModeScreenSetsRoomModeDustAndMopForce() {
        // The seeded water level of 1 shows whether the dust choice keeps it.
        Robot790 r = settings(",\"cleaning_cleaning\":1", 1001);
        r.phone.act("tap rl_mode");
        r.phone.act("tap spRoomMode");
        // Picks the third spinner entry (index 2), sent for room mode as carpet_setting 2.
        r.phone.act("tap tv_spinner 2");
        assertEquals(2, r.prop("carpet_setting"));
        r.phone.act("tap spDustForce");
        r.phone.act("tap tv_spinner 2");
        assertEquals("1 1", r.prop("vacuum_cleaning") + " " + r.prop("cleaning_cleaning")); // Medium water kept
        r.phone.act("tap spMopForce");
        r.phone.act("tap tv_spinner 2");
        // Mop force index 2 raises cleaning_cleaning to 2 while vacuum_cleaning stays 1, so each
        // spinner writes only its own property.
        assertEquals("1 2", r.prop("vacuum_cleaning") + " " + r.prop("cleaning_cleaning"));
        assertEquals("Hard floor", r.phone.text("tv_spinner"));
    }

    @Test
    public void aRoomModeTheOfflineRobotRefusedGoesBackToTheModeItHas() {
        Robot790 r = settings("", 1001);
        r.phone.act("tap rl_mode");
        r.phone.act("tap spRoomMode");
        r.phone.act("tap tv_spinner 2");
        // The report marks the robot offline, so the next choice is refused.
        r.phone.act("report " + Robot790.ID + " {\"online\":false}");
        r.phone.act("tap spRoomMode");
        assertTrue(r.phone.act("tap tv_spinner 1").contains("toast: The device is offline\n"));
        // After the refusal the spinner shows the mode the robot still has (Hard floor,
        // carpet_setting 2), not the rejected pick.
        assertEquals("Hard floor 2", r.phone.text("tv_spinner") + " " + r.prop("carpet_setting"));
    }

    /** As on a phone, the spinner moved back after the error sends once more, then stops. */
    @Test
    public void anOfflineRoomModeChangeToastsAndGoesBackToStandard() {
        Robot790 r = settings("", 1001);
        r.phone.act("tap rl_mode");
        Spinner mode = (Spinner) r.phone.views("spRoomMode").get(0);
        AdapterView.OnItemSelectedListener screen = mode.getOnItemSelectedListener();
        // A one-element array lets the anonymous listener count; a fourth call fails at once,
        // ending a selection loop instead of letting it run on.
        int[] sent = {0};
        mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (++sent[0] > 3) throw new AssertionError("the room mode is sent again and again");
                // Forwards to the screen's own listener, so apart from counting the behaviour
                // stays the same.
                screen.onItemSelected(parent, view, position, id);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        r.phone.act("report " + Robot790.ID + " {\"online\":false}");
        r.phone.act("tap spRoomMode");
        assertTrue(r.phone.act("tap tv_spinner 1").contains("toast: The device is offline\n"));
        assertEquals("Standard 2", r.phone.text("tv_spinner") + " " + sent[0]); // the change, then the way back
        r.phone.act("report " + Robot790.ID + " {\"online\":true}");
        r.phone.act("tap spRoomMode");
        r.phone.act("tap tv_spinner 1");
        // The third send is the online pick going through as carpet_setting 1; the count stays at
        // 3, so the earlier move back did not fire again.
        assertEquals("3 1", sent[0] + " " + r.prop("carpet_setting"));
    }
}
