/*
 * Immutable outcome of verifying a purchase response: an error category plus the raw response body
 * and its signature, all held in public final fields.
 */
package purchase;

import app.notify.Purchases;

public class VerificationResult implements Purchases.PurchaseData
{
    public enum ErrorType
    {
        ERROR_INVALID_RESPONSE,
        ERROR_INVALID_RESPONSE_SIGNATURE,
        SERVER_RETURNED_ERROR,
        ERROR_OTHER
    }

    public final ErrorType errorType;
    public final String responseBody;
    public final String signature;

    public VerificationResult(ErrorType errorType, String responseBody, String signature)
    {
        this.errorType = errorType;
        this.responseBody = responseBody;
        this.signature = signature;
    }

    /**
     * A null signature comes back as an empty string, while the public field still holds null.
     */
    public String getSignature() { return this.signature == null ? "" : this.signature; }
}
