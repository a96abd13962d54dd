/*
 * Settings and app list for an exit dialog: title, colors, column count, ad label options and the
 * promoted apps. excludePackage must run before parse so those packages are skipped, and
 * CrossPromoteData adds the host package this way. When disabled, parse reads only the enabled
 * flag, so the other fields keep Java defaults and apps stays null. When enabled, each element
 * needs package, name, icon_url and order, and the result is sorted by order.
 */
package ca.lanrator.crosspromote.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"WeakerAccess", "unused"})
public class ExitDialogConfig extends CrossPromoteHelper {
    private static final long serialVersionUID = 1L;

    // Created on the first excludePackage call, so it is null when nothing was excluded.
    private List excludedPackages;

    private boolean enabled;
    private String title;

    private String titleColor;

    private String textColor;

    private boolean showAdLabel;
    private String adLabelText;
    private boolean showAdIcon;

    private int numColumns;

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

    public int getNumColumns() {
        return numColumns;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleColor() {
        return titleColor;
    }

    // A disabled config never creates the app list, so it counts as having no apps.
    public boolean hasNoApps() {
        return apps == null || apps.isEmpty();
    }

    public boolean isEnabled() {
        return enabled;
    }

    protected void parse(JSONObject data) throws JSONException {
        enabled = optBoolean(data, "enabled", false);

        if (!enabled) {
            return;
        }

        // Defaults to 4 columns when the key is absent.
        numColumns = optInt(data, "num_columns", 4);

        // An absent or null title or color becomes null rather than an empty string, so callers
        // must handle null.
        title = optString(data, "title", null);

        titleColor = optString(data, "title_color", null);
        textColor = optString(data, "text_color", null);

        showAdIcon = optBoolean(data, "show_ad_icon", false);
        showAdLabel = optBoolean(data, "show_ad_label", false);
        adLabelText = optString(data, "ad_label_text", "");

        // The list is created only for enabled configs; callers must check isEnabled before
        // getApps.
        apps = new ArrayList();

        JSONArray arr = data.getJSONArray("data");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject el = arr.getJSONObject(i);
            // A missing package, name, icon_url or order throws JSONException out of parse, and
            // the apps already added stay in the list.
            String pkg = el.getString("package");

            // Exclude current app
            if (excludedPackages == null || !excludedPackages.contains(pkg)) {
                CrossPromoteApp app = new CrossPromoteApp(
                        pkg,
                        el.getString("name"),
                        null,
                        el.getString("icon_url"),
                        el.getDouble("order"));
                apps.add(app);
            }
        }
        // Sorts ascending by order through CrossPromoteApp.compareTo.
        Collections.sort(apps);
    }

    public boolean showsAdIcon() {
        return showAdIcon;
    }

    public boolean showsAdLabel() {
        return showAdLabel;
    }
}
