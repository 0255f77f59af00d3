package app.billing.async;

import app.game.BillingSetupListener;
import game.Settings;

public final class ResponseHandler {

    public final BillingSetupListener listener;

    public ResponseHandler(BillingSetupListener listener) {
        this.listener = listener;
    }

    /**
     * With a listener present, Settings.stateFlag (billing ready) ends true only for response 0.
     * Without a listener, nothing changes. The description lookups' return values are not used.
     */
    public final void setResponse(int response) {
        if(this.listener == null) {
            return;
        }

        if(response != 0) {
            BillingHelper.getResponseDescription(response);
            Settings.stateFlag = false;
            return;
        }

        BillingHelper.getResponseDescription(0);
       Settings.stateFlag = true;
    }
}
