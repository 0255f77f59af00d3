/*
 * Checks the text typed into a dialog, with the type deciding the rules. Type 1 accepts token ids
 * and stores them with a "c1" prefix. Type 2 accepts server codes. Every other type accepts names,
 * which pass length, character, repetition and word checks. Each success also clears activity.busy
 * before the dialog is dismissed.
 */
package app.game;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galterio.sc.MainActivity;
import com.galterio.sc.R;

/**
 * Checks the dialog text according to type. On success it stores the text in
 * ActionDispatcher.label, queues the event and dismisses the dialog. On failure it writes an
 * error to statusView and leaves the dialog open.
 */
public final class PurchaseConfirmListener implements View.OnClickListener {
    public final MainActivity activity;
    public final EditText input;
    public final int type;
    public final EventType event;
    public final AlertDialog dialog;
    public final TextView statusView;
    public final int maxLength;


    public PurchaseConfirmListener(int type, int maxLength, EventType event, AlertDialog dialog, EditText input, TextView statusView, MainActivity activity) {
        this.activity = activity;
        this.input = input;
        this.type = type;
        this.event = event;
        this.dialog = dialog;
        this.statusView = statusView;
        this.maxLength = maxLength;
    }

    @Override
    public final void onClick(View v) {
        String id = this.input.getText().toString();
        EventType event = this.event;
        TextView statusView = this.statusView;
        int type = this.type;
        Dialog dialog = this.dialog;
        // Type 1 accepts exactly the strings MainActivity.isValidTokenId accepts.
        if(type == 1) {
            if(MainActivity.isValidTokenId(id)) {
                ActionDispatcher.label = "c1" + id;
                GameRenderer.pendingActions.add(event);
                this.activity.busy = false;
                dialog.dismiss();
                return;
            }

            statusView.setText(this.activity.getString(R.string.dialog_label_name_validation_error));
            return;
        }

        if(type == 2) {
            // Server codes are "SC" followed by a number between 1000 and 10000 (exclusive)
            if(id.length() >= 2 && id.substring(0, 2).equalsIgnoreCase("SC")) {
                boolean validServer;
                try {
                    // "SC1234" parses 1234 and passes. "sc999" throws, because there is no index
                    // 6, and so fails. "SC12345" parses only "1234", so the extra digit is
                    // ignored.
                    int serverId = Integer.parseInt(id.substring(2, 6));
                    validServer = serverId > 1000 && serverId < 10_000;
                } catch (Exception e) {
                    validServer = false;
                }

                if (validServer) {
                    ActionDispatcher.label = id;
                    GameRenderer.pendingActions.add(event);
                    this.activity.busy = false;
                    dialog.dismiss();
                    return;
                }
            }

            statusView.setText(this.activity.getString(2131624174));
            return;
        }

        // Length must be from 3 to maxLength inclusive. With maxLength below 3, no name passes.
        int length = id.length();
        // Characters 35, 38, 37 and 34 are '#', '&', '%' and '"'
        if(length >= 3 && length <= this.maxLength && id.indexOf(35) == -1 && id.indexOf(38) == -1 && id.indexOf(37) == -1 && id.indexOf(34) == -1) {
            // Here a string that is a valid token id is refused with the token error, the reverse
            // of the type 1 rule.
            if(!MainActivity.isValidTokenId(id)) {
                // q runs from 0 to length - 3, so every run of three characters is checked. "aaab"
                // fails at q = 0.
                int i = id.length() - 2;

                // Reject names with the same character three times in a row
                for(int q = 0; q < i; q++) {
                    if(id.charAt(q) == id.charAt(q + 1) && id.charAt(q) == id.charAt(q + 2)) {
                        statusView.setText(this.activity.getString(R.string.dialog_label_phrase_repeating_char_validation_error));
                        return;
                    }
                }

                // contains is case-sensitive, so only exact-case matches of these strings are
                // refused.
                if(!id.contains(this.activity.getString(R.string.bad_word_1)) && !id.contains(this.activity.getString(R.string.bad_word_2)) && !id.contains(this.activity.getString(R.string.bad_word_3)) && !id.contains(this.activity.getString(R.string.bad_word_4)) && !id.contains(this.activity.getString(R.string.bad_word_5)) && !id.contains(this.activity.getString(R.string.bad_word_6)) && !id.contains(this.activity.getString(R.string.bad_word_7)) && !id.contains(this.activity.getString(R.string.bad_word_8)) && !id.contains(this.activity.getString(R.string.bad_word_9)) && !id.contains(this.activity.getString(R.string.bad_word_10)) && !id.contains(this.activity.getString(R.string.bad_word_11)) && !id.contains(this.activity.getString(R.string.bad_word_12)) && !id.contains(this.activity.getString(R.string.bad_word_13)) && !id.contains(this.activity.getString(R.string.bad_word_14)) && !id.contains(this.activity.getString(R.string.bad_word_15)) && !id.contains(this.activity.getString(R.string.bad_word_16)) && !id.contains(this.activity.getString(R.string.bad_word_17)) && !id.contains(this.activity.getString(R.string.bad_word_18)) && !id.contains(this.activity.getString(R.string.bad_word_19)) && !id.contains(this.activity.getString(R.string.bad_word_20)) && !id.contains(this.activity.getString(R.string.bad_word_21)) && !id.contains(this.activity.getString(R.string.bad_word_22)) && !id.contains(this.activity.getString(R.string.bad_word_23)) && !id.contains(this.activity.getString(R.string.bad_word_24)) && !id.contains(this.activity.getString(2131623976)) && !id.contains("fuck") && !id.contains("kos") && !id.contains("nanat") && !id.contains("kir")) {
                    ActionDispatcher.label = id;
                    GameRenderer.pendingActions.add(event);
                    this.activity.busy = false;
                    dialog.dismiss();
                    return;
                }

               statusView.setText(this.activity.getString(R.string.dialog_label_phrase_repeating_char_validation_error));
               return;
            }

           statusView.setText(this.activity.getString(R.string.dialog_label_token_validation_error));
           return;
        }

       // Reached when the length is out of range or the text holds one of the four excluded
       // characters.
       statusView.setText(this.activity.getString(R.string.dialog_label_validation_error));
    }
}
