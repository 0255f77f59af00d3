/*
 * Receives the billing client's purchase result. On success it stores the purchase and its query
 * text, then asks for request 28, which grants the item.
 */
package app.game;

import android.util.Log;

import billing.Purchase;

import billing2.BillingResult;

import game.Settings;

/**
 * Told when a purchase started from the shop has ended. A bought and verified purchase is kept in
 * Settings.purchase and sent to the game server with request 28; the reply grants the item and
 * then the purchase is consumed. A cancelled or failed purchase grants nothing.
 */
public final class PurchaseListener {

    public final void onPurchaseFinished(BillingResult result, Purchase purchase) {
        // Any non-zero response ends here without granting anything. This includes a failed
        // signature check that still carries a parsed purchase.
        if (result.response != 0 || purchase == null) {
            Log.d("PurchaseListener", "Purchase not completed: " + result.message);
            return;
        }
        Settings.purchase = purchase;
        // The query text is put in place before the request is made, so request 28 goes out with
        // this purchase's details.
        Settings.statusText = Settings.buildPurchaseQuery(purchase);
        GameClient.requestIfStale(28);
    }
}
