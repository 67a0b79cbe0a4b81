package com.brilerel.robot.utils;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.brilerel.robot.R;

/**
 * Look of the time pickers in the schedule and do-not-disturb dialogs.
 */
public class TimePickerUIUtil {

    /** Shows the picker's numbers and separators in the app's accent colour. */
    public static void set_timepicker_text_colour(TimePicker timePicker, Context context) {
        tint(timePicker, context.getResources().getColor(R.color.color_00bdb5));
    }

    private static void tint(View view, int color) {
        if (view instanceof NumberPicker && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ((NumberPicker) view).setTextColor(color);
        }
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                tint(group.getChildAt(i), color);
            }
        }
    }
}
