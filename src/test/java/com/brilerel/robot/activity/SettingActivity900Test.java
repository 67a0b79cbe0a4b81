/*
 * Checks the X901 settings screen and the sub-screens it opens, using X901 helpers that seed the
 * robot, run several phone actions in a row and read properties back. Slider sub-screens are set
 * through their seekbar and saved with each screen's own button; the texts action returns labels
 * as id: text lines, so one call can check many labels. The last test seeds an offline robot
 * through AliyunRobot and opens the settings screen directly.
 */
package com.brilerel.robot.activity;

import android.widget.SeekBar;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSONObject;
import com.brilerel.robot.AliyunRobot;
import com.brilerel.robot.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The X901 settings from the map screen, and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivity900Test {

    private static AppDriver settings() {
        // Properties use single quotes, and quiet hours start off with Time (22 << 24) | (8 << 8);
        // the byte shifted by 8 is the end hour, 8 here, which the first test changes to 7.
        return X901.phone(2, ",'WaterTankContrl':0,'CarpetControl':0,'FanPower':50,'BeepVolume':60,'SideBrushPower':40,'BeepType':1,"
                + "'BeepNoDisturb':{'Switch':0,'Time':" + ((22 << 24) | (8 << 8)) + "}", "open MapActivity_901", "tap image_setting");
    }

    /**
     * Opens a slider row, sets the first seekbar's progress directly, then saves with that
     * screen's button.
     */
    private static void adjust(AppDriver phone, String row, int value, String save) {
        phone.act("tap " + row);
        ((SeekBar) phone.views("seekbar").get(0)).setProgress(value);
        phone.act("tap " + save);
    }

    @Test
    public void eachSettingReachesTheRobot() {
        AppDriver phone = settings();
        // Strong water, carpet on, quiet hours on, then the end-time picker.
        X901.act(phone, "tap rl_water", "tap rl_strong", "tap rl_carpet", "tap rl_silent", "tap rl_silent_end_time");
        ((TimePicker) phone.views("timePicker").get(0)).setCurrentHour(7);
        phone.act("tap tv_confirm");
        adjust(phone, "rl_maxmode", 70, "btn_save_max");
        adjust(phone, "rl_burshspeed", 30, "btn_save_side");
        adjust(phone, "rl_adjvoice", 90, "btn_save_voice");
        X901.act(phone, "tap rl_language", "tap ll_container 1", "tap tv_save");
        // Expected: water 2, carpet 1, fan 70, side brush 30, volume 90, and BeepType 2 from the
        // second entry (index 1) on the language screen.
        assertEquals("2 1 70 30 90 2", X901.prop("WaterTankContrl") + " " + X901.prop("CarpetControl") + " " + X901.prop("FanPower")
                + " " + X901.prop("SideBrushPower") + " " + X901.prop("BeepVolume") + " " + X901.prop("BeepType"));
        JSONObject quiet = (JSONObject) X901.prop("BeepNoDisturb");
        // Quiet hours are on and only the end-hour byte changed, from 8 to 7; the top byte stays
        // 22.
        assertEquals("1 " + ((22 << 24) | (7 << 8)), quiet.get("Switch") + " " + quiet.get("Time"));
        String shown = phone.act("texts");
        assertTrue(shown, shown.contains("tv_water: High") && shown.contains("tv_fan: 70") && shown.contains("tv_side_speed: 30")
                && shown.contains("tv_voice: 90") && shown.contains("tv_language: English") && shown.contains("tv_silent_end_time: 07 : 00"));
    }

    @Test
    public void theOwnerUpdatesTheFirmwareRenamesAndResetsTheRobot() {
        AppDriver phone = settings();
        String shown = X901.act(phone, "tap rl_ota", "texts");
        assertTrue(shown, shown.contains("tv_current: 1.0.0") && shown.contains("tv_target: 1.1.0"));
        // The first tap starts the update and after 12 s the button reads Update now; a second tap
        // and 1 s wait show the new version.
        assertTrue(X901.act(phone, "tap btn_update", "wait 12000", "texts").contains("btn_update: Update now"));
        assertTrue(X901.act(phone, "tap btn_update", "wait 1000", "texts").contains("tv_note1: Firmware updated\ntv_cur: Current version\ntv_current: 1.1.0"));
        assertEquals(14, X901.prop("WorkMode"));
        assertTrue(X901.act(phone, "tap btn_update", "tap rl_robotName", "type et_name Kitchen", "tap tv_confirm", "texts").contains("tv_devName: Kitchen"));
        // The rename is checked on the account's binding list, whose first entry carries the
        // nickName.
        JSONObject bound = (JSONObject) X901.call("/uc/listBindingByAccount", "{}");
        assertEquals("Kitchen", bound.getJSONArray("data").getJSONObject(0).get("nickName"));
        assertTrue(X901.act(phone, "tap rl_facReset", "tap tv_confirm").endsWith("> MainActivity\n"));
        // After the reset the account has no bindings left.
        assertEquals(0, ((JSONObject) X901.call("/uc/listBindingByAccount", "{}")).getIntValue("total"));
    }

    @Test
    public void anOfflineRobotsFanPowerSaveSaysSoAndFreesTheScreen() {
        AliyunRobot.seed("a2fDT8WeQYS", "\"online\":false,\"properties\":{\"WorkMode\":2,\"BatteryState\":80,\"FanPower\":50}");
        AppDriver phone = AliyunRobot.open("SettingActivity_900", "a2fDT8WeQYS", 1);
        phone.act("tap rl_maxmode");
        ((SeekBar) phone.views("seekbar").get(0)).setProgress(70);
        // The toast appears with the max-mode screen still in front, and the latest dialog must no
        // longer be showing.
        assertTrue(phone.act("tap btn_save_max").contains("toast: The device is offline\n> AdjustMaxModeActivity\n"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
