/*
 * Backs a grid of VOD posters built from string maps: it loads each poster with Glide, marks
 * favorites by a text search of the shared favorites JSON, and installs the click listeners on
 * ChannelListActivity's static grid. A plain click opens MovieInfoActivity with a stream URL built
 * from the stored profile credentials. A long click, or a click while the one-shot toggle flag is
 * set, either asks about removing a continue-watching entry or flips the favorite state. After any
 * such change, LoadStreamsTask rereads favorites from the database into Config.favoritesJson off
 * the UI thread, then invalidates the grid so every row recomputes its marker.
 */
package app.streamlist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.nathnetwork.boxtvpro.CategoriesActivity;
import com.nathnetwork.boxtvpro.ChannelListActivity;
import com.nathnetwork.boxtvpro.MovieInfoActivity;
import com.nathnetwork.boxtvpro.R;
import com.nathnetwork.boxtvpro.encryption.Encrypt;
import com.nathnetwork.boxtvpro.util.Config;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

import app.util.AppUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import app.session.AppSessionHolder;
import app.prefs.PrefsStore;
import app.streamlist.db.StreamDatabase;
import app.streamlist.db.StreamSyncHelper;
import app.streamlist.model.StreamRecord;

public class StreamAdapter extends BaseAdapter {
    /**
     * Replaced with a new instance on every getView call. The favorite add and remove calls and
     * LoadStreamsTask use whichever instance was created last, so they rely on getView having run
     * at least once.
     */
    public StreamDatabase database;
    public Context context;
    public ArrayList<HashMap<String, String>> items;
    public LayoutInflater inflater;

    /**
     * Shared scratch slot that getView and both grid listeners overwrite, so it holds the map of
     * the row last drawn or clicked, not a fixed selection.
     */
    public HashMap<String, String> selectedItem = new HashMap();
    /**
     * Records returned by the latest LoadStreamsTask run, reassigned on each run.
     */
    public ArrayList<StreamRecord> streams = new ArrayList<>();
    public DrawableCrossFadeFactory crossFadeFactory;
    /**
     * The same records converted to the string maps that Config.favoritesJson is built from.
     */
    public ArrayList<HashMap<String, String>> mappedStreams;
    /**
     * Category passed to the favorites query; it is set to "default" in the constructor and
     * nothing here changes it.
     */
    public String category;

    public StreamAdapter(Context context, ArrayList<HashMap<String, String>> items) {
        super();
        this.category = "default";
        // One 300 ms cross-fade factory is built once and reused for every poster request,
        // including the logo fallbacks.
        this.crossFadeFactory = new DrawableCrossFadeFactory.Builder(300).setCrossFadeEnabled(true).build();
        this.context = context;
        this.items = items;
    }

