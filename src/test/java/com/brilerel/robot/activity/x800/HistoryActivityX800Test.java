/*
 * Seeds an X800 robot, reports three CleanHistory packs through Cloud.report, then goes from the
 * map screen through settings into the history list and one record. The first two packs share
 * StartTime 1500000000000 as PackId 1 and 2 of PackNum 2, and the third has its own start, so the
 * list must hold exactly 2 rows. The opened record's map bitmap is then scanned for the path
 * colour.
 */
package com.brilerel.robot.activity.x800;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.brilerel.robot.AliyunRobot;
import com.brilerel.robot.AppDriver;
import com.brilerel.robot.utils.Constants_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** X800 history: the robot's cleaning runs (map packs merged by start time) are listed and one is drawn. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryActivityX800Test {
    /**
     * Every pack claims PackNum 2, so only the 1500000000000 start receives both of its packs,
     * while the 1600000000000 start has just one.
     */
    private static String pack(long start, int id, String map) {
        return "{\"CleanHistory\":{\"StartTime\":" + start + ",\"PackId\":" + id + ",\"PackNum\":2,\"CleanMapData\":\"" + map
                + "\",\"CleanTotalTime\":1800,\"CleanTotalArea\":25}}";
    }

    @Test
    public void listsTheRunsAndDrawsOne() {
        AliyunRobot.seed(Constants_.PRODUCT_KEY_X800, MapActivityX800Test.ROBOT);
        standin.aliyun.Cloud.report("r1", pack(1500000000000L, 1, "AQAAAAUACgABCgACBQAABQA="));
        standin.aliyun.Cloud.report("r1", pack(1500000000000L, 2, "AQAAAAUACgABCgA="));
        standin.aliyun.Cloud.report("r1", pack(1600000000000L, 1, "AQAAAAUACgABCgA="));
        AppDriver phone = AliyunRobot.open("MapActivity_x800", Constants_.PRODUCT_KEY_X800, 1);
        phone.act("tap image_setting");
        phone.act("tap rl_history");
        assertEquals(2, ((RecyclerView) phone.views("recyclerView").get(0)).getAdapter().getItemCount());
        // CleanTotalTime 1800 only has to show the digits 30, as 1800 / 60 gives.
        assertTrue(phone.text("tv_duration").contains("30"));
        assertEquals("> HistoryDetailActivity_x800\n", phone.act("tap rl_content 1"));
        Bitmap map = ((BitmapDrawable) ((ImageView) phone.views("image_map").get(0)).getDrawable()).getBitmap();
        // Counts the pixels of exactly #00BDB5; one is enough to prove the run's path was drawn on
        // the record's map.
        int path = 0;
        for (int x = 0; x < map.getWidth(); x++) {
            for (int y = 0; y < map.getHeight(); y++) {
                if (map.getPixel(x, y) == Color.parseColor("#00BDB5")) path++;
            }
        }
        assertTrue(path > 0);
    }
}
