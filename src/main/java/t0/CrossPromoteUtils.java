package t0;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.Calendar;

/** Package-manager and date helpers of the cross-promotion code. */
public final class CrossPromoteUtils {
    private CrossPromoteUtils() {
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 only checks that the package exists. Since Android 11, a package hidden by
            // package visibility also reads as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Starts the app's launcher activity; false when it has none. */
    public static boolean launch(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        // Needed because the context may not be an Activity, and starting an activity from another
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /** This app's label. */
    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    /** Whether two times, in Unix seconds, fall on different local days. */
    public static boolean isDifferentDay(int first, int second) {
        Calendar a = Calendar.getInstance();
        // The multiplication is done in long: 1,700,000,000 seconds times 1000 would overflow an
        // int.
        a.setTimeInMillis(first * 1000L);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(second * 1000L);
        // Both times are read in the default time zone. The same day of year in different years
        // counts as different days.
        return a.get(Calendar.YEAR) != b.get(Calendar.YEAR)
                || a.get(Calendar.DAY_OF_YEAR) != b.get(Calendar.DAY_OF_YEAR);
    }
}
