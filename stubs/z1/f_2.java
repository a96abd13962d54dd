// Stand-in for the Fyber SDK's VirtualCurrencyCallback, under the obfuscated name the code uses.
package z1;

/** {@code a} = onError, {@code b} = onRequestError, {@code d} = onSuccess(VirtualCurrencyResponse). */
public interface f_2 {
    void a(s1.VirtualCurrencyErrorResponse errorResponse);

    void b(d_2 error);

    void d(s1.VirtualCurrencyResponse response);
}
