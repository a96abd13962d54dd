/*
 * Tracks one multiple-choice run through a pack. It keeps an ordered list of per-logo answers,
 * correct and incorrect tallies, a completion flag and a completion time in epoch seconds. Answers
 * and hints are always written to the last list entry. That entry is reused while unanswered, and
 * a fresh entry is appended once it is answered, so progress equals the number of answered
 * entries.
 */
package com.telvevel.logocore.models.sync;

import com.telvevel.logocore.models.config.ConfigManager;

import java.util.concurrent.CopyOnWriteArrayList;

public class CurrentAttempt
{
    public static final String TAG = "GameData";
    private int correct;
    private int incorrect;
    private boolean complete;
    private long completedAt;
    private CopyOnWriteArrayList<MCLogoData> logos;

    public CurrentAttempt() {
        this.correct = 0;
        this.incorrect = 0;
        this.complete = false;
        this.completedAt = 0;
        this.logos = new CopyOnWriteArrayList<>();
    }

    /**
     * Returns the entry to write into. A new entry for logoId is appended only when every existing
     * entry is answered (size equals progress); otherwise the unanswered last entry is returned,
     * even if its id differs from logoId.
     */
    private MCLogoData getCurrentLogo(final int logoId) {
        if (this.logos.size() <= getProgress()) {
            this.logos.add(new MCLogoData(logoId));
        }
        return this.logos.get(this.logos.size() - 1);
    }

    /**
     * Returns the seconds left until a retake, or 0 if the attempt was never completed. Example:
     * completedAt 1000, now 1300 and interval 600 give 1000 + 600 - 1300 = 300; the result turns
     * negative once the interval has passed.
     */
    public long calcRetakeAvailableIn() {
        if (completedAt > 0)
        {
            final long now = System.currentTimeMillis() / 1000;

            // A completion time in the future, for instance after the clock moves back, is
            // rewritten to now minus the interval, so the wait comes out as 0.
            if (completedAt > now) {
                completedAt = now - ConfigManager.getInstance().getPackRetryInterval();
            }

            return completedAt + ConfigManager.getInstance().getPackRetryInterval() - now;
        }
        return 0;
    }

    public void checkConsistency(final int logoCount) {
        // An unfinished attempt whose progress already reaches the pack's logo count is discarded.
        if (!complete && getProgress() >= logoCount) {
            reset();
        }
    }

    public void clearLogos() {
        logos.clear();
    }

    public long getCompletedAt() {
        return completedAt;
    }

    public int getCorrect() {
        return correct;
    }

    public int getHints(final int logoId) {
        final MCLogoData logoData = getLogoById(logoId);

        if (logoData != null) {
            return logoData.getHints();
        }

        return 0;
    }

    public int getIncorrect() {
        return incorrect;
    }

    public MCLogoData getLogoById(final int logoId) {
        for (final MCLogoData mcLogoData : logos) {
            if (mcLogoData.getId() == logoId) {
                return mcLogoData;
            }
        }

        return null;
    }

    public CopyOnWriteArrayList<MCLogoData> getLogos() {
        return logos;
    }

    /**
     * Only the last entry can be unanswered, so it alone is left out of the count. Example: three
     * entries with the last one unanswered give 2.
     */
    public int getProgress() {
        if (logos.size() > 0 && !logos.get(logos.size() - 1).isSolved()) {
            return logos.size() - 1;
        }

        return logos.size();
    }

    /**
     * Gives the truncated percentage correct for a completed attempt: 2 correct and 1 incorrect
     * give 200/3 = 66. Zero answers, or an incomplete attempt, give 0.
     */
    public int getResult()
    {
        if (complete)
        {
            int result = (correct * 100);
            final int div = correct + incorrect;

            if (result == 0 && div == 0) {
                return 0;
            } else {
                return result / div;
            }
        }

        return 0;
    }

    public boolean isComplete() {
        return complete;
    }

    public boolean isLogoSolved(final int logoId) {
        final MCLogoData logoData = getLogoById(logoId);

        return logoData != null && logoData.isSolved();
    }

    public boolean isPerfectScore() {
        return getResult() >= 100;
    }

    /**
     * Assigns a new list instead of clearing the old one, so a list obtained earlier from getLogos
     * keeps its entries.
     */
    public void reset() {
        correct = 0;
        incorrect = 0;
        complete = false;
        completedAt = 0;
        logos = new CopyOnWriteArrayList<>();
    }

    /**
     * Tallies only if the entry is answered afterwards; setAnswer ignores ANSWER_NONE, so such a
     * call changes nothing.
     */
    public void saveAnswer(final int logoId, final int answer) {
        final MCLogoData currentLogoData = getCurrentLogo(logoId);

        currentLogoData.setAnswer(answer);

        if (currentLogoData.isSolved()) {

            if (answer == MCLogoData.ANSWER_CORRECT) {
                ++correct;
            } else {
                ++incorrect;
            }

        }
    }

    public void saveHints(final int logoId, final int hints) {
        final MCLogoData logoData = getCurrentLogo(logoId);

        logoData.setHints(hints);
    }

    /**
     * Only marking the attempt complete stamps the time; clearing the flag leaves completedAt
     * unchanged.
     */
    public void setComplete(boolean complete) {

        this.complete = complete;

        if (complete) {
            completedAt = System.currentTimeMillis() / 1000;
        }

    }

    public void setCompletedAt(long completedAt) {
        this.completedAt = completedAt;
    }

    public void setCorrect(int correct) {
        this.correct = correct;
    }

    public void setLogos(CopyOnWriteArrayList<MCLogoData> logos) {
        this.logos = logos;
    }

}
