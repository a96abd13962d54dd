/*
 * Shows the player's multiplayer matches with a header of name, points, level and avatar, and
 * keeps both current from network loads and socket events. Creating the view registers socket
 * listeners and calls refresh, which loads matches from the cached user singleton and then fetches
 * the user from the server; UserFetchCallback finishes that fetch and loads matches only when no
 * load was started. Socket callbacks switch to the UI thread before touching the adapter or any
 * visible match details dialog. Invite, cancel, finish and server-message events go to the
 * matchmaking wait screen or a dialog, depending on the user's multiplayer state. onDestroyView
 * unregisters the listeners and drops the adapter.
 */
package app.matches;

import app.auth.AuthManager;
import app.auth.MatchesApi;
import app.auth.RetrofitFactory;

import app.core.SoundManager;

import app.core2.ApiUrls;
import app.core2.AppState;
import app.core2.AppUtils;
import app.core2.Logger;
import app.core2.Strings;

import app.multiplayer.FinishedMatchFilter;

import multiplayer.SocketManager;

import app.analytics.AbTestListener;

import app.ui.BaseFragment;

import app.dialogs.AchievementDialogs;

import app.match.ui.MatchesAdapter;

import app.dialogs2.InviteDialog;
import app.dialogs2.MatchDetailsFragment;
import app.dialogs2.MatchWaitFragment;
import app.dialogs2.SettingsDialog;

import app.context.AnalyticsEvents;
import app.context.ColorIds;
import app.context.LayoutIds;
import app.context.MenuIds;
import app.context.ResourceIds;
import app.context.StringIds;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telvevel.logocore.helpers.network.MPNetworkService;
import com.telvevel.logocore.models.DeviceInfo;
import com.telvevel.logocore.models.ServerMessage;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.multiplayer.GroupCounts;
import com.telvevel.logocore.models.multiplayer.MPPlayer;
import com.telvevel.logocore.models.multiplayer.OpponentMatch;
import com.telvevel.logocore.models.responses.MatchesResponse;
import com.telvevel.logocore.models.socket.MatchCancelObject;
import com.telvevel.logocore.models.socket.MatchFinishedObject;
import com.telvevel.logocore.models.socket.MatchInviteObject;
import com.telvevel.logocore.models.socket.MatchUpdatedObject;
import com.telvevel.logocore.models.socket.StatusObject;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.views.AutoResizeTextView;
import com.telvevel.logocore.utils.views.LImageView;
import com.telvevel.logocore.utils.views.LTextView;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Retrofit;

public class MatchesFragment extends BaseFragment implements PopupMenu.OnMenuItemClickListener, SocketManager.MatchUpdateListener, SocketManager.OpponentStatusListener {
    /**
     * Both socket listeners are added and removed under this one key, so registration and removal
     * must keep using the same value.
     */
    private static final String TAG = "u";

    AutoResizeTextView levelText;
    SwipeRefreshLayout swipeRefresh;
    LTextView statusText;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    LImageView menuButton;
    LTextView nameText;
    LTextView pointsText;
    ImageView avatarImage;

    private MatchesAdapter adapter;
    /**
     * Set when a matches load is started from a cached user; UserFetchCallback reads it to avoid
     * starting a second load. Nothing here resets it to false.
     */
    boolean dataLoaded;
    /**
     * Null until initUser, refreshUser or UserFetchCallback sets it; while null, the event
     * handlers that switch on its multiplayer state do nothing at all.
     */
    User user;

    public static MatchesFragment newInstance() {
        return new MatchesFragment();
    }

    /**
     * In matchmaking, the invite goes to the visible wait screen; when idle, it is shown over
     * getDisplayFragment, which may first dismiss an open dialog. In other states no invite UI
     * appears, but a default invite still reaches the list below.
     */
    public void onMatchInvite(MatchInviteObject matchInviteObject) {
        if (user != null) {
            switch (user.getMpUserState()) {
                case IN_MATCH_MAKING:
                    MatchWaitFragment f = findMatchmakingFragment();
                    if (f != null)
                        f.showInvite(matchInviteObject);
                    break;
                case IDLE:
                    AchievementDialogs.showMatchInvite(getDisplayFragment(), matchInviteObject);
                    break;
            }
            // A default invite carrying an opponent match also updates the list and any visible
            // match details through removeMatch.
            if (matchInviteObject.getInvitationType().equals(MatchInviteObject.InvitationType.DEFAULT_MATCH_INVITE)) {
                OpponentMatch opponentMatch = matchInviteObject.getOpponentMatch();
                if (opponentMatch != null)
                    removeMatch(opponentMatch);
            }
        }
    }

