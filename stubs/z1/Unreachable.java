// Part of the Fyber SDK stand-in: no Fyber service can be reached here, so every request reports a request error.
package z1;

import android.os.Handler;
import android.os.Looper;

/** Posts a request error to the main thread, as the SDK reports a failed request. */
final class Unreachable {
    static final String MESSAGE = "Fyber service not available";

    private Unreachable() {
    }

    static void post(Runnable report) {
        new Handler(Looper.getMainLooper()).post(report);
    }
}
