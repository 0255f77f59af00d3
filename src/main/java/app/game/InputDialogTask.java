/*
 * Builds and shows a text-input dialog from the input_dialog layout: a message label above a
 * length-limited text field, both drawn in the davat.ttf asset font. The constructor only stores
 * settings for run, which inflates views and so has to execute on the main thread. Once the dialog
 * is shown, its show listener is handed the dialog, both views, resultCode, maxLength and event,
 * so whatever is done with the typed text goes through that listener.
 */
package app.game;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import app.render.Game;

import com.galterio.sc.MainActivity;
import com.galterio.sc.R;

public final class InputDialogTask implements Runnable {
    public final MainActivity activity;
    public final boolean showCancel;
    public final int maxLength;
    public final String message;
    public final int resultCode;
    public final EventType event;
    public InputDialogTask(MainActivity activity, boolean showCancel, int maxLength, String message, int resultCode, EventType event) {
        this.activity = activity;
        this.showCancel = showCancel;
        this.maxLength = maxLength;
        this.message = message;
        this.resultCode = resultCode;
        this.event = event;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.input_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(Game.activity);
        // The dialog is not cancelable, so back presses and outside touches leave it open. The OK
        // button gets a null listener, so a press on its own only dismisses the dialog.
        builder.setView(view).setCancelable(false).setPositiveButton(android.R.string.ok, (DialogInterface.OnClickListener) null);
        if (showCancel) {
            // Only when showCancel is set is there a second button, and pressing it clears the
            // activity's busy field.
            builder.setNegativeButton(R.string.menu_cancel, new DismissClickListener(activity));
        }
        Typeface font = Typeface.createFromAsset(Game.activity.getAssets(), "davat.ttf");
        EditText inputText = (EditText) view.findViewById(R.id.input_edit_text);
        inputText.requestFocus();
        inputText.setTypeface(font);
        // The length filter caps typed or pasted text at maxLength characters; with maxLength 0,
        // nothing can be entered.
        inputText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.maxLength)});
        TextView messageText = (TextView) view.findViewById(R.id.input_message_text);
        messageText.setText(message);
        messageText.setTypeface(font);
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new PurchaseDialogShowListener(this.resultCode, this.maxLength, this.event, dialog, inputText, messageText, activity));
        Window window = dialog.getWindow();
        // Asks for the keyboard to open with the dialog, so the field that was focused above can
        // be typed into at once.
        if (window != null)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }
}
