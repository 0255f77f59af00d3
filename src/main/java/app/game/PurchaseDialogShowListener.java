/*
 * When the dialog shows, puts a PurchaseConfirmListener on its positive button in place of the
 * default handler, which would close the dialog on any press. Only a passed check then dismisses
 * it.
 */
package app.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galterio.sc.MainActivity;

public final class PurchaseDialogShowListener implements DialogInterface.OnShowListener {
    public final MainActivity activity;
    public final AlertDialog dialog;
    public final EditText input;
    public final int type;
    public final EventType event;
    public final TextView statusView;
    public final int maxLength;

    public PurchaseDialogShowListener(int type, int maxLength, EventType event, AlertDialog dialog, EditText input, TextView statusView, MainActivity activity) {
        this.activity = activity;
        this.dialog = dialog;
        this.input = input;
        this.type = type;
        this.event = event;
        this.statusView = statusView;
        this.maxLength = maxLength;
    }

    @Override
    public final void onShow(DialogInterface listener) {
        // getButton returns null until the dialog has been shown, so this has to run in onShow.
        View button = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setOnClickListener(
                new PurchaseConfirmListener(this.type, this.maxLength, this.event, this.dialog, this.input, this.statusView, this.activity));
    }
}
