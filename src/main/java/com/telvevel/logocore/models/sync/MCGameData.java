/*
 * Keeps multiple-choice progress as a list of per-pack records, each with a current attempt and a
 * best attempt, serialized under the key packs. The static helpers get the instance from GameData,
 * find the record by a linear search on the pack id, and delegate to its current or best attempt.
 * When a pack has no record they return defaults such as 0, false, -1 or an empty list. Among the
 * static helpers, only saveCurrentAttempt persists; setPackComplete and setCompletedAt change
 * memory only. Saving uses the same debounced JSON write as KBGameData.
 */
package com.telvevel.logocore.models.sync;

import app.core.JsonUtils;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import app.core2.StatsSubscriber;
import app.core2.Logger;
import app.core2.AppState;

import io.reactivex.disposables.Disposable;

import com.google.gson.annotations.SerializedName;

import android.content.ContentValues;

import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvevel.logocore.models.types.Answer;
import com.telvevel.logocore.models.types.Pack;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class MCGameData
{
    /**
     * Delay in seconds before a non-immediate save; KBGameData uses it as well.
     */
    public static final int MIN_TIME_PREF_SAVE = 5;
    private static final String TAG = "GameData";

    @SerializedName("packs")
    private CopyOnWriteArrayList<MCPackData> packDataList;

    @JsonUtils.SkipJson
    private Disposable saveInstanceDisposable;

    public MCGameData() {
        this.packDataList = new CopyOnWriteArrayList<>();
    }

    /**
     * Maps every stored pack id to its best attempt's correct count, or 0 when there is no best
     * attempt, so such packs still appear.
     */
    public static HashMap<Integer, Integer> calcPacksAnswersCounts() {

        final HashMap<Integer, Integer> answersCount = new HashMap<>();

        for (final MCPackData mcPackData : getInstance().getPackDataList()) {

            final BestAttempt bestAttempt = mcPackData.getBestAttempt();
            final int correct = bestAttempt != null ? bestAttempt.getCorrect() : 0;

            answersCount.put(mcPackData.getId(), correct);

        }

        return answersCount;
    }

    /**
     * Returns 0 for a pack with no record; otherwise returns the current attempt's countdown in
     * seconds.
     */
    public static long calcRetakeAvailableIn(final int packId) {

        final MCPackData mcPackData = getInstance().getPackData(packId);

        if (mcPackData != null) {
            return mcPackData.getCurrentAttempt().calcRetakeAvailableIn();
        }

        return 0;
    }

    /**
     * A pack with no record is left alone; otherwise an unfinished attempt that has reached the
     * pack's logo count is reset.
     */
    public static void checkPackConsistency(final Pack pack) {

        final MCPackData mcPackData = getInstance().getPackData(pack.getPid());

        if (mcPackData != null) {

            mcPackData.getCurrentAttempt().checkConsistency(pack.getLogosCount());

        }

    }

    /**
     * Drops the answer entries but keeps the tallies, the completion flag and the completion time.
     */
    public static void clearPackPlayedLogos(final int packId) {

        final MCPackData mcPackData = getInstance().getPackData(packId);

        if (mcPackData != null) {

            mcPackData.getCurrentAttempt().clearLogos();

        }

    }

    public static long getCompletedAt(final int packId) {

        final MCPackData mcPackData = getInstance().getPackData(packId);

        if (mcPackData != null) {
            return mcPackData.getCurrentAttempt().getCompletedAt();
        }

        return 0;
    }

    public static MCGameData getInstance() {
        return GameData.getInstance().getMCGameData();
    }

    /**
     * Appends a fresh record for an unknown pack id so that later lookups find it.
     */
    private MCPackData getOrCreatePackData(final int packId) {

        final MCPackData mcPackData = getPackData(packId);

        if (mcPackData == null) {
            final MCPackData newPackData = MCPackData.create(packId);
            packDataList.add(newPackData);
            return newPackData;
        }

        return mcPackData;
    }

    private static ArrayList<Answer> getPackAnswersFromList(final int packId, final ArrayList<Answer> answers) {

        //Pack Answers
        final ArrayList<Answer> packAnswers = new ArrayList<>();
        for (final Answer answerData : answers) {
            if (answerData.getPid() == packId) {
                packAnswers.add(answerData);
            }
        }

        return packAnswers;
    }

    public static int getPackBestCorrectCount(final int packId) {

        final MCPackData mcPackData = getInstance().getPackData(packId);

        if (mcPackData != null) {

            final BestAttempt bestAttempt = mcPackData.getBestAttempt();

            if (bestAttempt != null) {
                return bestAttempt.getCorrect();
            }

        }

        return 0;
    }

    /**
     * Reads the current attempt's correct count, not the best attempt's.
     */
    public static int getPackCorrectCount(final int packId) {

        final MCPackData mcPackData = getInstance().getPackData(packId);

        if (mcPackData != null) {
            return mcPackData.getCurrentAttempt().getCorrect();
        }

        return 0;
    }

    /**
     * Scans the raw rows for a matching PID and returns that row's LOGOS_COUNT, or -1 when no row
     * matches.
     */
    private static int getPackLogosCountFromRawList(final int packId, final ArrayList<ContentValues> packs) {

        for (final ContentValues value : packs) {
            int pid = value.getAsInteger("PID");

            if (pid == packId) {
                return value.getAsInteger("LOGOS_COUNT");
            }
        }

        return -1;
    }

    /**
     * For an unknown pack, returns a new list that is not stored, so adding to it records nothing.
     */
    public static CopyOnWriteArrayList<MCLogoData> getPackPlayedLogos(final int packId) {

        final MCPackData mcPackData = getInstance().getPackData(packId);

        if (mcPackData != null) {
            return mcPackData.getCurrentAttempt().getLogos();
        }

        return new CopyOnWriteArrayList<>();
    }

    /**
     * Returns -1 for a pack with no record, which lets isPackStartedAndInProgress tell it apart
     * from a progress of 0.
     */
    public static int getPackProgress(final int packId) {
        final MCPackData mcPackData = getInstance().getPackData(packId);

        if (mcPackData != null) {
            return mcPackData.getCurrentAttempt().getProgress();
        }

        return -1;
    }

    public static int getPackResult(final int packId) {

        final MCPackData mcPackData = getInstance().getPackData(packId);

        if (mcPackData != null) {
            return mcPackData.getCurrentAttempt().getResult();
        }

        return 0;
    }

    public static int getPackRetakes(final int packId) {

        final MCPackData mcPackData = getInstance().getPackData(packId);

        if (mcPackData != null) {
            return mcPackData.getRetakes();
        }

        return 0;
    }

    public static boolean isPackCompleted(final int packId) {

        final MCPackData mcPackData = getInstance().getPackData(packId);

        if (mcPackData != null) {
            return mcPackData.getCurrentAttempt().isComplete();
        }

        return false;
    }

    public static boolean isPackPerfectScore(final int packId) {

        final MCPackData mcPackData = getInstance().getPackData(packId);

        if (mcPackData != null) {
            return mcPackData.getCurrentAttempt().isPerfectScore();
        }

        return false;
    }

    /**
     * True once a record exists and its attempt is incomplete, even if no logo has been answered
     * yet.
     */
    public static boolean isPackStartedAndInProgress(final Pack pack) {

        return getPackProgress(pack.getPid()) >= 0 && !isPackCompleted(pack.getPid());

    }

    /**
     * Replaces the pack's current attempt, creating the record first if needed, then schedules a
     * debounced save.
     */
    public static void saveCurrentAttempt(final int packId, final CurrentAttempt currentAttempt) {

        MCPackData mcPackData = getInstance().getPackData(packId);

        if (mcPackData == null) {
            mcPackData = MCPackData.create(packId);
            getInstance().getPackDataList().add(mcPackData);
        }

        mcPackData.setCurrentAttempt(currentAttempt);

        getInstance().saveGameDataInPref(false);

    }

    public static void setCompletedAt(final int packId, final long completedAt) {

        final MCPackData mcPackData = getInstance().getPackData(packId);

        if (mcPackData != null) {
            mcPackData.getCurrentAttempt().setCompletedAt(completedAt);
        }

    }

    /**
     * Marks the current attempt complete and returns how much the best correct count rose.
     * Example: a best count of 6 before updateBestAttempt and 8 after gives 2; no change gives 0.
     * Nothing is saved here.
     */
    public static int setPackComplete(final int packId) {

        final MCPackData mcPackData = getInstance().getPackData(packId);

        if (mcPackData != null) {

            mcPackData.getCurrentAttempt().setComplete(true);
            final int correctCount = getPackBestCorrectCount(packId);

            updatePackBestAttempt(packId);

            final int newCorrectCount = getPackBestCorrectCount(packId);

            return newCorrectCount - correctCount;
        }

        return 0;
    }

    public static boolean updatePackBestAttempt(final int packId) {

        final MCPackData mcPackData = getInstance().getPackData(packId);

        if (mcPackData != null) {

            return mcPackData.updateBestAttempt();

        }

        return false;
    }

    /**
     * Returns the first record with this id, or null.
     */
    @Nullable
    public MCPackData getPackData(final int packId) {
        for (final MCPackData mcPackData : packDataList) {
            if (mcPackData.getId() == packId) {
                return mcPackData;
            }
        }

        return null;
    }

    public CopyOnWriteArrayList<MCPackData> getPackDataList() {
        return packDataList;
    }

    /**
     * Debounces saves. A pending save is disposed and a new timer starts, so repeated calls within
     * MIN_TIME_PREF_SAVE seconds produce one write of the state at the moment the timer fires.
     */
    public void saveGameDataInPref(boolean immediately) {

        final int timeout = immediately ? 0 : MIN_TIME_PREF_SAVE;

        if (saveInstanceDisposable != null) {
            saveInstanceDisposable.dispose();
        }

        saveInstanceDisposable = Observable.timer(timeout, TimeUnit.SECONDS)
            .flatMap(aLong -> saveGameDataInPref(MCGameData.this)).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribeWith(new StatsSubscriber() {
                @Override
                public void onComplete() {
                    super.onComplete();
                    Logger.debug(TAG, "MCGameData saved in Preference!");
                }
            });

    }

    /**
     * Takes the list by reference, so later changes to it are serialized too.
     */
    public void setPackDataList(final CopyOnWriteArrayList<MCPackData> packDataList) {
        this.packDataList = packDataList;
    }

    /**
     * Exceptions from serializing or storing are recorded in Crashlytics and then delivered to the
     * subscriber as an error.
     */
    private Observable<Integer> saveGameDataInPref(final MCGameData mcGameData) {
        return Observable.create(e -> {
            try {

                final String json = JsonUtils.toJson(mcGameData);
                AppState.saveMCGameDataPref(json);

                e.onComplete();
            } catch (final Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
                e.onError(ex);
            }
        });
    }

}
