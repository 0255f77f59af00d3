package billing;

import android.os.IInterface;

/**
 * The in-app billing service interface ("com.android.vending.billing.IInAppBillingService", API
 * version 3). BillingProxy calls it on the client side; BillingStub is the Binder base of a service.
 */
public interface BillingService extends IInterface {
}
