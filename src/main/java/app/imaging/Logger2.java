/*
 * Static logging facade that writes to Android's log under ImageLoader.TAG. Every public method
 * goes through log, which applies the global enable flag, optional printf formatting and stack
 * trace appending. Verbose messages are logged at DEBUG priority and only when turned on by
 * setVerboseEnabled.
 */
package app.imaging;

import android.util.Log;

import image.options.ImageLoader;

public abstract class Logger2 {

    /**
     * The flags are volatile so changes made on one thread are seen by logging calls on other
     * threads.
     */
    private static volatile boolean loggingEnabled = true;
    private static volatile boolean verboseEnabled = false;

    public static void logVerbose(String str, Object... args) {

        if (verboseEnabled) {
            log(Log.DEBUG, null, str, args);
        }
    }

    public static void logError(String str, Object... args) {

        log(Log.ERROR, null, str, args);
    }

    public static void logThrowable(Throwable t) {

        // Here the message is null, so log takes the throwable's message before appending its
        // stack trace.
        log(Log.ERROR, t, null);
    }

    public static void logInfo(String str, Object... args) {

        log(Log.INFO, null, str, args);
    }

    private static void log(int priority, Throwable throwable, String str, Object... args) {

        if (!loggingEnabled) {

            return;
        }

        // The message is only formatted when arguments are given, so a literal percent sign in a
        // plain message is not treated as a format code.
        if (args.length > 0) {
            str = String.format(str, args);
        }

        if (throwable != null) {

            if (str == null) {

                str = throwable.getMessage();
            }

            str = String.format("%1$s\n%2$s", str, Log.getStackTraceString(throwable));
        }

        Log.println(priority, ImageLoader.TAG, str);
    }

    public static void logWarning(String str, Object... args) {

        log(Log.WARN, null, str, args);
    }

    public static void setVerboseEnabled(boolean verboseEnabled) {

        Logger2.verboseEnabled = verboseEnabled;
    }
}
