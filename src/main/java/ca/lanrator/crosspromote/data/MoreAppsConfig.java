/*
 * Settings and app list for a more-apps screen, shaped like the exit dialog's list, but each app
 * also carries a description. The label and icon flags are read before the enabled check, so they
 * are set even when the section is disabled. Packages given to excludePackage before parse are
 * skipped, and enabled parsing sorts the apps by order.
 */
package ca.lanrator.crosspromote.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"WeakerAccess", "unused"})
public class MoreAppsConfig extends CrossPromoteHelper {
    private static final long serialVersionUID = 1L;

    private List excludedPackages;

    private boolean showAdLabel;
    private String adLabelText;
    private boolean showAdIcon;

    private boolean enabled;
    private ArrayList apps;

    public void excludePackage(String packageName) {
        if (excludedPackages == null) {
            excludedPackages = new ArrayList();
        }
        excludedPackages.add(packageName);
    }

    public String getAdLabelText() {
        return adLabelText;
    }

    public ArrayList getApps() {
        return apps;
    }

    public boolean hasNoApps() {
        return apps == null || apps.isEmpty();
    }

    public boolean isEnabled() {
        return enabled;
    }

    protected void parse(JSONObject data) throws JSONException {

        enabled = optBoolean(data, "enabled", false);

        // These display flags are read whether or not the section is enabled.
        showAdIcon = optBoolean(data, "show_ad_icon", false);
        showAdLabel = optBoolean(data, "show_ad_label", false);
        adLabelText = optString(data, "ad_label_text", "");

        if (!enabled) {
            return;
        }

        // Apps stays null when disabled, so hasNoApps treats that case as empty.
        apps = new ArrayList();
        JSONArray arr = data.getJSONArray("data");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject el = arr.getJSONObject(i);
            String pkg = el.getString("package");

            // Exclude current app
            if (excludedPackages == null || !excludedPackages.contains(pkg)) {
                CrossPromoteApp app = new CrossPromoteApp(
                        pkg,
                        el.getString("name"),
                        el.getString("desc"),
                        el.getString("icon_url"),
                        el.getDouble("order"));
                apps.add(app);
            }
        }
        // Lowest order weight first, through CrossPromoteApp.compareTo.
        Collections.sort(apps);
    }

    public boolean showsAdIcon() {
        return showAdIcon;
    }

    public boolean showsAdLabel() {
        return showAdLabel;
    }
}
