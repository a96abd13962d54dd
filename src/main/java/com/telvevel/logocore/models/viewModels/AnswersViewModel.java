package com.telvevel.logocore.models.viewModels;

import app.core2.AppEvent;
import app.core2.EventBus;

import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.sync.KBGameData;
import com.telvevel.logocore.models.sync.MCGameData;
import com.telvevel.logocore.models.types.Pack;

import java.util.HashMap;
import java.util.List;

/**
 * Solved counts per pack, from the progress of the current game mode, summed per type through the
 * packs.
 */
public class AnswersViewModel {
    /**
     * Volatile and replaced whole by load, never changed in place, so readers see either the old
     * map or the new one.
     */
    private volatile HashMap<Integer, Integer> packAnswers = new HashMap<>();

    public void init() {
        load();
    }

    /** Counts again after progress changed; posts ANSWERS_UPDATED. */
    public void reload() {
        load();
        EventBus.post(AppEvent.ANSWERS_UPDATED);
    }

    public int getPackAnswersCount(int pid) {
        Integer count = packAnswers.get(pid);
        // Packs with no solved logo are absent from the map and count as 0.
        return count != null ? count : 0;
    }

    public int getTypeAnswersCount(int tid) {
        int count = 0;
        List<Pack> packs = Game.packs.getPacksListByType(tid);
        // Summed under the list's lock, so a change made under the same lock waits until the sum
        // is done.
        synchronized (packs) {
            for (Pack pack : packs) {
                count += getPackAnswersCount(pack.getPid());
            }
        }
        return count;
    }

    /** Multiple choice: the attempt is complete; keyboard: every logo of the pack is solved. */
    public boolean isPackCompleted(Pack pack) {
        if (ConfigManager.getInstance().isMultipleChoiceMode()) {
            // In multiple-choice mode the count plays no part; only the attempt decides.
            return MCGameData.isPackCompleted(pack.getPid());
        }
        // ">=" so a count above the pack's logo total still counts as complete.
        return getPackAnswersCount(pack.getPid()) >= pack.getLogosCount();
    }

    private void load() {
        packAnswers = ConfigManager.getInstance().isMultipleChoiceMode()
                ? MCGameData.calcPacksAnswersCounts() : KBGameData.calcPacksAnswersCounts();
    }
}
