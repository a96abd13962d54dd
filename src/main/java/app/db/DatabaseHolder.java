package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.core2.Logger;
import app.core2.LowDiskSpaceException;

import com.google.gson.Gson;
import com.telvevel.logocore.models.responses.ContentSyncResponse;
import com.telvevel.logocore.models.types.Category;
import com.telvevel.logocore.models.types.Language;
import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.models.types.Pack;
import com.telvevel.logocore.models.types.PackType;
import com.telvevel.logocore.models.types.PackTypeStats;
import com.telvevel.logocore.models.viewModels.CategoriesViewModel;
import com.telvevel.logocore.models.viewModels.LanguagesViewModel;
import com.telvevel.logocore.models.viewModels.LogosViewModel;
import com.telvevel.logocore.models.viewModels.PackTypesStatsViewModel;
import com.telvevel.logocore.models.viewModels.PackTypesViewModel;
import com.telvevel.logocore.models.viewModels.PacksViewModel;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Owns the SQLite content database: pack types, their score statistics, packs, logos and their
 * translations, categories and languages. A new database is filled from the bundled content
 * (assets/prepackaged/content.json, in the form of a content-sync reply), so the app plays its
 * bundled packs before any sync.
 */
public class DatabaseHolder extends SQLiteOpenHelper {
    private static final String TAG = "DatabaseHolder";
    private static final String DB_NAME = "content.db";
    /**
     * Stays 1 while onUpgrade is empty. Raising it would call that empty upgrade and keep the
     * existing tables and rows unchanged.
     */
    private static final int DB_VERSION = 1;
    /** Free bytes needed to create the database. */
    private static final long MIN_FREE_BYTES = 5 * 1024 * 1024;
    /** The bundled content, a content-sync reply. */
    public static final String PREPACKAGED_CONTENT = "prepackaged/content.json";

    /**
     * onCreate runs these in order inside the helper's creation transaction, so a failing
     * statement leaves no partial schema. LOGOS_LANGS holds one row per logo and language.
     */
    private static final String[] SCHEMA = {
        "CREATE TABLE PACK_TYPES (TID INTEGER PRIMARY KEY, NAME TEXT, FULL_NAME TEXT, FULL_NAME_P TEXT,"
            + " UNLOCK_SCORE INTEGER, UNLOCK_TID INTEGER, UNLOCK_PACKS_COMPLETE INTEGER,"
            + " PRIORITY_LOCALES TEXT, COLOR TEXT, IMAGE TEXT, ENABLED TEXT, OPTIONS TEXT, ORD INTEGER)",
        "CREATE TABLE TYPES_STATS (TID INTEGER PRIMARY KEY, MEAN REAL, STD_DEV REAL, TOTAL INTEGER,"
            + " BREAKDOWN TEXT)",
        "CREATE TABLE PACKS (PID INTEGER PRIMARY KEY, TID INTEGER, LANG TEXT, NAME TEXT,"
            + " LOGOS_COUNT INTEGER, ORD INTEGER, UNLOCK_SCORE INTEGER, UNLOCK_LEVEL INTEGER,"
            + " IMAGE TEXT, ENABLED TEXT, OPTIONS TEXT)",
        "CREATE TABLE LOGOS (LID INTEGER PRIMARY KEY, PID INTEGER, CID INTEGER, ORD INTEGER, LANG TEXT,"
            + " NAME TEXT, HINTS TEXT, CLUES TEXT, FREE_HINT_LETTERS INTEGER, SHOWN_LETTERS INTEGER,"
            + " ANSWER_OPTIONS TEXT, IMAGE TEXT, ANSWER_IMAGE TEXT, LINK TEXT, RATING INTEGER,"
            + " AWARDED_HINTS INTEGER, DAILY INTEGER)",
        "CREATE TABLE LOGOS_LANGS (LID INTEGER, LANG TEXT, NAME TEXT, HINTS TEXT, CLUES TEXT,"
            + " FREE_HINT_LETTERS INTEGER, SHOWN_LETTERS INTEGER, ANSWER_OPTIONS TEXT,"
            + " PRIMARY KEY (LID, LANG))",
        "CREATE TABLE CATEGORIES (CID INTEGER PRIMARY KEY, NAME TEXT)",
        "CREATE TABLE LANGUAGES (ID TEXT PRIMARY KEY, NAME TEXT, ALPHABET TEXT, RTL INTEGER)",
    };

