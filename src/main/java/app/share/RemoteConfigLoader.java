package app.share;

import app.core2.ParseConfigWrapper;
import app.platform.RemoteConfig;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.parse.ParseConfig;

/**
 * Loads the remote configuration from the Parse server and hands it back, on the main thread,
 * as a {@link RemoteConfig}.
 */
public class RemoteConfigLoader {
    public RemoteConfigLoader(Activity activity) {
    }

    public void init() {
    }

    /** Calls back once with the current Parse config. */
    public void load(Callback callback) {
        // This posts even when called on the main thread, so the callback always runs after load
        // returns. The config is read inside the posted task.
        new Handler(Looper.getMainLooper()).post(
                () -> callback.onLoaded(new ParseConfigWrapper(ParseConfig.getCurrentConfig())));
    }

    /** Receives a loaded snapshot. */
    public interface Callback {
        void onLoaded(RemoteConfig config);
    }
}
