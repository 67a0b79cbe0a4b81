/*
 * Seeds the robot's part lives, opens the consumables screen from its settings and resets parts
 * through a long press and a confirm dialog. The first long press is cancelled and sends nothing,
 * so exactly two PartsStatus reports follow, one per confirmed reset.
 */
package com.brilerel.robot.activity;

import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The part lives of the registered robot, opened from its settings. */
@RunWith(RobolectricTestRunner.class)
public class ConsumesActivityTest {

    /**
     * Collects the side brush, main brush and filter texts, each prefixed by a space, then trims
     * off the leading one.
     */
    private static String lives(Robot420 robot) {
        String shown = "";
        for (String id : new String[]{"tv_sideNum", "tv_rollNum", "tv_filterNum"}) {
            shown += " " + ((TextView) robot.phone.views(id).get(0)).getText();
        }
        return shown.trim();
    }

    @Test
    public void theLivesShowAndALongPressThenConfirmResetsOnePartTo100() {
        Robot420 robot = new Robot420("{\"WorkMode\":2,\"PartsStatus\":{\"SideBrushLife\":40,\"MainBrushLife\":60,\"FilterLife\":3}}", true).openMap();
        robot.phone.act("tap image_setting");
        robot.phone.act("tap rl_consume");
        assertEquals("40% 60% 3%", lives(robot));
        robot.phone.act("longtap rl_side");
        robot.phone.act("tap tv_cancel");
        robot.phone.act("longtap rl_side");
        assertTrue(robot.phone.act("tap tv_confirm").contains("toast: Reset done"));
        robot.phone.act("longtap rl_filter");
        robot.phone.act("tap tv_confirm");
        assertEquals("100% 60% 100%", lives(robot));
        List<Object> sent = robot.reported("PartsStatus");
        assertEquals(2, sent.size());
        JSONObject last = (JSONObject) sent.get(1);
        // The second report carries all three lives, with the untouched main brush still at 60.
        assertEquals("100 60 100", last.get("SideBrushLife") + " " + last.get("MainBrushLife") + " " + last.get("FilterLife"));
    }
}
