/*
 * Produces clean records on AbleCloud robots and checks them on the X790 and X800 history screens,
 * where a record's detail shows its start and stop reasons and a map. Native graphics mode makes
 * drawing write real pixels, so the map checks count pixels of a given colour.
 */
package com.brilerel.robot.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brilerel.robot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The clean records of an AbleCloud robot (HistoryActivity, HistoryActivity_800) and one record's map and reasons. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryActivityTest {

    @Test
    public void theX790RecordsListNewestFirstAndOneOpensWithItsMapAndReasons() {
        Robot790 r = new Robot790("ilifex790", ",\"battery_level\":16").open("MapActivity_790", 1001, 0);
        r.phone.act("tap tab_start");
        // Two runs are made: the first ends at tv_stop after idle(10), and the second is ended by
        // the low battery.
        r.idle(10);
        r.phone.act("tap tab_start");
        r.phone.act("tap tv_stop");
        r.phone.act("tap tab_start");
        r.idle(40); // the battery runs down to 15 %: back to the dock
        r.phone.act("tap image_setting");
        r.phone.act("tap rl_history");
        String list = r.phone.act("texts");
        // (?s) lets . cross lines, and the larger run's 3㎡ must come before the earlier run's 1㎡,
        // newest first.
        assertTrue(list, list.matches("(?s).*tv_cleanArea: Area: 3㎡\n.*tv_cleanArea: Area: 1㎡\n.*"));
        // Row 0 is the newer run, the one ended by the low battery.
        assertTrue(r.phone.act("tap tv_date 0").endsWith("> HistoryDetailActivity_790\n"));
        assertEquals("Started by: App / Stopped by: Low battery", r.phone.text("tv_start_reason") + " / " + r.phone.text("tv_stop_reason"));
        ImageView map = (ImageView) r.phone.views("imageView").get(0);
        assertTrue(Robot790.count(((BitmapDrawable) map.getDrawable()).getBitmap(), r.phone.frontActivity().getColor(R.color.color_00bdb5)) > 0);
    }

    @Test
    public void theX800RecordOpensWithItsMapAndReasons() {
        Robot790 r = new Robot790("ilifex800", "");
        r.send(0x46, 6);
        r.idle(8);
        r.send(0x46, 2);
        r.open("SettingActivity_800", 1001, 130);
        assertTrue(r.phone.act("tap rl_history").endsWith("> HistoryActivity_800\n"));
        assertTrue(r.phone.act("tap tv_date").endsWith("> HistoryDetailActivity_800\n"));
        assertEquals("Started by: App / Stopped by: App", r.phone.text("tv_start_reason") + " / " + r.phone.text("tv_stop_reason"));
        // This map is a child view rather than a bitmap, so it is painted into an ARGB bitmap of
        // its own size, which createBitmap needs to be above zero both ways.
        View map = ((ViewGroup) r.phone.views("rl_map").get(0)).getChildAt(0);
        Bitmap drawn = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(drawn));
        assertTrue(Robot790.count(drawn, map.getContext().getColor(R.color.paint_br)) > 0); // cleaned cells
    }
}
