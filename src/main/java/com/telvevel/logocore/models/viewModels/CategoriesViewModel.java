/*
 * Caches category names from the CATEGORIES table, keyed by cid, and writes category rows during a
 * content sync. loadData fills a new SparseArray and swaps it into the volatile field only after
 * the read ends, so getNameById sees either the old or the new set in full.
 */
package com.telvevel.logocore.models.viewModels;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import app.db.DatabaseHolder;

import com.telvevel.logocore.models.types.Category;

/**
 * The logo categories of the content database, by id.
 */
public class CategoriesViewModel {
    private volatile SparseArray<String> names = new SparseArray<>();

    /** Saves one category row of a content sync. */
    public static void sync_dbSave(SQLiteDatabase db, Category category) {
        ContentValues values = new ContentValues();
        values.put("CID", category.getCid());
        values.put("NAME", category.getName());
        // CONFLICT_REPLACE replaces any row that clashes on a unique or primary key rather than
        // failing the insert.
        db.insertWithOnConflict("CATEGORIES", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void loadData() {
        SparseArray<String> loaded = new SparseArray<>();
        SQLiteDatabase db = DatabaseHolder.getInstance().getDatabase();
        try (Cursor c = db.query("CATEGORIES", new String[] {"CID", "NAME"}, null, null, null, null, null)) {
            while (c.moveToNext()) {
                loaded.put(c.getInt(0), c.getString(1));
            }
        } finally {
            // In finally, so release follows getDatabase even when the query throws.
            DatabaseHolder.getInstance().release();
        }
        names = loaded;
    }

    /** The name of a category; "" when unknown. */
    public String getNameById(int cid) {
        return names.get(cid, "");
    }
}
