/*
 * Handles a tap in the player's channel list. It resolves the tapped channel from the activity's
 * channels JSON, rebuilds the stream URL, and restarts playback only when that URL changed. It
 * then refreshes the name labels and loads the guide for the configured panel type, with all state
 * held by the activity reached through the owning CategoryLoadTask.
 */
package app.streamlist;

import android.view.View;
import android.widget.AdapterView;

import com.nathnetwork.boxtvpro.PlayStreamEPGActivity;
import com.nathnetwork.boxtvpro.encryption.Encrypt;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;

import app.prefs.PrefsStore;
import app.session.AppSessionHolder;

public final class StreamItemClickListener implements AdapterView.OnItemClickListener {
    public final PlayStreamEPGActivity.CategoryLoadTask owner;

    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Credentials are decrypted and URL-encoded on each tap so reserved characters cannot
        // split the path; the UTF-8 catch is not expected to run.
        String username = Encrypt.decrypt(((PrefsStore) AppSessionHolder.getPrefs()).readString("ORT_PROFILE_USERNAME", ""));
        String password = Encrypt.decrypt(((PrefsStore) AppSessionHolder.getPrefs()).readString("ORT_PROFILE_PASSWORD", ""));
        try {
            username = URLEncoder.encode(username, "UTF-8");
            password = URLEncoder.encode(password, "UTF-8");
        }
        catch(UnsupportedEncodingException ignored) {

        }

        String url;
        // Only JSONException is caught: it ends the handler silently, and activity fields assigned
        // before the failing read keep their new values.
        try {
            // Tapping the current channel toggles the side list, and the rest still runs,
            // assigning the same values again.
            if(this.owner.activity.channelPosition == position) {
                this.owner.activity.toggleSideList();
            }

            // Keeps the previous URL so the later comparison can avoid restarting the player on
            // the same stream.
            url = this.owner.activity.streamUrl;
            this.owner.activity.streamId = this.owner.activity.channelsJson.getJSONObject(position).getString("stream_id");
            if(this.owner.activity.channelsJson.getJSONObject(position).getString("direct_source").equals("")) {
                // The live URL is the decrypted server, "/live/", user, password, stream id and
                // the "streamFormat" preference, so server S with stream 42 and format ts gives
                // "S/live/u/p/42.ts".
                this.owner.activity.streamUrl = Encrypt.decrypt(((PrefsStore) AppSessionHolder.getPrefs()).readString("ORT_PROFILE_SERVER", "")) + "/live/" + username + "/" + password + "/" + this.owner.activity.streamId + "." + this.owner.activity.prefs.getString("streamFormat", null);
            }
            else {
                this.owner.activity.streamUrl = this.owner.activity.channelsJson.getJSONObject(position).getString("direct_source");
            }

            this.owner.activity.channelName = this.owner.activity.channelsJson.getJSONObject(position).getString("name");
            this.owner.activity.channelPosition = position;
            this.owner.activity.channelIconUrl = this.owner.activity.channelsJson.getJSONObject(position).getString("stream_icon");
            // Only "EXO" and "VLC" start playback. Any other player value leaves the old stream
            // playing, even though the fields already describe the new channel.
            if(!url.equals(this.owner.activity.streamUrl)) {
                if(((PrefsStore) AppSessionHolder.getPrefs()).readString("ORT_WHICH_PLAYER", "EXO").equals("EXO")) {
                    this.owner.activity.initExoPlayer(this.owner.activity.streamUrl);
                }
                else if(((PrefsStore) AppSessionHolder.getPrefs()).readString("ORT_WHICH_PLAYER", "EXO").equals("VLC")) {
                    this.owner.activity.playVlcUrl(this.owner.activity.streamUrl);
                }
            }

            this.owner.activity.epgChannelNameText.setText(this.owner.activity.channelName);
            this.owner.activity.programNameText.setText(this.owner.activity.channelName);
            this.owner.activity.currentCategoryName = this.owner.activity.categoryNames[this.owner.activity.categoryIndex];
            if(((PrefsStore) AppSessionHolder.getPrefs()).readString("ORT_WHICH_PANEL", "xtreamcodes").equals("xtreamcodes")) {
                // The xtreamcodes guide loads only while "ORT_PROCESS_STATUS" is 0, using the EPG
                // channel id that the database returns for the stream id.
                if(((PrefsStore) AppSessionHolder.getPrefs()).readInt("ORT_PROCESS_STATUS", 0) == 0) {
                    this.owner.activity.loadXcEpg(this.owner.activity.db.getEpgChannelId(this.owner.activity.streamId), "no");
                }
            }
            else if(((PrefsStore) AppSessionHolder.getPrefs()).readString("ORT_WHICH_PANEL", "xtreamcodes").equals("ezserver")) {
                this.owner.activity.lastChannelName = this.owner.activity.channelsJson.getJSONObject(position).getString("name");
                this.owner.activity.loadEzEpg();
            }
        }
        catch(JSONException ignored) {
        }
    }

    public StreamItemClickListener(PlayStreamEPGActivity.CategoryLoadTask owner) {
        super();
        this.owner = owner;
    }
}
