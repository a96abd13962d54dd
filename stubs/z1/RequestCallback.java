// Stand-in for the Fyber SDK's RequestCallback (offer-wall request).
package z1;

import android.content.Intent;

public interface RequestCallback {
    void onRequestError(RequestError error);

    void onAdAvailable(Intent launchIntent);
}
