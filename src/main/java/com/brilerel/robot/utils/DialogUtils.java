package com.brilerel.robot.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilerel.robot.R;
import com.brilerel.robot.ui.EditTipsDialog;
import com.brilerel.robot.ui.PatNameDialog;
import com.brilerel.robot.ui.SelectDialog;

/**
 * Builds the app's dialogs around a view the caller inflated. The show*Dialog methods that return
 * a Dialog only build it: callers wire the view and call show() themselves. showDialog and
 * createLoadingDialog show at once.
 */
public class DialogUtils {

    /** Loading dialog, built but not shown; the caller shows it when the work starts. */
    public static Dialog createLoadingDialog_(Context context) {
        Dialog dialog = new Dialog(context, R.style.OfflineDialogStyle);
        dialog.setContentView(loadingView(context));
        // Only back closes it, not a touch outside.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /** Loading dialog shown at once; the caller dismisses it when the answer arrives. */
    public static Dialog createLoadingDialog(Context context) {
        Dialog dialog = createLoadingDialog_(context);
        dialog.show();
        return dialog;
    }

    private static View loadingView(Context context) {
        int pad = DisplayUtil.dip2px(context, 20);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(pad, pad, pad, pad);
        layout.setBackgroundColor(0xCC000000);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(R.string.utils_loading);
        text.setTextColor(0xFFFFFFFF);
        text.setPadding(0, pad / 2, 0, 0);
        layout.addView(text);
        return layout;
    }

    /** Dismisses the dialog if it is showing; null is allowed. */
    public static void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** Same as dismiss; used when a screen closes or a request ends. */
    public static void closeDialog(Dialog dialog) {
        dismiss(dialog);
    }

    /** Dismisses a dialog made by showDialog (or any v7 AlertDialog) if it is showing. */
    public static void hideDialog(AlertDialog dialog) {
        dismiss(dialog);
    }

    /** A v7 AlertDialog holding the view, shown at once. */
    public static AlertDialog showDialog(Context context, View view) {
        AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();
        dialog.show();
        return dialog;
    }

    /** Centered dialog, 30dp narrower than the screen on each side (the app's usual dialog). */
    public static Dialog showUnifyDialog(Context context, View view) {
        Dialog dialog = new Dialog(context, R.style.OfflineDialogStyle);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            params.width = DisplayUtil.getScreenWidth(context) - DisplayUtil.dip2px(context, 60);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        return dialog;
    }

    /** Tips dialog of the map screens: centered, 60dp narrower than the screen. */
    public static Dialog showTipsDialog(Context context, View view) {
        return new EditTipsDialog(DisplayUtil.getScreenWidth(context), screenHeight(context), context,
                DisplayUtil.dip2px(context, 60), 0, view, R.style.OfflineDialogStyle);
    }

    /** Menu dialog of the map screens, placed at the bottom right above the tool bar. */
    public static Dialog showEditDialog(Context context, View view) {
        return showSelectDialog(context, view, 3);
    }

    /** Dialog placed by SelectDialog's gravity code (1 bottom left, 2 beside a point, 3 bottom right). */
    public static Dialog showSelectDialog(Context context, View view, int gravity) {
        return new SelectDialog(DisplayUtil.getScreenWidth(context), screenHeight(context), context, 0, 0, view,
                R.style.OfflineDialogStyle, gravity);
    }

    /** Full-width dialog with a 20dp margin each side; position 1 puts it at the bottom, else centered. */
    public static Dialog showPatNameDialog(Context context, View view, int position) {
        return new PatNameDialog(DisplayUtil.getScreenWidth(context), screenHeight(context), context,
                DisplayUtil.dip2px(context, 40), 0, view, R.style.OfflineDialogStyle, position);
    }

    private static int screenHeight(Context context) {
        Resources res = context.getResources();
        return res.getDisplayMetrics().heightPixels;
    }
}
