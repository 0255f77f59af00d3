package ir.mservices.market;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the Myket store app (package ir.mservices.market): its in-app billing service, the
 * Binder that the game binds with the action ir.mservices.market.InAppBillingService.BIND. It is
 * not part of the game. It answers the binder codes the game's billing client sends
 * (interface "com.android.vending.billing.IInAppBillingService", API version 3):
 * 1 isBillingSupported, 7 purchase config, 3 and 6 buy intent, 5 consume, from its own state.
 *
 * Every buy comes back unpaid (cancelled by the user, StoreBuyActivity). Only a test's own call to
 * {@link #allowOnePurchase()} makes the next buy come back paid; the stand-in holds no signing key,
 * so that purchase carries no signature and the game's own signature check still refuses it.
 *
 * Registration (done by the start and the tests, not here, because this is plain Android code):
 * <pre>
 *   StoreStandIn store = StoreStandIn.install(application);
 *   Intent bind = StoreStandIn.bindIntent();
 *   shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind, StoreStandIn.COMPONENT, store);
 *   shadowOf(application.getPackageManager()).addResolveInfoForIntent(bind, StoreStandIn.resolveInfo());
 * </pre>
 */
public final class StoreStandIn extends Binder {
    public static final String PACKAGE = "ir.mservices.market";
    public static final String BIND_ACTION = "ir.mservices.market.InAppBillingService.BIND";
    public static final ComponentName COMPONENT = new ComponentName(PACKAGE, PACKAGE + ".InAppBillingService");
    private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

    /** Purchase tokens the game has consumed, in order. */
    public static final List<String> consumedTokens = new ArrayList<>();

    private static Context context;
    /** Bought and not yet consumed: purchase token -> sku. */
    private static final Map<String, String> owned = new HashMap<>();
    private static boolean allowed;
    private static int purchaseCount;

    /**
     * Starts the store afresh (nothing owned, nothing consumed, every buy unpaid) and returns the
     * Binder to register for bindIntent().
     */
    public static synchronized StoreStandIn install(Context appContext) {
        context = appContext.getApplicationContext();
        owned.clear();
        consumedTokens.clear();
        allowed = false;
        purchaseCount = 0;
        return new StoreStandIn();
    }

    /** The intent the game binds: the action and package of its market meta-data. */
    public static Intent bindIntent() {
        Intent intent = new Intent(BIND_ACTION);
        intent.setPackage(PACKAGE);
        return intent;
    }

    /** What the package manager answers for bindIntent(): the store's exported service. */
    public static ResolveInfo resolveInfo() {
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = PACKAGE;
        info.serviceInfo.name = COMPONENT.getClassName();
        info.serviceInfo.exported = true;
        info.serviceInfo.enabled = true;
        info.serviceInfo.applicationInfo = new ApplicationInfo();
        info.serviceInfo.applicationInfo.packageName = PACKAGE;
        info.serviceInfo.applicationInfo.enabled = true;
        return info;
    }

    /** For tests only: the next buy is paid (its purchase data comes unsigned). */
    public static synchronized void allowOnePurchase() {
        allowed = true;
    }

    /**
     * The answer of the buy screen to a buy intent: the data Intent, with RESPONSE_CODE 0 and the
     * purchase with an empty signature when a purchase was allowed, else RESPONSE_CODE 1 (user
     * cancelled).
     */
    public static synchronized Intent answerBuy(Intent buyIntent) {
        Intent data = new Intent();
        String sku = buyIntent.getStringExtra("sku");
        boolean paid = allowed;
        allowed = false;
        if (!paid || sku == null) {
            data.putExtra("RESPONSE_CODE", 1);
            return data;
        }
        purchaseCount++;
        String token = "standin-token-" + purchaseCount;
        String json = "{\"orderId\":\"standin-order-" + purchaseCount + "\",\"packageName\":\"" + buyIntent.getStringExtra("packageName")
                + "\",\"productId\":\"" + sku + "\",\"purchaseTime\":" + System.currentTimeMillis()
                + ",\"purchaseState\":0,\"developerPayload\":\"" + buyIntent.getStringExtra("developerPayload")
                + "\",\"purchaseToken\":\"" + token + "\"}";
        owned.put(token, sku);
        data.putExtra("RESPONSE_CODE", 0);
        data.putExtra("INAPP_PURCHASE_DATA", json);
        data.putExtra("INAPP_DATA_SIGNATURE", "");
        return data;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        switch (code) {
            case 1: {
                data.enforceInterface(DESCRIPTOR);
                int apiVersion = data.readInt();
                String packageName = data.readString();
                String type = data.readString();
                reply.writeNoException();
                reply.writeInt(apiVersion == 3 && packageName != null && "inapp".equals(type) ? 0 : 3);
                return true;
            }
            case 7: {
                data.enforceInterface(DESCRIPTOR);
                data.readInt();
                Bundle config = new Bundle();
                config.putBoolean("INTENT_V2_SUPPORT", true);
                reply.writeNoException();
                reply.writeInt(1);
                config.writeToParcel(reply, 0);
                return true;
            }
            case 3:
            case 6: {
                data.enforceInterface(DESCRIPTOR);
                int apiVersion = data.readInt();
                String packageName = data.readString();
                String sku = data.readString();
                String type = data.readString();
                String developerPayload = data.readString();
                Bundle result = buyIntent(code, apiVersion, packageName, sku, type, developerPayload);
                reply.writeNoException();
                reply.writeInt(1);
                result.writeToParcel(reply, 0);
                return true;
            }
            case 5: {
                data.enforceInterface(DESCRIPTOR);
                int apiVersion = data.readInt();
                data.readString();
                String token = data.readString();
                int response;
                synchronized (StoreStandIn.class) {
                    if (apiVersion != 3) {
                        response = 3;
                    } else if (token == null || owned.remove(token) == null) {
                        response = 8;
                    } else {
                        consumedTokens.add(token);
                        response = 0;
                    }
                }
                reply.writeNoException();
                reply.writeInt(response);
                return true;
            }
            default:
                // Codes 2 (getSkuDetails) and 4 (getPurchases) land here and get Binder's default
                // false, so prices and owned purchases are never reported, unlike the real billing
                // service, which answers both.
                return super.onTransact(code, data, reply, flags);
        }
    }

    /**
     * Code 3 answers a PendingIntent, code 6 a plain Intent, both for StoreBuyActivity. An item
     * still owned (bought, not consumed) answers 7.
     */
    private static synchronized Bundle buyIntent(int code, int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        if (apiVersion != 3 || !"inapp".equals(type)) {
            result.putInt("RESPONSE_CODE", 3);
            return result;
        }
        if (sku == null) {
            result.putInt("RESPONSE_CODE", 5);
            return result;
        }
        if (owned.containsValue(sku)) {
            result.putInt("RESPONSE_CODE", 7);
            return result;
        }
        Intent buy = new Intent(context, StoreBuyActivity.class);
        buy.putExtra("packageName", packageName);
        buy.putExtra("sku", sku);
        buy.putExtra("developerPayload", developerPayload);
        result.putInt("RESPONSE_CODE", 0);
        if (code == 3) {
            result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buy, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            result.putParcelable("BUY_INTENT", buy);
        }
        return result;
    }
}
