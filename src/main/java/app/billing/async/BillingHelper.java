/*
 * Consumes in-app purchases through a billing client, reads two app meta-data strings, and
 * forwards nested-scroll events to parent views. The same untyped fields serve both roles, so each
 * method casts them to what it needs. Consumption first checks disposal, then set-up, then the
 * item type, and only then calls the client. Each scroll dispatch picks a parent by scroll type
 * and reads the view's window location before and after calling the parent. It also borrows a
 * two-int scratch array that is created once and shared by all dispatch calls.
 */
package app.billing.async;

import app.events.EventQueue;

import billing.Purchase;

import billing2.BillingClient;
import billing2.BillingException;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.ViewParent;

import androidx.core.widget.NestedScrollView;

import java.io.Serializable;

import nested.ConsumingScrollingParent;
import nested.ParentCalls;
import nested.TypedScrollingParent;

import util.DebugLog;

/**
 * For billing, service is the billing client (an InAppPurchaseHandler) and context the
 * application context. Besides billing, this class handles nested-scroll dispatch. For that,
 * context is the scrolling NestedScrollView, and service and connection are the parents for types
 * 0 and 1. The scroll methods act only while disposed is true.
 */
public final class BillingHelper {


    public Object service;
    public Object context;
    public Object connection;
    public boolean disposed;
    public EventQueue eventQueue;
    public boolean debugEnabled;
    public String publicKey;

    /**
     * Created lazily as an int[2] the first time a dispatch call gets no consumed array, then
     * reused, so each such call overwrites what the previous one left there.
     */
    public Serializable nestedScrollCache;

