package com.telvevel.logocore.models.viewModels;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.core2.AppEvent;
import app.core2.EventBus;
import app.db.DatabaseHolder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.models.types.Pack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * The logos of the content database per pack, in their order, with the names, hints and clues of
 * the device language where a translation exists.
 */
public class LogosViewModel {
    /** Sort orders of {@link #getSortedPackLogosArray}. */
    public static final String SORT_SOLVED_FIRST = "solved_first";
    public static final String SORT_SOLVED_LAST = "solved_last";

    private static final Gson GSON = new Gson();

    private final HashMap<Integer, ArrayList<Logo>> logosByPack = new HashMap<>();
    /**
     * pid → the last list getSortedPackLogosArray built. Emptied on every load, since it holds
     * Logo objects of the previous read.
     */
    private final HashMap<Integer, ArrayList<Logo>> buffers = new HashMap<>();

    public LogosViewModel() {
        load();
    }

    /** Saves one logo row of a content sync. */
    public static void sync_dbSave(SQLiteDatabase db, Logo logo) {
        ContentValues values = textValues(logo);
        values.put("PID", logo.getPid());
        values.put("CID", logo.getCid());
        values.put("ORD", logo.getOrder());
        values.put("IMAGE", logo.getImage());
        values.put("ANSWER_IMAGE", logo.getAnswerImage());
        values.put("LINK", logo.getLink());
        values.put("RATING", logo.getRating());
        values.put("AWARDED_HINTS", logo.getAwardedHintsAmount());
        values.put("DAILY", logo.isDaily() ? 1 : 0);
        db.insertWithOnConflict("LOGOS", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Saves one translation of a logo (its lid and lang, and the texts in that language). */
    public static void sync_dbSaveLangs(SQLiteDatabase db, Logo logo) {
        // A translation row holds only the textValues columns. The logo's lid and lang form the
        // row, so a second save in the same language replaces it.
        db.insertWithOnConflict("LOGOS_LANGS", null, textValues(logo), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void reload() {
        load();
        // Posted after the new data is swapped in, so listeners read the reloaded logos.
        EventBus.post(AppEvent.LOGOS_UPDATED);
    }

    /** The logos of a pack in order; empty for an unknown pack. */
    public ArrayList<Logo> getPackLogosArray(int pid) {
        synchronized (logosByPack) {
            ArrayList<Logo> list = logosByPack.get(pid);
            // A copy, so callers may reorder or clear the result without touching the cache.
            return list != null ? new ArrayList<>(list) : new ArrayList<>();
        }
    }

    /**
     * The logos of a pack, solved ones first or last, or in pack order; the list is kept as the
     * pack's buffer. Without refresh the buffer of the pack is handed out again when there is one.
     */
    public ArrayList<Logo> getSortedPackLogosArray(int pid, String sort, boolean refresh) {
        ArrayList<Logo> buffer = getLogoBuffer(pid);
        // The buffer is returned as it is and the sort argument is ignored; only refresh rebuilds
        // it.
        if (!refresh && buffer != null) {
            return buffer;
        }
        ArrayList<Logo> sorted = getPackLogosArray(pid);
        if (SORT_SOLVED_FIRST.equals(sort) || SORT_SOLVED_LAST.equals(sort)) {
            ArrayList<Logo> solved = new ArrayList<>();
            ArrayList<Logo> unsolved = new ArrayList<>();
            // Each group keeps pack order. Example: A (solved), B, C (solved) gives A, C, B for
            // solved first and B, A, C for solved last.
            for (Logo logo : sorted) {
                (logo.isSolved() ? solved : unsolved).add(logo);
            }
            // sorted is a copy from getPackLogosArray, so clearing it leaves logosByPack
            // untouched.
            sorted.clear();
            sorted.addAll(SORT_SOLVED_FIRST.equals(sort) ? solved : unsolved);
            sorted.addAll(SORT_SOLVED_FIRST.equals(sort) ? unsolved : solved);
        }
        synchronized (buffers) {
            buffers.put(pid, sorted);
        }
        return sorted;
    }

    /** The list last handed out for a pack, or null. */
    public ArrayList<Logo> getLogoBuffer(int pid) {
        synchronized (buffers) {
            return buffers.get(pid);
        }
    }

    /** Every image the logos of a pack show: the question and the answer image of each. */
    public ArrayList<String> getAllPackImages(Pack pack) {
        ArrayList<String> urls = new ArrayList<>();
        for (Logo logo : getPackLogosArray(pack.getPid())) {
            urls.add(logo.getImageUrl());
            // The question image is always listed; the answer image only when hasImage is true.
            if (logo.hasImage()) {
                urls.add(logo.getAnswerImageUrl());
            }
        }
        return urls;
    }

    /**
     * The logos matching an extra WHERE clause on the logos table (alias l; its values as args),
     * translated into the device language, in pack order.
     */
    static ArrayList<Logo> queryLogos(String where, String[] args) {
        ArrayList<Logo> logos = new ArrayList<>();
        // The JOIN's "?" comes before any placeholder in where, so the language goes first and the
        // caller's args follow. Example: args {"5"} become {"en", "5"}.
        String[] params = new String[args.length + 1];
        params[0] = Locale.getDefault().getLanguage();
        System.arraycopy(args, 0, params, 1, args.length);
        SQLiteDatabase db = DatabaseHolder.getInstance().getDatabase();
        // where is appended right after the JOIN, so it must begin with a space and a keyword, as
        // in " WHERE l.PID = ?". An empty where returns every logo. The LEFT JOIN keeps logos
        // without a translation, and COALESCE then takes the logo's own texts.
        try (Cursor c = db.rawQuery("SELECT l.LID, l.PID, l.CID, l.ORD, COALESCE(t.LANG, l.LANG),"
                + " COALESCE(t.NAME, l.NAME), COALESCE(t.HINTS, l.HINTS), COALESCE(t.CLUES, l.CLUES),"
                + " COALESCE(t.FREE_HINT_LETTERS, l.FREE_HINT_LETTERS), COALESCE(t.SHOWN_LETTERS, l.SHOWN_LETTERS),"
                + " COALESCE(t.ANSWER_OPTIONS, l.ANSWER_OPTIONS), l.IMAGE, l.ANSWER_IMAGE, l.LINK, l.RATING,"
                + " l.AWARDED_HINTS, l.DAILY FROM LOGOS l LEFT JOIN LOGOS_LANGS t ON t.LID = l.LID AND t.LANG = ?"
                + where + " ORDER BY l.PID, l.ORD, l.LID", params)) {
            while (c.moveToNext()) {
                // Column 10 holds the JSON list that textValues wrote with GSON.toJson.
                ArrayList<String> options = GSON.fromJson(c.getString(10), new TypeToken<ArrayList<String>>() {}.getType());
                logos.add(new Logo(c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3), c.getString(4),
                        c.getString(5), c.getString(6), c.getString(7), c.getInt(8), c.getInt(9), options,
                        c.getString(11), c.getString(12), c.getString(13), c.getInt(14), c.getInt(15), c.getInt(16)));
            }
        } finally {
            DatabaseHolder.getInstance().release();
        }
        return logos;
    }

    private void load() {
        // Built in a local map and swapped in under the lock, so readers never see a half-filled
        // map.
        HashMap<Integer, ArrayList<Logo>> loaded = new HashMap<>();
        for (Logo logo : queryLogos("", new String[0])) {
            ArrayList<Logo> list = loaded.get(logo.getPid());
            if (list == null) {
                list = new ArrayList<>();
                loaded.put(logo.getPid(), list);
            }
            list.add(logo);
        }
        synchronized (logosByPack) {
            logosByPack.clear();
            logosByPack.putAll(loaded);
        }
        synchronized (buffers) {
            buffers.clear();
        }
    }

    /** The columns a translation shares with the logo row. */
    private static ContentValues textValues(Logo logo) {
        ContentValues values = new ContentValues();
        values.put("LID", logo.getLid());
        values.put("LANG", logo.getLang());
        values.put("NAME", logo.getName());
        values.put("HINTS", logo.getHints());
        values.put("CLUES", logo.getClues());
        values.put("FREE_HINT_LETTERS", logo.getFreeHintLetters());
        values.put("SHOWN_LETTERS", logo.getShownLetters());
        values.put("ANSWER_OPTIONS", GSON.toJson(logo.getAnswerOptions()));
        return values;
    }
}
