package com.telvevel.logocore.models.socket;

/**
 * Socket payload of "settings", sent right after a connection: the round timings in seconds, the
 * most points a round gives, and the server clock in epoch milliseconds.
 */
public class SettingsObject {
    /**
     * In seconds, like the two timings below.
     */
    private int roundTime;
    private int roundTransitionTime;
    private int answerDisplayTime;
    private int roundMaxScore;
    /**
     * A long: epoch milliseconds pass the int limit of 2,147,483,647 within 25 days of 1970.
     */
    private long serverTimeInMillis;

    public int getRoundTime() {
        return roundTime;
    }

    public int getRoundTransitionTime() {
        return roundTransitionTime;
    }

    public int getAnswerDisplayTime() {
        return answerDisplayTime;
    }

    public int getRoundMaxScore() {
        return roundMaxScore;
    }

    public long getServerTimeInMillis() {
        return serverTimeInMillis;
    }
}
