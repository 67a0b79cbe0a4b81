/*
 * Builds a themed dialog around a given view, sized from the window size minus margins and
 * centered with a vertical offset.
 */
package com.brilerel.robot.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class EditTipsDialog extends Dialog {

    public EditTipsDialog(int windowsWidth, int windowsHeight, Context context, int dialogWidth, int dialogHeight, View inflate, int themeResId) {
        super(context, themeResId);
        this.setContentView(inflate);
        Window window = getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        // Example: a 1080 px window with dialogWidth 200 gives a width of 880.
        p.width = windowsWidth - dialogWidth;
        // A zero dialogHeight leaves the height unchanged.
        if (dialogHeight != 0) {
            p.height = windowsHeight - dialogHeight;
        }
        p.y = (int) ((double) windowsWidth * 0.2);
        p.gravity = Gravity.CENTER;
        window.setAttributes(p);
    }
}
