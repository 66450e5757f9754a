/*
 * Small helpers for building strings and reading or writing preferences.
 */
package app.util;

import android.content.SharedPreferences;

import app.prefs.PrefsStore;

public class AppUtils {
    public static StringBuilder builderOf(String text) {
        return new StringBuilder(text);
    }

    public static boolean appendAndContains(StringBuilder builder, String first, String second, String text) {
        // Mutates builder and tests its whole content, earlier text included: builder "a" with "b"
        // and "c" checks for "abc".
        return text.contains(builder.append(first).append(second));
    }

    public static void appendPref(PrefsStore prefs, String key, String defaultValue, StringBuilder builder, String separator) {
        builder.append(prefs.readString(key, defaultValue)).append(separator);
    }

    public static StringBuilder concat(String... parts) {
        return new StringBuilder(String.join("", parts));
    }

    public static void putString(SharedPreferences.Editor editor, String key, String value) {
        // apply writes asynchronously and reports no failure.
        editor.putString(key, value).apply();
    }
}
