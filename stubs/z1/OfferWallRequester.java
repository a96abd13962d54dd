// Stand-in for the Fyber SDK's OfferWallRequester (create(callback).request(context)). The request fails: no offer wall is ever available.
package z1;

import android.content.Context;

public class OfferWallRequester {
    private final RequestCallback callback;

    private OfferWallRequester(RequestCallback callback) {
        this.callback = callback;
    }

    public static OfferWallRequester create(RequestCallback callback) {
        return new OfferWallRequester(callback);
    }

    /** Reports a request error: there is no offer service to ask. */
    public void request(Context context) {
        if (callback != null) {
            Unreachable.post(() -> callback.onRequestError(new RequestError(Unreachable.MESSAGE)));
        }
    }
}
