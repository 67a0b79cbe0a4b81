/*
 * Runs the X790 checks against a Robot790 opened with open(screen, 1001, 0); several tests repeat
 * them on both screens in SCREENS. prop reads the robot's properties, idle is called between
 * checks, send pushes a raw command before a screen opens, and count counts pixels of one colour.
 * The map tests compare CLEANED counts between idles: for MapActivity_790 from the image_map
 * bitmap, and for MapActivity_790_ by drawing the container's second child into a fresh frame.
 */
package com.brilerel.robot.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
import static org.robolectric.Shadows.shadowOf;

/** The X790 control screens (MapActivity_790 and its fragment variant MapActivity_790_) on an AbleCloud robot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapActivity790Test {
    /**
     * Looping tests pass the screen name as the assert message, so a failure names the variant.
     */
    private static final String[] SCREENS = {"MapActivity_790", "MapActivity_790_"};
    /**
     * Six-digit parseColor sets alpha to FF, so both colours are opaque.
     */
    private static final int CLEANED = Color.parseColor("#00BDB5");
    private static final int WALL = Color.parseColor("#9F5948");

    @Test
    public void startPauseStopAndRechargeReachTheRobotAndTheStateFollows() {
        for (String screen : SCREENS) {
            // The second argument is appended to the seeded robot JSON, hence its leading comma;
            // an empty string keeps the defaults.
            Robot790 r = new Robot790("ilifex790", ",\"battery_level\":80").open(screen, 1001, 0);
            // The battery view is read as text and shows the level, 80%.
            assertEquals("Standby 80%", r.phone.text("tv_state") + " " + r.phone.text("image_battery"));
            r.phone.act("tap tab_start");
            assertEquals(6, r.prop("work_pattern"));
            r.idle(5);
            // After five idles, the area reads 0.45㎡ and the start label switches to Stop
            // cleaning.
            assertEquals(screen, "Auto cleaning 0.45㎡ Stop cleaning", r.phone.text("tv_state") + " " + r.phone.text("tv_area") + " " + r.phone.text("tv_start"));
            // Start while cleaning offers pause or stop: tv_pause sets 12 and tv_stop sets 2.
            r.phone.act("tap tab_start");
            r.phone.act("tap tv_pause");
            assertEquals("Paused 12", r.phone.text("tv_state") + " " + r.prop("work_pattern"));
            r.phone.act("tap tab_start");
            r.phone.act("tap tab_start");
            r.phone.act("tap tv_stop");
            assertEquals("Standby 2", r.phone.text("tv_state") + " " + r.prop("work_pattern"));
            r.phone.act("tap tab_recharge");
            assertEquals("Returning to the dock 8", r.phone.text("tv_state") + " " + r.prop("work_pattern"));
        }
    }

    @Test
    public void spotCleaningIsRefusedUnder20PercentBattery() {
        // 15 is under 20, so the toast shows and work_pattern stays 2. At exactly 20 the spot
        // clean starts, so the limit is inclusive.
        Robot790 r = new Robot790("ilifex790", ",\"battery_level\":15").open("MapActivity_790", 1001, 0);
        assertTrue(r.phone.act("tap tab_keyPoint").contains("toast: Battery too low, please charge the robot first\n"));
        assertEquals(2, r.prop("work_pattern"));
        r.phone.act("report " + Robot790.ID + " {\"battery_level\":20}");
        r.phone.act("tap tab_keyPoint");
        assertEquals("Spot cleaning 5", r.phone.text("tv_state") + " " + r.prop("work_pattern"));
    }

    /** The live map: MapActivity_790 draws each track packet into its image; MyCanvasView draws on each frame. */
    @Test
    public void theLiveMapGrowsWithTheTrackTheRobotReports() {
        Robot790 r = new Robot790("ilifex790", "").open("MapActivity_790", 1001, 0);
        r.phone.act("tap tab_start");
        r.idle(3);
        // Taken once and read again after more idles, so the image's bitmap is updated in place.
        Bitmap image = ((BitmapDrawable) ((ImageView) r.phone.views("image_map").get(0)).getDrawable()).getBitmap();
        int first = Robot790.count(image, CLEANED);
        r.idle(3);
        assertTrue(first > 0 && Robot790.count(image, CLEANED) > first);

        r = new Robot790("ilifex790", "").open("MapActivity_790_", 1001, 0);
        r.phone.act("tap tab_start");
        // The canvas view has no image, so it is drawn into an ARGB_8888 bitmap of its own size.
        View map = ((ViewGroup) r.phone.frontActivity().findViewById(R.id.container)).getChildAt(1); // MyCanvasView
        Bitmap frame = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        // Seven slots so that index i holds the count after i idles; slot 0 stays unused.
        int[] seen = new int[7];
        for (int i = 1; i <= 6; i++) {
            r.idle(1);
            map.draw(new Canvas(frame));
            seen[i] = Robot790.count(frame, CLEANED);
        }
        assertTrue(seen[3] > 0 && seen[6] > seen[3]);
        // After six idles, the area reads 0.54㎡.
        assertEquals("0.54㎡", r.phone.text("tv_area"));
    }

    /** A run's first track packet opens with the clear marker; the walls it reports after the marker are drawn. */
    @Test
    public void theFirstTrackPacketOfARunIsDrawnAfterItsClearMarker() {
        Robot790 r = new Robot790("ilifex790", "").open("MapActivity_790", 1001, 0);
        r.phone.act("tap tab_start");
        r.idle(1);
        Bitmap image = ((BitmapDrawable) ((ImageView) r.phone.views("image_map").get(0)).getDrawable()).getBitmap();
        // One idle is enough for wall pixels to appear.
        assertTrue(Robot790.count(image, WALL) > 0);
    }

    @Test
    public void theClockShowsWhenTheRobotHasASchedule() {
        for (String screen : SCREENS) {
            Robot790 r = new Robot790("ilifex790", "");
            r.send(0x4A, 1, 1, 0x7F, 9, 30); // another phone sets slot 1 on, every day at 9:30
            // The schedule is sent before the screen opens, so the screen must read it on opening.
            r.open(screen, 1001, 0);
            ImageView clock = (ImageView) r.phone.views("image_clock").get(0);
            // getCurrent picks the drawable actually shown when the view holds a container
            // drawable.
            assertEquals(screen, R.drawable.map_aty_clock, shadowOf(clock.getDrawable().getCurrent()).getCreatedFromResId());
            assertTrue(r.phone.act("tap image_clock").endsWith("> ClockingActivity_780_\n"));
        }
    }

    @Test
    public void anErrorTheRobotReportsShowsThePopupUntilDismissed() {
        for (String screen : SCREENS) {
            Robot790 r = new Robot790("ilifex790", "").open(screen, 1001, 0);
            // error_info 17 gives the same text as ErrorCode 17 on the 786 screen.
            r.phone.act("report " + Robot790.ID + " {\"error_info\":17}");
            assertEquals("Obstacle sensor error, please clean the sensors", r.phone.text("tv_error"));
            r.phone.act("tap image_delete");
            assertTrue(r.phone.views("tv_error").isEmpty());
        }
    }

    @Test
    public void aCommandToAnOfflineRobotSaysSo() {
        Robot790 r = new Robot790("ilifex790", ",\"online\":false").open("MapActivity_790", 1001, 0);
        // The online flag is seeded false, so the command is refused with a toast.
        assertTrue(r.phone.act("tap tab_recharge").contains("toast: The device is offline\n"));
    }
}
