/*
 * Pairs a response code with a message text that is built once, in the constructor, from the
 * helper's description of that code.
 */
package billing2;

import app.billing.async.BillingHelper;

/**
 * Outcome of a billing operation: a store response code (0..8) or a helper code (-1001..-1010),
 * and a message that ends with the code's description.
 */
public final class BillingResult {
    public final int response;
    public final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        // An empty message is replaced by the description alone.
        if (message == null || message.trim().length() == 0) {
            this.message = BillingHelper.getResponseDescription(response);
        } else {
            // Example: response 1 with message "Buy failed" gives "Buy failed (response: " + the
            // description of 1 + ")". Only a null or whitespace-only message is replaced by the
            // description alone.
            this.message = message + " (response: " + BillingHelper.getResponseDescription(response) + ")";
        }
    }

    @Override
    public final String toString() {
        // The prefix is added only here; message itself keeps no prefix.
        return "IabResult: " + message;
    }
}
