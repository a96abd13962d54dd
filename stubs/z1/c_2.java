// Stand-in for the Fyber SDK's RequestCallback (offer-wall request), under the obfuscated name the code uses.
package z1;

import android.content.Intent;

/** {@code b} = onRequestError(RequestError), {@code c} = onAdAvailable(Intent). */
public interface c_2 {
    void b(d_2 error);

    void c(Intent launchIntent);
}