    /**
     * Routed like an invite, by multiplayer state, but it leaves the match list unchanged.
     */
    public void onServerMessage(ServerMessage serverMessage) {
        if (user != null) {
            switch (user.getMpUserState()) {
                case IN_MATCH_MAKING:
                    MatchWaitFragment f = findMatchmakingFragment();
                    if (f != null)
                        f.onServerMessage(serverMessage);
                    break;
                case IDLE:
                    AchievementDialogs.showServerMessage(getFragmentManager(), serverMessage);
                    break;
            }
        }
    }

    @Override
    public void onMatchExpired(String matchId) {
        // Socket events arrive off the main thread, as the status updates below do.
        if (getActivity() != null)
            getActivity().runOnUiThread(() -> removeMatchById(matchId));
    }

    /**
     * Runs on the UI thread: via onMatchExpired's post, or directly from onMatchCancelled. The
     * visible details dialog reloads so that it does not keep showing the removed match.
     */
    public void removeMatchById(String matchId) {
        if (adapter != null)
            adapter.removeMatch(matchId);
        MatchDetailsFragment matchDetailsFragment = findMatchDetailsFragment();
        if (matchDetailsFragment != null)
            matchDetailsFragment.refreshMatches();
    }

    @Override
    public void onMatchUpdated(MatchUpdatedObject matchUpdatedObject) {
        // If the fragment is detached, getActivity() is null and the update is dropped.
        if (getActivity() != null)
            getActivity().runOnUiThread(() -> updateMatch(matchUpdatedObject.getOpponentMatch()));
    }

    /**
     * Package-private so UserFetchCallback can call it. The request is asynchronous; a success is
     * ignored when the view is no longer active, and an error goes to showError, which applies the
     * same check.
     */
    final void loadMatches() {
        MatchesApi.fetchMatches(getActivity(), new AuthManager.AuthCallback() {
            @Override
            public void onSuccess(Object data) {
                handleResponse((MatchesResponse) data);
            }

            void handleResponse(MatchesResponse matchesResponse) {
                if (!isViewActive())
                    return;

                showMatches(matchesResponse);
            }

            @Override
            public void onError(String error) {
                showError(error);
            }
        });
    }

    private void showMatches(MatchesResponse response) {
        // The adapter receives the per-group "more available" flags and the match list after
        // FinishedMatchFilter removes duplicate opponents; the list is then shown, with the
        // progress bar and status text hidden.
        if (adapter != null)
            adapter.setMatches(groupMatches(response), new FinishedMatchFilter().filterDuplicateOpponents(response.getOpponentMatches(), null));
        showState(false, false);
    }

    /**
     * Hands the match to the adapter's addMatch, then lets a visible match details dialog reload
     * if it involves this opponent.
     */
    private void removeMatch(OpponentMatch match) {
        if (adapter != null)
            adapter.addMatch(match);
        MatchDetailsFragment matchDetailsFragment = findMatchDetailsFragment();
        if (matchDetailsFragment != null)
            matchDetailsFragment.reloadIfOpponentPresent(match);
    }

    /**
     * Applies a socket update to the adapter's entry, then lets a visible details dialog reload if
     * it shows that opponent.
     */
    private void updateMatch(OpponentMatch match) {
        if (adapter != null)
            adapter.updateMatch(match);
        MatchDetailsFragment matchDetailsFragment = findMatchDetailsFragment();
        if (matchDetailsFragment != null)
            matchDetailsFragment.reloadIfOpponentPresentAgain(match);
    }

    /**
     * Needs a non-null user and views already bound by onCreateView. An empty or null first name
     * falls back to the full name, and the avatar is requested at size 100.
     */
    final void updateUserViews() {
        String firstName = user.getFirstName();
        if (TextUtils.isEmpty(firstName))
            firstName = user.getName();
        nameText.setText(firstName);
        pointsText.setText(String.valueOf(user.getMpStats().getTotalPoints()));
        MPPlayer.setPlayerLevel(levelText, user.getLevel());
        MPPlayer.setProfileRoundImageView(avatarImage, user.getPicture(), 100);
    }

