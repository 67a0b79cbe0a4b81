/*
 * Renders a HorProgressBar built from an attribute set into a 400 x 40 bitmap. It samples the
 * middle row at x 1, 100 and 300, then scans every pixel for the text colour to tell whether the
 * percentage was drawn. The expected strings pin the reached colour at each level, the unreached
 * colour after it, and the effect of the text visibility attribute.
 */
package com.brilerel.robot.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.brilerel.robot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.RuntimeEnvironment.getApplication;

/** The bar with its percentage: green from 20 %, yellow from 5 %, else red; the rest in the unreached colour; its attributes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HorProgressBarTest {
    /**
     * Equals the progress_text_color given as #FF0000, so any pure red pixel counts as text.
     */
    private static final int TEXT = Color.RED;

    @Test
    public void drawsTheReachedPartInTheColourOfItsLevelThenTheTextAndTheRest() {
        // At 50 % the reached part passes 100 px but not 300, so those two samples differ.
        assertEquals("#12BEB8 #12BEB8 #0000FF text", bar(50, "visible"));
        // At 10 % only the 1 px sample is reached, in the yellow of the 5 to 20 % level.
        assertEquals("#FFCC22 #0000FF #0000FF text", bar(10, "visible"));
        // At 2 % the reached part is red, and with the text invisible no red-text pixel is found.
        assertEquals("#FF5511 #0000FF #0000FF", bar(2, "invisible"));
        assertEquals("#12BEB8 #12BEB8 #12BEB8 text", bar(100, "visible")); // no room left for the rest
    }

    /** The colours at 1, 100 and 300 px along the bar's line, and "text" if the percentage shows. */
    private static String bar(int progress, String textVisibility) {
        HorProgressBar bar = new HorProgressBar(getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.progress_text_color, "#FF0000")
                .addAttribute(R.attr.progress_unreached_color, "#0000FF")
                .addAttribute(R.attr.progress_text_visibility, textVisibility).build());
        bar.setProgress(progress);
        bar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 400, 40);
        Bitmap shot = Bitmap.createBitmap(400, 40, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(shot));
        StringBuilder b = new StringBuilder();
        // Masks off alpha and prints the RGB as six upper-case hex digits.
        for (int x : new int[]{1, 100, 300}) b.append(String.format("#%06X ", shot.getPixel(x, 20) & 0xFFFFFF));
        for (int x = 0; x < 400; x++) {
            // Stops at the first text pixel found.
            for (int y = 0; y < 40; y++) if (shot.getPixel(x, y) == TEXT) return b + "text";
        }
        // trim drops the space left after the last colour.
        return b.toString().trim();
    }
}
