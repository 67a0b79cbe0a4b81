package com.brilerel.robot.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.ViewGroup;

import com.brilerel.robot.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The AbleCloud robot's live map (its cloud's slam map) drawn at 4x, centred: cleaned floor and walls. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapViewTest {

    @Test
    public void drawsTheRobotsCleanedFloorAndWalls() throws InterruptedException {
        AppDriver.seed("{\"ablecloud\":{\"users\":[{\"email\":\"anna@example.com\",\"password\":\"p\",\"id\":1001}],"
                + "\"session\":\"anna@example.com\",\"robots\":[{\"subdomain\":\"ilifex790\",\"deviceId\":7,\"physicalDeviceId\":\"aa07\","
                + "\"owner\":\"anna@example.com\",\"work_pattern\":6,\"room\":[6,4]}]}}");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(40)); // the robot cleans its 6 x 4 room
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).create();
        MapView map = new MapView(screen.get(), "ilifex790", 7);
        screen.get().setContentView(map, new ViewGroup.LayoutParams(300, 300));
        screen.start().resume().visible().windowFocusChanged(true);
        for (int i = 0; i < 50 && map.slamBytes == null; i++) { // the first poll runs at once on the timer's thread
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        map.timer.cancel();
        Bitmap shot = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(shot));
        // across the middle, each way: nothing, wall, floor, wall, nothing (the map is drawn smoothed)
        StringBuilder row = new StringBuilder("-"), column = new StringBuilder("-");
        for (int i = 120; i < 180; i++) {
            add(row, shot.getPixel(i, 150));
            add(column, shot.getPixel(150, i));
        }
        assertEquals("-wfw- -wfw-", row + " " + column);
    }

    private static void add(StringBuilder runs, int pixel) {
        // nearly transparent, else by its red: floor 0x57, wall 0x39
        char kind = Color.alpha(pixel) < 0x40 ? '-' : Color.red(pixel) > 0x48 ? 'f' : 'w';
        if (runs.charAt(runs.length() - 1) != kind) runs.append(kind);
    }
}
