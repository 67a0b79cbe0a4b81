/*
 * Builds the view with only a context and again with an empty attribute set. It checks with
 * assertSame that both show the very Typeface instance held in MyApplication's tf_light, not just
 * an equal one.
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

/** The view, however built, shows its text in the app's light font. */
@RunWith(RobolectricTestRunner.class)
public class LightEditTextTest {

    @Test
    public void usesTheAppsLightFont() {
        // Read from the application instance, so that instance must exist before the views are
        // built.
        Typeface font = MyApplication.getInstance().tf_light;
        assertSame(font, new LightEditText(getApplication()).getTypeface());
        assertSame(font, new LightEditText(getApplication(), Robolectric.buildAttributeSet().build()).getTypeface());
    }
}
