/*
 * One enter-ad campaign parsed from a JSON element: an id, the promoted package wrapped in a
 * CrossPromoteApp, a list of creative strings, and limits on how often and how long it may show.
 * isEligible combines those limits with a per-ad show count stored in SharedPreferences and with
 * the app's install flag, which the owning config must check first. pickCreative picks one
 * creative at random and remembers it for getCreative, and sorting uses the order weight, lowest
 * first.
 */
package ca.lanrator.crosspromote.data;

import android.content.SharedPreferences;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ads.AdsManager;

@SuppressWarnings({"WeakerAccess", "unused"})
public class EnterAd extends CrossPromoteHelper implements Comparable {
    private static final long serialVersionUID = 1L;

    private int id;
    private CrossPromoteApp app;
    private String[] creatives;
    private String creative;
    private int showLimit;
    private long expireTime;
    private double order;
    private boolean reward;

    // Times are seconds since the epoch, and an expireTime of 0 or below means no expiry; with
    // expireTime 1000 and now 1001 the ad is expired.
    private boolean isExpired() {
        long now = System.currentTimeMillis() / 1000;
        return now > expireTime && expireTime > 0;
    }

    public int compareTo(Object compare) {
        return compareByOrder((EnterAd) compare);
    }

    public boolean isEligible(SharedPreferences prefs) {
        if (creatives.length == 0) {
            AdsManager.logError("Ad (id: " + id + ") is missing creatives!");
            return false;
        }
        // This key is the one EnterAdConfig.recordShown increments; a showLimit of 0 means
        // unlimited, while a limit of 3 with a count of 3 makes the ad ineligible.
        int shown = prefs.getInt("cp_enter_ad_" + id + "_show_count", 0);
        if (shown >= showLimit && showLimit > 0) return false;

        if (isExpired()) return false;

        // This relies on checkInstalled having run on the app; otherwise the flag is still false
        // and the ad stays eligible.
        return !app.isInstalled();
    }

    public int compareByOrder(EnterAd another) {
        Double o1 = order;
        Double o2 = another.order;

        return o1.compareTo(o2);
    }

    public CrossPromoteApp getApp() {
        return app;
    }

    public int getId() {
        return id;
    }

    public String getCreative() {
        return creative;
    }

    public boolean isReward() {
        return reward;
    }

    protected void parse(JSONObject data) throws JSONException {

        this.id = data.getInt("id");

        String pkg = data.getString("package");
        // Only the package is known here, so name, desc and icon are null and the app's order is
        // 0; ads sort by their own order field instead.
        app = new CrossPromoteApp(pkg, null, null, null, 0);

        JSONArray creativesArray = data.getJSONArray("creatives");
        creatives = new String[creativesArray.length()];
        for (int i = 0; i < creativesArray.length(); i++) {
            creatives[i] = creativesArray.getString(i);
        }

        // Missing limits and expiry default to 0, which isEligible reads as no limit and no
        // expiry.
        this.showLimit = optInt(data, "show_limit", 0);
        this.expireTime = optInt(data, "expire_time", 0);

        this.order = optDouble(data, "order", 0);
        this.reward = optBoolean(data, "reward", false);
    }

    public String pickCreative() {
        if (creatives != null && creatives.length > 0) {
            // The index is uniform over 0 to length minus 1; for three creatives each has a one in
            // three chance.
            int index = new Random().nextInt(creatives.length);
            creative = creatives[index];
            return creative;
        }

        // With no creatives the previously picked creative is left unchanged.
        return null;
    }
}
