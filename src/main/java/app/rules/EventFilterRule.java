/*
 * Holds a process-wide set of key/token/value rules parsed from a JSON string, and the registry
 * that loads, lists and copies them. loadRules clears the set and then fills it again, so each
 * load replaces the previous rules, while copyRules and collectKeys return snapshots. The set is
 * copy-on-write, so readers iterate a stable view while a load runs on another thread, though they
 * may see it partly filled. Accessors go through CrashGuard and return null when it reports the
 * class disabled or a Throwable is caught.
 */
package app.rules;

import guard.CrashGuard;
import text.StringTools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventFilterRule {
    public static final RuleRegistry registry = new RuleRegistry();
    /**
     * EventFilterRule defines no equals or hashCode, so set membership goes by identity and two
     * rules with the same key can both be present.
     */
    private static final Set<EventFilterRule> allRules = new CopyOnWriteArraySet<>();
    private final String key;
    private final String value;
    private final List<String> tokens;

    public static final class RuleRegistry {
        private RuleRegistry() {
        }

        // Each entry maps a rule key to an object with comma-separated "k" tokens and a "v" value.
        private final void parseRules(JSONObject json) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject rule = json.optJSONObject(key);
                if (rule != null) {
                    String k = rule.optString("k");
                    String v = rule.optString("v");
                    // optString gives an empty string for a missing field, so an entry without "k"
                    // is skipped, while a missing "v" still yields a rule.
                    if (k.length() != 0) {
                        Set<EventFilterRule> rules = EventFilterRule.getAllRules();
                        // Given {"a":{"k":"x,y","v":"1"}}, this adds a rule with key a and value
                        // 1, whose tokens come from passing "x,y" to StringTools.split with a
                        // comma delimiter.
                        rules.add(new EventFilterRule(key, StringTools.split(k, new String[]{","}, false, 0, 6, null), v));
                    }
                }
            }
        }

        public final Set<String> collectKeys() {
            HashSet<String> hashSet = new HashSet<>();
            Iterator<EventFilterRule> it = EventFilterRule.getAllRules().iterator();
            while (it.hasNext()) {
                hashSet.add(it.next().getKey());
            }
            return hashSet;
        }

        public final Set<EventFilterRule> copyRules() {
            // A new HashSet, so adding to or removing from the result leaves the registry
            // unchanged.
            return new HashSet<>(EventFilterRule.getAllRules());
        }

        public final void loadRules(String rulesFromServer) {
            try {
                // Clearing before parsing means malformed JSON leaves the set empty rather than
                // keeping the old rules.
                EventFilterRule.getAllRules().clear();
                parseRules(new JSONObject(rulesFromServer));
            } catch (JSONException unused) {
            }
        }
    }

    public static final Set<EventFilterRule> getAllRules() {
        if (CrashGuard.isDisabled(EventFilterRule.class)) {
            return null;
        }
        try {
            return allRules;
        } catch (Throwable th) {
            CrashGuard.handle(th, EventFilterRule.class);
            return null;
        }
    }

    public final List<String> getTokens() {
        if (CrashGuard.isDisabled(this)) {
            return null;
        }
        try {
            // Returns a fresh list, so callers cannot change the rule's own tokens.
            return new ArrayList<>(this.tokens);
        } catch (Throwable th) {
            CrashGuard.handle(th, this);
            return null;
        }
    }

    public final String getKey() {
        if (CrashGuard.isDisabled(this)) {
            return null;
        }
        try {
            return this.key;
        } catch (Throwable th) {
            CrashGuard.handle(th, this);
            return null;
        }
    }

    public final String getValue() {
        if (CrashGuard.isDisabled(this)) {
            return null;
        }
        try {
            return this.value;
        } catch (Throwable th) {
            CrashGuard.handle(th, this);
            return null;
        }
    }

    private EventFilterRule(String key, List<String> tokens, String value) {
        this.key = key;
        this.value = value;
        this.tokens = tokens;
    }
}
