// Stand-in for the Fyber SDK's VirtualCurrencyErrorResponse.
package s1;

/** A currency-server error; {@code a()} is its message. */
public class VirtualCurrencyErrorResponse {
    private final String message;

    public VirtualCurrencyErrorResponse(String message) {
        this.message = message;
    }

    public String a() {
        return message;
    }
}
