package app.billing.async;

import app.game.BillingSetupListener;

/**
 * Pairs a BillingHelper with its setup listener; both references are final.
 */
public final class HelperHolder {
    public final BillingHelper helper;
    public final BillingSetupListener listener;

    public HelperHolder(BillingHelper helper, BillingSetupListener listener) {
        this.helper = helper;
        this.listener = listener;
    }
}
