/*
 * Clears the activity's busy field when a dialog button is pressed; InputDialogTask attaches it to
 * the optional cancel button.
 */
package app.game;

import android.content.DialogInterface;

import com.galterio.sc.MainActivity;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public DismissClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        activity.busy = false;
    }
}
