/*
 * Manages a side drawer that shows friends' scores for a signed-in user. The hosting fragment
 * calls attachDrawer, which subscribes to user updates, builds the views once through setupViews
 * and creates a drawer listener. Opening the drawer can request Facebook friends, fetch friend
 * stats or refresh the Google account, and each path leads to loadScoreboard. loadScoreboard loads
 * only while the user is signed in and the drawer is open; it refills the shared scores list and
 * records the player's score and solved count. onAuthChanged swaps the login buttons for the list
 * as sign-in changes, and detachDrawer removes the registrations.
 */
package app.ui;

import app.auth.AuthManager;
import app.context.ColorIds;
import app.context.DrawableIds;
import app.context.ResourceIds;
import app.core.LoginPresenter;
import app.core2.AppEvent;
import app.core2.AppState;
import app.core2.AppUtils;
import app.core2.EventBus;
import app.core2.Logger;
import app.core2.Strings;
import app.dialogs.AchievementDialogs;
import app.share.AccountManager;
import app.share.FacebookHelper;

import adapters.ScoresListAdapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvevel.logocore.models.LayoutConfig;
import com.telvevel.logocore.models.ScoreboardModel;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.views.LButton;
import com.telvevel.logocore.views.MainActivity;

import java.util.ArrayList;

/**
 * Added as a listener to the activity's LoginPresenter in setupViews, so sign-in changes update
 * the drawer's views.
 */
public class ScoreboardViewManager implements LoginPresenter.LoginListener {
    private ScoreboardModel scoreboardModel;
    private DrawerLayout drawer;
    private TextView messageText;
    private View facebookLoginButton;
    private View googleLoginButton;
    private Button menuButton;
    private ProgressBar loadingIndicator;
    private RecyclerView friendsList;
    private DrawerLayout.DrawerListener drawerListener;
    private LoginPresenter loginManager;
    private String logTag = "Scoreboard";
    private ScoresListAdapter adapter;
    /**
     * The same list instance is handed to the adapter and refilled in place by loadScoreboard.
     */
    private ArrayList scores = new ArrayList();
    private Fragment fragment;
    /**
     * Set at the end of setupViews. attachDrawer, drawer state changes and toggleDrawer check it
     * so that the views are built once; it stays false if setupViews returned early for a null
     * drawer.
     */
    private boolean viewsReady = false;
    /**
     * Snapshot of the player's stats from the last successful load; a Google account refresh
     * reloads only when the current stats differ from it.
     */
    private int lastScore = -1;
    private int lastLogosSolved = -1;
    /**
     * Set true when a friends-stats load starts. It is set back to false when that load finishes,
     * or when a Facebook friends update succeeds, so fetches are skipped only while one runs.
     */
    private boolean friendsLoading = false;

