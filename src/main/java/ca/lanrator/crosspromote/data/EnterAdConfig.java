/*
 * Holds the enter-ad display settings and its ad list, and uses SharedPreferences to decide
 * whether and which ad to show. A caller checks canShow for the global limits (wait since install,
 * interval since the last show, daily cap), then pickAd for the first eligible ad in order, then
 * recordShown once the ad is displayed, which updates the counters those checks read. recordShown
 * reads the ad that pickAd stored, so pickAd must run first. All times are whole seconds since the
 * epoch, kept as int.
 */
package ca.lanrator.crosspromote.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ads.AdsManager;
import t0.CrossPromoteUtils;

@SuppressWarnings({"WeakerAccess", "unused"})
public class EnterAdConfig extends CrossPromoteHelper {
    private static final long serialVersionUID = 1L;

    private boolean enabled;
    private String format;
    private double bannerMaxFill;
    private double fullFill;

    private boolean showAdLabel;
    private String adLabelText;
    private boolean showAdIcon;

    private int width;
    private int height;
    private int showMinWait;
    private int showInterval;
    private int showDailyLimit;
    // Sorted by each ad's order weight at the end of parse, so pickAd returns the lowest-weight
    // eligible ad.
    private ArrayList<EnterAd> ads;

    private EnterAd currentAd;

    public EnterAdConfig() {
        ads = new ArrayList<EnterAd>();
    }

    // Reconciles the stored per-ad counters with the current list; it writes through the caller's
    // editor without applying, so the caller's apply commits the removals together with its own
    // updates.
    private void updateShownIds(SharedPreferences prefs, SharedPreferences.Editor editor) {
        List<String> currentIds = new ArrayList<String>();
        for (EnterAd ad : ads) {
            // Ids are kept as strings so they compare directly with the tokens split from the
            // stored list.
            currentIds.add("" + ad.getId());
        }

        // Drop the show counts of ads that are no longer in the config
        String shownIds = prefs.getString("cp_enter_ad_current_ids", "");
        // An empty stored list is skipped rather than split into tokens.
        if (!shownIds.isEmpty()) {
            List<String> ids = Arrays.asList(shownIds.split(","));
            for (String id : ids) {
                if (!currentIds.contains(id)) {
                    editor.remove("cp_enter_ad_" + id + "_show_count");
                }
            }
        }

        // Joins ids with commas and no trailing separator, so ids 5, 7 and 9 are stored as "5,7,9"
        // and an empty list stores an empty string.
        StringBuilder sb = new StringBuilder();
        if (currentIds.size() > 0) {
            for (int i = 0; i < currentIds.size() - 1; i++) {
                sb.append(currentIds.get(i)).append(",");
            }
            sb.append(currentIds.get(currentIds.size() - 1));
        }

        editor.putString("cp_enter_ad_current_ids", sb.toString());
    }

    public void checkInstalledApps(Context context) {
        for (EnterAd ad : ads) {
            ad.getApp().checkInstalled(context);
        }
    }

    public boolean canShow(SharedPreferences prefs) {
        int now = (int) (System.currentTimeMillis() / 1000);
        // An unset install time reads as 0, so the elapsed time is very large and the minimum wait
        // passes.
        int installTime = prefs.getInt("cp_install_time", 0);
        if (now - installTime < showMinWait) {
            AdsManager.logDebug("Condition min wait not met!");
            return false;
        }

        int lastShowTime = prefs.getInt("cp_enter_ad_last_show_time", 0);
        // A zero interval disables this check, and before the first show lastShowTime is 0, so it
        // passes.
        if (now - lastShowTime < showInterval) {
            AdsManager.logDebug("Condition show interval not met!");
            return false;
        }

        // The daily count is reset before it is read below; SharedPreferences updates its
        // in-memory values on apply, so the read sees 0.
        if (CrossPromoteUtils.isDifferentDay(lastShowTime, now)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("cp_enter_ad_show_count_today", 0);
            editor.apply();
        }

        int showCountToday = prefs.getInt("cp_enter_ad_show_count_today", 0);
        // A daily limit of 0 means unlimited, while a limit of 2 with 2 shows today blocks the ad.
        if (showCountToday >= showDailyLimit && showDailyLimit > 0) {
            AdsManager.logDebug("Exceeded daily limit!");
            return false;
        }

        return true;
    }

    public String getAdLabelText() {
        return adLabelText;
    }

    public ArrayList getAds() {
        return ads;
    }

    public double getBannerMaxFill() {
        return bannerMaxFill;
    }

    public String getFormat() {
        return format;
    }

    public double getFullFill() {
        return fullFill;
    }

    public EnterAd getCurrentAd() {
        return currentAd;
    }

    public Point getSize() {
        return new Point(width, height);
    }

    public boolean hasAds() {
        return ads.size() > 0;
    }

    public boolean isEnabled() {
        return enabled;
    }

    protected void parse(JSONObject data) throws JSONException {

        enabled = optBoolean(data, "enabled", false);
        // A disabled config returns here, leaving the list empty and the other fields at Java
        // defaults.
        if (!enabled) return;

        // Format, width, height and the data array are required, and a missing one throws
        // JSONException out of parse.
        format = data.getString("format");
        width = data.getInt("width");
        height = data.getInt("height");

        bannerMaxFill = optDouble(data, "banner_max_fill", 0.3);
        fullFill = optDouble(data, "full_fill", 0.8);

        showMinWait = optInt(data, "show_min_wait", 0);
        showInterval = optInt(data, "show_interval", 0);
        showDailyLimit = optInt(data, "show_daily_limit", 0);

        showAdIcon = optBoolean(data, "show_ad_icon", false);
        showAdLabel = optBoolean(data, "show_ad_label", false);
        adLabelText = optString(data, "ad_label_text", "");

        JSONArray arr = data.getJSONArray("data");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject el = arr.getJSONObject(i);

            EnterAd ad = new EnterAd();
            // An element missing id, package or creatives throws and ends parsing, so later
            // elements are never read.
            ad.parse(el);

            ads.add(ad);
        }
        Collections.sort(ads);
    }

    public EnterAd pickAd(SharedPreferences prefs) {

        if (ads.size() > 0) {
            // The scan follows sorted order, and the first eligible ad wins; with none eligible it
            // returns null and currentAd keeps its earlier value.
            for (EnterAd ad : ads) {
                if (ad.isEligible(prefs)) {
                    currentAd = ad;
                    return ad;
                }
            }
        }
        return null;
    }

    public boolean showsAdIcon() {
        return showAdIcon;
    }

    public boolean showsAdLabel() {
        return showAdLabel;
    }

    public void recordShown(SharedPreferences prefs) {
        int now = (int) (System.currentTimeMillis() / 1000);

        prefs.getInt("cp_enter_ad_last_show_time", 0);

        int showCountToday = prefs.getInt("cp_enter_ad_show_count_today", 0);
        // currentAd must already be set by pickAd, or getId throws NullPointerException.
        int adShowCount = prefs.getInt("cp_enter_ad_" + currentAd.getId() + "_show_count", 0);

        SharedPreferences.Editor editor = prefs.edit();
        // The pruning shares this editor, so it is committed by the single apply below.
        updateShownIds(prefs, editor);

        editor.putInt("cp_enter_ad_last_show_time", now);
        // Both counters increase by one, so 1 show today and 2 for the ad become 2 and 3.
        editor.putInt("cp_enter_ad_show_count_today", showCountToday + 1);
        editor.putInt("cp_enter_ad_" + currentAd.getId() + "_show_count", adShowCount + 1);
        editor.apply();
    }

}
