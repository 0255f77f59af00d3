/*
 * Drives in-app purchases through a bound billing service. It consumes purchased items, checks
 * billing support, and launches a purchase by asking the service for a buy intent over a
 * hand-built Binder transaction, then passing that intent to ProxyBillingActivity.
 * startAsyncOperation and resetAsyncState guard one operation at a time through asyncOperation and
 * asyncInProgress. launchPurchaseFlow sets that guard, the error paths shown here clear it, and a
 * successful launch leaves it set. disposeConnection unbinds the service and clears it, the
 * connection, the listener and the setup flags inherited from BillingClient.
 */
package billing2;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import app.billing.async.BillingHelper;
import app.billing.async.ResponseHandler;
import app.events.EventQueue;
import app.game.PurchaseListener;

import billing.Purchase;

import game.Settings;

import com.galterio.sc.MainActivity;

import ir.myket.billingclient.util.ProxyBillingActivity;

public final class InAppPurchaseHandler extends BillingClient
{
    /**
     * Name of the running operation, shown in the message when a second operation is refused;
     * resetAsyncState sets it to an empty string rather than null.
     */
    public String asyncOperation;
    public BillingServiceConnection serviceConnection;
    public billing.BillingService billingService;
    /**
     * True from startAsyncOperation until resetAsyncState; while it is true, any further
     * startAsyncOperation call throws.
     */
    public boolean asyncInProgress;

    @Override
    public final void consumePurchase(Context context, Purchase purchaseInfo) throws BillingException
    {
        String purchaseToken = purchaseInfo.token;
        String sku = purchaseInfo.sku;
        try
        {
            // A null or empty token is rejected with code -1007 before any remote call is made, so
            // the service is never asked to consume without a token.
            if ((purchaseToken == null || purchaseToken.equals("")))
            {
                String message = "Can't consume " + sku + ". No token.";
                logger.getClass();
                EventQueue.logError(message);
                throw new BillingException(-1007, "PurchaseInfo is missing token for sku: " + sku + " " + purchaseInfo);
            } else
            {
                logger.getClass();
            }
            // billingService must actually be a billing.BillingProxy or this cast throws
            // ClassCastException; a response of 0 means the item was consumed.
            int response = ((billing.BillingProxy) billingService).consumePurchase(context.getPackageName(), purchaseToken);
            // Any nonzero status becomes a BillingException that carries that same code.
            if (response != 0)
            {
                BillingHelper.getResponseDescription(response);
                throw new BillingException(response, "Error consuming sku " + sku);
            }
        }
        catch (RemoteException e)
        {
            // A RemoteException is rethrown as a BillingException with code -1001, built together
            // with the original exception.
            BillingResult result = new BillingResult(-1001, "Remote exception while consuming. PurchaseInfo: " + purchaseInfo);
            BillingException exception = new BillingException(result.message, e);
            exception.result = result;
            throw exception;
        }
    }

    @Override
    public final void disposeConnection(Context context)
    {
        logger.getClass();
        // Unbinding happens only when both a context and a bound service exist; because
        // billingService is nulled below, a second call skips unbindService.
        if (context != null && billingService != null) context.unbindService(serviceConnection);
        purchaseListener = null;
        serviceConnection = null;
        billingService = null;
        setupDone = false;
        disposed = true;
    }

    @Override
    public final void resetAsyncState()
    {
        logger.getClass();
        asyncOperation = "";
        asyncInProgress = false;
    }

    @Override
    public final void startAsyncOperation(String operation)
    {
        // Only one operation may run at a time; for example, calling launchPurchaseFlow twice
        // without a reset throws here, and the message names both operations.
        if (asyncInProgress) throw new IllegalStateException("Can't start async operation (" + operation + ") because another async operation(" + asyncOperation + ") is in progress.");
        asyncOperation = operation;
        asyncInProgress = true;
        logger.getClass();
    }

    @Override
    public final void checkBillingSupport(String packageName, ResponseHandler responseHandler)
    {
        try {
            logger.getClass();
            // The inapp status alone decides the reported response; when it is nonzero it goes
            // straight to the handler and subs is never queried.
            final int response = ((billing.BillingProxy) billingService).isBillingSupported(packageName, "inapp");
            if (response != 0) {
                responseHandler.setResponse(response);
            } else {
                ((billing.BillingProxy) billingService).isBillingSupported(packageName, "subs");
                responseHandler.setResponse(0);
            }
        } catch (RemoteException e) {
            // On RemoteException no response is set on the handler; Settings.stateFlag is cleared
            // instead.
            BillingHelper.getResponseDescription(-1001);
            Settings.stateFlag = false;
            e.printStackTrace();
        }
    }

