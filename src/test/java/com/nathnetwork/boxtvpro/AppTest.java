/*
 * Robolectric tests that drive the grid and player activities against the real SQLite database and
 * preference file. setUp saves a profile with id "1", seeds three Movies streams, four live
 * streams in Kids and News, two favourites and three EPG rows, then launches the grid on Movies
 * and the player on News. AsyncTasks run inline and the main looper is drained, so both lists are
 * filled before any test runs. Helpers reach the grid through ChannelListActivity's static
 * gridView and report what a tap started.
 */
package com.nathnetwork.boxtvpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.nathnetwork.boxtvpro.util.Config;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.streamlist.db.StreamDatabase;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private SharedPreferences prefs;
    private StreamDatabase db;
    private ChannelListActivity grid;
    private PlayStreamEPGActivity player;

    @Before
    public void setUp() {
        // Runs each AsyncTask's background work on the calling thread, so loading finishes during
        // setup(), and the idle at the end of setUp runs whatever the tasks posted to the main
        // looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // This is the same file PrefsStore opens, and commit writes synchronously, so the
        // activities read these values at launch.
        this.prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Config.BUNDLE_ID, 0);
        // The profile http://localhost, us@er, p&ss, encrypted as the app saves it
        this.prefs.edit().putString("ORT_PROFILE_ID", "1").putString("ORT_PROFILE_SERVER", "8vncbCAIhcnMBFoPF0TMbNiel1HrSzzEux4myCfDLyQ=")
                .putString("ORT_PROFILE_USERNAME", "fcycSX2xRO+lUyJnvoS9nR==").putString("ORT_PROFILE_PASSWORD", "y9W5PBMItZKYOMPQJfDaUv==").putString("streamFormat", "ts").commit();
        // Opens the same streams.db the activities open, so every seeded row is visible to them.
        this.db = new StreamDatabase(RuntimeEnvironment.getApplication());
        // Movies tiles sit at positions 0, 1 and 2 in insertion order: Alpha with no icon, Beta
        // with an icon, Gamma with a host-less icon URL and a direct source.
        addStream("1", "Alpha", "movie", "Movies", "", "");
        addStream("2", "Beta", "movie", "Movies", "http://localhost/beta.png", "");
        addStream("3", "Gamma", "movie", "Movies", "http://:/gamma.png", "http://cdn.localhost/gamma.mkv");
        // Profile "1" favourites only Beta, and Alpha's favourite belongs to profile "2", so the
        // stars must follow the saved profile id.
        this.db.addFavorite("2", "1");
        this.db.addFavorite("1", "2");
        // A live category seeded before News means categoryIndex has to find News by name, not by
        // taking position 0.
        addStream("19", "Cartoons", "live", "Kids", "", "");
        // News channels One, Two and Three fill list positions 0, 1 and 2, and only Three has a
        // direct source.
        addStream("11", "One", "live", "News", "", "");
        addStream("12", "Two", "live", "News", "", "");
        addStream("13", "Three", "live", "News", "", "http://cdn.localhost/three.m3u8");
        // Relative to now, Morning News ended an hour ago and Evening News runs from an hour ago
        // to an hour ahead, so only the latter is on air for epg12; Live Match is keyed by the
        // channel name Two.
        long hour = 3600000, now = System.currentTimeMillis();
        insert("epg", "channel_id", "epg12", "title", "Morning News", "start", "" + (now - 2 * hour), "stop", "" + (now - hour));
        insert("epg", "channel_id", "epg12", "title", "Evening News", "start", "" + (now - hour), "stop", "" + (now + hour));
        insert("epg", "channel_id", "Two", "title", "Live Match", "start", "" + (now - hour), "stop", "" + (now + hour));
        this.grid = Robolectric.buildActivity(ChannelListActivity.class, new Intent().putExtra("category_name", "Movies")).setup().get();
        // The player starts on channel 11 at position 0 with a ready-made URL.
        Intent intent = new Intent().putExtra("streamurl", "http://localhost/live/11.ts").putExtra("position", 0).putExtra("category_name", "News");
        this.player = Robolectric.buildActivity(PlayStreamEPGActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes column and value pairs, so an odd count throws on the missing value; values are
     * strings, which the epg INTEGER columns store as numbers.
     */
    private void insert(String table, String... columnsAndValues) {
        ContentValues values = new ContentValues();
        for(int i = 0; i < columnsAndValues.length; i += 2) {
            values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        this.db.db.insert(table, null, values);
    }

    /**
     * Every stream gets container mp4, which built movie URLs end in, and an EPG id of "epg" plus
     * its stream id, for example "epg12".
     */
    private void addStream(String id, String name, String type, String category, String icon, String directSource) {
        insert("streams", "stream_id", id, "name", name, "stream_type", type, "category_name", category, "stream_icon", icon,
                "direct_source", directSource, "container_extension", "mp4", "epg_channel_id", "epg" + id);
    }

    /**
     * getChildAt counts laid-out children, which match adapter positions here because the three
     * tiles fit in one six-column row.
     */
    private static View tile(int position, int id) {
        return ChannelListActivity.gridView.getChildAt(position).findViewById(id);
    }

    private static boolean starShown(int position) {
        return tile(position, R.id.img_fav).getVisibility() == View.VISIBLE;
    }

    /**
     * Reads the request Glide keeps as a tag on the poster view; its string form contains "model="
     * followed by the loaded source.
     */
    private static String posterModel(int position) {
        return String.valueOf(tile(position, R.id.img_ch).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
    }

    /**
     * Calls the listener directly with null views, then drains the looper so anything it posted
     * runs.
     */
    private static void longPress(int position) {
        ChannelListActivity.gridView.getOnItemLongClickListener().onItemLongClick(null, null, position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * getNextStartedActivity consumes the intent, so each call returns only what this tap started,
     * or null.
     */
    private Intent tap(int position) {
        ChannelListActivity.gridView.performItemClick(null, position, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(this.grid).getNextStartedActivity();
    }

    @Test
    public void tilesShowNamePosterAndTheProfilesStars() {
        // Tiles take three quarters of the screen split over six columns, and posters are 1.5
        // times as tall: a 1080-pixel screen gives 810 / 6 = 135 wide and 202 tall.
        int width = (int) (CategoriesActivity.screenWidth * 0.75) / 6;
        // Names are shown upper-cased.
        assertEquals("BETA", ((TextView) tile(1, R.id.txt_channel_name_list)).getText().toString());
        assertEquals(width, tile(1, R.id.img_ch).getLayoutParams().width);
        assertEquals((int) (width * 1.5), tile(1, R.id.img_ch).getLayoutParams().height);
        assertTrue(posterModel(1).contains("model=http://localhost/beta.png"));
        // Alpha's empty icon falls back to the logo drawable.
        assertTrue(posterModel(0).contains("model=" + R.drawable.logo));
        // Only Beta carries profile 1's star.
        assertTrue(starShown(1));
        assertFalse(starShown(0));
    }

    @Test
    public void longPressAddsThenRemovesFavourite() {
        // Alpha is not a favourite of profile 1, so the first long press adds it and the second
        // removes it.
        longPress(0);
        assertTrue(starShown(0));
        longPress(0);
        assertFalse(starShown(0));
    }

    @Test
    public void deleteDialogNoKeepsAndYesDeletesContinueWatching() {
        // Key 1-3 joins profile id 1 and Gamma's stream id 3 the way DeleteConfirmClickListener
        // builds it; long-pressing Gamma at position 2 then opens a dialog.
        insert("continue_watching", "id", "1-3");
        longPress(2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No closes the dialog and leaves the row in place.
        dialog.findViewById(R.id.button_no).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, this.db.countContinueWatching("1-3"));
        longPress(2);
        dialog = ShadowDialog.getLatestDialog();
        // Yes deletes the row and then closes the dialog.
        dialog.findViewById(R.id.button_yes).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, this.db.countContinueWatching("1-3"));
    }

    @Test
    public void tapOpensMovieInfo() {
        Intent intent = tap(0);
        assertEquals(MovieInfoActivity.class.getName(), intent.getComponent().getClassName());
        // The movie URL is the server, /movie/, the URL-encoded username and password (@ as %40, &
        // as %26), then the stream id and container extension.
        assertEquals("http://localhost/movie/us%40er/p%26ss/1.mp4", intent.getStringExtra("streamurl"));
        assertEquals("VOD", this.prefs.getString("ORT_WHICH_CAT", null));
    }

    @Test
    public void menuKeyMakesOnlyTheNextTapToggleFavourite() {
        // The menu key arms one favourite toggle: the first tap stars Alpha and starts nothing,
        // and the next tap opens it as usual.
        this.grid.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertNull(tap(0));
        assertTrue(starShown(0));
        assertEquals("1", tap(0).getStringExtra("stream_id"));
    }

    @Test
    public void tapOnVodPortalDirectSourceAndEzserverPoster() {
        this.prefs.edit().putString("ORT_VOD_PORTAL", "http://portal.localhost").putString("ORT_WHICH_PANEL", "ezserver").commit();
        // A saved VOD portal replaces the server in built movie URLs.
        assertEquals("http://portal.localhost/movie/us%40er/p%26ss/2.mp4", tap(1).getStringExtra("streamurl"));
        Intent intent = tap(2);
        // Gamma's direct source is used as it stands instead of a built URL, and with the panel
        // preference changed its host-less poster gets the server's host.
        assertEquals("http://cdn.localhost/gamma.mkv", intent.getStringExtra("streamurl"));
        assertEquals("http://localhost/gamma.png", intent.getStringExtra("poster"));
    }

    private void tapChannel(int position) {
        // Tests read the player right after this call, so the click's effects have to happen
        // synchronously.
        this.player.channelList.performItemClick(null, position, 0);
    }

    private String exoUrl() {
        return this.player.exoPlayer.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    @Test
    public void playerStartsLaunchedChannelAndListsItsCategory() {
        // The launch URL plays unchanged, and the list holds the three News channels, not Kids.
        assertEquals("http://localhost/live/11.ts", exoUrl());
        assertEquals(3, this.player.channelList.getAdapter().getCount());
        assertEquals("Two", this.player.channelList.getAdapter().getItem(1));
    }

    @Test
    public void tapChannelPlaysItAndShowsItsProgrammeOnAir() {
        tapChannel(1);
        // Tapping Two builds a live URL from the server, the encoded credentials, stream id 12 and
        // the streamFormat preference ts.
        assertEquals("http://localhost/live/us%40er/p%26ss/12.ts", exoUrl());
        assertEquals("Two", this.player.epgChannelNameText.getText().toString());
        // Evening News is shown because only it satisfies start <= now < stop for epg12.
        assertEquals("Evening News", this.player.programNameText.getText().toString());
        assertEquals("News", this.player.currentCategoryName);
    }

    @Test
    public void tapPlayingChannelTogglesListWithoutRestart() {
        tapChannel(1);
        Object exoPlayer = this.player.exoPlayer;
        tapChannel(1);
        // A second tap on the playing channel hides the list, and the same ExoPlayer instance
        // proves nothing restarted, since initExoPlayer always builds a new one.
        assertEquals(View.GONE, this.player.channelList.getVisibility());
        assertSame(exoPlayer, this.player.exoPlayer);
    }

    @Test
    public void seekHoldersShowWhenStreamStartsThenHide() {
        assertEquals(View.VISIBLE, this.player.videoSeekHolder.getVisibility());
        // Advancing the clock three seconds runs the delayed hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, this.player.videoSeekHolder.getVisibility());
    }

    @Test
    public void vlcDirectSourceEzserverEpgAndNoEpgWhileProcessing() {
        // The preferences change after launch, so the player choice and panel must be read again
        // on each tap, not only in onCreate.
        this.prefs.edit().putString("ORT_WHICH_PLAYER", "VLC").putString("ORT_WHICH_PANEL", "ezserver").commit();
        tapChannel(2);
        // Three's direct source plays unchanged through libVLC.
        assertEquals("http://cdn.localhost/three.m3u8", this.player.vlcPlayer.getMedia().getUri().toString());
        assertTrue(this.player.vlcPlayer.isPlaying());
        tapChannel(1);
        // With this panel value the EPG lookup uses the channel name, which matches the Live Match
        // row.
        assertEquals("Live Match", this.player.programNameText.getText().toString());
        this.prefs.edit().putString("ORT_WHICH_PANEL", "xtreamcodes").putInt("ORT_PROCESS_STATUS", 1).commit();
        tapChannel(1);
        // With a processing status of 1 on the other panel, the programme line shows the channel
        // name instead of epg12's on-air Evening News.
        assertEquals("Two", this.player.programNameText.getText().toString());
        // Calling onDestroy directly releases the VLC player, which leaves it not playing.
        this.player.onDestroy();
        assertFalse(this.player.vlcPlayer.isPlaying());
    }
}
