/*
 * Handles the confirming button of a delete dialog: it removes the continue-watching row for the
 * saved profile and this stream, then closes the dialog.
 */
package app.streamlist;

import android.app.AlertDialog;
import android.view.View;

import app.session.AppSessionHolder;
import app.streamlist.db.StreamDatabase;
import app.util.AppUtils;

public final class DeleteConfirmClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final StreamDatabase db;
    public final String streamId;

    public final void onClick(View view) {
        // The key is the profile id, a dash, then the stream id, so profile "1" and stream "3"
        // give "1-3"; with no profile saved it becomes "-3".
        StringBuilder builder = new StringBuilder();
        AppUtils.appendPref(AppSessionHolder.getPrefs(), "ORT_PROFILE_ID", "", builder, "-");
        this.db.deleteContinueWatching(builder.append(this.streamId).toString());
        this.dialog.dismiss();
    }

    public DeleteConfirmClickListener(StreamAdapter adapter, AlertDialog dialog, StreamDatabase db, String streamId) {
        super();
        this.dialog = dialog;
        this.db = db;
        this.streamId = streamId;
    }
}
