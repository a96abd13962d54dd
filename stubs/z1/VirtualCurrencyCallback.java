// Stand-in for the Fyber SDK's VirtualCurrencyCallback.
package z1;

public interface VirtualCurrencyCallback {
    void onError(s1.VirtualCurrencyErrorResponse errorResponse);

    void onRequestError(RequestError error);

    void onSuccess(s1.VirtualCurrencyResponse response);
}
