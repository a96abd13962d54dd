/*
 * Holds the enabled pack types read from PACK_TYPES, ordered by ORD then TID, in a map keyed by
 * tid, and writes type rows during a content sync. The constructor loads once; reload reads again
 * and posts PACK_TYPES_UPDATED. getPrioritizedTypesList keeps the types that have a priority for a
 * locale, sorts them by it, and can drop types whose pack list from Game.packs is empty.
 */
package com.telvevel.logocore.models.viewModels;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.core2.AppEvent;
import app.core2.EventBus;
import app.db.DatabaseHolder;

import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.types.PackType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

/**
 * The enabled pack types of the content database, keyed by tid in their order.
 */
public class PackTypesViewModel {
    /**
     * LinkedHashMap keeps insertion order, and load inserts in ORD, TID order, so values()
     * iterates in that order.
     */
    private final LinkedHashMap<Integer, PackType> types = new LinkedHashMap<>();

    public PackTypesViewModel() {
        load();
    }

    /** Saves one pack-type row of a content sync. */
    public static void sync_dbSave(SQLiteDatabase db, PackType type) {
        ContentValues values = new ContentValues();
        values.put("TID", type.getTid());
        values.put("NAME", type.getName());
        values.put("FULL_NAME", type.getFullName());
        values.put("FULL_NAME_P", type.getFullNameP());
        values.put("UNLOCK_SCORE", type.getUnlockScore());
        values.put("UNLOCK_TID", type.getUnlockTid());
        values.put("UNLOCK_PACKS_COMPLETE", type.getUnlockPacksComplete());
        values.put("PRIORITY_LOCALES", type.getPriorityLocalesStr());
        values.put("COLOR", type.getColor());
        values.put("IMAGE", type.getImage());
        values.put("ENABLED", type.getEnabled());
        values.put("OPTIONS", type.getOptions());
        values.put("ORD", type.getOrder());
        db.insertWithOnConflict("PACK_TYPES", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void reload() {
        load();
        EventBus.post(AppEvent.PACK_TYPES_UPDATED);
    }

    /** tid → type, in the types' order. */
    public LinkedHashMap<Integer, PackType> getTypeList() {
        // The live map, not a copy; a later reload clears and refills this same object.
        return types;
    }

    public PackType getByTid(int tid) {
        return types.get(tid);
    }

    public boolean has(int tid) {
        return types.containsKey(tid);
    }

    public boolean hasMultiple() {
        return types.size() > 1;
    }

    /** The name of a type; "" when unknown. */
    public String getNameById(int tid) {
        PackType type = types.get(tid);
        return type != null ? type.getName() : "";
    }

    /** The colour name of a type (as in the drawable names); "" when unknown. */
    public String getColor(int tid) {
        PackType type = types.get(tid);
        return type != null ? type.getColor() : "";
    }

    /** The type as stored, with the content's own (English) names. */
    public PackType getEnglishType(int tid) {
        return getByTid(tid);
    }

    public ArrayList<PackType> getPrioritizedTypesList(String lang) {
        return getPrioritizedTypesList(lang, false);
    }

    /**
     * The types with a priority for the locale (exact or wildcard), by that priority and then by
     * order; all types in order when none has one. With sanitize, types without packs are left out.
     */
    public ArrayList<PackType> getPrioritizedTypesList(String lang, boolean sanitize) {
        ArrayList<PackType> prioritized = new ArrayList<>();
        for (PackType type : types.values()) {
            // A type is kept only when findPriorityLocale finds an entry for lang.
            if (type.findPriorityLocale(lang) != null) {
                prioritized.add(type);
            }
        }
        // No type has a priority for this locale, so every type is returned in ORD order.
        if (prioritized.isEmpty()) {
            prioritized.addAll(types.values());
        } else {
            // Collections.sort is stable, so types with equal priority keep their ORD order; e.g.
            // A (order 1, priority 2) and B (order 2, priority 1) come out as B, A.
            Collections.sort(prioritized, (a, b) -> Integer.compare(
                    a.findPriorityLocale(lang).getPriority(), b.findPriorityLocale(lang).getPriority()));
        }
        if (sanitize) {
            ArrayList<PackType> withPacks = new ArrayList<>();
            for (PackType type : prioritized) {
                // A type whose pack list is empty is left out of the sanitized result.
                if (!Game.packs.getPacksListByType(type.getTid()).isEmpty()) {
                    withPacks.add(type);
                }
            }
            return withPacks;
        }
        return prioritized;
    }

    private void load() {
        LinkedHashMap<Integer, PackType> loaded = new LinkedHashMap<>();
        SQLiteDatabase db = DatabaseHolder.getInstance().getDatabase();
        // Keeps only rows whose ENABLED is "y" in any letter case; the ORD, TID ordering fixes the
        // map's order.
        try (Cursor c = db.query("PACK_TYPES", null, "LOWER(ENABLED) = ?", new String[] {"y"}, null, null, "ORD, TID")) {
            while (c.moveToNext()) {
                // Columns are looked up by name since the query selects all of them;
                // getColumnIndexOrThrow throws if one is absent.
                PackType type = new PackType(c.getInt(c.getColumnIndexOrThrow("TID")), c.getString(c.getColumnIndexOrThrow("NAME")),
                        c.getString(c.getColumnIndexOrThrow("FULL_NAME")), c.getString(c.getColumnIndexOrThrow("FULL_NAME_P")),
                        c.getInt(c.getColumnIndexOrThrow("UNLOCK_SCORE")), c.getInt(c.getColumnIndexOrThrow("UNLOCK_TID")),
                        c.getInt(c.getColumnIndexOrThrow("UNLOCK_PACKS_COMPLETE")), c.getString(c.getColumnIndexOrThrow("PRIORITY_LOCALES")),
                        c.getString(c.getColumnIndexOrThrow("COLOR")), c.getString(c.getColumnIndexOrThrow("IMAGE")),
                        c.getString(c.getColumnIndexOrThrow("ENABLED")), c.getString(c.getColumnIndexOrThrow("OPTIONS")),
                        c.getInt(c.getColumnIndexOrThrow("ORD")));
                loaded.put(type.getTid(), type);
            }
        } finally {
            DatabaseHolder.getInstance().release();
        }
        // The new map is built outside the lock, then swapped in by clear plus putAll under it.
        synchronized (types) {
            types.clear();
            types.putAll(loaded);
        }
    }
}