    public ScoreboardViewManager(final Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Sends the Facebook auth token to update the friends data; success clears friendsLoading, and
     * errors are ignored.
     */
    private void refreshFriendsData() {
        if (fragment == null) {
            return;
        }
        AuthManager.updateFacebookFriends(fragment.getActivity(), FacebookHelper.getAuthToken(), new AuthManager.AuthCallback() {
            @Override
            public void onSuccess(final Object response) {
                // Reset flag for loading
                friendsLoading = false;
            }

            @Override
            public void onError(final String e) {
            }
        });
    }

    private void requestFacebookFriends() {
        // Requests the friends permission only when the launch count is at most 1 and a fragment
        // is held; later launches skip the request.
        if (AppState.getLaunchCount() > 1 || fragment == null) {
            return;
        }

        final ArrayList<String> permissions = new ArrayList<String>();
        final FragmentActivity activity = fragment.getActivity();
        permissions.add("user_friends");

        if (loginManager == null || activity == null) {
            return;
        }
        // Cancelling the prompt shows a dialog about the permissions, errors are recorded to
        // Crashlytics and logged, and success refreshes the friends data.
        loginManager.getBackend().requestPublishPermissions(activity, permissions, new FacebookCallback<LoginResult>() {
              @Override
              public void onCancel() {
                  if (fragment == null || fragment.getFragmentManager() == null) {
                      return;
                  }
                  AchievementDialogs.showPermissionDialog(fragment.getFragmentManager(), permissions);
              }

              @Override
              public void onError(final FacebookException e) {
                  FirebaseCrashlytics.getInstance().recordException(e);
                  Logger.error(logTag, e.getMessage());
              }

              @Override
              public void onSuccess(final LoginResult result) {
                  refreshFriendsData();
              }
          }
        );
    }

    // ==============================================================================================
    // EVENT HANDLERS
    // ==============================================================================================

    private void onUserUpdated(final AppEvent event) {
        // Acts only after setupViews has created the model; the reload itself then depends on the
        // drawer being open.
        if (event == AppEvent.USER_UPDATED && scoreboardModel != null) {
            scoreboardModel.onUserDataUpdated();
            loadScoreboard();
            Logger.debug(EventBus.TAG, "Event: " + event + " -- ScoreboardViewManager");
        }
    }

    // ==============================================================================================
    // HELPERS
    // ==============================================================================================

    private void loadScoreboard() {
        // Loads only when signed in and the drawer is open at the end edge; otherwise the call
        // does nothing, so callers may call it freely.
        if (loginManager != null && LoginPresenter.isSignedIn() &&
                drawer != null && drawer.isDrawerOpen(GravityCompat.END)) {
            // loginManager is set only in setupViews after the drawer views are looked up, so the
            // spinner and list have been fetched here.
            loadingIndicator.setVisibility(View.VISIBLE);
            scoreboardModel.loadScores(fragment.getActivity(), list -> {
                loadingIndicator.setVisibility(View.GONE);
                if (list == null) {
                    Logger.error(logTag, "Friend List is NULL");
                } else if (fragment != null && fragment.getActivity() == null) {
                    Logger.error(logTag, "NULL Context");
                } else {
                    // The list is refilled in place, so the adapter keeps a valid reference. The
                    // adapter is updated only if the list still has one, because detachDrawer
                    // removes it.
                    scores.clear();
                    scores.addAll(list);

                    if (friendsList.getAdapter() != null) {
                        adapter.updateFriends(scores);
                    }
                    // Records the stats the list was loaded for, which onDrawerOpened compares
                    // after a Google refresh.
                    lastScore = User.getInstance().getSpStats().getScore();
                    lastLogosSolved = User.getInstance().getSpStats().getLogosSolved();
                }
            });
        }
    }

    // ==============================================================================================
    // LoginListener implementation
    // ==============================================================================================

    @Override
    public void onAuthChanged(LoginPresenter presenter) {
        // When signed in, it hides the login views and shows and loads the list. When signed out,
        // it hides the list and spinner and shows the message; each login button is shown only if
        // config enables that login.
        if (LoginPresenter.isSignedIn()) {
            if (messageText != null) {
                messageText.setVisibility(View.GONE);
            }
            facebookLoginButton.setVisibility(View.GONE);
            googleLoginButton.setVisibility(View.GONE);
            loadScoreboard();
            friendsList.setVisibility(View.VISIBLE);
        } else {
            friendsList.setVisibility(View.GONE);
            loadingIndicator.setVisibility(View.GONE);
            if (messageText != null) {
                messageText.setVisibility(View.VISIBLE);
            }
            facebookLoginButton.setVisibility(ConfigManager.getInstance().isFacebookLoginEnabled() ? View.VISIBLE : View.GONE);
            googleLoginButton.setVisibility(ConfigManager.getInstance().isGoogleLoginEnabled() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns true only when it actually closed the end-edge drawer.
     */
    public boolean closeDrawerIfOpen() {
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);
            return true; // closed
        }
        return false; // didn't close or didn't need to
    }

    public void fetchFriendsScores() {
        // Requires a non-empty user id, no load in progress and an available network; both
        // callbacks clear the flag, and success also refreshes the model and reloads the list.
        if (!TextUtils.isEmpty(AppState.getUserId()) && !friendsLoading && AppUtils.isNetworkAvailable()) {
            friendsLoading = true;
            AuthManager.loadFriendsStats(fragment.getActivity(), new AuthManager.AuthCallback() {
                @Override
                public void onSuccess(final Object response) {
                    friendsLoading = false;
                    if (scoreboardModel != null) {
                        scoreboardModel.onFriendsDataUpdated();
                    }
                    loadScoreboard();
                }

                @Override
                public void onError(final String e) {
                    friendsLoading = false;
                }
            });
        }
    }

    /**
     * Builds the drawer's views once: the scrim color, the login buttons, the presenter
     * registration, a new model and the list adapter. onAuthChanged then sets the views for the
     * current sign-in state. It assumes the activity implements LoginPresenter.PresenterHolder.
     */
    public void setupViews() {
        if (drawer == null) {
            return;
        }

        final int scrim;
        // With the layout flag off, the scrim is transparent, so the content behind an open drawer
        // is not dimmed.
        if (LayoutConfig.leaderboard_scrim_enabled) {
            scrim = Strings.getColor(ColorIds.leaderboardScrim);
        } else {
            scrim = Color.TRANSPARENT;
        }
        drawer.setScrimColor(scrim);
        // A clickable panel keeps touches on the panel from passing through to the views behind
        // it.
        drawer.findViewById(ResourceIds.scoreboardPanel).setClickable(true);

        messageText = drawer.findViewById(ResourceIds.loginMessage);
        facebookLoginButton = drawer.findViewById(ResourceIds.facebookLoginButton);
        googleLoginButton = drawer.findViewById(ResourceIds.googleLoginButton);
        menuButton = drawer.findViewById(ResourceIds.menuButton);
        friendsList = drawer.findViewById(ResourceIds.scoresList);
        loadingIndicator = drawer.findViewById(ResourceIds.scoresProgress);

        // Get the login manager from the activity
        if (fragment != null && fragment.getActivity() != null) {
            loginManager = ((LoginPresenter.PresenterHolder) fragment.getActivity()).getPresenter();
            loginManager.addListener(this);
        }

        // A new model is created on each setupViews call, which viewsReady limits to once.
        scoreboardModel = new ScoreboardModel();

        if (fragment != null && fragment.getActivity() != null) {
            /*
             * menuButton button listener
             */
            menuButton.setVisibility(ConfigManager.getInstance().isGoogleMobileServicesEnabled() ? View.VISIBLE : View.GONE);
            menuButton.setOnClickListener(v -> {
                final MainActivity activity = (MainActivity) fragment.getActivity();
                activity.getIapManager().open();
            });
        }
        menuButton.setVisibility(View.GONE);

        /*
         * Facebook button listener
         */
        if (facebookLoginButton != null && loginManager != null && ConfigManager.getInstance().isFacebookLoginEnabled()) {
            if (fragment != null && fragment.getActivity() != null) {
                AppUtils.setButtonIcon(
                        fragment.getActivity().getApplicationContext(), DrawableIds.facebookIcon, "left",
                        (LButton) facebookLoginButton);
            }
            // Tapping starts sign-in through the presenter with the leaderboard tag.
            facebookLoginButton.setOnClickListener(v -> loginManager.requestSignIn("leaderboard"));
        }

        /*
         * Google button listener
         */
        if (googleLoginButton != null && loginManager != null) {
            googleLoginButton.setVisibility(ConfigManager.getInstance().isGoogleLoginEnabled() ? View.VISIBLE : View.GONE);
            if (fragment != null && fragment.getActivity() != null) {
                AppUtils.setButtonIcon(
                        fragment.getActivity().getApplicationContext(),
                        DrawableIds.googleIcon, "left", (LButton) googleLoginButton);
            }
            googleLoginButton.setOnClickListener(v -> {
                // Google sign-in goes through onAuthToken with the same leaderboard tag.
                loginManager.onAuthToken("leaderboard");
            });
        }

        // The spinner shows at once when signed in; loadScoreboard hides it only when a load runs,
        // which needs the drawer to be open.
        if (LoginPresenter.isSignedIn()) {
            loadingIndicator.setVisibility(View.VISIBLE);
        }
        onAuthChanged(loginManager);

        /*
        * Setup the list adapter for leaderboard
        */
        adapter = new ScoresListAdapter(fragment.getActivity(), scores);
        // The adapter wraps the shared scores list, which loadScoreboard refills in place.
        LinearLayoutManager llm = new LinearLayoutManager(fragment.getActivity());
        friendsList.setLayoutManager(llm);
        friendsList.setAdapter(adapter);

        // Avoid setupViews() from getting called multiple times
        viewsReady = true;
    }

    /**
     * Stores the drawer, creates the listener, subscribes to user updates and builds the views if
     * not done yet; it returns the same drawer it was given.
     */
    public View attachDrawer(final DrawerLayout drawer) {
        this.drawer = drawer;

        // Add data refresh/load logic to the drawer listener
        drawerListener = new DrawerLayout.SimpleDrawerListener() {

            @Override
            public void onDrawerOpened(final View drawerView) {
                super.onDrawerOpened(drawerView);
                // When Facebook is logged in, opening requests the friends permission and fetches
                // friend stats.
                if (LoginPresenter.isFacebookLoggedIn()) {
                    requestFacebookFriends();
                    fetchFriendsScores();
                }
                // When Google is logged in, the account refresh reloads only if the stats changed
                // since the last load, or if the refresh failed; without a presenter, nothing more
                // happens. Without Google, it reloads directly.
                if (LoginPresenter.isGoogleLoggedIn()) {
                    if (loginManager == null) {
                        return;
                    }

                    loginManager.getAccounts().refresh(new AccountManager.AccountCallback() {
                        @Override
                        public void onSuccess() {
                            if (lastScore != User.getInstance().getSpStats().getScore() || lastLogosSolved != User.getInstance().getSpStats().getLogosSolved()) {
                                loadScoreboard();
                            }
                        }

                        @Override
                        public void onError() {
                            loadScoreboard();
                        }
                    });
                } else {
                    loadScoreboard();
                }
            }

            @Override
            public void onDrawerStateChanged(final int newState) {
                super.onDrawerStateChanged(newState);

                // Any drawer state change builds the views if they have not been built yet.
                if (!viewsReady) {
                    setupViews();
                }
            }
        };
        // Subscribes under this instance, which detachDrawer unsubscribes.
        EventBus.subscribe(this, AppEvent.class, this::onUserUpdated);
        if (!viewsReady) {
            setupViews();
        }
        // The listener is added after setupViews, so its callbacks find the views built.
        drawer.addDrawerListener(drawerListener);
        return drawer;
    }

    /**
     * Unregisters from the presenter and the bus, drops the adapter from the list and clears the
     * drawer references.
     */
    public void detachDrawer() {
        if (loginManager != null) {
            loginManager.removeListener(this);
        }
        if (friendsList != null) {
            friendsList.setAdapter(null);
        }
        if (drawer != null) {
            drawerListener = null;
            drawer = null;
        }
        EventBus.unsubscribe(this);
    }

    public void toggleDrawer() {
        if (drawer == null) {
            return;
        }

        // Builds the views before opening if needed, then toggles the end-edge drawer; with no
        // drawer attached it does nothing.
        if (!drawer.isDrawerOpen(GravityCompat.END)) {
            if (!viewsReady) {
                setupViews();
            }

            drawer.openDrawer(GravityCompat.END);
        } else {
            drawer.closeDrawer(GravityCompat.END);
        }
    }
}
