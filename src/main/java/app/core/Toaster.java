package app.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short messages to the user as toasts. Safe from any thread and with a finishing activity: the
 * toast is posted to the main thread on the application context, and a null or finishing context
 * shows nothing.
 */
public final class Toaster {

    private Toaster() {
    }

    /** A plain message. */
    public static void show(Context context, String text) {
        toast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String text) {
        show(context, text);
    }

    /** An informational message, shown a little longer. */
    public static void showMessage(Context context, String text) {
        // showMessage and showError both use LENGTH_LONG.
        toast(context, text, Toast.LENGTH_LONG);
    }

    /** An error, shown a little longer. */
    public static void showError(Context context, String text) {
        toast(context, text, Toast.LENGTH_LONG);
    }

    public static void showErrorToast(Context context, String text) {
        showError(context, text);
    }

    private static void toast(Context context, final String text, final int duration) {
        // A null context or a finishing activity shows nothing, so callers need no checks of their
        // own.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        // The application context outlives the activity, so the queued toast holds no activity.
        final Context appContext = context.getApplicationContext();
        // Posting makes calls from background threads work. Even on the main thread, the toast
        // appears only after the current message is handled.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(appContext, text, duration).show());
    }
}
