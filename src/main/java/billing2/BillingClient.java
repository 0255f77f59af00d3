/*
 * Base of the billing client. Subclasses supply the service calls: consume, dispose, the support
 * check, the purchase flow and the async state. This class receives the purchase screen's result
 * through billingReceiver on the main thread, turns it into a BillingResult code, parses the
 * purchase data and checks its signature against publicKey, then tells purchaseListener.
 * handleActivityResult calls resetAsyncState before anything else, so the operation has ended
 * before any listener runs. Every path calls the listener exactly once when one is set.
 */
package billing2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Base64;

import app.billing.async.ResponseHandler;
import app.events.EventQueue;
import app.game.PurchaseListener;

import billing.Purchase;

import com.galterio.sc.MainActivity;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Client of the store's in-app billing service. InAppPurchaseHandler talks to the bound service;
 * this class keeps the setup state and turns the purchase screen's result, which
 * ProxyBillingActivity sends to billingReceiver, into a BillingResult and a Purchase for the
 * purchase listener.
 */
public abstract class BillingClient {
    public EventQueue logger;
    public String serviceAction;
    public String servicePackage;
    /**
     * Base64 X.509 RSA key that the signature of every bought purchase's data is checked with;
     * fixed when the client is made.
     */
    private final String publicKey;
    public String errorMessage;
    public boolean setupDone;
    public boolean disposed;
    public PurchaseListener purchaseListener;
    /**
     * Copied into each Purchase that handleActivityResult builds, so it must hold the type of the
     * purchase in progress.
     */
    public String purchasingItemType;

    /**
     * ProxyBillingActivity sends (resultCode, {"purchase_result": data}) here; it is handled on
     * the main thread.
     */
    public final ResultReceiver billingReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // A null Bundle passes null data, which handleActivityResult reports as -1002.
            handleActivityResult(resultCode, resultData == null ? null : (Intent) resultData.getParcelable("purchase_result"));
        }
    };

    public BillingClient(EventQueue logger, String serviceAction, String servicePackage, String publicKey) {
        this.logger = logger;
        this.serviceAction = serviceAction;
        this.servicePackage = servicePackage;
        this.publicKey = publicKey;
    }

    public abstract void consumePurchase(Context context, Purchase purchaseInfo) throws BillingException;

    public abstract void disposeConnection(Context context);

    public abstract void resetAsyncState();

    public abstract void startAsyncOperation(String operation);

    public abstract void checkBillingSupport(String packageName, ResponseHandler responseHandler);

    public abstract void launchPurchaseFlow(Context context, MainActivity activity, String sku, PurchaseListener listener);

    /**
     * RESPONSE_CODE may be an Integer or a Long; an absent code counts as 0 (OK). A missing
     * Bundle is a bad response (-1002).
     */
    public final int getResponseCodeFromBundle(Bundle bundle) {
        if (bundle == null) {
            EventQueue.logError("Null bundle in IAB response.");
            return -1002;
        }
        Object code = bundle.get("RESPONSE_CODE");
        // Because an absent code counts as OK, a failure reply must set RESPONSE_CODE or it passes
        // as success.
        if (code == null) {
            return 0;
        } else if (code instanceof Integer) {
            return (Integer) code;
        } else if (code instanceof Long) {
            // The cast keeps the low 32 bits of the Long.
            return (int) ((Long) code).longValue();
        }
        EventQueue.logError("Unexpected type for bundle response code: " + code.getClass().getName());
        // Any other type is logged and then thrown, and handleActivityResult does not catch it.
        throw new RuntimeException("Unexpected type for bundle response code: " + code.getClass().getName());
    }

    /**
     * Ends the purchase operation and tells the purchase listener how it went. A purchase is
     * handed over only with RESULT_OK, response 0, purchase data that parses and a signature that
     * the public key verifies.
     */
    public final void handleActivityResult(int resultCode, Intent data) {
        // Called before any check, so every path, including the early returns, ends the operation.
        resetAsyncState();
        if (data == null) {
            EventQueue.logError("Null data in IAB activity result.");
            notifyPurchaseListener(new BillingResult(-1002, "Null data in IAB result"), null);
            return;
        }
        // An Intent without extras counts as response 0, leaving resultCode as the only signal.
        int responseCode = data.getExtras() == null ? 0 : getResponseCodeFromBundle(data.getExtras());
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // For example, RESULT_OK with response 7 takes the second branch and reports 7.
        // RESULT_CANCELED reports -1005 whatever the response code is.
        if (resultCode == Activity.RESULT_OK && responseCode == 0) {
            // Both are needed: the data for parsing and the signature for the check.
            if (purchaseData == null || dataSignature == null) {
                EventQueue.logError("BUG: either purchaseData or dataSignature is null.");
                notifyPurchaseListener(new BillingResult(-1008, "IAB returned null purchaseData or dataSignature"), null);
                return;
            }
            Purchase purchase;
            try {
                // Parsing comes before verifying so that the failure message can name the sku.
                purchase = new Purchase(purchasingItemType, purchaseData, dataSignature);
            } catch (org.json.JSONException e) {
                EventQueue.logError("Failed to parse purchase data.");
                notifyPurchaseListener(new BillingResult(-1002, "Failed to parse purchase data."), null);
                return;
            }
            if (!verifyPurchase(purchaseData, dataSignature)) {
                EventQueue.logError("Purchase signature verification FAILED for sku " + purchase.sku);
                // On a failed check the parsed purchase still reaches the listener, with code
                // -1003, so listeners must test the code before using the purchase.
                notifyPurchaseListener(new BillingResult(-1003, "Signature verification failed for sku " + purchase.sku), purchase);
                return;
            }
            notifyPurchaseListener(new BillingResult(0, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            // The service's own response code is passed through unchanged here.
            notifyPurchaseListener(new BillingResult(responseCode, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            notifyPurchaseListener(new BillingResult(-1005, "User canceled."), null);
        } else {
            EventQueue.logError("Purchase failed. Result code: " + resultCode);
            notifyPurchaseListener(new BillingResult(-1006, "Unknown purchase response."), null);
        }
    }

    private void notifyPurchaseListener(BillingResult result, Purchase purchase) {
        // The field is read once into a local, so the null check and the call use the same
        // listener.
        PurchaseListener listener = purchaseListener;
        if (listener != null) {
            listener.onPurchaseFinished(result, purchase);
        }
    }

    /**
     * SHA1withRSA check of signedData against publicKey. Any empty input, a key that does not
     * decode, or a signature that does not match gives false.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        // All three must be non-empty. If any is empty, the check fails without using the crypto
        // API.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The key is decoded and parsed on every check. A key that will not decode throws and
            // is caught below as a failed check.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // getBytes uses the platform default charset, which on Android is UTF-8.
            verifier.update(signedData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            EventQueue.logError("Signature verification error: " + e);
            return false;
        }
    }
}
