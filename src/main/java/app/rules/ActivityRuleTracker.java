/*
 * Loads event filtering rules from the SDK's app settings on a background executor and, once rules
 * are present, starts tracking on activities passed to processActivity. initialize schedules
 * checkAndEnable, which fills EventFilterRule.registry and sets the shared initialized flag.
 * processActivity does nothing until that flag is set and the registry holds rules, so activities
 * seen before the background load finishes are skipped. Every entry point first checks CrashGuard
 * and passes any Throwable to CrashGuard.handle instead of letting it propagate.
 */
package app.rules;

import android.app.Activity;
import android.content.Context;

import com.facebook.FacebookSdk;
import com.facebook.internal.B_2;
import com.facebook.internal.W_2;
import com.facebook.internal.w_2;

import guard.CrashGuard;

public final class ActivityRuleTracker {
    /**
     * Set only after a load attempt in checkAndEnable, and never reset.
     */
    private static boolean initialized;
    public static final ActivityRuleTracker INSTANCE = new ActivityRuleTracker();
    private static final String TAG = ActivityRuleTracker.class.getCanonicalName();

    private ActivityRuleTracker() {
    }

    public static final void initialize() {
        if (!CrashGuard.isDisabled(ActivityRuleTracker.class)) {
            try {
                try {
                    FacebookSdk.getExecutor().execute(() -> {
                        checkAndEnable();
                    });
                } catch (Exception e) {
                    W_2 instance = W_2.a;
                    W_2.e0(TAG, e);
                }
            } catch (Throwable th) {
                CrashGuard.handle(th, ActivityRuleTracker.class);
            }
        }
    }

    private static final void checkAndEnable() {
        if (!CrashGuard.isDisabled(ActivityRuleTracker.class)) {
            try {
                Context context = FacebookSdk.getApplicationContext();
                // Rules are fetched and the flag is set only when this check on the application
                // context returns false.
                if (!com.facebook.internal.b_2.f.h(context)) {
                    INSTANCE.fetchRulesFromServer();
                    initialized = true;
                }
            } catch (Throwable th) {
                CrashGuard.handle(th, ActivityRuleTracker.class);
            }
        }
    }

    public static final void processActivity(Activity activity) {
        if (!CrashGuard.isDisabled(ActivityRuleTracker.class)) {
            try {
                try {
                    // copyRules copies the whole set on each call; an empty set, for example after
                    // malformed JSON cleared it, turns tracking off.
                    if (initialized && !EventFilterRule.registry.copyRules().isEmpty()) {
                        BasePackDialog.Companion.startTracking(activity);
                    }
                } catch (Exception unused) {
                }
            } catch (Throwable th) {
                CrashGuard.handle(th, ActivityRuleTracker.class);
            }
        }
    }

    private final void fetchRulesFromServer() {
        if (!CrashGuard.isDisabled(this)) {
            try {
                w_2 settings = B_2.n(FacebookSdk.getApplicationId(), false);
                if (settings != null) {
                    String rawRules = settings.g();
                    // A null rules string skips loadRules and its clear, so any rules already
                    // loaded stay in place.
                    if (rawRules != null) {
                        EventFilterRule.registry.loadRules(rawRules);
                    }
                }
            } catch (Throwable th) {
                CrashGuard.handle(th, this);
            }
        }
    }
}
