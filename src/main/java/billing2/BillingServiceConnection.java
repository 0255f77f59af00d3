/*
 * Bridges Android's service binding to an InAppPurchaseHandler. On connect it marks set-up done,
 * wraps the binder in a new BillingProxy stored as the backend's billingService, and then notifies
 * the HelperHolder. On disconnect it clears only that field. A backend whose disposed flag is set
 * before the connection arrives is left untouched and the callback is never notified.
 */
package billing2;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.billing.async.HelperHolder;

import billing.BillingProxy;

/**
 * Connection to the store's billing service. Once connected, the backend talks to the service
 * through a BillingProxy and the set-up callback checks billing support.
 */
public final class BillingServiceConnection implements ServiceConnection {
    public final InAppPurchaseHandler backend;
    public final HelperHolder callback;

    public BillingServiceConnection(InAppPurchaseHandler backend, HelperHolder callback) {
        this.backend = backend;
        this.callback = callback;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // A backend disposed before the service came up takes no binder.
        if (backend.disposed) {
            return;
        }
        backend.setupDone = true;
        BillingProxy proxy = new BillingProxy();
        proxy.remote = service;
        backend.billingService = proxy;
        // Called last, so billingService and setupDone are already set when the holder is told.
        callback.notifyConnected();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // setupDone stays true after a disconnect; only the proxy reference is dropped.
        backend.billingService = null;
    }
}
