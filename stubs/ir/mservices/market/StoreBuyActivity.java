package ir.mservices.market;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * STAND-IN for the Myket store app's purchase screen (not part of the game). It shows nothing and
 * finishes at once with the store's answer (StoreStandIn.answerBuy): cancelled by the user unless
 * a test has allowed one purchase.
 */
public final class StoreBuyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = StoreStandIn.answerBuy(getIntent());
        setResult(data.getIntExtra("RESPONSE_CODE", 6) == 0 ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }
}
