package com.telvevel.logocore.models.viewModels;

import android.content.Context;
import android.content.SharedPreferences;

import app.context.AppContext;
import app.core.AssetIndex;
import app.core.FileUtils;
import app.core2.AppEvent;
import app.core2.AppUtils;
import app.core2.EventBus;

import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.sync.GameData;
import com.telvevel.logocore.models.sync.KBGameData;
import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.models.user.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * The daily puzzle: one logo a day from the daily logos of the content database, in turn from the
 * player's first day. It unlocks once the player has solved enough logos, and is available while
 * today's logo is not solved.
 */
public class DailyPuzzleViewModel {
    private static final String PREF_FIRST_DAY = "daily_puzzle_first_day";

    /** Set when the player opened the app from the daily reminder; the home screen clears it. */
    public boolean reminderClicked;

    private ArrayList<Logo> dailies = new ArrayList<>();
    private int dailyNumber;

    public void init() {
        load();
    }

    /** Recomputes today's puzzle; posts DAILY_UPDATED. */
    public void update() {
        load();
        EventBus.post(AppEvent.DAILY_UPDATED);
    }

    /** Today's logo; null when the content has no daily logos. */
    public Logo getLogo() {
        // Wraps through the daily logos in turn: with 3 dailies, day 7 shows index 7 % 3 = 1.
        return dailies.isEmpty() ? null : dailies.get(dailyNumber % dailies.size());
    }

    public Logo getCurrentDaily() {
        return getLogo();
    }

    /** The logos of the next days, tomorrow first. */
    public ArrayList<Logo> getNextDaily(int days) {
        ArrayList<Logo> next = new ArrayList<>();
        for (int i = 1; i <= days && !dailies.isEmpty(); i++) {
            // Days past the end wrap to the start: with 3 dailies on day 2, tomorrow is index 0.
            // An empty list gives an empty result.
            next.add(dailies.get((dailyNumber + i) % dailies.size()));
        }
        return next;
    }

    /** Days since the player's first daily puzzle; 0 on the first. */
    public int getDailyNumber() {
        return dailyNumber;
    }

    public boolean isDailyUnlocked() {
        return User.getInstance().getSpStats().getLogosSolved() >= ConfigManager.getInstance().getDailyPuzzleUnlockAmount();
    }

    public boolean isDailyAvailable() {
        Logo logo = getLogo();
        // Without KB game data, today's logo counts as unsolved, so the puzzle stays available.
        return logo != null && isDailyUnlocked() && !(GameData.getInstance().getKBGameData() != null
                && KBGameData.isLogoSolved(logo));
    }

    /** Today's image is bundled or downloaded, so the puzzle opens offline. */
    public boolean isDailyImageDownloaded() {
        Logo logo = getLogo();
        if (logo == null) {
            return false;
        }
        String url = logo.getImageUrl();
        return AssetIndex.getInstance().isCached(url) || FileUtils.isNonEmptyFile(FileUtils.toLocalImagePath(url));
    }

    /** Seconds until the next puzzle (local midnight); 0 or less once it is due. */
    public long getTimeUntilNextDaily() {
        // The end of today as a local day number, in seconds, minus local now. At 22:00 local this
        // is 7200. dailyNumber is fixed at the last load, so after midnight without a reload the
        // result is 0 or negative.
        return TimeUnit.DAYS.toSeconds(firstDay() + dailyNumber + 1) - TimeUnit.MILLISECONDS.toSeconds(localMillis());
    }

    public String getTimeTillDailyUnlockText() {
        return getTimeTillDailyUnlockText(getTimeUntilNextDaily());
    }

    public String getTimeTillDailyUnlockText(long seconds) {
        return AppUtils.formatClockTime(seconds);
    }

    public String getTimeTillDailyUnlockShortText() {
        long millis = TimeUnit.SECONDS.toMillis(getTimeUntilNextDaily());
        String text = AppUtils.formatLargestUnit(millis);
        // When the largest-unit text is empty, it falls back to minutes and seconds.
        return text.isEmpty() ? AppUtils.formatMinutesSeconds(millis) : text;
    }

    public void setDailyPuzzleReminderClicked() {
        reminderClicked = true;
    }

    /** The name with only its free letters shown and '_' for every other letter or digit. */
    public static String getLogoFreeLettersUnderscored(Logo logo) {
        StringBuilder text = new StringBuilder();
        int bit = 0;
        for (char ch : logo.getName().toCharArray()) {
            if (Character.isLetterOrDigit(ch)) {
                // Bit i of the free-letter mask belongs to the i-th letter or digit. Spaces and
                // punctuation use no bit, so "A-B" with mask 0b10 gives "_-B".
                text.append((logo.getFreeHintLetters() & (1 << bit)) != 0 ? ch : '_');
                bit++;
            } else {
                text.append(ch);
            }
        }
        return text.toString();
    }

    private void load() {
        dailies = LogosViewModel.queryLogos(" WHERE l.DAILY = ?", new String[] {"1"});
        // Clamped at 0 so a clock set back before the first day still shows day 0.
        dailyNumber = (int) Math.max(0, today() - firstDay());
    }

    /** The player's first day of daily puzzles, stored on first use. */
    private static long firstDay() {
        SharedPreferences prefs = AppContext.getContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        if (!prefs.contains(PREF_FIRST_DAY)) {
            // The first call fixes the start day. apply() writes in the background, but the read
            // below already sees the new value in memory.
            prefs.edit().putLong(PREF_FIRST_DAY, today()).apply();
        }
        return prefs.getLong(PREF_FIRST_DAY, today());
    }

    /** Today as a day number in the local time zone. */
    private static long today() {
        return TimeUnit.MILLISECONDS.toDays(localMillis());
    }

    private static long localMillis() {
        long now = System.currentTimeMillis();
        // The zone offset at this instant, DST included, is added so day boundaries fall on local
        // midnight, not UTC midnight.
        return now + Calendar.getInstance().getTimeZone().getOffset(now);
    }
}
