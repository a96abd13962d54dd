// Stand-in for the Fyber SDK's VirtualCurrencyRequester (create(callback).notifyUserOnReward(b).request(context)). The request fails, so no currency is ever granted.
package z1;

import android.content.Context;

public class VirtualCurrencyRequester {
    private final VirtualCurrencyCallback callback;

    private VirtualCurrencyRequester(VirtualCurrencyCallback callback) {
        this.callback = callback;
    }

    public static VirtualCurrencyRequester create(VirtualCurrencyCallback callback) {
        return new VirtualCurrencyRequester(callback);
    }

    /** notifyUserOnReward: no reward ever comes, so there is nothing to notify. */
    public VirtualCurrencyRequester notifyUserOnReward(boolean notifyUserOnReward) {
        return this;
    }

    /** Reports a request error: there is no currency server to ask. */
    public void request(Context context) {
        if (callback != null) {
            Unreachable.post(() -> callback.onRequestError(new RequestError(Unreachable.MESSAGE)));
        }
    }
}