    @Override
    public final void launchPurchaseFlow(Context context, MainActivity activity, String sku, PurchaseListener listener) {

        // Runs before the try, so an operation already in progress surfaces as an
        // IllegalStateException to the caller and nothing is launched; failures after this point
        // reset the guard in the catches below.
        startAsyncOperation("launchPurchaseFlow");
        try {
            logger.getClass();
            final Bundle purchaseConfig = ((billing.BillingProxy) billingService).getPurchaseConfig();
            // A config bundle with INTENT_V2_SUPPORT set to true selects launchBuyIntentV2; a null
            // bundle or a false flag falls back to launchInAppBuyIntent.
            if (purchaseConfig != null && purchaseConfig.getBoolean("INTENT_V2_SUPPORT")) launchBuyIntentV2(context, activity, sku, listener);else launchInAppBuyIntent(context, activity, sku, listener);
        } catch (IntentSender.SendIntentException e) {
            String message = "SendIntentException while launching purchase flow for sku " + sku;
            logger.getClass();
            EventQueue.logError(message);
            e.printStackTrace();
            resetAsyncState();
            BillingHelper.getResponseDescription(-1004);
        } catch (RemoteException e) {
            String message = "RemoteException while launching purchase flow for sku " + sku;
            logger.getClass();
            EventQueue.logError(message);
            e.printStackTrace();
            resetAsyncState();
            BillingHelper.getResponseDescription(-1001);
        }
    }

    /**
     * Writes the request parcel by hand, sends it as transaction 3, and reads the reply bundle; on
     * success it stores the listener and item type and starts ProxyBillingActivity.
     * RemoteException and SendIntentException propagate to launchPurchaseFlow.
     */
    public final void launchInAppBuyIntent(Context context, MainActivity activity, String sku, PurchaseListener listener) throws RemoteException, IntentSender.SendIntentException {

        String packageName = context.getPackageName();
        billing.BillingProxy proxy = (billing.BillingProxy) billingService;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        Bundle buyIntent;
        try
        {
            // The remote side reads these values by position, so the interface token and each
            // field after it must stay in exactly this order.
            data.writeInterfaceToken("com.android.vending.billing.IInAppBillingService");
            data.writeInt(3);
            data.writeString(packageName);
            data.writeString(sku);
            data.writeString("inapp");
            data.writeString("sc_iap_security");
            proxy.remote.transact(3, data, reply, 0);
            // readException rethrows any exception raised on the remote side before the reply is
            // read; the next int then acts as a flag, where nonzero means a Bundle follows and
            // zero means there is none.
            reply.readException();
            if (reply.readInt() != 0)
            {
                buyIntent = Bundle.CREATOR.createFromParcel(reply);
            } else
            {
                buyIntent = null;
            }
        }
        finally
        {
            // The finally block recycles both parcels even when transact throws; buyIntent has
            // already been copied out of the reply, so recycling here loses nothing.
            reply.recycle();
            data.recycle();
        }
        // A nonzero code is logged, clears the async guard and returns before the listener is
        // stored or any activity is started.
        int response = getResponseCodeFromBundle(buyIntent);
        if (response != 0) {
            String message = "Unable to buy item, Error response: " + BillingHelper.getResponseDescription(response);
            logger.getClass();
            EventQueue.logError(message);
            resetAsyncState();
            BillingHelper.getResponseDescription(response);
            return;
        }
        PendingIntent purchaseIntent = buyIntent.getParcelable("BUY_INTENT");
        logger.getClass();
        // The listener and purchasingItemType are assigned only on the success path, just before
        // ProxyBillingActivity starts with the buy intent and billingReceiver.
        purchaseListener = listener;
        purchasingItemType = "inapp";

        Intent intent = new Intent(activity, ProxyBillingActivity.class);
        intent.putExtra("BUY_INTENT", purchaseIntent);
        intent.putExtra("billing_receiver", billingReceiver);
        activity.startActivity(intent);
    }

    /**
     * Uses the same parcel layout as launchInAppBuyIntent but sends it as transaction 6.
     */
    public final void launchBuyIntentV2(Context context, MainActivity activity, String sku, PurchaseListener listener) throws RemoteException, IntentSender.SendIntentException {

        String packageName = context.getPackageName();
        billing.BillingProxy proxy = (billing.BillingProxy) billingService;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        Bundle buyIntent;
        try
        {
            data.writeInterfaceToken("com.android.vending.billing.IInAppBillingService");
            data.writeInt(3);
            data.writeString(packageName);
            data.writeString(sku);
            data.writeString("inapp");
            data.writeString("sc_iap_security");
            proxy.remote.transact(6, data, reply, 0);
            reply.readException();
            if (reply.readInt() != 0)
            {
                buyIntent = Bundle.CREATOR.createFromParcel(reply);
            } else
            {
                buyIntent = null;
            }
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
        int response = getResponseCodeFromBundle(buyIntent);
        if (response != 0) {
            String message = "Unable to buy item, Error response: " + BillingHelper.getResponseDescription(response);
            logger.getClass();
            EventQueue.logError(message);
            resetAsyncState();
            BillingHelper.getResponseDescription(response);
            return;
        }
        // Here BUY_INTENT is read as an Intent, whereas the transaction-3 path reads it as a
        // PendingIntent; either way it is forwarded under the same extra key.
        Intent purchaseIntentV2 = buyIntent.getParcelable("BUY_INTENT");
        logger.getClass();
        purchaseListener = listener;
        purchasingItemType = "inapp";

        Intent intent = new Intent(activity, ProxyBillingActivity.class);
        intent.putExtra("BUY_INTENT", purchaseIntentV2);
        intent.putExtra("billing_receiver", billingReceiver);
        activity.startActivity(intent);
    }

    public InAppPurchaseHandler(EventQueue log, String str, String str2, String packageName)
    {
        super(log, str, str2, packageName);
    }
}