    /**
     * Null until init succeeds.
     */
    private static DatabaseHolder instance;

    private final Context context;
    /**
     * The number of getDatabase calls not yet released. The database closes when this reaches
     * zero.
     */
    private int openCount;

    private DatabaseHolder(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /**
     * Opens the database, creating and filling it on the first start.
     *
     * @throws LowDiskSpaceException when there is no room to create it
     */
    public static synchronized void init(Context context) throws LowDiskSpaceException {
        // The stored context is always the application one, so a repeat call with any context of
        // the same application returns early.
        if (instance != null && instance.context == context.getApplicationContext()) {
            return;
        }
        File file = context.getDatabasePath(DB_NAME);
        File dir = file.getParentFile();
        // Only the first creation is checked: an existing file skips the check, and so does a null
        // parent or a failed mkdirs. The directory is created first because getUsableSpace returns
        // 0 for a path that does not exist. 5 * 1024 * 1024 is 5,242,880 bytes.
        if (!file.exists() && dir != null && (dir.exists() || dir.mkdirs()) && dir.getUsableSpace() < MIN_FREE_BYTES) {
            throw new LowDiskSpaceException(new IOException("Free space below " + MIN_FREE_BYTES + " bytes"));
        }
        instance = new DatabaseHolder(context.getApplicationContext());
        // The holder's own reference keeps the database open while the process runs.
        instance.getDatabase();
    }

    public static DatabaseHolder getInstance() {
        return instance;
    }

    /** The writable database; each call is paired with a {@link #release()}. */
    public synchronized SQLiteDatabase getDatabase() {
        // The count goes up before the open, so it still rises when getWritableDatabase throws.
        openCount++;
        // The first call runs onCreate, which creates the tables and reads the bundled content.
        return getWritableDatabase();
    }

    /** Closes the database once every {@link #getDatabase()} is released. */
    public synchronized void release() {
        // Releases beyond the open count are ignored, so the count never goes below zero.
        if (openCount > 0 && --openCount == 0) {
            // A later getDatabase reopens the database through the helper.
            close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String statement : SCHEMA) {
            db.execSQL(statement);
        }
        // Runs after every table exists, because the saves write into those tables.
        loadPrepackagedContent(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Saves the bundled content the way a content sync saves its reply. */
    private void loadPrepackagedContent(SQLiteDatabase db) {
        ContentSyncResponse content;
        // Naming UTF-8 keeps the reading independent of the device's default charset.
        try (Reader reader = new InputStreamReader(context.getAssets().open(PREPACKAGED_CONTENT), "UTF-8")) {
            content = new Gson().fromJson(reader, ContentSyncResponse.class);
        } catch (IOException e) {
            // A missing or unreadable asset still lets creation succeed, with empty tables.
            Logger.error(TAG, "No prepackaged content: " + e);
            return;
        }
        for (PackType type : content.getTypes()) {
            PackTypesViewModel.sync_dbSave(db, type);
        }
        for (PackTypeStats stats : content.getTypesStats()) {
            PackTypesStatsViewModel.sync_dbSave(db, stats);
        }
        for (Pack pack : content.getPacks()) {
            PacksViewModel.sync_dbSave(db, pack);
        }
        for (Logo logo : content.getLogos()) {
            LogosViewModel.sync_dbSave(db, logo);
        }
        for (Category category : content.getCategories()) {
            CategoriesViewModel.sync_dbSave(db, category);
        }
        for (Language language : content.getLanguages()) {
            LanguagesViewModel.sync_dbSave(db, language);
        }
    }
}
