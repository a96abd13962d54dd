/*
 * Caches per-type score statistics (mean, standard deviation, total and a breakdown string) from
 * TYPES_STATS keyed by tid, and saves rows during a content sync. loadData reads every row into a
 * new SparseArray and then replaces the volatile field in one assignment, so getTypeStats never
 * sees a half-filled map; before the first loadData it returns null for every tid.
 */
package com.telvevel.logocore.models.viewModels;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import app.db.DatabaseHolder;

import com.telvevel.logocore.models.types.PackTypeStats;

/**
 * The players' score distribution per pack type, from the content database.
 */
public class PackTypesStatsViewModel {
    private volatile SparseArray<PackTypeStats> stats = new SparseArray<>();

    /** Saves one row of the "typesStats" section of a content sync. */
    public static void sync_dbSave(SQLiteDatabase db, PackTypeStats typeStats) {
        ContentValues values = new ContentValues();
        values.put("TID", typeStats.getTid());
        values.put("MEAN", typeStats.getMean());
        values.put("STD_DEV", typeStats.getStandardDeviation());
        values.put("TOTAL", typeStats.getTotal());
        values.put("BREAKDOWN", typeStats.getBreakDownString());
        db.insertWithOnConflict("TYPES_STATS", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void loadData() {
        SparseArray<PackTypeStats> loaded = new SparseArray<>();
        SQLiteDatabase db = DatabaseHolder.getInstance().getDatabase();
        try (Cursor c = db.query("TYPES_STATS", new String[] {"TID", "MEAN", "STD_DEV", "TOTAL", "BREAKDOWN"},
                null, null, null, null, null)) {
            while (c.moveToNext()) {
                // A NULL BREAKDOWN column becomes "", so PackTypeStats always gets a non-null
                // string.
                loaded.put(c.getInt(0), new PackTypeStats(c.getInt(0), c.getDouble(1), c.getDouble(2), c.getInt(3),
                        c.isNull(4) ? "" : c.getString(4)));
            }
        } finally {
            DatabaseHolder.getInstance().release();
        }
        // Published only after the cursor loop and the release, in a single write.
        stats = loaded;
    }

    /** The statistics of a type, or null when there are none. */
    public PackTypeStats getTypeStats(int tid) {
        return stats.get(tid);
    }
}
