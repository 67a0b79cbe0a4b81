/*
 * Sends a two-pack cleaning run from the X901 robot, opens its seven-day history from the map's
 * settings and then opens the run's detail. The run's totals show in the list, with 1500 seconds
 * read as 25 min and an area of 23 as 23 m. Its start and stop reasons 2 and 4 show as Schedule
 * and Low battery.
 */
package com.brilerel.robot.activity;

import android.util.Base64;

import com.brilerel.robot.AppDriver;
import com.brilerel.robot.ui.HistoryDetailMapView;
import com.brilerel.robot.utils.DisplayUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The X901 cleaning history of the last seven days, and one run's map and reasons. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class History901Test {

    /** The robot reports pack id of a 2-pack run's map: pack 1 the grid (kind 1, x, y, height, runs), pack 2 the road. */
    private static String pack(long start, int id, int... data) {
        byte[] bytes = new byte[data.length];
        // Each int is cast to a byte, keeping its low eight bits, so values above 127 wrap into
        // negative bytes.
        for (int i = 0; i < data.length; i++) bytes[i] = (byte) data[i];
        return "report r1 {\"CleanHistory\":{\"StartTime\":" + start + ",\"PackId\":" + id + ",\"PackNum\":2,\"CleanTotalTime\":1500,"
                + "\"CleanTotalArea\":23,\"StartCleanReason\":2,\"StopCleanReason\":4,\"CleanMapData\":\""
                + Base64.encodeToString(bytes, Base64.NO_WRAP) + "\"}}";
    }

    @Test
    public void listsTheRunsAndDrawsOneWithItsReasons() {
        // Two hours ago in seconds, inside the seven days the history lists.
        long start = System.currentTimeMillis() / 1000 - 7200;
        AppDriver phone = X901.phone(2, "", pack(start, 1, 1, 0, 10, 0, 10, 0, 20, 14, 200, 1, 100), pack(start, 2, 2, 0, 0, 0, 0, 0, 5, 0, 5),
                "open MapActivity_901", "tap image_setting", "tap rl_history");
        String list = phone.act("texts");
        assertTrue(list, list.contains("tv_duration: 25 min") && list.contains("tv_area: 23 m"));
        // The two packs share their start time and make one run in the list.
        assertEquals(1, phone.views("rl_content").size());
        String shown = X901.act(phone, "tap rl_content", "texts");
        assertTrue(shown, shown.contains("tv_start_reason: Started by: Schedule\ntv_stop_reason: Stopped by: Low battery"));
        int room = DisplayUtil.getdrPainthm(RuntimeEnvironment.getApplication()).get(4).getColor();
        // The detail map must use the colour of entry 4 of DisplayUtil's paint list.
        assertTrue(X901.colours(X901.find(phone, HistoryDetailMapView.class)).contains(room));
    }
}
