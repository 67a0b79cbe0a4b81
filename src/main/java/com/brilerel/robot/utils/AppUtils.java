package com.brilerel.robot.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about the installed app.
 */
public class AppUtils {
    private static final String TAG = AppUtils.class.getSimpleName();

    /** The app's versionName, e.g. "1.2.0"; "" if the package cannot be read. */
    public static String getVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            MyLog.e(TAG, "getVersion " + e);
            return "";
        }
    }

    /** Called at start and on every locale change with the phone's language code. */
    public static void setLanguageCode(String code) {
        MyLog.i(TAG, "language " + code);
    }
}
