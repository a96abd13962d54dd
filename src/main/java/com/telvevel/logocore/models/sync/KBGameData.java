/*
 * Keeps per-logo progress for the non-multiple-choice mode: a solved flag, hint and clue bit
 * masks, and a pack id for each logo. Entries live in a list that is serialized and in an id-keyed
 * map that is not. addLogo writes to both. onDeserialize must run after loading, because it
 * rebuilds the map that the lookups by id depend on. The static helpers act on the instance held
 * by GameData and schedule a delayed JSON save after each change.
 */
package com.telvevel.logocore.models.sync;

import app.core.JsonUtils;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import app.core2.StatsSubscriber;
import app.core2.Logger;
import app.core2.AppState;

import io.reactivex.disposables.Disposable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.models.types.Pack;

import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class KBGameData
{
    private static final String TAG = "GameData";
    private CopyOnWriteArrayList<KBLogoData> logos;

    /**
     * Excluded from JSON; onDeserialize rebuilds it from logos.
     */
    @JsonUtils.SkipJson
    private ConcurrentHashMap<Integer, KBLogoData> logosById;

    /**
     * Holds the pending delayed save, which is disposed when a newer save is requested.
     */
    @JsonUtils.SkipJson
    private Disposable saveInstanceDisposable;

    public KBGameData() {
        this.logos = new CopyOnWriteArrayList<>();
        logosById = new ConcurrentHashMap<>();
    }

    /**
     * Counts the hints plus clues used in the given packs. Both are bit masks in which each set
     * bit is one use. Example: hints 0b101 and clues 0b1 add 3.
     */
    public static int calcPackTypeHintsUsedCount(final List<Pack> typePacks) {

        final HashSet<Integer> pids = new HashSet<>();

        for (final Pack pack : typePacks) {
            pids.add(pack.getPid());
        }

        KBGameData gameData = getInstance();
        int hintsUsed = 0;

        for (final KBLogoData logoData : gameData.getLogos()) {

            if (pids.contains(logoData.getPackId())) {
                hintsUsed += Integer.bitCount(logoData.getHints()) + Integer.bitCount(logoData.getClues());
            }

        }

        return hintsUsed;
    }

    /**
     * Maps each pack id found among the stored logos to its count of solved logos. A pack whose
     * stored logos are all unsolved maps to 0, and a pack with no stored logos is absent.
     */
    public static HashMap<Integer, Integer> calcPacksAnswersCounts() {

        final HashMap<Integer, Integer> answersCount = new HashMap<>();

        for (final KBLogoData kbLogoData : getInstance().getLogos()) {

            if (!answersCount.containsKey(kbLogoData.getPackId())) {
                answersCount.put(kbLogoData.getPackId(), 0);
            }

            int oldCount = answersCount.get(kbLogoData.getPackId());
            int newCount = oldCount + (kbLogoData.isSolved() ? 1 : 0);

            answersCount.put(kbLogoData.getPackId(), newCount);
        }

        return answersCount;
    }

    /**
     * GameData loads this object only outside multiple-choice mode; in that mode it stays null
     * until reset or setKBGameData.
     */
    public static KBGameData getInstance() {
        return GameData.getInstance().getKBGameData();
    }

    /**
     * Looks up the logo by id in the map and returns 0 for an unknown logo.
     */
    public static int getLogoClues(final Logo logo) {
        final KBLogoData kbLogoData = getInstance().getLogosById().get(logo.getLid());
        if (kbLogoData != null) {
            return kbLogoData.getClues();
        }
        return 0;
    }

    public static int getLogoHints(final Logo logo) {
        final KBLogoData kbLogoData = getInstance().getLogosById().get(logo.getLid());

        if (kbLogoData != null) {
            return kbLogoData.getHints();
        }

        return 0;
    }

    public static boolean isLogoSolved(final Logo tempLogo) {
        final KBLogoData logoData = getInstance().getLogosById().get(tempLogo.getLid());
        return logoData != null && logoData.isSolved();
    }

    /**
     * Creates the entry if it is absent, overwrites both masks, then schedules a debounced save.
     */
    public static void setLogoHints(final Logo logo, final int hints, final int clues) {

        final KBGameData gameData = getInstance();
        final KBLogoData kbLogoData = gameData.getOrCreateLogoData(logo);

        kbLogoData.setHints(hints);
        kbLogoData.setClues(clues);

        getInstance().saveGameDataInPref(false);
    }

    public static void setLogoSolved(Logo logo) {
        final KBLogoData kbLogoData = getInstance().getOrCreateLogoData(logo);
        kbLogoData.setSolved(true);

        getInstance().saveGameDataInPref(false);
    }

    public void addLogo(final KBLogoData logoData) {

        this.logos.add(logoData);

        this.logosById.put(logoData.getId(), logoData);
    }

    public CopyOnWriteArrayList<KBLogoData> getLogos() {
        return logos;
    }

    public ConcurrentHashMap<Integer, KBLogoData> getLogosById() {
        return logosById;
    }

    public KBLogoData getOrCreateLogoData(final Logo logo) {
        return getOrCreateLogoData(logo.getLid(), logo.getPid());
    }

    public void onDeserialize() {
        for (final KBLogoData logoData : logos) {
            logosById.put(logoData.getId(), logoData);
        }
    }

    /**
     * Debounces saves. Any pending save is disposed and a new timer starts, firing at once or
     * after MIN_TIME_PREF_SAVE seconds, so a burst of changes inside that window is written once.
     * Serialization runs on the I/O scheduler, and the completion log runs on the main thread.
     */
    public void saveGameDataInPref(boolean immediately) {

        final int timeout = immediately ? 0 : MCGameData.MIN_TIME_PREF_SAVE;

        if (saveInstanceDisposable != null) {
            saveInstanceDisposable.dispose();
        }

        saveInstanceDisposable = Observable.timer(timeout, TimeUnit.SECONDS)
            .flatMap(aLong -> saveGameDataInPref(KBGameData.this)).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribeWith(new StatsSubscriber() {
                @Override
                public void onComplete() {
                    super.onComplete();
                    Logger.debug(TAG, "KBGameData saved in Preference!");
                }
            });

    }

    /**
     * Merges each incoming logo into the matching entry, creating missing entries with the
     * incoming pack id. Entries that are absent from the other object are kept.
     */
    public void updateFrom(final KBGameData otherGameData) {
        for (final KBLogoData otherLogoData : otherGameData.getLogos()) {
            final KBLogoData kbLogoData = getOrCreateLogoData(otherLogoData.getId(), otherLogoData.getPackId());
            kbLogoData.updateFrom(otherLogoData);
        }
    }

    /**
     * Serializes the whole object as it stands when the timer fires. Exceptions from serializing
     * or storing are recorded in Crashlytics and then passed on as a stream error.
     */
    private Observable<Integer> saveGameDataInPref(final KBGameData KBGameData) {
        return Observable.create(e -> {
            try {

                final String json = JsonUtils.toJson(KBGameData);
                AppState.saveKBGameDataPref(json);

                e.onComplete();
            } catch (final Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
                e.onError(ex);
            }
        });
    }

    /**
     * The pack id is used only when a new entry is created; an existing entry keeps its stored
     * pack id.
     */
    public KBLogoData getOrCreateLogoData(final int logoId, final int packId) {

        KBLogoData logoData = getLogosById().get(logoId);

        if (logoData == null) {
            logoData = new KBLogoData(logoId, packId);
            addLogo(logoData);
        }

        return logoData;
    }

}
