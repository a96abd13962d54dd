/*
 * Shows a long toast with the given message through the app context, but only when ConfigManager
 * reports a debug build.
 */
package app.core2;

import android.widget.Toast;

import com.telvevel.logocore.models.config.ConfigManager;

import app.context.AppContext;

public abstract class DebugToast {


    public static void showToast(String msg) {
        if (ConfigManager.getInstance().isDebug()) {
            Toast.makeText(AppContext.getContext(), msg, Toast.LENGTH_LONG).show();
        }
    }

}
