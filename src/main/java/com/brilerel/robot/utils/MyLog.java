/*
 * Forwards to android.util.Log at info, error, verbose and debug levels, but only while the static
 * isDebug flag is true; setting it to false silences all four.
 */
package com.brilerel.robot.utils;

import android.util.Log;

public class MyLog {
    public static boolean isDebug = true;

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (isDebug) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }


}
