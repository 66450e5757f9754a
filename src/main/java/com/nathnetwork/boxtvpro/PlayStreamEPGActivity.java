/*
 * Plays a live stream full screen and lists the other channels of its category beside it. onCreate
 * reads the launch URL, list position and category from the intent, picks libVLC or ExoPlayer from
 * the ORT_WHICH_PLAYER preference, and starts CategoryLoadTask, which loads that category's
 * channels off the main thread and fills the list. Each play call replaces any earlier player and
 * shows the seek holders for three seconds. loadXcEpg writes the programme on air now into
 * programNameText, looked up in the shared StreamDatabase, and onDestroy releases whichever
 * players exist.
 */
package com.nathnetwork.boxtvpro;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import app.prefs.PrefsStore;
import app.session.AppSessionHolder;
import app.streamlist.HideLoadingRunnable;
import app.streamlist.StreamItemClickListener;
import app.streamlist.db.StreamDatabase;

public class PlayStreamEPGActivity extends Activity {
    public int channelPosition;
    public String streamUrl;
    public String streamId;
    public JSONArray channelsJson;
    public SharedPreferences prefs;
    public String channelName;
    public String channelIconUrl;
    public TextView epgChannelNameText;
    public TextView programNameText;
    public String currentCategoryName;
    public String[] categoryNames;
    public int categoryIndex;
    public StreamDatabase db;
    public String lastChannelName;
    public View audioSeekHolder;
    public View videoSeekHolder;
    public ListView channelList;
    public ExoPlayer exoPlayer;
    public MediaPlayer vlcPlayer;
    public LibVLC libVlc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_stream_epg);
        AppSessionHolder.prefs = new PrefsStore(this);
        this.prefs = AppSessionHolder.getPrefs().prefs;
        this.channelList = findViewById(R.id.channel_list);
        this.epgChannelNameText = findViewById(R.id.txt_epg_channel_name);
        this.programNameText = findViewById(R.id.txt_program_name);
        this.audioSeekHolder = findViewById(R.id.audio_seek_holder);
        this.videoSeekHolder = findViewById(R.id.video_seek_holder);
        this.db = new StreamDatabase(this);
        this.categoryNames = this.db.getCategoryNames("live");
        // Live category names keep query order; indexOf gives -1 when the extra is missing or not
        // a live category, and CategoryLoadTask then indexes the array with that value.
        this.categoryIndex = Arrays.asList(this.categoryNames).indexOf(getIntent().getStringExtra("category_name"));
        this.channelPosition = getIntent().getIntExtra("position", 0);
        this.streamUrl = getIntent().getStringExtra("streamurl");

        // Only the exact value "VLC" selects libVLC; a missing key reads as "EXO", and any other
        // value also uses ExoPlayer.
        if(AppSessionHolder.getPrefs().readString("ORT_WHICH_PLAYER", "EXO").equals("VLC")) {
            playVlcUrl(this.streamUrl);
        }
        else {
            initExoPlayer(this.streamUrl);
        }

        CategoryLoadTask task = new CategoryLoadTask();
        task.activity = this;
        task.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both players are checked because either may have been created, and the LibVLC instance
        // is released after its player, in the same order as playVlcUrl.
        if(this.exoPlayer != null) {
            this.exoPlayer.release();
        }
        if(this.vlcPlayer != null) {
            this.vlcPlayer.release();
            this.libVlc.release();
        }
    }

    public void toggleSideList() {
        // Flips between VISIBLE and GONE, so a list left INVISIBLE becomes VISIBLE.
        this.channelList.setVisibility(this.channelList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    public void initExoPlayer(String url) {
        // Every call releases the old player and builds a fresh one, so a channel switch yields a
        // new ExoPlayer instance.
        if(this.exoPlayer != null) {
            this.exoPlayer.release();
        }
        this.exoPlayer = new ExoPlayer.Builder(this).build();
        this.exoPlayer.setVideoSurfaceView(findViewById(R.id.video_surface));
        this.exoPlayer.setMediaItem(MediaItem.fromUri(url));
        this.exoPlayer.prepare();
        this.exoPlayer.play();
        showSeekHolders();
    }

    public void playVlcUrl(String url) {
        // The old player is stopped and released before its LibVLC, and a new LibVLC is created
        // for each URL.
        if(this.vlcPlayer != null) {
            this.vlcPlayer.stop();
            this.vlcPlayer.release();
            this.libVlc.release();
        }
        this.libVlc = new LibVLC(this);
        this.vlcPlayer = new MediaPlayer(this.libVlc);
        this.vlcPlayer.setMedia(new Media(this.libVlc, Uri.parse(url)));
        this.vlcPlayer.play();
        showSeekHolders();
    }

    private void showSeekHolders() {
        this.audioSeekHolder.setVisibility(View.VISIBLE);
        this.videoSeekHolder.setVisibility(View.VISIBLE);
        // HideLoadingRunnable runs 3000 ms later on the main thread; each call posts its own
        // runnable.
        new Handler(Looper.getMainLooper()).postDelayed(new HideLoadingRunnable(this), 3000);
    }

    public void loadXcEpg(String epgChannelId, String catchup) {
        String title = this.db.getProgrammeNow(epgChannelId);
        // When nothing is on air the previous programme text stays.
        if(title != null) {
            this.programNameText.setText(title);
        }
    }

    // On an ezserver panel the EPG rows are keyed by the channel's name
    public void loadEzEpg() {
        loadXcEpg(this.lastChannelName, "no");
    }

    /**
     * Static task that needs activity set before execute and shares state only through its fields:
     * doInBackground writes channelsJson, and onPostExecute reads it on the main thread.
     */
    public static class CategoryLoadTask extends AsyncTask<Void, Void, Void> {
        public PlayStreamEPGActivity activity;

        @Override
        protected Void doInBackground(Void... params) {
            // JSONArray wraps each row map as a JSONObject, keeping every column as a string
            // member.
            this.activity.channelsJson = new JSONArray(this.activity.db.getStreams(this.activity.categoryNames[this.activity.categoryIndex]));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            ArrayList<String> names = new ArrayList<>();
            for(int i = 0; i < this.activity.channelsJson.length(); i++) {
                names.add(this.activity.channelsJson.optJSONObject(i).optString("name"));
            }
            this.activity.channelList.setAdapter(new ArrayAdapter<>(this.activity, android.R.layout.simple_list_item_1, names));
            // Names were added in channelsJson order, so a list position indexes the same channel
            // in channelsJson.
            this.activity.channelList.setOnItemClickListener(new StreamItemClickListener(this));
        }
    }
}
