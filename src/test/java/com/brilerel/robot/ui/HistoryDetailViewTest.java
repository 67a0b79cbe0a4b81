package com.brilerel.robot.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.RuntimeEnvironment.getApplication;

/** A bit-packed clean record drawn as 10 px cells round the view's centre, mirrored except on the 800 and 850. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryDetailViewTest {

    @Test
    public void drawsTheCleanedCellsOfTheRecord() {
        // two rows of one byte: row 0 cells 0 and 2, row 1 cell 7
        ArrayList<Byte> grid = new ArrayList<>(Arrays.asList((byte) 0xA0, (byte) 0x01));
        assertEquals("91,61 91,81 101,131 | 111,61 111,81 101,131", cells("ilifex800", grid) + " | " + cells("ilifex790", grid));
    }

    /** The centres of the cells drawn in the record colour. */
    private static String cells(String subdomain, ArrayList<Byte> grid) {
        View view = new HistoryDetailView(getApplication(), subdomain, grid, 1);
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
        Bitmap shot = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        StringBuilder b = new StringBuilder();
        for (int y = 1; y < 200; y += 10) {
            for (int x = 1; x < 200; x += 10) {
                if (shot.getPixel(x, y) == Color.parseColor("#00bdb5")) b.append(b.length() > 0 ? " " : "").append(x).append(',').append(y);
            }
        }
        return b.toString();
    }
}
