/*
 * Hides the activity's audio and video seek holders in one step, as a Runnable; it changes views,
 * so it has to run on the UI thread.
 */
package app.streamlist;

import android.view.View;

import com.nathnetwork.boxtvpro.PlayStreamEPGActivity;

public final class HideLoadingRunnable implements Runnable {
    public final PlayStreamEPGActivity activity;

    public final void run() {
        this.activity.audioSeekHolder.setVisibility(View.GONE);
        this.activity.videoSeekHolder.setVisibility(View.GONE);
    }

    public HideLoadingRunnable(PlayStreamEPGActivity activity) {
        super();
        this.activity = activity;
    }
}
