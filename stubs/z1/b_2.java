// Stand-in for the Fyber SDK's OfferWallRequester (create(callback).request(context)), under the obfuscated name the code uses. The request fails: no offer wall is ever available.
package z1;

import android.content.Context;

/** {@code e} = create(RequestCallback), {@code d} = request(Context). */
public class b_2 {
    private final c_2 callback;

    private b_2(c_2 callback) {
        this.callback = callback;
    }

    public static b_2 e(c_2 callback) {
        return new b_2(callback);
    }

    /** Reports a request error: there is no offer service to ask. */
    public void d(Context context) {
        if (callback != null) {
            // Unlike the SDK, this never calls onAdAvailable.
            Unreachable.post(() -> callback.b(new d_2(Unreachable.MESSAGE)));
        }
    }
}
