/*
 * Shows a dialog around a given view, setting its window width and position from one of three
 * layout codes; any other code leaves the theme's window attributes unchanged.
 */
package com.brilerel.robot.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.brilerel.robot.utils.DisplayUtil;

public class SelectDialog extends Dialog {
    public SelectDialog(int screenWidth, int screenHight, Context context, int x, int y, View view, int themeResID, int gravity) {
        super(context, themeResID);
        this.setContentView(view);
        Window window = this.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (gravity == LEFT_DOWN) {
            // screenWidth / 8 * 3 divides as integers first: a width of 1080 gives 135 * 3 = 405,
            // minus 216 gives x 189. y is 30% of the width, 324, measured up from the bottom.
            layoutParams.width = (int) (screenWidth * 0.4);
            layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
            layoutParams.x = (int) (screenWidth / 8 * 3 - (screenWidth * 0.2));
            layoutParams.y = (int) (screenWidth * 0.3);
        }else if(gravity == RIGHT_CENTER){
            // The passed x becomes the dialog's horizontal centre: a screen 1080 wide gives a
            // dialog 216 wide, so x 500 puts its left edge at 392. Only this case reads x and y.
            layoutParams.width = (int) (screenWidth * 0.2);
            layoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            layoutParams.x = x - layoutParams.width / 2;
            // With CENTER_VERTICAL, y is an offset from the middle. With height 1920 and y 700,
            // the offset is -260.
            layoutParams.y = (int) (y - screenHight / 2);
        }else if(gravity == RIGHT_BOTTOM){
            // Fixed offsets of 10 dp and 120 dp from the right and bottom edges, converted to
            // pixels for the current display.
            layoutParams.width = (int) (screenWidth * 0.4);
            layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            layoutParams.x = DisplayUtil.dip2px(context,10);
            layoutParams.y = DisplayUtil.dip2px(context,120);
        }

        window.setAttributes(layoutParams);
    }

    private final String TAG = SelectDialog.class.getSimpleName();
    private static final int LEFT_DOWN = 1;
    private static final int RIGHT_CENTER = 2;
    private static final int RIGHT_BOTTOM = 3;


}
