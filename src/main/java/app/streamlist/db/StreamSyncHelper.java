/*
 * Creates the schema of streams.db the first time it is opened: catalogue, favourites,
 * continue-watching and EPG tables with no keys or constraints, so duplicate rows are accepted.
 * Every column is TEXT except the EPG start and stop times, which are INTEGER so they compare
 * numerically.
 */
package app.streamlist.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StreamSyncHelper extends SQLiteOpenHelper {
    public StreamSyncHelper(Context context) {
        super(context, "streams.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE streams (num TEXT, name TEXT, stream_type TEXT, stream_id TEXT, stream_icon TEXT, rating TEXT, rating_5based TEXT, added TEXT, category_id TEXT, container_extension TEXT, custom_sid TEXT, direct_source TEXT, epg_channel_id TEXT, category_name TEXT)");
        db.execSQL("CREATE TABLE favorites (stream_id TEXT, profile_id TEXT)");
        db.execSQL("CREATE TABLE continue_watching (id TEXT)");
        db.execSQL("CREATE TABLE epg (channel_id TEXT, title TEXT, start INTEGER, stop INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
