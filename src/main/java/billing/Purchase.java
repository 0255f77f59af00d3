/*
 * Immutable record of one store purchase. sku and token are parsed from the purchase data JSON in
 * the constructor, so data that is not valid JSON fails at construction.
 */
package billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store returned it: the item type it was bought as, the purchase data JSON,
 * its signature, and the sku and purchase token read from that JSON.
 */
public final class Purchase {
    public final String itemType;
    public final String data;
    public final String signature;
    public final String sku;
    public final String token;

    /**
     * data is the INAPP_PURCHASE_DATA JSON; a JSON that does not parse throws JSONException.
     */
    public Purchase(String itemType, String data, String signature) throws JSONException {
        this.itemType = itemType;
        this.data = data;
        this.signature = signature;
        // data is kept exactly as received, because the signature check runs on that exact text.
        JSONObject json = new JSONObject(data);
        // A missing productId gives the optString default rather than an exception.
        this.sku = json.optString("productId");
        // token is tried first, and purchaseToken is used only when token is absent.
        this.token = json.optString("token", json.optString("purchaseToken"));
    }

    @Override
    public final String toString() {
        // The text leaves the signature out and shows only the type and the raw data.
        return "PurchaseInfo(type:" + itemType + "):" + data;
    }
}
