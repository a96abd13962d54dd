// Stand-in for the Fyber SDK's VirtualCurrencyErrorResponse, under the obfuscated name the code uses.
package s1;

/** A currency-server error; {@code a()} is its message. */
public class a_2 {
    private final String message;

    public a_2(String message) {
        this.message = message;
    }

    public String a() {
        return message;
    }
}
