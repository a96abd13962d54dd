/*
 * Thin wrapper over android.util.Log. Debug, info and verbose messages are written only when
 * ConfigManager reports a debug build, while error and warn messages are always written.
 * errorWithThrowable also logs the throwable's stack trace.
 */
package app.core2;

import android.util.Log;

import com.telvevel.logocore.models.config.ConfigManager;

public abstract class Logger {

    public static void debug(String tag, String msg) {
        if (ConfigManager.getInstance().isDebug()) {
            Log.d(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void errorWithThrowable(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
    public static void info(String tag, String msg) {
        if (ConfigManager.getInstance().isDebug()) {
            Log.i(tag, msg);
        }
    }

    public static void verbose(String tag, String msg) {
        if (ConfigManager.getInstance().isDebug()) {
            Log.v(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

}
