package com.brilerel.robot.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key/value settings, kept in one private SharedPreferences file. Missing keys read as
 * "", 0, false or 0L.
 */
public class SpUtils {
    private static final String FILE_NAME = "robot_config";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void saveString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static String getSpString(Context context, String key) {
        return sp(context).getString(key, "");
    }

    public static void saveInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return getNumber(context, key, 0).intValue();
    }

    /**
     * Like getInt, but a key never stored reads as 200, the value the 450 settings screen takes
     * as "not reported yet" and shows as 0.
     */
    public static int getInt_(Context context, String key) {
        return getNumber(context, key, 200).intValue();
    }

    public static void saveLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }

    /**
     * Some keys are written with saveInt and read here (e.g. "owner"), so any stored number is
     * accepted.
     */
    public static long getLong(Context context, String key) {
        return getNumber(context, key, 0L).longValue();
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return sp(context).getBoolean(key, false);
    }

    /** The stored Integer or Long, or def when the key is missing. */
    private static Number getNumber(Context context, String key, Number def) {
        Object value = sp(context).getAll().get(key);
        return value instanceof Number ? (Number) value : def;
    }
}
