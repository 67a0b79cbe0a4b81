package com.brilerel.robot.utils;

import android.text.InputFilter;
import android.widget.EditText;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Checks of what users type: e-mail, passwords and the names of users and robots.
 */
public class UserUtils {
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    /** 6 to 18 printable ASCII characters (letters, digits, symbols and space). */
    private static final Pattern PASSWORD = Pattern.compile("^[\\x20-\\x7E]{6,18}$");
    /** Characters allowed in a name: letters of any script, digits, space, '_', '-' and '.'. */
    private static final String NAME_CHAR = "[\\p{L}\\p{N} _.\\-]";
    private static final int NAME_MAX = 20;
    private static final int ROBOT_NAME_MAX = 12;

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    public static boolean rexCheckPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    /** A user or robot name: 1 to 20 allowed characters. */
    public static boolean isMatch(String name) {
        return name != null && name.matches(NAME_CHAR + "{1," + NAME_MAX + "}");
    }

    /** A robot name as the rename dialog takes it: 1 to 12 allowed characters. */
    public static boolean isNameMatch(String name) {
        return name != null && name.matches(NAME_CHAR + "{1," + ROBOT_NAME_MAX + "}");
    }

    /** Name fields drop emoji (other symbols are left for isMatch to refuse) and stop at 20 characters. */
    public static void setInputFilter(EditText editText) {
        InputFilter chars = (source, start, end, dest, dstart, dend) -> {
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (!Character.isSurrogate(c) && Character.getType(c) != Character.OTHER_SYMBOL) {
                    kept.append(c);
                }
            }
            // null keeps the typed text as it is
            return kept.length() == end - start ? null : kept.toString();
        };
        editText.setFilters(new InputFilter[]{chars, new InputFilter.LengthFilter(NAME_MAX)});
    }

    /** A MAC or device id without ':' separators, in upper case: "aa:bb:0c" gives "AABB0C". */
    public static String exChange(String mac) {
        return mac.replace(":", "").toUpperCase(Locale.US);
    }
}
