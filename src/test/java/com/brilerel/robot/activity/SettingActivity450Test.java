/*
 * Checks the W450 settings screen against an AliyunRobot seeded with WorkMode 2 and BatteryState
 * 80, reading the values the app sent through the static value helper. The settings method seeds,
 * opens the map screen as the given owner and taps into settings, storing the driver in the phone
 * field the tests then use. Sliders are driven by setting progress and calling the listener's
 * stop-tracking callback directly, and settle(100) gives the send time to land before asserting.
 */
package com.brilerel.robot.activity;

import android.widget.SeekBar;

import com.brilerel.robot.AliyunRobot;
import com.brilerel.robot.AppDriver;
import com.brilerel.robot.utils.Constants_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.brilerel.robot.AliyunRobot.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** W450 settings: each control reaches the stand-in robot and shows its answer; owner-only rows. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivity450Test {
    private AppDriver phone;

    /**
     * owner goes straight to open; the tests use 1 for the owner and 0 for someone who may not
     * rename or reset.
     */
    private void settings(int owner) {
        AliyunRobot.seed(Constants_.PRODUCT_KEY_450, "\"properties\":{\"WorkMode\":2,\"BatteryState\":80}");
        phone = AliyunRobot.open("MapActivity_450", Constants_.PRODUCT_KEY_450, owner);
        phone.act("tap image_setting");
    }

    @Test
    public void eachControlReachesTheRobotAndShowsItsAnswer() {
        settings(1);
        // Pairs of row suffix and property: even indexes name the rl_, sb_ and tv_ views, and the
        // next entry is the property that slider writes.
        String[] rows = {"water", "WaterControl", "speed", "WheelSpeed", "roll", "MainBrushPower"};
        for (int i = 0; i < rows.length; i += 2) {
            phone.act("tap rl_" + rows[i] + "_adjust");
            SeekBar bar = (SeekBar) phone.views("sb_" + rows[i] + "_adjust").get(0);
            // Progress differs per row (40, 42, 44 for i = 0, 2, 4), so a value landing in the
            // wrong property would show up.
            bar.setProgress(40 + i);
            // setProgress alone is not a release by the user; calling onStopTrackingTouch through
            // the shadow's listener stands in for the finger lifting, when the value is expected
            // to be sent.
            shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
            phone.settle(100);
            assertEquals(40 + i, value(rows[i + 1]));
            assertEquals(String.valueOf(40 + i), phone.text("tv_" + rows[i] + "_adjust"));
        }
        phone.act("tap rl_water");
        phone.act("tap rl_strong");
        // Strong water level arrives as WaterTankContrl 3 on this model.
        assertEquals(3, value("WaterTankContrl"));
        phone.act("tap rl_findRobot");
        assertEquals(1, value("FindRobot"));
        assertEquals(1, phone.views("tv_timer").size());
    }

    @Test
    public void renameAndResetAreOnlyForTheOwner() {
        settings(0);
        phone.act("tap rl_robotName");
        phone.act("tap rl_facReset");
        // A non-owner's taps must open neither the name editor nor the reset confirmation.
        assertTrue(phone.views("et_name").isEmpty() && phone.views("tv_confirm").isEmpty());
        // Sets the stored owner preference to 1, then leaves and reopens settings so the screen
        // picks up the new rights.
        phone.act("pref owner 1 int");
        phone.act("back");
        phone.act("tap image_setting");
        phone.act("tap rl_robotName");
        phone.act("type et_name Study");
        phone.act("tap tv_confirm");
        assertEquals("Study", phone.text("tv_devName"));
        phone.act("tap rl_facReset");
        assertEquals("> MainActivity\n", phone.act("tap tv_confirm"));
        // After the confirmed reset, value returns null for WorkMode.
        assertEquals(null, value("WorkMode"));
    }

    @Test
    public void aSliderReleasedUnmovedSendsItsOwnValue() {
        // The slider starts at the seeded WaterControl 20; a touch start and stop with no movement
        // must still send 20, neither skipping the send nor sending 0.
        AliyunRobot.seed(Constants_.PRODUCT_KEY_450, "\"properties\":{\"WorkMode\":2,\"BatteryState\":80,"
                + "\"WaterControl\":20,\"WheelSpeed\":30,\"MainBrushPower\":70}");
        phone = AliyunRobot.open("MapActivity_450", Constants_.PRODUCT_KEY_450, 1);
        phone.act("tap image_setting");
        phone.act("tap rl_water_adjust");
        SeekBar bar = (SeekBar) phone.views("sb_water_adjust").get(0);
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        phone.settle(100);
        assertEquals(20, value("WaterControl"));
    }
}
