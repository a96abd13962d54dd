/*
 * Remembers which ids were sent today in the "fsinv" preferences file, stored as one comma-joined
 * string with the time of the last save. load reads the list back only if the last save was under
 * 24 hours ago and on the same day of year; otherwise it starts empty. save merges new ids without
 * duplicates and rewrites both values. getUids and size load lazily, so the list is read once per
 * instance and then kept in memory.
 */
package app.core2;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class SentUidTracker {

    private Context context;

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    /**
     * Raw list of String ids; save casts it to ArrayList<String> when iterating.
     */
    private ArrayList uids;

    public SentUidTracker(Context ctx) {
        context = ctx;
        prefs = context.getSharedPreferences("fsinv", Context.MODE_PRIVATE);
    }

    public int size() {
        return getUids().size();
    }

    public ArrayList getUids() {
        if (uids == null) {
            load();
        }
        return uids;
    }

    public void load() {
        Calendar calNow = Calendar.getInstance();
        long nowMs = calNow.getTimeInMillis();
        int dayOfYearToday = calNow.get(Calendar.DAY_OF_YEAR);

        long lastSentTs = prefs.getLong("last_sent_ts", 0);
        Calendar calLastSent = Calendar.getInstance();
        calLastSent.setTimeInMillis(lastSentTs);
        int dayOfYearLastSent = calLastSent.get(Calendar.DAY_OF_YEAR);

        long diffSeconds = ((nowMs - lastSentTs) / 1000);

        String uidsPref = null;

        // Both checks are needed. The day-of-year check alone would match the same date a year
        // apart, and the 24-hour check alone would span midnight. E.g. a save at 23:00 and a load
        // at 01:00 are 2 hours apart but on different days, so the list resets.
        if (diffSeconds < 24*60*60 && dayOfYearLastSent == dayOfYearToday) {
            uidsPref = prefs.getString("uids", "");
        }

        if (uidsPref != null) {
            String[] uidArr = uidsPref.split(",");
            uids = new ArrayList<>(Arrays.asList(uidArr));
        }
        else {
            uids = new ArrayList<>();
        }
    }

    public void save(ArrayList inviteUids) {
        if (uids == null) {
            load();
        }

        // The editor is created once and reused for later saves.
        if (editor == null) {
            editor = prefs.edit();
        }

        // Unchecked cast: inviteUids must hold only Strings, or iteration throws
        // ClassCastException.
        for (String id : (ArrayList<String>) inviteUids) {
            if (!uids.contains(id)) {
                uids.add(id);
            }
        }

        // Builds "id1,id2,..." by appending a comma after each id and then cutting the trailing
        // one; an empty list stays an empty string.
        String uidsStr = "";
        for (String id : (ArrayList<String>) uids) {
            uidsStr += id + ",";
        }
        if (uidsStr.length() > 0) {
            uidsStr = uidsStr.substring(0, uidsStr.length()-1);
        }

        // Stamping the time on each save restarts the 24-hour window, while the same-day check
        // still clears the list after midnight.
        long nowMs = Calendar.getInstance().getTimeInMillis();

        editor.putLong("last_sent_ts", nowMs);
        editor.putString("uids", uidsStr);
        editor.apply();
    }

}
