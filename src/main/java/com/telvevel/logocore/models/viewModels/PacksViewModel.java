/*
 * Keeps the enabled packs from PACKS, ordered by ORD then PID, in one list plus one list per pack
 * type, and writes pack rows during a content sync. reload reads the table into a new list first,
 * then refills the main list and each type list in place; type lists are never replaced, so a list
 * a caller took earlier shows the new content. Readers lock the list they iterate. The other
 * methods count logos, find locked or completed packs, split packs for download and keep a
 * per-pack retry counter in shared preferences.
 */
package com.telvevel.logocore.models.viewModels;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;
import android.util.SparseIntArray;

import app.context.AppContext;
import app.core2.AppEvent;
import app.core2.EventBus;
import app.db.DatabaseHolder;
import app.download.PackDownloader;

import com.telvevel.logocore.models.types.Pack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The enabled packs of the content database, in their order, with lists per pack type. The list of
 * a type is one shared object across reloads, since callers lock on it.
 */
public class PacksViewModel {
    /**
     * Only cleared and refilled, never reassigned, so locking on it stays meaningful across
     * reloads.
     */
    private final List<Pack> packs = new ArrayList<>();
    /**
     * Changed only while holding this; each value list is also locked on its own when filled or
     * read.
     */
    private final HashMap<Integer, List<Pack>> packsByType = new HashMap<>();

