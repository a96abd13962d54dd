package app.share;

import app.context.R;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.games.leaderboard.LeaderboardScore;

import java.util.ArrayList;

/**
 * The Google account (sign-in, Play Games leaderboards) of the current activity. Google sign-in
 * cannot happen here: nobody is ever signed in, a sign-in attempt tells the player so, and
 * refreshes and leaderboard loads report failure, so callers fall back to the local scoreboard.
 */
public class AccountManager {
    private static final String TAG = "AccountManager";
    private static AccountManager instance;

    private final ArrayList<AccountListener> listeners = new ArrayList<>();
    private Activity activity;

    public AccountManager(Activity activity) {
        this.activity = activity;
        instance = this;
    }

    /** The account manager of the latest activity, or null once it is destroyed. */
    public static AccountManager getInstance() {
        return instance;
    }

    public boolean isSignedIn() {
        return false;
    }

    /** Starts a Google sign-in from the named screen; it cannot happen here. */
    public void authenticate(String origin) {
        Log.w(TAG, "Google sign-in not available (" + origin + ")");
        if (activity != null) {
            Toast.makeText(activity, R.string.google_sign_in_unavailable, Toast.LENGTH_SHORT).show();
        }
    }

    public void addListener(AccountListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AccountListener listener) {
        listeners.remove(listener);
    }

    /** Signs out of Google; nobody is signed in. */
    public void signOut() {
    }

    /** Renews the server login with a fresh Google token; there is none without a sign-in. */
    public void refreshToken(boolean doLogin) {
    }

    /** The signed-in account's menu; there is no account to show. */
    public void showAccountMenu() {
    }

    /** Reloads the signed-in player: fails, as nobody is signed in. */
    public void refresh(AccountCallback callback) {
        callback.onError();
    }

    public void loadTopScores(ScoresListener listener) {
        listener.onScoresFailed();
    }

    public void loadCurrentPlayerScore(ScoresListener listener) {
        listener.onScoresFailed();
    }

    /** Whether a sign-in is running (never, here). */
    public boolean isActive() {
        return false;
    }

    public void showProgress() {
    }

    public void hideProgress() {
    }

    public void cancelSearch() {
    }

    public void onCreate() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDestroy() {
        listeners.clear();
        activity = null;
        if (instance == this) {
            instance = null;
        }
    }

    /** Told when the sign-in state changes. */
    public interface AccountListener {
        void refresh();
    }

    /** The result of {@link #refresh(AccountCallback)}. */
    public interface AccountCallback {
        void onSuccess();

        void onError();
    }

    /** The result of a leaderboard load. */
    public interface ScoresListener {
        void onScoresFailed();

        void onScoresLoaded(ArrayList<LeaderboardScore> scores);
    }

    /** An activity that hands out its AccountManager. */
    public interface AccountHost {
        AccountManager getAccountManager();
    }
}
