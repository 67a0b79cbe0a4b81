package com.brilerel.robot.activity;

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

    private static boolean on(Robot790 r, String id) {
        return r.phone.views(id).get(0).isSelected();
    }

    @Test
    public void carpetSuctionAndMopForceShowTheRobotsValuesAndChangeThem() {
        Robot790 r = settings(",\"carpet_setting\":1", 1001);
        assertTrue(on(r, "tv_carpet_switch")); // as the control screen stored it
        r.phone.act("tap rl_carpet");
        assertEquals(0, r.prop("carpet_setting"));
        assertFalse(on(r, "tv_carpet_switch"));
        r.phone.act("tap rl_suction");
        assertEquals(1, r.prop("vacuum_cleaning"));
        assertTrue(on(r, "tv_suction_switch"));
        r.phone.act("tap rl_water");
        r.phone.act("tap rl_strong");
        assertEquals("High 2", r.phone.text("tv_water") + " " + r.prop("cleaning_cleaning"));
    }

    @Test
    public void findRobotMakesItBeepAndWaitsTenSeconds() {
        Robot790 r = settings("", 1001);
        r.phone.act("tap rl_findRobot");
        assertTrue(ShadowLog.getLogsForTag("AbleCloud").stream().anyMatch(l -> l.msg.equals("robot " + Robot790.ID + " beeps")));
        assertFalse(r.phone.views("rl_findRobot").get(0).isClickable());
        r.idle(10);
        assertTrue(r.phone.views("tv_timer").isEmpty() && r.phone.views("rl_findRobot").get(0).isClickable());
    }

    @Test
    public void onlyTheOwnerRenamesAndResetsTheRobot() {
        Robot790 r = settings("", 1002);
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
        Robot790 r = settings(",\"cleaning_cleaning\":1", 1001);
        r.phone.act("tap rl_mode");
        r.phone.act("tap spRoomMode");
        r.phone.act("tap tv_spinner 2");
        assertEquals(2, r.prop("carpet_setting"));
        r.phone.act("tap spDustForce");
        r.phone.act("tap tv_spinner 2");
        assertEquals("1 1", r.prop("vacuum_cleaning") + " " + r.prop("cleaning_cleaning")); // Medium water kept
        r.phone.act("tap spMopForce");
        r.phone.act("tap tv_spinner 2");
        assertEquals("1 2", r.prop("vacuum_cleaning") + " " + r.prop("cleaning_cleaning"));
        assertEquals("Hard floor", r.phone.text("tv_spinner"));
    }
}
