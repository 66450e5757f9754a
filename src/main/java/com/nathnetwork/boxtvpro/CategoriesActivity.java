/*
 * Exposes the screen width in pixels as a static field, set when ChannelListActivity is created.
 */
package com.nathnetwork.boxtvpro;

import android.app.Activity;

public class CategoriesActivity extends Activity {
    public static int screenWidth;
}
