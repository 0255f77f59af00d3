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
        BillingSetupListener listener = this.listener;
        if(listener == null) {
            return;
        }

        boolean succeeded;
        if(response != 0) {
            BillingHelper.getResponseDescription(response);
            succeeded = response == 0;
            if(!succeeded) {
               Settings.stateFlag = false;
               return;
            }

           Settings.stateFlag = true;
            return;
        }

        BillingHelper.getResponseDescription(0);
       Settings.stateFlag = true;
    }
}
