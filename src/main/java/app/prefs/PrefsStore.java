/*
 * Wraps the app's private preference file, named by Config.BUNDLE_ID, with typed reads that fall
 * back to the caller's default, plus one editor opened up front for callers to write through.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.nathnetwork.boxtvpro.util.Config;

public class PrefsStore {
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;

    public PrefsStore(Context context) {
        this.prefs = context.getSharedPreferences(Config.BUNDLE_ID, Context.MODE_PRIVATE);
        // One editor serves the store's whole life, and its writes stay pending until a caller
        // applies or commits them.
        this.editor = this.prefs.edit();
    }

    public String readString(String key, String defaultValue) {
        return this.prefs.getString(key, defaultValue);
    }

    public int readInt(String key, int defaultValue) {
        return this.prefs.getInt(key, defaultValue);
    }
}
