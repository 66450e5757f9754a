/*
 * Reads and writes the local stream catalogue in one writable SQLite database opened at
 * construction: streams grouped by category, per-profile favourites, continue-watching keys and
 * EPG programmes. Most queries go through rows, which copies every result row into a map of column
 * name to string and closes the cursor, so callers get plain lists and never hold a cursor.
 * getFavorites turns those maps into StreamRecord objects. Every query binds its arguments rather
 * than splicing them into the SQL text.
 */
package app.streamlist.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

import app.streamlist.model.StreamRecord;

public class StreamDatabase {
    public SQLiteDatabase db;

    public StreamDatabase(Context context) {
        this.db = new StreamSyncHelper(context).getWritableDatabase();
    }

    public ArrayList<HashMap<String, String>> getStreams(String categoryName) {
        return rows(this.db.rawQuery("SELECT * FROM streams WHERE category_name=?", new String[]{categoryName}));
    }

    public String[] getCategoryNames(String streamType) {
        ArrayList<String> names = new ArrayList<>();
        for(HashMap<String, String> row : rows(this.db.rawQuery("SELECT DISTINCT category_name FROM streams WHERE stream_type=?", new String[]{streamType}))) {
            names.add(row.get("category_name"));
        }
        return names.toArray(new String[0]);
    }

    public ArrayList<StreamRecord> getFavorites(String category, String profileId) {
        ArrayList<StreamRecord> records = new ArrayList<>();
        // The category 'default' switches the category filter off, so ("Movies", "1") returns
        // profile 1's Movies favourites and ("default", "1") all of them. The join yields one row
        // per favourites row, so a stream favourited twice by one profile comes back twice.
        for(HashMap<String, String> row : rows(this.db.rawQuery("SELECT s.* FROM streams s JOIN favorites f ON f.stream_id=s.stream_id WHERE f.profile_id=? AND (?='default' OR s.category_name=?)", new String[]{profileId, category, category}))) {
            StreamRecord record = new StreamRecord();
            record.num = row.get("num");
            record.name = row.get("name");
            record.streamType = row.get("stream_type");
            record.streamId = row.get("stream_id");
            record.streamIcon = row.get("stream_icon");
            record.rating = row.get("rating");
            record.rating5Based = row.get("rating_5based");
            record.added = row.get("added");
            record.categoryId = row.get("category_id");
            record.containerExtension = row.get("container_extension");
            record.customSid = row.get("custom_sid");
            record.directSource = row.get("direct_source");
            records.add(record);
        }
        return records;
    }

    /**
     * Inserts without checking for an existing pair, so a second call stores a second row;
     * removeFavorite deletes every matching row at once.
     */
    public void addFavorite(String streamId, String profileId) {
        ContentValues values = new ContentValues();
        values.put("stream_id", streamId);
        values.put("profile_id", profileId);
        this.db.insert("favorites", null, values);
    }

    public void removeFavorite(String streamId, String profileId) {
        this.db.delete("favorites", "stream_id=? AND profile_id=?", new String[]{streamId, profileId});
    }

    public int countContinueWatching(String id) {
        // Counts rows whose key matches exactly, and the long count is narrowed to int.
        return (int) DatabaseUtils.queryNumEntries(this.db, "continue_watching", "id=?", new String[]{id});
    }

    public void deleteContinueWatching(String id) {
        this.db.delete("continue_watching", "id=?", new String[]{id});
    }

    public String getEpgChannelId(String streamId) {
        // stringForQuery throws SQLiteDoneException when no stream matches instead of returning
        // null.
        return DatabaseUtils.stringForQuery(this.db, "SELECT epg_channel_id FROM streams WHERE stream_id=?", new String[]{streamId});
    }

    public String getProgrammeNow(String channelId) {
        String now = String.valueOf(System.currentTimeMillis());
        // Times are epoch milliseconds and the half-open test start <= now < stop picks what is on
        // air: a programme from an hour ago to an hour ahead matches, one that ended exactly now
        // does not. The text arguments compare as numbers because start and stop are INTEGER
        // columns.
        Cursor cursor = this.db.rawQuery("SELECT title FROM epg WHERE channel_id=? AND start<=? AND stop>?", new String[]{channelId, now, now});
        // When programmes overlap only the first row is used; null means nothing is on air.
        String title = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return title;
    }

    /**
     * Each map has one entry per result column, read with getString so SQL NULL becomes null; an
     * empty result gives an empty list.
     */
    private static ArrayList<HashMap<String, String>> rows(Cursor cursor) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        while(cursor.moveToNext()) {
            HashMap<String, String> row = new HashMap<>();
            for(int i = 0; i < cursor.getColumnCount(); i++) {
                row.put(cursor.getColumnName(i), cursor.getString(i));
            }
            rows.add(row);
        }
        cursor.close();
        return rows;
    }
}
