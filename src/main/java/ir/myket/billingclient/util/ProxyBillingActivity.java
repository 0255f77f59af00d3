/*
 * Forwards the store's buy-screen result through a ResultReceiver. onCreate reads the receiver and
 * launches the buy intent under request code 100. onActivityResult passes that code's result to
 * sendResult, which wraps the data in a Bundle and finishes the activity. A missing or unknown buy
 * extra, or one whose launch throws, is reported as RESULT_CANCELED with null data, so the
 * receiver hears back in every case that reaches sendResult.
 */
package ir.myket.billingclient.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.util.Log;

/**
 * Transparent activity that runs the store's buy screen for a result and hands that result back.
 * Its intent carries the store's BUY_INTENT (a PendingIntent, or an Intent from the V2 call) and
 * billing_receiver; the buy screen's (resultCode, data) go to billing_receiver as (resultCode,
 * {"purchase_result": data}).
 */
public final class ProxyBillingActivity extends Activity {
    private static final int REQUEST_CODE = 100;
    private ResultReceiver billingReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the savedInstanceState check so a recreated activity still has a receiver to
        // answer when the result arrives.
        billingReceiver = getIntent().getParcelableExtra("billing_receiver");
        // A recreated activity has already started the buy screen and only waits for its result.
        if (savedInstanceState != null) {
            return;
        }
        Parcelable buyIntent = getIntent().getParcelableExtra("BUY_INTENT");
        try {
            if (buyIntent instanceof PendingIntent) {
                // The fill-in Intent is empty and the flag mask, values and extra flags are all 0,
                // so the PendingIntent is sent as the store built it.
                startIntentSenderForResult(((PendingIntent) buyIntent).getIntentSender(), REQUEST_CODE, new Intent(), 0, 0, 0);
            } else if (buyIntent instanceof Intent) {
                Intent intent = (Intent) buyIntent;
                // Only the Intent form gets SDK_VERSION 3; the PendingIntent form is sent
                // unchanged.
                intent.putExtra("SDK_VERSION", 3);
                startActivityForResult(intent, REQUEST_CODE);
            } else {
                sendResult(RESULT_CANCELED, null);
            }
        } catch (IntentSender.SendIntentException | RuntimeException e) {
            Log.e("ProxyBillingActivity", "Could not start the buy screen", e);
            sendResult(RESULT_CANCELED, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are ignored and leave the activity open.
        if (requestCode == REQUEST_CODE) {
            sendResult(resultCode, data);
        }
    }

    private void sendResult(int resultCode, Intent data) {
        // Without a receiver the result is dropped, but finish still runs, so the transparent
        // activity never lingers.
        if (billingReceiver != null) {
            Bundle result = new Bundle();
            result.putParcelable("purchase_result", data);
            billingReceiver.send(resultCode, result);
        }
        finish();
    }
}
