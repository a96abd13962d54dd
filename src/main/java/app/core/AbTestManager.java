/*
 * Runs an A/B test whose id, end time, enabled switch, ratios and per-variant settings come from
 * the config singleton, and remembers the player's variant in the "ab_test" shared preferences.
 * Calls go in the order loadAbTest, pickVariant, applyAbTestVariants, and each returns this so
 * they can be chained. Loading decides whether the test is active and whether its id differs from
 * the stored one. Picking draws a weighted variant only for a new id, and applying copies that
 * variant's values into the config. The listener passed to pickVariant is kept so refresh can run
 * the same chain again later.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.analytics.AbTestListener;
import app.context.AppContext;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvevel.logocore.models.config.ConfigManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class AbTestManager {

    private Context context;
    /**
     * Variant key. It is restored from preferences when the stored test id matches, or drawn by
     * pickVariant, and it is used as the key into the config's variants object.
     */
    private String variant;
    /**
     * True when the stored test id differs from the config's test id; only then does pickVariant
     * draw a variant.
     */
    private boolean idChanged;
    /**
     * Set by loadAbTest; while false, pickVariant and applyAbTestVariants return without doing
     * anything.
     */
    private boolean active;
    /** The tracker told of the variant, kept for {@link #refresh}. */
    private app.analytics.AbTestListener variantListener;

    /** An activity that keeps the A/B test manager. */
    public interface AbTestListener {
        AbTestManager getAbTestManager();
    }

    /** Reads the test again after the login changed, and applies the user's variant. */
    public void refresh() {
        // Does nothing until pickVariant has stored a listener.
        if (variantListener != null) {
            loadAbTest().pickVariant(variantListener).applyAbTestVariants();
        }
    }


    public AbTestManager applyAbTestVariants() {
        if (!active || ConfigManager.getInstance().getAbTestVariants() == null) return this;
        JSONObject variants = null;
        // If the lookup of the current variant's object throws, the error goes to Crashlytics and
        // no value is applied.
        try {
            variants = ConfigManager.getInstance().getAbTestVariants().getJSONObject(variant);
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        if (variants != null) {
            Iterator<String> keys = variants.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    Object config = variants.get(key);
                    Log.d("ABTest",key+":"+config.toString());
                    // Each entry is written with the setter that matches its JSON type, and values
                    // of any other type, such as longs or nested objects, are skipped.
                    if (config instanceof Integer)
                        ConfigManager.getInstance().setInt(key, (int) config);
                    else if (config instanceof Double)
                        ConfigManager.getInstance().setDouble(key, (double) config);
                    else if (config instanceof Boolean)
                        ConfigManager.getInstance().setBoolean(key, (boolean) config);
                    else if (config instanceof String)
                        ConfigManager.getInstance().setString(key, (String) config);
                } catch (JSONException | IllegalStateException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        }
        return this;
    }

    public AbTestManager loadAbTest() {
        context = AppContext.getContext();
        // Seconds since the epoch, the unit the test end time is compared in.
        int now = (int) (System.currentTimeMillis() / 1000);
        active = (now < ConfigManager.getInstance().getAbTestEndTime() && ConfigManager.getInstance().isAbTestEnabled());
        SharedPreferences sp = context.getSharedPreferences("ab_test", Context.MODE_PRIVATE);
        // Compares the id saved by the last pick with the current test id.
        idChanged = !sp.getString("ab_test_id", "").equals(ConfigManager.getInstance().getAbTestId());
        if (!idChanged) {
            // Same test as before, so the earlier pick is kept, with "a" used if none was stored.
            // When the id changed, variant keeps its current value until pickVariant replaces it.
            variant = sp.getString("ab_test_variant", "a");
        }
        // Drops the stored pick when the test is over or replaced, so that pickVariant writes into
        // empty preferences.
        if (!active || idChanged)
            sp.edit().clear().apply();
        Log.d("ABTest", variant+" ");
        return this;
    }

    public AbTestManager pickVariant(app.analytics.AbTestListener listener) {
        // Stored before the early returns so that refresh works even when no new variant is drawn.
        variantListener = listener;
        // A fresh draw happens only for a new test id while the test is active; otherwise the
        // restored variant stands.
        if (!active || !idChanged) return this;

        JSONObject jsonRatios = ConfigManager.getInstance().getAbTestRatios();
        if (jsonRatios == null) return this;

        Iterator<String> keys = jsonRatios.keys();
        ArrayList<String> ratios = new ArrayList<>();
        while (keys.hasNext()) {
            String variantKey = keys.next();
            int ratio = 0;
            try {
                ratio = jsonRatios.getInt(variantKey);
                // Each variant appears in the list as many times as its weight, so the pick is
                // weighted. For example, with ratios a:1 and b:3, b is picked 3 times in 4. If
                // every weight is zero or negative, the list is empty and no variant is picked.
                for (int i = 0; i< ratio; i++)
                    ratios.add(variantKey);
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        // No positive weights, so variant is left unchanged and nothing is stored or reported.
        if (ratios.isEmpty()) return this;
        variant = ratios.get(new Random().nextInt(ratios.size()));
        Log.d("ABTest",variant);
        SharedPreferences sp = context.getSharedPreferences("ab_test", Context.MODE_PRIVATE);
        // Saving the id with the variant makes the next loadAbTest treat the id as unchanged and
        // restore this pick instead of drawing again.
        sp.edit().putString("ab_test_variant", variant).apply();
        sp.edit().putString("ab_test_id", ConfigManager.getInstance().getAbTestId()).apply();
        // The listener hears of each fresh draw once, with the test id and the variant.
        listener.onVariantPicked(ConfigManager.getInstance().getAbTestId(), variant);
        return this;
    }
}
