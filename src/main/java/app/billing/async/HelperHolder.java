package app.billing.async;

import android.content.Context;

import app.game.BillingSetupListener;

import billing2.BillingClient;

/**
 * Pairs a BillingHelper with its setup listener; both references are final. It is the callback of
 * the billing service connection: it finishes the set-up once the service is connected, or
 * reports that the service could not be reached.
 */
public final class HelperHolder {
    public final BillingHelper helper;
    public final BillingSetupListener listener;

    public HelperHolder(BillingHelper helper, BillingSetupListener listener) {
        this.helper = helper;
        this.listener = listener;
    }

    /**
     * Asks the connected service whether in-app billing is supported for this package; the
     * answer reaches the listener through ResponseHandler.
     */
    public final void notifyConnected() {
        String packageName = ((Context) helper.context).getPackageName();
        ((BillingClient) helper.service).checkBillingSupport(packageName, new ResponseHandler(listener));
    }

    /**
     * The service could not be found or bound: reported as 3 (Billing Unavailable). The helper
     * drops the unbound backend, so a later set-up may try again.
     */
    public final void notifySetupFailed() {
        helper.service = null;
        new ResponseHandler(listener).setResponse(3);
    }
}
