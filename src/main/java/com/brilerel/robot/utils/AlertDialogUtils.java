package com.brilerel.robot.utils;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.brilerel.robot.R;

/**
 * v7 AlertDialogs that hold a caller's view, shown at once and sized in pixels (or
 * MATCH_PARENT / WRAP_CONTENT). The window size can only be set after show().
 */
public class AlertDialogUtils {

    /** Centered dialog of width x height. */
    public static AlertDialog showDialog(Context context, View view, int width, int height) {
        AlertDialog dialog = DialogUtils.showDialog(context, view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(width, height);
        }
        return dialog;
    }

    /** Dialog at the bottom of the screen, sliding in, with padding around the view. */
    public static AlertDialog showDialogBottom(Context context, View view, int width, int height, int padding) {
        AlertDialog dialog = DialogUtils.showDialog(context, view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.dialog_anim);
            window.getDecorView().setPadding(padding, padding, padding, padding);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = width;
            params.height = height;
            window.setAttributes(params);
        }
        return dialog;
    }

    /** Dismisses the dialog if it is showing; null is allowed. */
    public static void dismiss(AlertDialog dialog) {
        DialogUtils.dismiss(dialog);
    }
}
