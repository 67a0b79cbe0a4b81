/*
 * Builds the button with only a context and again with an empty attribute set. It checks with
 * assertSame that both use the exact Typeface instance in MyApplication's tf_regular.
 */
package com.brilerel.robot.view;

import android.graphics.Typeface;

import com.brilerel.robot.app.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertSame;
import static org.robolectric.RuntimeEnvironment.getApplication;

/** The view, however built, shows its text in the app's regular font. */
@RunWith(RobolectricTestRunner.class)
public class RegularButtonTest {

    @Test
    public void usesTheAppsRegularFont() {
        // Read from the application instance, so that instance must exist before the buttons are
        // built.
        Typeface font = MyApplication.getInstance().tf_regular;
        assertSame(font, new RegularButton(getApplication()).getTypeface());
        assertSame(font, new RegularButton(getApplication(), Robolectric.buildAttributeSet().build()).getTypeface());
    }
}
