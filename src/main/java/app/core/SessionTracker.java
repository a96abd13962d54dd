/*
 * Decides when a user session counts as timed out and reports online or offline status to
 * analytics when a new session starts. The times are static, so all instances share one session.
 * recordActivity must be called after each check, or every later check reports activity again.
 */
package app.core;

import app.analytics.AbTestListener;

import app.core2.AppUtils;

public class SessionTracker {

    public static int currentTime;
    private static int lastActivityTime;
    AbTestListener analytics;

    public interface SessionListener {

        void onTimeout();
        void onActive();
    }

    public SessionTracker(AbTestListener analytics) {
        this.analytics = analytics;
    }

    public void recordActivity() {

        // Stores the time as returned by AppUtils.currentUnixTime.
        lastActivityTime = AppUtils.currentUnixTime();
    }

    public void checkOnlineStatus(SessionListener listener) {

        currentTime = AppUtils.currentUnixTime();

        // The session times out after 5 minutes without recorded activity
        if (lastActivityTime != 0 && currentTime - lastActivityTime > 60*5) {

            // Resetting here makes the block below run in the same call, so a timeout is followed
            // by onActive at once.
            lastActivityTime = 0;

            listener.onTimeout();
        }

        if (lastActivityTime == 0) {

            if (analytics != null) {

                String onlineEvent;

                if (AppUtils.isNetworkAvailable()) {
                    onlineEvent = "user_online";
                } else {
                    onlineEvent = "user_offline";
                }

                analytics.trackOnlineStatus(onlineEvent);
            }

            listener.onActive();
        }
    }
}
