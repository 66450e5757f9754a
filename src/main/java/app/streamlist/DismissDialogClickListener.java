/*
 * Closes the given dialog on click and changes nothing else, so declining leaves all data as it
 * was.
 */
package app.streamlist;

import android.app.AlertDialog;
import android.view.View;

public final class DismissDialogClickListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public final void onClick(View view) {
        this.dialog.dismiss();
    }

    public DismissDialogClickListener(StreamAdapter adapter, AlertDialog dialog) {
        super();
        this.dialog = dialog;
    }
}
