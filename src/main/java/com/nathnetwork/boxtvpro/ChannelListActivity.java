/*
 * Shows one category's streams, named by the intent's category_name extra, in a six-column grid.
 * onCreate first publishes the shared preference store and screen width, then builds the adapter
 * over the database rows and starts its loading task. The grid and the favourite-toggle flag are
 * static, so each new instance replaces the grid every other class sees.
 */
package com.nathnetwork.boxtvpro;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.GridView;

import app.prefs.PrefsStore;
import app.session.AppSessionHolder;
import app.streamlist.StreamAdapter;
import app.streamlist.db.StreamDatabase;

public class ChannelListActivity extends Activity {
    public static GridView gridView;
    public static boolean toggleFavoriteOnClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSessionHolder.prefs = new PrefsStore(this);
        CategoriesActivity.screenWidth = getResources().getDisplayMetrics().widthPixels;
        gridView = new GridView(this);
        gridView.setNumColumns(6);
        setContentView(gridView);

        StreamDatabase database = new StreamDatabase(this);
        StreamAdapter adapter = new StreamAdapter(this, database.getStreams(getIntent().getStringExtra("category_name")));
        adapter.database = database;
        gridView.setAdapter(adapter);
        adapter.new LoadStreamsTask().execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_MENU) {
            // Only sets the flag; nothing here clears it, and the key still goes on to the default
            // handling.
            toggleFavoriteOnClick = true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
