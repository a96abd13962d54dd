/*
 * Gates Tapjoy SDK calls: each one first checks the remote config flag and returns when Tapjoy is
 * disabled. The lifecycle methods cast the stored context to Activity, so it must be one.
 */
package app.share;

import android.app.Activity;
import android.content.Context;

import com.telvevel.logocore.models.config.ConfigManager;
import com.tapjoy.Tapjoy;

public class TapjoyHelper {
    private Context context;
    /**
     * Static, so the completion action is sent at most once per process across all instances; it
     * stays false while the config gives no action.
     */
    static boolean tapjoyActionSent;

    public TapjoyHelper(Context context) {
        this.context = context;
    }

    public static void reportActionComplete() {
        if (!ConfigManager.getInstance().isTapjoyEnabled()) return;
        String action = ConfigManager.getInstance().getTapjoyActionComplete();

        if (action != null && !tapjoyActionSent) {
            Tapjoy.actionComplete(ConfigManager.getInstance().getTapjoyActionComplete());
            tapjoyActionSent = true;
        }
    }

    public void initTapjoy() {
        if (!ConfigManager.getInstance().isTapjoyEnabled()) return;

        Tapjoy.connect(context.getApplicationContext(), ConfigManager.getInstance().getTapjoySdkKey());
    }

    public void notifyActivityStart() {
        if (!ConfigManager.getInstance().isTapjoyEnabled()) return;
        Tapjoy.onActivityStart((Activity) context);
    }

    public void notifyActivityStop() {
        if (!ConfigManager.getInstance().isTapjoyEnabled()) return;
        Tapjoy.onActivityStop((Activity) context);
    }
}
