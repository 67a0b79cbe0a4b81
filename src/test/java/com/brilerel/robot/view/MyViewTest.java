package com.brilerel.robot.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.RuntimeEnvironment.getApplication;

/** (x, y, type) points drawn as 10 px cells, x mirrored, the box of the points and the dock centred; the robot's marker at the dock. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyViewTest {

    @Test
    public void drawsEachPointInTheColourOfItsTypeAroundTheCentre() {
        MyView view = new MyView(getApplication());
        view.setData(new ArrayList<>(Arrays.asList(1, 1, 10, 4, 0, 11, 0, 3, 12)));
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        Bitmap shot = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        // the box is x -4..0 (mirrored), y 0..3, centred at (-20, 15) px: a point lands at (220 - 10x, 185 + 10y)
        assertEquals("#00BDB5 #00858A #06726F #FFFF00", colour(shot, 210, 195) + " " + colour(shot, 180, 185) + " "
                + colour(shot, 220, 215) + " " + colour(shot, 220, 185));
    }

    private static String colour(Bitmap shot, int x, int y) {
        return String.format("#%06X", shot.getPixel(x, y) & 0xFFFFFF);
    }
}
