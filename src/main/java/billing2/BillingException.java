/*
 * Wraps a BillingResult in a checked exception. The code-and-message constructor builds the
 * result, and that result's full message becomes the exception message. The cause constructor
 * leaves result null.
 */
package billing2;

/**
 * Thrown by billing operations; result holds the code and message of the failure.
 */
public final class BillingException extends Exception {
    /**
     * Public and not final, so it can be set after construction. It stays null until then for the
     * cause constructor.
     */
    public BillingResult result;

    public BillingException(int response, String message) {
        this(new BillingResult(response, message));
    }

    private BillingException(BillingResult result) {
        super(result.message);
        this.result = result;
    }

    /**
     * The caller sets result afterwards.
     */
    public BillingException(String message, Exception cause) {
        super(message, cause);
    }
}