    /** Saves one pack row of a content sync. */
    public static void sync_dbSave(SQLiteDatabase db, Pack pack) {
        ContentValues values = new ContentValues();
        values.put("PID", pack.getPid());
        values.put("TID", pack.getTid());
        values.put("LANG", pack.getLang());
        values.put("NAME", pack.getNameEnglish());
        values.put("LOGOS_COUNT", pack.getLogosCount());
        values.put("ORD", pack.getOrder());
        values.put("UNLOCK_SCORE", pack.getUnlockScore());
        values.put("UNLOCK_LEVEL", pack.getUnlockLevelFromServer());
        values.put("IMAGE", pack.getImage());
        values.put("ENABLED", pack.getEnabled());
        values.put("OPTIONS", pack.getOptions());
        db.insertWithOnConflict("PACKS", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void init() {
        reload(false);
    }

    /** Reads the packs again; posts PACKS_UPDATED when notify is set. */
    public void reload(boolean notify) {
        ArrayList<Pack> loaded = new ArrayList<>();
        SQLiteDatabase db = DatabaseHolder.getInstance().getDatabase();
        try (Cursor c = db.query("PACKS", null, "LOWER(ENABLED) = ?", new String[] {"y"}, null, null, "ORD, PID")) {
            while (c.moveToNext()) {
                loaded.add(new Pack(c.getInt(c.getColumnIndexOrThrow("PID")), c.getString(c.getColumnIndexOrThrow("LANG")),
                        c.getInt(c.getColumnIndexOrThrow("TID")), c.getString(c.getColumnIndexOrThrow("NAME")),
                        c.getInt(c.getColumnIndexOrThrow("LOGOS_COUNT")), 0, c.getInt(c.getColumnIndexOrThrow("ORD")),
                        c.getInt(c.getColumnIndexOrThrow("UNLOCK_SCORE")), c.getInt(c.getColumnIndexOrThrow("UNLOCK_LEVEL")),
                        c.getString(c.getColumnIndexOrThrow("IMAGE")), c.getString(c.getColumnIndexOrThrow("ENABLED")),
                        c.getString(c.getColumnIndexOrThrow("OPTIONS"))));
            }
        } finally {
            DatabaseHolder.getInstance().release();
        }
        synchronized (packs) {
            packs.clear();
            packs.addAll(loaded);
        }
        // Holding this keeps getPacksListByType from adding a type list midway through the
        // regroup; the nested call on this is allowed because Java monitors are reentrant.
        synchronized (this) {
            // Lists of types that no longer have packs stay in the map, just empty, so earlier
            // references stay valid.
            for (List<Pack> typeList : packsByType.values()) {
                synchronized (typeList) {
                    typeList.clear();
                }
            }
            for (Pack pack : loaded) {
                List<Pack> typeList = getPacksListByType(pack.getTid());
                synchronized (typeList) {
                    typeList.add(pack);
                }
            }
        }
        if (notify) {
            EventBus.post(AppEvent.PACKS_UPDATED);
        }
    }

    public List<Pack> getPacksList() {
        // The live list, not a copy; callers lock it while iterating, as the methods here do.
        return packs;
    }

    /** The packs of a type: the shared list, which callers lock while they read it. */
    public synchronized List<Pack> getPacksListByType(int tid) {
        List<Pack> typeList = packsByType.get(tid);
        // An unknown tid gets a new empty list that is stored, so repeated calls return the same
        // object and a later reload fills it.
        if (typeList == null) {
            typeList = new ArrayList<>();
            packsByType.put(tid, typeList);
        }
        return typeList;
    }

    public Pack getPack(int pid) {
        synchronized (packs) {
            for (Pack pack : packs) {
                if (pack.getPid() == pid) {
                    return pack;
                }
            }
        }
        // Null for a pid that is not among the enabled packs.
        return null;
    }

    public int getCompletedPacksCountByType(int tid) {
        int count = 0;
        List<Pack> typeList = getPacksListByType(tid);
        synchronized (typeList) {
            for (Pack pack : typeList) {
                if (pack.isCompleted()) {
                    count++;
                }
            }
        }
        return count;
    }

    /** pid → 1 for every enabled pack. */
    public SparseIntArray getEnabledPacksIds() {
        SparseIntArray ids = new SparseIntArray();
        synchronized (packs) {
            for (Pack pack : packs) {
                ids.put(pack.getPid(), 1);
            }
        }
        return ids;
    }

    /** The first locked pack, or null when every pack is unlocked. */
    public Pack getNextPackToUnlock() {
        synchronized (packs) {
            for (Pack pack : packs) {
                if (pack.isLocked()) {
                    return pack;
                }
            }
        }
        return null;
    }

    /** How many times the retry wait of a pack was shortened. */
    public int getPackRetryTimeCounter(int pid) {
        // Kept in the packs-data preference file under one key per pid; 0 when never set.
        return packsData().getInt("retry_time_counter_" + pid, 0);
    }

    public void setPackRetryTimeCounter(int pid, int count) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        packsData().edit().putInt("retry_time_counter_" + pid, count).apply();
    }

    /** first: unlocked packs not downloaded yet; second: the other packs, in list order. */
    public Pair<ArrayList<Pack>, ArrayList<Pack>> getPacksListForDownload() {
        return splitForDownload(getPacksList());
    }

    public Pair<ArrayList<Pack>, ArrayList<Pack>> getPacksListForDownload(int tid) {
        return splitForDownload(getPacksListByType(tid));
    }

    public int getTotalLogoCount() {
        return countLogos(getPacksList());
    }

    public int getTypeLogoCount(int tid) {
        return countLogos(getPacksListByType(tid));
    }

    private static Pair<ArrayList<Pack>, ArrayList<Pack>> splitForDownload(List<Pack> list) {
        ArrayList<Pack> pending = new ArrayList<>();
        ArrayList<Pack> available = new ArrayList<>();
        synchronized (list) {
            for (Pack pack : list) {
                // Only unlocked packs not yet downloaded are pending; e.g. [unlocked and not
                // downloaded, locked, unlocked and downloaded] gives first = [pack 1], second =
                // [pack 2, pack 3].
                if (pack.isUnlocked() && !PackDownloader.getInstance().isDownloaded(pack.getPid())) {
                    pending.add(pack);
                } else {
                    available.add(pack);
                }
            }
        }
        return new Pair<>(pending, available);
    }

    private static int countLogos(List<Pack> list) {
        int count = 0;
        synchronized (list) {
            for (Pack pack : list) {
                // Sums the LOGOS_COUNT stored per pack, not the logo rows actually loaded.
                count += pack.getLogosCount();
            }
        }
        return count;
    }

    private static SharedPreferences packsData() {
        return AppContext.getContext().getSharedPreferences(Pack.PREF_FILE_PACKS_DATA, Context.MODE_PRIVATE);
    }
}
