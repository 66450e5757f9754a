/*
 * Holds the preference store shared across the app; each activity shown sets it in onCreate, and
 * getPrefs returns null until one has.
 */
package app.session;

import app.prefs.PrefsStore;

public class AppSessionHolder {
    public static PrefsStore prefs;

    public static PrefsStore getPrefs() {
        return prefs;
    }
}
