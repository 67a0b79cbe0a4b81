// Stand-in for the OpenAccount SDK's toasts (not served).
package com.alibaba.sdk.android.openaccount.ui.util;

import android.app.Activity;
import android.widget.Toast;

public class ToastUtils {

    public static void toast(Activity activity, String message, int code) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    public static void toastSystemError(Activity activity) {
        Toast.makeText(activity, "System error, please try again", Toast.LENGTH_SHORT).show();
    }
}
