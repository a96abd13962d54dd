package com.telvevel.logocore.models.viewModels;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.DatabaseHolder;

import com.telvevel.logocore.models.types.Language;

import java.util.HashMap;

/**
 * The content languages of the database: alphabet and writing direction per language code.
 */
public class LanguagesViewModel {
    /** Used for a language the database does not know. */
    public static final Language ENGLISH = new Language("en", "English", "ABCDEFGHIJKLMNOPQRSTUVWXYZ", false);

    /** Saves one language row of a content sync. */
    public static void sync_dbSave(SQLiteDatabase db, Language language) {
        // A conflicting row is replaced by this one, so syncing the same language again overwrites
        // it.
        ContentValues values = new ContentValues();
        values.put("ID", language.getId());
        values.put("NAME", language.getName());
        values.put("ALPHABET", language.getAlphbet());
        values.put("RTL", language.isRTL() ? 1 : 0);
        db.insertWithOnConflict("LANGUAGES", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private final HashMap<String, Language> languages = new HashMap<>();

    public LanguagesViewModel() {
        load();
    }

    /**
     * The language of a code; English when the database has no such language. A code not seen
     * before reads the table again, since a sync may have added it.
     */
    public synchronized Language getLanguageById(String lang) {
        // A code seen before, including one that fell back to English, never reads the table
        // again.
        if (!languages.containsKey(lang)) {
            // Reads the whole table and puts every row again, overwriting languages already
            // cached.
            load();
            if (!languages.containsKey(lang)) {
                // The English fallback is cached under this code, so later calls for it skip the
                // table read.
                languages.put(lang, ENGLISH);
            }
        }
        return languages.get(lang);
    }

    private synchronized void load() {
        SQLiteDatabase db = DatabaseHolder.getInstance().getDatabase();
        try (Cursor c = db.query("LANGUAGES", new String[] {"ID", "NAME", "ALPHABET", "RTL"}, null, null, null, null, null)) {
            while (c.moveToNext()) {
                languages.put(c.getString(0), new Language(c.getString(0), c.getString(1), c.getString(2), c.getInt(3) == 1));
            }
        } finally {
            // Every getDatabase is paired with release here, also when the query throws.
            DatabaseHolder.getInstance().release();
        }
    }
}
