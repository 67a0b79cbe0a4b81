/*
 * Checks ReClockListAdapter against a seeded AbleCloud account with robot aa07. Two slots stored
 * in GMT are shown with the default zone set to GMT+8. The first row's switch is then tapped, and
 * the robot's schedule_setting bytes are read back through the Cloud class.
 */
package com.brilerel.robot.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;

import com.brilerel.robot.AppDriver;
import com.brilerel.robot.R;
import com.brilerel.robot.entity.ClockInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

import standin.ablecloud.Cloud;

import static org.junit.Assert.assertEquals;

/** An AbleCloud robot's schedule slots (kept in GMT) in the phone's time; a row's switch turns its slot on in the robot. */
@RunWith(RobolectricTestRunner.class)
public class ReClockListAdapterTest {
    /**
     * Default zone saved at construction and put back after each test, because the test changes
     * it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void showsTheSlotsInLocalTimeAndItsSwitchTurnsTheSlotOnInTheRobot() {
        AppDriver.seed("{\"ablecloud\":{\"users\":[{\"email\":\"anna@example.com\",\"password\":\"p\"}],\"session\":\"anna@example.com\","
                + "\"robots\":[{\"physicalDeviceId\":\"aa07\",\"owner\":\"anna@example.com\"}]}}");
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai")); // GMT+8
        // The argument order, as the inline notes and the table below read it, is slot, minute,
        // hour, days byte and on flag.
        ArrayList<ClockInfo> clocks = new ArrayList<>(Arrays.asList(
                new ClockInfo((byte) 3, (byte) 0, (byte) 20, (byte) 0x41, (byte) 0), // Mon, Sun 20:00 GMT, off
                new ClockInfo((byte) 5, (byte) 30, (byte) 2, (byte) 0x01, (byte) 1))); // Mon 02:30 GMT, on
        Activity host = Rows.host();
        RecyclerView list = Rows.show(host, new ReClockListAdapter(host, clocks, "aa07"));
        int[] ids = {R.id.tv_time, R.id.tv_pm_am, R.id.tv_repeat, R.id.tv_status, R.id.image_switch};
        // 20:00 GMT plus 8 hours is 04:00 the next day, so Mon and Sun shift to Mon and Tue; 02:30
        // GMT is 10:30 on the same day.
        assertEquals("04:00 AM Mon, Tue Off -\n10:30 AM Mon On +\n", Rows.texts(list, ids));

        list.getChildAt(0).findViewById(R.id.image_switch).performClick();
        Rows.idle();
        byte[] table = Base64.decode(Cloud.get().robot("aa07").properties().optString("schedule_setting"), Base64.DEFAULT);
        // The five bytes from offset 10 are slot 3's record: slot 3, on (now 1), days 65, hour 20
        // and minute 0, so the robot keeps the GMT time.
        assertEquals("[3, 1, 65, 20, 0]", Arrays.toString(Arrays.copyOfRange(table, 10, 15)));
        // The first row now reads On.
        assertEquals("04:00 AM Mon, Tue On +\n", Rows.texts(list, ids).substring(0, 23));
    }
}