    /**
     * Static so the listeners can call it with the adapter only for its context. The yes listener
     * receives the dialog, database and stream id, the no listener only the dialog, and the method
     * returns once the dialog is shown without waiting for an answer.
     */
    public static void showDeleteConfirm(StreamAdapter adapter, StreamDatabase db, String id) {
        View view = LayoutInflater.from(adapter.context).inflate(R.layout.xciptv_dialog, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
        final AlertDialog dialog = builder.create();
        // The window background is set before show so the custom layout sits on a translucent
        // black backdrop instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#4f000000")));
        dialog.setView(view);
        ((TextView) view.findViewById(R.id.txt_title_xd)).setText(R.string.do_you_want_to_delete_from_continue_watching);
        Button yesButton = view.findViewById(R.id.button_yes);
        yesButton.setText(adapter.context.getString(R.string.xc_yes));
        yesButton.setOnClickListener(new DeleteConfirmClickListener(adapter, dialog, db, id));
        Button noButton = view.findViewById(R.id.button_no);
        noButton.setText(adapter.context.getString(R.string.xc_no));
        noButton.setOnClickListener(new DismissDialogClickListener(adapter, dialog));
        dialog.show();
    }

    @Override
    public int getCount() {
        // The count follows the list passed to the constructor; LoadStreamsTask builds a separate
        // list, so refreshing favorites redraws rows but does not change this count.
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A fresh row is inflated on every call rather than reusing the passed view, so each
        // visible row gets its own layout params and Glide target.
        this.database = new StreamDatabase(this.context);
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = this.inflater.inflate(R.layout.activity_vod_item, parent, false);
        this.selectedItem = this.items.get(position);

        TextView channelNameText = view.findViewById(R.id.txt_channel_name_list);
        ImageView img = view.findViewById(R.id.img_ch);

        channelNameText.setText(this.selectedItem.get("name"));
        ImageView favImage = view.findViewById(R.id.img_fav);

        CardView layout = view.findViewById(R.id.cardview);

        // Poster width is a sixth of three quarters of the screen, with a 2:3 aspect
        int scaledWidth = (int) (CategoriesActivity.screenWidth * 0.75);
        int itemWidth = scaledWidth / 6;
        FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) img.getLayoutParams();
        imageParams.width = itemWidth;
        // For example, a 1920-pixel screen gives 1440, then a 240-pixel width, because the integer
        // division truncates, and a 360-pixel height; the title text gets the same width so it
        // lines up with the poster.
        int itemHeight = (int) (itemWidth * 1.5);
        imageParams.height = itemHeight;
        img.setLayoutParams(imageParams);

        FrameLayout.LayoutParams textParams = (FrameLayout.LayoutParams) channelNameText.getLayoutParams();
        textParams.width = itemWidth;
        channelNameText.setLayoutParams(textParams);

        // This replaces the name set above with its upper-case form; each map must carry a "name"
        // value, or toUpperCase throws.
        channelNameText.setText(this.selectedItem.get("name").toUpperCase());

        // An empty icon string falls back to the bundled logo. The map must carry "stream_icon",
        // as the maps built by LoadStreamsTask do.
        if(this.selectedItem.get("stream_icon").equals("")) {
            RequestBuilder<Drawable> request = Glide.with(this.context).load(R.drawable.logo).centerCrop();
            request.transition(DrawableTransitionOptions.with(this.crossFadeFactory));
            request.into(img);
        }
        else {
            String iconUrl = this.selectedItem.get("stream_icon").replaceAll(" ", "%20").replaceAll("\\\\", "").replaceAll("http://:", Encrypt.decrypt(((PrefsStore) AppSessionHolder.getPrefs()).readString("ORT_PROFILE_SERVER", "")));
            // Anything shorter than ten characters after cleanup is shown as the logo; a bare
            // "/x.png", at six characters, is one example.
            if(iconUrl.length() < 10) {
                RequestBuilder<Drawable> request = Glide.with(this.context).load(R.drawable.logo).centerCrop();
                request.transition(DrawableTransitionOptions.with(this.crossFadeFactory));
                request.into(img);
            }
            else {
                try {
                    RequestBuilder<Drawable> iconRequest = Glide.with(this.context).asDrawable();
                    iconRequest = iconRequest.load(iconUrl);
                    iconRequest = iconRequest.centerCrop();
                    iconRequest.transition(DrawableTransitionOptions.with(this.crossFadeFactory));
                    // The error drawable covers loads that fail later; the surrounding catch only
                    // covers exceptions thrown while the request is built.
                    iconRequest.error(R.drawable.logo).into(img);
                }
                catch(Exception ignored) {

                }
            }
        }

        String fav = Config.favoritesJson.toString();
        // The helper gets the pieces of a "stream_id":"<id>" fragment plus the whole favorites
        // JSON text, so the marker follows Config.favoritesJson as last rebuilt, not a database
        // query.
        if(!AppUtils.appendAndContains(AppUtils.builderOf("\"stream_id\":\""), this.selectedItem.get("stream_id"), "\"", fav)) {
            favImage.setVisibility(View.GONE);
        }
        else {
            favImage.setVisibility(View.VISIBLE);
        }

        // Each getView call replaces the grid's single long-click listener. The listener uses the
        // position it is handed, so which row installed it does not matter.
        ChannelListActivity.gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                selectedItem = items.get(position);
                final StreamDatabase db = new StreamDatabase(context);
                StringBuilder builder = new StringBuilder();
                AppUtils.appendPref((PrefsStore) AppSessionHolder.getPrefs(), "ORT_PROFILE_ID", "", builder, "-");
                // The key is built by handing the "ORT_PROFILE_ID" preference and "-" to the
                // helper before the stream id is appended. A stream with continue-watching rows
                // gets the delete prompt; otherwise the same JSON text match as the row marker
                // decides between removing and adding a favorite.
                if(db.countContinueWatching(builder.append(selectedItem.get("stream_id")).toString()) > 0) {
                    showDeleteConfirm(StreamAdapter.this, db, selectedItem.get("stream_id"));
                }
                else if(AppUtils.appendAndContains(AppUtils.builderOf("\"stream_id\":\""), selectedItem.get("stream_id"), "\"", Config.favoritesJson.toString())) {
                    database.removeFavorite(selectedItem.get("stream_id"), ((PrefsStore) AppSessionHolder.getPrefs()).readString("ORT_PROFILE_ID", ""));
                }
                else {
                    database.addFavorite(selectedItem.get("stream_id"), ((PrefsStore) AppSessionHolder.getPrefs()).readString("ORT_PROFILE_ID", ""));
                }

                // This runs in every branch, even right after the delete dialog is shown and
                // before the user answers.
                new LoadStreamsTask().execute();
                return true;
            }
        });

        ChannelListActivity.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Credentials are decrypted on each click and URL-encoded so characters such as
                // "@" or "/" cannot break the path segments. UTF-8 is a charset every Java
                // platform must support, so the catch is not expected to run.
                String profileUsername = Encrypt.decrypt(((PrefsStore) AppSessionHolder.getPrefs()).readString("ORT_PROFILE_USERNAME", ""));
                String profilePassword = Encrypt.decrypt(((PrefsStore) AppSessionHolder.getPrefs()).readString("ORT_PROFILE_PASSWORD", ""));
                try {
                    profileUsername = URLEncoder.encode(profileUsername, "UTF-8");
                    profilePassword = URLEncoder.encode(profilePassword, "UTF-8");
                }
                catch(UnsupportedEncodingException e) {

                }

                selectedItem = items.get(position);

                // A one-shot switch: it is cleared before toggling, so only the first click after
                // it is set changes favorites, and later clicks open movie details.
                if(ChannelListActivity.toggleFavoriteOnClick) {
                    ChannelListActivity.toggleFavoriteOnClick = false;
                    final StreamDatabase db = new StreamDatabase(context);
                    StringBuilder builder = new StringBuilder();
                    AppUtils.appendPref((PrefsStore) AppSessionHolder.getPrefs(), "ORT_PROFILE_ID", "", builder, "-");
                    if(db.countContinueWatching(builder.append(selectedItem.get("stream_id")).toString()) > 0) {
                        showDeleteConfirm(StreamAdapter.this, db, selectedItem.get("stream_id"));
                    }
                    else if(AppUtils.appendAndContains(AppUtils.builderOf("\"stream_id\":\""), selectedItem.get("stream_id"), "\"", Config.favoritesJson.toString())) {
                        database.removeFavorite(selectedItem.get("stream_id"), ((PrefsStore) AppSessionHolder.getPrefs()).readString("ORT_PROFILE_ID", ""));
                    }
                    else {
                        database.addFavorite(selectedItem.get("stream_id"), ((PrefsStore) AppSessionHolder.getPrefs()).readString("ORT_PROFILE_ID", ""));
                    }

                    new LoadStreamsTask().execute();

                }
                else {
                    context.getSharedPreferences(Config.BUNDLE_ID, Context.MODE_PRIVATE);
                    String getportal = ((PrefsStore) AppSessionHolder.getPrefs()).readString("ORT_VOD_PORTAL", "no");
                    // The base is the decrypted profile server when "ORT_VOD_PORTAL" is "no", and
                    // the portal value itself otherwise. For example, base B, user u and password
                    // p give "B/movie/u/p/", and stream 42 with extension mkv then becomes
                    // "B/movie/u/p/42.mkv".
                    String link = AppUtils.concat(getportal.equals("no") ? Encrypt.decrypt(((PrefsStore) AppSessionHolder.getPrefs()).readString("ORT_PROFILE_SERVER", "")) : ((PrefsStore) AppSessionHolder.getPrefs()).readString("ORT_VOD_PORTAL", "no"), "/movie/", profileUsername, "/", profilePassword).append("/").toString();
                    AppUtils.putString(((PrefsStore) AppSessionHolder.getPrefs()).editor, "ORT_WHICH_CAT", "VOD");
                    String posterUrl = "";
                    selectedItem = items.get(position);

                    Intent intent = new Intent(context, MovieInfoActivity.class);
                    intent.putExtra("name", selectedItem.get("name"));
                    intent.putExtra("stream_id", selectedItem.get("stream_id"));
                    intent.putExtra("stream_icon", selectedItem.get("stream_icon"));
                    // A non-empty "direct_source" is passed through unchanged instead of the built
                    // URL.
                    if(selectedItem.get("direct_source").equals("")) {
                        intent.putExtra("streamurl", (AppUtils.builderOf(link).append(selectedItem.get("stream_id")).append(".").append(selectedItem.get("container_extension")).toString()));
                    }
                    else {
                        intent.putExtra("streamurl", selectedItem.get("direct_source"));
                    }

                    // The poster extra is only added for the "ezserver" panel, with the same
                    // cleanup as the grid icons. For that panel an empty icon sends an empty
                    // string; other panels send no poster extra at all.
                    if(((PrefsStore) AppSessionHolder.getPrefs()).readString("ORT_WHICH_PANEL", "xtreamcodes").equals("ezserver")) {
                        if(!selectedItem.get("stream_icon").equals("")) {
                            posterUrl = selectedItem.get("stream_icon").replaceAll(" ", "%20").replaceAll("\\\\", "").replaceAll("http://:", Encrypt.decrypt(((PrefsStore) AppSessionHolder.getPrefs()).readString("ORT_PROFILE_SERVER", "")));
                        }
                        intent.putExtra("poster", posterUrl);
                    }

                    // The position travels as a string, so the receiving activity has to parse it.
                    intent.putExtra("position", String.valueOf(position));
                    context.startActivity(intent);
                }
            }
        });
        return view;
    }

    /**
     * Reloads favorites for the adapter's category and the current profile. The grid refresh waits
     * for onPostExecute because views may only be touched on the UI thread.
     */
    public class LoadStreamsTask extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void[] params) {
            new StreamSyncHelper(context);
            mappedStreams = new ArrayList<>();
            streams.clear();
            streams = database.getFavorites(category, ((PrefsStore) AppSessionHolder.getPrefs()).readString("ORT_PROFILE_ID", ""));
            int index = 0;
            while(true) {
                if (index >= streams.size())
                    break;

                // Each record becomes a map with the same keys that getView and the click listener
                // read, so favorite rows are drawn and opened the same way as other rows.
                HashMap mapping = new HashMap();
                mapping.put("num", streams.get(index).num);
                mapping.put("name", streams.get(index).name);
                mapping.put("stream_type", streams.get(index).streamType);
                mapping.put("stream_id", streams.get(index).streamId);
                mapping.put("stream_icon", streams.get(index).streamIcon);
                mapping.put("rating", streams.get(index).rating);
                mapping.put("rating_5based", streams.get(index).rating5Based);
                mapping.put("added", streams.get(index).added);
                mapping.put("category_id", streams.get(index).categoryId);
                mapping.put("container_extension", streams.get(index).containerExtension);
                mapping.put("custom_sid", streams.get(index).customSid);
                mapping.put("direct_source", streams.get(index).directSource);

                mappedStreams.add(mapping);

                ++index;
            }

            // Replacing this shared array is what changes the favorite markers and the toggle
            // decisions on the next draw or click.
            Config.favoritesJson = new JSONArray(mappedStreams);

            return null;
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // invalidateViews makes the grid redraw its rows, so getView runs again and each
            // marker is recomputed from the new JSON text.
            ChannelListActivity.gridView.invalidateViews();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }

}
