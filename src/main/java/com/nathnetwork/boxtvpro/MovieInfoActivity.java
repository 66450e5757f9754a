/*
 * Declares the activity that tapping a movie tile starts; it adds nothing to Activity.
 */
package com.nathnetwork.boxtvpro;

import android.app.Activity;

public class MovieInfoActivity extends Activity {
}