    /**
     * consume calls this before checkSetupDone, so a disposed helper reports disposal even when
     * its service is gone as well.
     */
    public void checkNotDisposed() {
        if(this.disposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    /**
     * Throws when service is null or its setup has not finished; the error is logged first.
     */
    public void checkSetupDone(String operation) {
        BillingClient client = (BillingClient)this.service;
        if(client == null || !client.setupDone) {
            DebugLog.error("Illegal state for operation (" + operation + "): IAB helper is not set up.");
            throw new IllegalStateException("IAB helper is not set up. Can\'t perform operation: " + operation);
        }
    }

    /**
     * Codes at or below -1000 index the helper table by -response - 1000, so -1003 gives index 3,
     * "-1003:Purchase signature verification failed", and -1011 gives index 11, past its 11
     * entries, so "-1011:Unknown IAB Helper Error". Other codes index the nine-entry table
     * directly, so 9 or -5 give "9:Unknown" or "-5:Unknown". Both tables are rebuilt by split on
     * every call.
     */
    public static String getResponseDescription(int response) {
        String[] iabMsgs = "0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned".split("/");
        String[] iabHelperMsgs = "0:OK/-1001:Remote exception during initialization/-1002:Bad response received/-1003:Purchase signature verification failed/-1004:Send intent failed/-1005:User cancelled/-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error/-1009:Subscriptions not available/-1010:Invalid consumption attempt".split("/");
        int i;
        if(response <= -1000) {
            i = -response - 1000;
            return i >= 0 && i < iabHelperMsgs.length?iabHelperMsgs[i]:String.valueOf(response) + ":Unknown IAB Helper Error";
        } else {
            return response >= 0 && response < iabMsgs.length?iabMsgs[response]:String.valueOf(response) + ":Unknown";
        }
    }

     /**
      * A null itemType makes equals throw NullPointerException. A non-"inapp" item is refused with
      * -1010, whose description is "Invalid consumption attempt". WorkerRunnable catches that
      * BillingException and keeps its result.
      */
     public void consume(Purchase itemInfo) throws BillingException {
        this.checkNotDisposed();
        this.checkSetupDone("consume");
        if(!itemInfo.itemType.equals("inapp")) {
            throw new BillingException(-1010, "Items of type \'" + itemInfo.itemType + "\' can\'t be consumed.");
        } else {
            ((BillingClient)this.service).consumePurchase((Context)this.context, itemInfo);
        }
    }

    /**
     * Returns "" when the package lookup fails or the app has no meta-data. If meta-data exists
     * but lacks the key, Bundle.getString returns null, not "".
     */
    public String getMarketBindAddress() {
        String bindAddress = "";

        try {
            // Without PackageManager.GET_META_DATA, metaData is null.
            ApplicationInfo app = ((Context)this.context).getPackageManager().getApplicationInfo(((Context)this.context).getPackageName(), PackageManager.GET_META_DATA);
            if(app.metaData != null) {
                bindAddress = app.metaData.getString("market_bind_address");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // keep the empty default
        }

        return bindAddress;
    }
    /**
     * Same lookup as getMarketBindAddress with the key "market_id", with the same "" and null
     * outcomes.
     */
    public String getMarketId() {
        String marketId = "";

        try {
            ApplicationInfo app = ((Context)this.context).getPackageManager().getApplicationInfo(((Context)this.context).getPackageName(), PackageManager.GET_META_DATA);
            if(app.metaData != null) {
                marketId = app.metaData.getString("market_id");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // keep the empty default
        }

        return marketId;
    }

    /**
     * Returns true only when the parent reports a non-zero consumed amount. It returns false when
     * no parent exists for the type, when both deltas are zero, or when a non-typed parent gets a
     * type other than 0.
     */
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow, int type) {
        boolean consumedFlag = false;
        if(this.disposed) {
            ViewParent parent = this.getParentForType(type);
            if(parent != null) {
                if(dx == 0 && dy == 0) {
                    // With zero deltas and no offset array the method still ends with false, just
                    // without this early return.
                    if(offsetInWindow != null) {
                        offsetInWindow[0] = 0;
                        offsetInWindow[1] = 0;
                        return consumedFlag;
                    }
                } else {
                    NestedScrollView view;
                    int startX = 0;
                    int startY = 0;
                    view = (NestedScrollView)this.context;
                    // The location read before and after the parent acts turns offsetInWindow into
                    // the view's movement. For example, y 300 before and 260 after leaves
                    // offsetInWindow[1] = -40.
                    if(offsetInWindow != null) {
                        view.getLocationInWindow(offsetInWindow);
                        startX = offsetInWindow[0];
                        startY = offsetInWindow[1];
                    }

                    if(consumed == null) {
                        if((int[])this.nestedScrollCache == null) {
                            this.nestedScrollCache = new int[2];
                        }

                        consumed = (int[])this.nestedScrollCache;
                    }

                    // Zeroed before the parent runs so stale values in a reused array cannot count
                    // as consumption.
                    consumed[0] = 0;
                    consumed[1] = 0;
                    if(parent instanceof TypedScrollingParent) {
                        ((TypedScrollingParent)parent).onNestedPreScroll(dx, dy, consumed, type);
                    } else if(type == 0) {
                        // An older parent that lacks the interface method raises
                        // AbstractMethodError. It is logged and treated as no consumption.
                        try {
                            ParentCalls.onNestedPreScroll(parent, view, dx, dy, consumed);
                        } catch (AbstractMethodError ex) {
                            Log.e("ViewParentCompat", "ViewParent " + parent + " does not implement interface " + "method onNestedPreScroll", ex);
                        }
                    }

                    if(offsetInWindow != null) {
                        view.getLocationInWindow(offsetInWindow);
                        offsetInWindow[0] -= startX;
                        offsetInWindow[1] -= startY;
                    }

                    if(consumed[0] != 0 || consumed[1] != 0) {
                        consumedFlag = true;
                    }
                }
            }
        }

        return consumedFlag;
    }

    /**
     * Always uses the type-0 parent. The parent's answer is returned, and the result is false when
     * there is no parent or when AbstractMethodError is caught.
     */
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        if(this.disposed) {
            ViewParent parent = this.getParentForType(0);
            if(parent != null) {
                NestedScrollView view = (NestedScrollView)this.context;
                try {
                    return ParentCalls.onNestedPreFling(parent, view, velocityX, velocityY);
                } catch (AbstractMethodError ex) {
                    Log.e("ViewParentCompat", "ViewParent " + parent + " does not implement interface " + "method onNestedPreFling", ex);
                }
            }
        }

        return false;
    }

    /**
     * Returns true whenever a parent exists and any of the four deltas is non-zero, whatever the
     * parent does. With all deltas zero it clears offsetInWindow and returns false.
     */
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow, int type, int[] consumed) {
        if(this.disposed) {
            ViewParent parent = this.getParentForType(type);
            if(parent != null) {
                NestedScrollView view;
                int startX;
                int startY;
                if(dxConsumed != 0 || dyConsumed != 0 || dxUnconsumed != 0 || dyUnconsumed != 0) {
                    startX = 0;
                    startY = 0;
                    view = (NestedScrollView)this.context;
                    if(offsetInWindow != null) {
                        view.getLocationInWindow(offsetInWindow);
                        startX = offsetInWindow[0];
                        startY = offsetInWindow[1];
                    }

                    int[] consumedOut;
                    if(consumed == null) {
                        if((int[])this.nestedScrollCache == null) {
                            this.nestedScrollCache = new int[2];
                        }

                        consumedOut = (int[])this.nestedScrollCache;
                        // Only the shared scratch array is zeroed here. An array passed by the
                        // caller is added onto as it arrives.
                        consumedOut[1] = consumedOut[0] = 0;
                    } else {
                        consumedOut = consumed;
                    }

                    // A ConsumingScrollingParent writes its own consumption into consumedOut. For
                    // any other parent the unconsumed distance is counted as consumed beforehand,
                    // e.g. dyUnconsumed 15 on a zeroed array gives consumedOut[1] = 15.
                    if(parent instanceof ConsumingScrollingParent) {
                        ConsumingScrollingParent scrollParent = (ConsumingScrollingParent)parent;
                        scrollParent.onNestedScroll(view, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumedOut);
                    } else {
                        consumedOut[0] += dxUnconsumed;
                        consumedOut[1] += dyUnconsumed;
                        if(parent instanceof TypedScrollingParent) {
                            ((TypedScrollingParent)parent).onNestedScroll(view, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
                        } else if(type == 0) {
                            try {
                                ParentCalls.onNestedScroll(parent, view, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
                            } catch (AbstractMethodError ex) {
                                Log.e("ViewParentCompat", "ViewParent " + parent + " does not implement interface " + "method onNestedScroll", ex);
                            }
                        }
                    }

                    if(offsetInWindow != null) {
                        view.getLocationInWindow(offsetInWindow);
                        offsetInWindow[0] -= startX;
                        offsetInWindow[1] -= startY;
                    }

                    return true;
                }

                if(offsetInWindow != null) {
                    offsetInWindow[0] = 0;
                    offsetInWindow[1] = 0;
                }
            }
        }

        return false;
    }

    /**
     * Type 0 maps to service and type 1 to connection. Any other type gives null, which makes
     * every dispatch method return false. The casts throw ClassCastException if those fields hold
     * something that is not a ViewParent.
     */
    public ViewParent getParentForType(int type) {
        switch(type) {
            case 0:
                return (ViewParent)this.service;
            case 1:
                return (ViewParent)this.connection;
            default:
                return null;
        }
    }

}
