package com.brilerel.robot.utils;

import android.app.Activity;

/**
 * The language the app's screens are shown in.
 */
public class LanguageUtils {

    /** True when the activity shows Chinese (its configuration's locale language is "zh"). */
    public static boolean isZh(Activity activity) {
        return "zh".equals(activity.getResources().getConfiguration().locale.getLanguage());
    }
}
