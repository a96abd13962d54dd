package app.share;

import app.context.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import app.auth.AuthManager;
import app.context.SecondaryResourceIds;
import app.core.LoginPresenter;
import app.core.Toaster;
import app.core2.Strings;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.telvevel.logocore.models.user.User;

import offers.OffersManager;

import java.util.ArrayList;

/**
 * The Google account (sign-in, Play Games leaderboards) of the current activity. A Google sign-in
 * logs in to the app's server with the account's ID token; a failed one tells the player so.
 * Leaderboard loads report failure, so callers fall back to the local scoreboard.
 */
public class AccountManager {
    private static final String TAG = "AccountManager";
    /**
     * This holds the manager of the most recently constructed activity. onDestroy clears it only
     * when it still points to this one.
     */
    private static AccountManager instance;

    private final ArrayList<AccountListener> listeners = new ArrayList<>();
    private Activity activity;

    public AccountManager(Activity activity) {
        this.activity = activity;
        // A newer activity replaces the instance here, so an older activity destroyed later leaves
        // the newer one in place.
        instance = this;
    }

    /** The account manager of the latest activity, or null once it is destroyed. */
    public static AccountManager getInstance() {
        return instance;
    }

    public boolean isSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(activity) != null;
    }

    /** Starts a Google sign-in from the named screen, then the server login with its token. */
    public void authenticate(String origin) {
        if (activity == null) {
            return;
        }
        // Only a silent sign-in is tried here. No interactive sign-in is started, and
        // onActivityResult does nothing.
        GoogleSignIn.getClient(activity).silentSignIn().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                login(task.getResult().getIdToken(), true);
            } else if (activity != null) {
                Log.w(TAG, "Google sign-in not available (" + origin + ")");
                Toast.makeText(activity, R.string.google_sign_in_unavailable, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Logs in to the app's server with a Google ID token; on success completes offer 51 and tells the listeners. */
    private void login(String idToken, boolean doLogin) {
        // The activity is captured at call time, so the server callbacks use it even after
        // onDestroy clears the field.
        Activity host = activity;
        AuthManager.getInstance().login(host, "google", idToken, doLogin, true, new AuthManager.AuthCallback() {
            @Override
            public void onSuccess(Object response) {
                // The offer is completed only when the captured activity owns an OffersManager.
                if (host instanceof OffersManager.HasOffers) {
                    ((OffersManager.HasOffers) host).getOffersManager().completeOffer(51 /*Google login offer*/);
                }
                notifyListeners();
            }

            @Override
            public void onError(String errorMessage) {
                Toaster.showErrorToast(host, errorMessage);
            }
        });
    }

    private void notifyListeners() {
        // The loop runs over a copy, so a listener may remove itself inside refresh without a
        // ConcurrentModificationException.
        for (AccountListener listener : new ArrayList<>(listeners)) {
            listener.refresh();
        }
    }

    public void addListener(AccountListener listener) {
        // Duplicates are ignored, so each listener is refreshed once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AccountListener listener) {
        listeners.remove(listener);
    }

    /** Signs out of Google and tells the listeners. */
    public void signOut() {
        if (activity != null && isSignedIn()) {
            // The sign-out task is not awaited. The listeners are told straight away.
            GoogleSignIn.getClient(activity).signOut();
            notifyListeners();
        }
    }

    /** Renews the server login with the signed-in account's Google token, if any. */
    public void refreshToken(boolean doLogin) {
        // This does nothing when no account is signed in or after onDestroy.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (account != null && activity != null) {
            login(account.getIdToken(), doLogin);
        }
    }

    /**
     * The signed-in account's menu: the player's name over one item, the log-out of the settings
     * (a guest login, after which the Google account is signed out).
     */
    public void showAccountMenu() {
        if (activity == null || !isSignedIn() || !(activity instanceof LoginPresenter.PresenterHolder)) {
            return;
        }
        // The "[login_service]" placeholder in the format string is replaced with the Google name.
        String signOut = Strings.getString(SecondaryResourceIds.loginServiceFormat)
                .replace("[login_service]", Strings.getString(SecondaryResourceIds.googleName));
        LoginPresenter presenter = ((LoginPresenter.PresenterHolder) activity).getPresenter();
        new AlertDialog.Builder(activity)
                .setTitle(User.getInstance().getName())
                .setItems(new String[] {signOut}, (dialog, which) -> presenter.signIn())
                .show();
    }

    /** Reloads the signed-in player: succeeds while a Google account is signed in. */
    public void refresh(AccountCallback callback) {
        if (GoogleSignIn.getLastSignedInAccount(activity) != null) {
            callback.onSuccess();
        } else {
            callback.onError();
        }
    }

    public void loadTopScores(ScoresListener listener) {
        // This always reports failure at once; onScoresLoaded is never called from here.
        listener.onScoresFailed();
    }

    public void loadCurrentPlayerScore(ScoresListener listener) {
        // This also always fails at once, like loadTopScores.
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
        // Listeners and the activity are dropped, so later calls return early instead of touching
        // a destroyed activity.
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