    /**
     * Example: (true, false) shows only the progress bar; (false, true) shows only the status
     * text; (false, false) shows only the list. The list is hidden whenever either flag is set.
     */
    private void showState(boolean progress, boolean error) {
        progressBar.setVisibility(progress ? View.VISIBLE : View.GONE);
        statusText.setVisibility(error ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(progress || error ? View.GONE : View.VISIBLE);
    }

    /**
     * Results that arrive after the view is gone or hidden are dropped here.
     */
    private void showError(String message) {
        if (!isViewActive())
            return;

        if (statusText != null)
            statusText.setText(message);
        showState(false, true);
    }

    /**
     * Each finder returns null without a fragment manager; otherwise it returns a visible fragment
     * of the given class, or null.
     */
    private MatchWaitFragment findMatchmakingFragment() {
        return getFragmentManager() != null ? findVisibleFragment(MatchWaitFragment.class) : null;
    }

    private MatchDetailsFragment findMatchDetailsFragment() {
        return getFragmentManager() != null ? findVisibleFragment(MatchDetailsFragment.class) : null;
    }

    /**
     * Called when the view is created and on each swipe. Offline, only the offline message is
     * shown and the list is hidden; nothing is loaded.
     */
    public void refresh() {
        if (AppUtils.isNetworkAvailable()) {
            initUser();
        } else {
            statusText.setText(Strings.getString(StringIds.offline_message));
            showState(false, true);
        }
    }

    private InviteDialog findStatusFragment() {
        return getFragmentManager() != null ? findVisibleFragment(InviteDialog.class) : null;
    }

    private SettingsDialog findInvitationFragment() {
        return getFragmentManager() != null ? findVisibleFragment(SettingsDialog.class) : null;
    }

    /**
     * This fragment is the click listener, so the chosen item reaches onMenuItemClick.
     */
    private void showMenu(View view) {
        final PopupMenu popup = new PopupMenu(getContext(), view);
        popup.setOnMenuItemClickListener(this);
        popup.inflate(MenuIds.menu_matches);
        popup.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Listeners are registered before the adapter exists; early events are safe because the
        // handlers post to the UI thread and check the adapter for null.
        registerEvents();

        // The matchesScreen sound is loaded here so that onMenuItemClick can play it later.
        ArrayList<Integer> events = new ArrayList<>();
        events.add(AnalyticsEvents.matchesScreen);
        SoundManager.getInstance().loadSounds(getContext(), events);

        View rootView = inflater.inflate(LayoutIds.layout_matches, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(ResourceIds.matchesList);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(ResourceIds.swipeRefresh);
        progressBar = (ProgressBar) rootView.findViewById(ResourceIds.progressBar);
        statusText = (LTextView) rootView.findViewById(ResourceIds.matchesStatusText);
        nameText = (LTextView) rootView.findViewById(ResourceIds.nameText);
        pointsText = (LTextView) rootView.findViewById(ResourceIds.pointsText);
        levelText = (AutoResizeTextView) rootView.findViewById(ResourceIds.levelText);
        avatarImage = (ImageView) rootView.findViewById(ResourceIds.avatarImage);
        menuButton = (LImageView) rootView.findViewById(ResourceIds.menuButton);

        // Starts empty; showMatches fills it once the server responds.
        adapter = new MatchesAdapter(getActivity(), getFragmentManager(), MatchesAdapter.ListMode.MATCHES, new ArrayList<>());
        LinearLayoutManager matchesLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(matchesLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        // The menu button appears only in multiplayer standalone mode, as reported by
        // ConfigManager.
        if (menuButton != null) {
            Boolean isStandalone = ConfigManager.getInstance().isMultiplayerStandaloneMode();
            if (isStandalone) {
                menuButton.setVisibility(View.VISIBLE);
                menuButton.setOnClickListener(v -> MatchesFragment.this.showMenu(v));
            } else {
                menuButton.setVisibility(View.GONE);
            }
        }

        // Shows the progress state until loadMatches succeeds or an error or offline message
        // replaces it.
        showState(true, false);
        swipeRefresh.setColorSchemeResources(ColorIds.colorPrimary);
        // The swipe spinner is cleared at once, while the reload itself finishes asynchronously.
        swipeRefresh.setOnRefreshListener(() -> {
            MatchesFragment.this.refresh();
            swipeRefresh.setRefreshing(false);
        });
        refresh();
        // Offline, refresh loaded nothing, so the cached user is still shown in the header and set
        // to IDLE so event routing has a state to switch on.
        if (!AppUtils.isNetworkAvailable()) {
            user = User.getInstance();
            if (user != null) {
                user.setMpUserState(User.MPUserState.IDLE);
                updateUserViews();
            }
        }

        // Reports the screen only when the activity implements AbTestListener.ActivityHost and
        // supplies a listener.
        AbTestListener navigationListener = getNavigationHost();
        if (navigationListener != null)
            navigationListener.onScreenShown("MatchesFragment");

        return rootView;
    }

    private AbTestListener getNavigationHost() {
        return getActivity() instanceof AbTestListener.ActivityHost ? ((AbTestListener.ActivityHost) getActivity()).getAbTestListener() : null;
    }

    /**
     * AppUtils looks the fragment up by the class's simple name, and the isInstance check guards
     * the cast, so a fragment of another type gives null.
     */
    private <T extends Fragment> T findVisibleFragment(Class<T> clazz) {
        if (getFragmentManager() != null) {
            Fragment fragment = AppUtils.findVisibleFragment(getFragmentManager(), clazz.getSimpleName());
            if (clazz.isInstance(fragment))
                return clazz.cast(fragment);
        }
        return null;
    }

    /**
     * Nulling the adapter after its refresh timer is cancelled makes any late network or socket
     * callback skip list updates; the listeners are then removed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            adapter.cancelRefreshTimer();
            adapter = null;
        }
        unregisterEvents();
    }

    private void registerEvents() {
        SocketManager.getInstance().addMatchUpdateListener(TAG, this);
        SocketManager.getInstance().addOpponentStatusListener(TAG, this);
    }

    private void unregisterEvents() {
        SocketManager.getInstance().removeMatchUpdateListener(TAG);
        SocketManager.getInstance().removeOpponentStatusListener(TAG);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // This item plays the matchesScreen sound and opens the menu dialog; returning true marks
        // it handled, and any other item returns false.
        if (item.getItemId() == ResourceIds.menu_logout) {
            SoundManager.getInstance().play(AnalyticsEvents.matchesScreen);
            AchievementDialogs.showMenuDialog(getFragmentManager());
            return true;
        }
        return false;
    }

    @Override
    public void onOpponentStatusUpdated(StatusObject statusObject) {
        if (getActivity() != null)
            getActivity().runOnUiThread(() -> MatchesFragment.this.handleStatus(statusObject));
    }

    /**
     * The status goes to a visible InviteDialog and to the adapter, each only if present.
     */
    public void handleStatus(StatusObject status) {
        InviteDialog statusFragment = findStatusFragment();
        if (statusFragment != null) {
            statusFragment.updateStatus(status);
        }

        if (adapter != null) {
            adapter.updateStatus(status);
        }
    }

    /**
     * With a cached user, matches and the header load at once and dataLoaded is set. fetchUser
     * runs in every case, so without a cached user the callback performs the first load.
     */
    private void initUser() {
        user = User.getInstance();
        if (user != null) {
            user.setMpUserState(User.MPUserState.IDLE);
            dataLoaded = true;
            loadMatches();
            updateUserViews();
        }
        fetchUser();
    }

    private void fetchUser() {
        // Device info, including the advertising id, arrives asynchronously; only then is the user
        // request built and enqueued with the device JSON and the auth token.
        DeviceInfo.getInstanceWithAdvertisingId(deviceInfo -> {
            Retrofit retrofit = RetrofitFactory.getRetrofit();
            MPNetworkService networkService = retrofit.create(MPNetworkService.class);
            Call<User> user = networkService.getUser(ApiUrls.userUrl, deviceInfo.toJsonString(), AppState.getAuthToken());
            user.enqueue(new UserFetchCallback(MatchesFragment.this));
        });
    }

    /**
     * All three must hold, so a hidden fragment also counts as inactive and drops results.
     */
    final boolean isViewActive() {
        return getView() != null && isAdded() && isVisible();
    }

    /**
     * Order decides which dialog wins: a visible InviteDialog, then a SettingsDialog, then a
     * MatchDetailsFragment; otherwise null.
     */
    public DialogFragment getTopDialogFragment() {
        InviteDialog statusFragment = findStatusFragment();
        if (statusFragment != null) {
            return statusFragment;
        }

        SettingsDialog invitationFragment = findInvitationFragment();
        if (invitationFragment != null) {
            return invitationFragment;
        }

        MatchDetailsFragment matchDetailsFragment = findMatchDetailsFragment();
        if (matchDetailsFragment != null) {
            return matchDetailsFragment;
        }

        return null;
    }

    // Any open dialog other than the match details is dismissed; the invite is then shown from this fragment.
    private Fragment getDisplayFragment() {
        DialogFragment dialogFragment = getTopDialogFragment();
        if (dialogFragment != null) {
            if (dialogFragment instanceof MatchDetailsFragment) {
                return dialogFragment;
            }
            dialogFragment.dismissAllowingStateLoss();
        }
        return this;
    }

    /**
     * Rereads the singleton and redraws the header; it requires that the singleton is not null.
     */
    public void refreshUser() {
        user = User.getInstance();
        updateUserViews();
    }

    /**
     * The error appears only in matchmaking or idle states; in any other state nothing is shown.
     */
    public void showNoOpponentError() {
        if (user != null) {
            switch (user.getMpUserState()) {
                case IN_MATCH_MAKING:
                case IDLE:
                    showError(Strings.getString(StringIds.noOpponentMessage));
                    break;
            }
        }
    }

    /**
     * After routing by state, the cancelled match is removed from the list, whatever the state, as
     * long as the user is set.
     */
    public void onMatchCancelled(MatchCancelObject matchCancelObject) {
        if (user != null) {
            switch (user.getMpUserState()) {
                case IN_MATCH_MAKING:
                    MatchWaitFragment f = findMatchmakingFragment();
                    if (f != null)
                        f.onMatchCancelled(matchCancelObject);
                    break;
                case IDLE:
                    AchievementDialogs.showMatchCancelled(getFragmentManager(), matchCancelObject);
                    break;
            }
            removeMatchById(matchCancelObject.getMatch().getId());
        }
    }

    /**
     * Unlike cancel, a finished match triggers a full reload from the server, and a visible
     * details dialog refreshes as well.
     */
    public void onMatchFinished(MatchFinishedObject matchFinishedObject) {
        if (user != null) {
            switch (user.getMpUserState()) {
                case IN_MATCH_MAKING:
                    MatchWaitFragment f = findMatchmakingFragment();
                    if (f != null)
                        f.onMatchFinished(matchFinishedObject);
                    break;
                case IDLE:
                    AchievementDialogs.showMatchFinished(getFragmentManager(), matchFinishedObject);
                    break;
            }
            loadMatches();
            MatchDetailsFragment matchDetailsFragment = findMatchDetailsFragment();
            if (matchDetailsFragment != null)
                matchDetailsFragment.refreshMatches();
        }
    }

    /**
     * Has no effect while user is null.
     */
    public void setUserState(User.MPUserState mpUserState) {
        if (user != null) {
            user.setMpUserState(mpUserState);
            Logger.debug("TestMatchInvite", "User state set with new state : " + mpUserState);
        }
    }

    // For each group, true when the server reports more matches than were received.
    public HashMap groupMatches(MatchesResponse response) {
        // Matches whose group is not one of the three names are not counted.
        GroupCounts groupCounts = response.getGroupCounts();

        HashMap isDataLoaded = new HashMap();
        int finished = 0, progress = 0, request = 0;

        for (OpponentMatch opponentMatch : response.getOpponentMatches()) {
            String group = opponentMatch.getGroup();

            switch (group) {
                case "Progress":
                    progress++;
                    break;
                case "Finished":
                    finished++;
                    break;
                case "Requests":
                    request++;
                    break;
            }
        }

        // Example: the server reports 25 finished matches and the response holds 20 with group
        // "Finished", so "Finished" maps to true; 0 of 0 in progress maps to false.
        isDataLoaded.put("Finished", finished < groupCounts.getFinished());
        isDataLoaded.put("Progress", progress < groupCounts.getProgress());
        isDataLoaded.put("Requests", request < groupCounts.getRequests());

        return isDataLoaded;
    }
}
