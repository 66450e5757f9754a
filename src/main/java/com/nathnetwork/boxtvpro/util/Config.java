/*
 * Holds the preference file name used by PrefsStore and the tests, and a static favourites JSON
 * array that starts empty.
 */
package com.nathnetwork.boxtvpro.util;

import org.json.JSONArray;

public class Config {
    public static final String BUNDLE_ID = "com.nathnetwork.boxtvpro";
    public static JSONArray favoritesJson = new JSONArray();
}
