// Stand-in for the Fyber SDK's VirtualCurrencyRequester (create(callback).notifyUserOnReward(b).request(context)), under the obfuscated name the code uses. The request fails, so no currency is ever granted.
package z1;

import android.content.Context;

/** {@code e} = create(VirtualCurrencyCallback), {@code f} = notifyUserOnReward, {@code d} = request(Context). */
public class g_2 {
    private final f_2 callback;

    private g_2(f_2 callback) {
        this.callback = callback;
    }

    public static g_2 e(f_2 callback) {
        return new g_2(callback);
    }

    /** notifyUserOnReward: no reward ever comes, so there is nothing to notify. */
    public g_2 f(boolean notifyUserOnReward) {
        return this;
    }

    /** Reports a request error: there is no currency server to ask. */
    public void d(Context context) {
        if (callback != null) {
            // Unlike the SDK, this never calls onSuccess.
            Unreachable.post(() -> callback.b(new d_2(Unreachable.MESSAGE)));
        }
    }
}
