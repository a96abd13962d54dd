/*
 * Turns three remote-config JSON objects into the more-apps, enter-ad and exit-dialog configs and
 * holds them for the getters. parseAll runs each section in its own try, so a malformed section is
 * logged and nulled without stopping the others. The stored Context supplies the host package
 * name, which the more-apps and exit-dialog configs exclude, and the install checks for enter ads.
 * A getter returns null until its section parses, and a null JSON object leaves the earlier value
 * in place.
 */
package ca.lanrator.crosspromote.data;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ads.AdsManager;
import app.platform.RemoteConfig;

public class CrossPromoteData {

    private Context context;
    private MoreAppsConfig ourApps;
    private EnterAdConfig enterAd;
    private ExitDialogConfig exitDialog;

    public CrossPromoteData(Context context) {
        this.context = context;
    }

    public EnterAdConfig getEnterAd() {
        return enterAd;
    }

    public ExitDialogConfig getExitDialog() {
        return exitDialog;
    }

    public MoreAppsConfig getOurApps() {
        return ourApps;
    }

    public void parseEnterAd(JSONObject data) throws JSONException {
        if (data != null) {
            enterAd = new EnterAdConfig();
            enterAd.parse(data);
            // Install state is checked only after parse, because parse is what fills the ad list
            // being checked.
            enterAd.checkInstalledApps(context);
        }
    }

    public void parseExitDialog(JSONObject data) throws JSONException {
        if (data != null) {
            exitDialog = new ExitDialogConfig();
            // The exclusion must be registered before parse, since parse applies the exclusion
            // list while it builds the apps.
            exitDialog.excludePackage(context.getPackageName());
            exitDialog.parse(data);
        }
    }

    public void parseAll(RemoteConfig config) {

        try {
            parseOurApps(config.getJsonObject("cross_promote_our_apps"));
        } catch (JSONException je) {
            AdsManager.logError("CrossPromoteData : JSON Exception (cross_promote_our_apps): " + je.getMessage());
            // parseOurApps assigns the field before parsing, so a failure part way would leave a
            // half-filled config; resetting to null hides it from getOurApps.
            ourApps = null;
        }

        try {
            parseEnterAd(config.getJsonObject("cross_promote_enter_ad"));
        } catch (JSONException je) {
            AdsManager.logError("CrossPromoteData : JSON Exception (cross_promote_enter_ad): " + je.getMessage());
            enterAd = null;
        }

        try {
            parseExitDialog(config.getJsonObject("cross_promote_exit_dialog"));
        } catch (JSONException je) {
            AdsManager.logError("CrossPromoteData : JSON Exception (cross_promote_exit_dialog): " + je.getMessage());
            exitDialog = null;
        }
    }

    public void parseOurApps(JSONObject data) throws JSONException {
        if (data != null) {
            ourApps = new MoreAppsConfig();
            ourApps.excludePackage(context.getPackageName());
            ourApps.parse(data);
        }
    }
}
