/*
 * Tests ConfigManager's values before any remote config, after a RemoteConfig snapshot is applied,
 * and after the singleton is rebuilt. restart clears the static instance field by reflection, so
 * the next getInstance builds a new object, as a new process would; it runs before and after each
 * test. The snapshot helper serves each key from a JSONObject, so only the keys a test puts in
 * differ from the defaults.
 */
package com.telvevel.logocore.models.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.platform.RemoteConfig;

/** Defaults before any remote config, what a remote snapshot changes, and that it outlives a restart. */
@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A new process: the singleton is created anew. */
    private static void restart() throws Exception {
        Field instance = ConfigManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The next test class starts the app with a fresh configuration. */
    @After
    public void tearDown() throws Exception {
        restart();
    }

    @Before
    public void setUp() throws Exception {
        restart();
    }

    @Test
    public void defaultsBeforeAnyRemoteConfig() {
        ConfigManager config = ConfigManager.getInstance();
        assertFalse(config.isMultiplayerStandaloneMode());
        assertTrue(config.isMultiplayerModeActive());
        assertEquals("http://localhost:8787/", config.getApiBaseUrl());
        assertEquals("v1/", config.getApiVersion());
        assertEquals("http://localhost:8787/cdn/", config.getCdnUrl());
        assertEquals("http://localhost:8788/", config.getSocketUrl());
        assertFalse(config.getParseServer().isEmpty());
        assertEquals("", config.getCdnUrl2());
        assertEquals(300, config.getLogoImageSizeLarge().x);
    }

    @Test
    public void remoteConfigOverridesKnownKeysAndIsCached() throws Exception {
        ConfigManager config = ConfigManager.getInstance();
        config.init(context);
        // A one-element array, because the lambda may not assign a captured local; it records
        // whether applyRemoteConfigs called the load callback.
        boolean[] told = {false};
        config.setConfigLoadCallback(() -> told[0] = true);

        JSONObject remote = new JSONObject()
                .put("multiplayer_standalone_mode", true)
                .put("first_hint_cost", 5)
                .put("sales_multiplier", 1.5)
                .put("cdn_url", "http://cdn.test/")
                .put("update_bad_versions", new JSONObject().put("versions", new JSONArray().put(3)));
        config.applyRemoteConfigs(snapshot(remote));

        assertTrue(told[0]);
        assertTrue(config.isMultiplayerStandaloneMode());
        assertEquals(5, config.getFirstHintCost());
        assertEquals(1.5, config.getSalesMultiplier(), 0);
        assertEquals("http://cdn.test/", config.getCdnUrl());
        // second_hint_cost is absent from the snapshot, so it keeps its default of 2.
        assertEquals(2, config.getSecondHintCost());

        // The new instance gets no snapshot: init reads back what applying the snapshot stored,
        // including the nested update_bad_versions object.
        restart();
        ConfigManager next = ConfigManager.getInstance();
        next.init(context);
        assertTrue(next.isMultiplayerStandaloneMode());
        assertEquals(5, next.getFirstHintCost());
        assertEquals(1.5, next.getSalesMultiplier(), 0);
        assertEquals(3, next.getUpdateBadVersions().getJSONArray("versions").getInt(0));
    }

    /** A remote snapshot over a JSON object. */
    private static RemoteConfig snapshot(JSONObject values) {
        return new RemoteConfig() {
            // The org.json opt methods return the given default when the key is missing.
            public long getLong(String key, long def) { return values.optLong(key, def); }
            // Because of has(), a key that is present but is not an array yields null from
            // optJSONArray rather than the default; only an absent key falls back.
            public JSONArray getJsonArray(String key, JSONArray def) { return values.has(key) ? values.optJSONArray(key) : def; }
            public JSONObject getJsonObject(String key) { return values.optJSONObject(key); }
            public double getDouble(String key, double def) { return values.optDouble(key, def); }
            public int getInt(String key, int def) { return values.optInt(key, def); }
            public JSONObject getJsonObjectOrDefault(String key, JSONObject def) { return values.has(key) ? values.optJSONObject(key) : def; }
            public boolean getBoolean(String key, boolean def) { return values.optBoolean(key, def); }
            public String getString(String key, String def) { return values.optString(key, def); }
        };
    }
}
