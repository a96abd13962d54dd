/*
 * Shows a dialog that compares the signed-in user with one opponent from a match. It displays the
 * head-to-head score and a list of their past matches, loaded from the server. onCreateView reads
 * the match that newInstance stored and fills both player panels. It then starts the request:
 * loadOpponentMatches waits for device info and enqueues a Retrofit call whose MatchesCallback
 * passes the result to showMatches. The opponent field is set in onCreateView and read by the
 * request, the adapter and the reload checks. The rematch button connects the socket, then opens
 * AchievementDialogs for the opponent, logs the event, closes and refreshes the visible match
 * history.
 */
package app.dialogs2;

import app.auth.RetrofitFactory;

import multiplayer.SocketManager;

import app.core2.ApiUrls;
import app.core2.AppState;
import app.core2.AppUtils;
import app.core2.Strings;

import app.dialogs.AchievementDialogs;
import app.dialogs.BaseDialog;

import app.context.DimenRes;
import app.context.PrimaryResourceIds;
import app.context.ResourceIds;
import app.context.StyleIds;

import app.match.ui.MatchListAdapter;

import app.analytics.Analytics;

import app.matches.MatchesFragment;
import navigation.Navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvevel.logocore.helpers.network.MPNetworkService;
import com.telvevel.logocore.models.DeviceInfo;
import com.telvevel.logocore.models.multiplayer.MPPlayer;
import com.telvevel.logocore.models.multiplayer.OpponentMatch;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.views.LButton;
import com.telvevel.logocore.utils.views.LImageView;
import com.telvevel.logocore.utils.views.LTextView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implements InviteListener so that an invite action started from this dialog also closes it.
 */
public class MatchDetailsFragment extends BaseDialog implements MatchInviteDialogFragment.InviteListener {
    private View rootView;
    private LTextView userNameView;
    private LTextView opponentNameView;
    private LTextView userCountryView;
    private LTextView opponentCountryView;
    private LTextView scoreView;
    private LButton rematchButton;
    private LButton userLevelButton;
    private LButton opponentLevelButton;
    private LImageView userPictureView;
    private LImageView opponentPictureView;
    private LImageView userFlagView;
    private LImageView opponentFlagView;
    private LImageView closeView;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    /**
     * Set once in onCreateView; its id builds the request URL and is the id the reload methods
     * compare against.
     */
    private MPPlayer opponent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 is DialogFragment.STYLE_NORMAL, so only the theme changes the look.
        setStyle(0, StyleIds.dialogTheme);
        setThemeResId(StyleIds.dialogAnimation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setDialogCancelable(true);
        // The argument must be present, as newInstance puts it; without arguments getArguments
        // returns null and this line throws.
        OpponentMatch match = (OpponentMatch) getArguments().getSerializable("opponent_match");
        // A null result would throw at the getName call below, so the match needs an opponent this
        // helper can return.
        this.opponent = MPPlayer.getSingleOpponent(match.getOpponents());
        this.rootView = inflater.inflate(PrimaryResourceIds.matchDetailsDialog, container, false);
        this.userNameView = (LTextView) this.rootView.findViewById(ResourceIds.userName);
        this.userLevelButton = (LButton) this.rootView.findViewById(ResourceIds.userLevel);
        this.userCountryView = (LTextView) this.rootView.findViewById(ResourceIds.userCountry);
        this.userFlagView = (LImageView) this.rootView.findViewById(ResourceIds.userFlag);
        this.userPictureView = (LImageView) this.rootView.findViewById(ResourceIds.userPicture);
        this.opponentNameView = (LTextView) this.rootView.findViewById(ResourceIds.opponentName);
        this.opponentLevelButton = (LButton) this.rootView.findViewById(ResourceIds.opponentLevel);
        this.opponentCountryView = (LTextView) this.rootView.findViewById(ResourceIds.opponentCountry);
        this.opponentFlagView = (LImageView) this.rootView.findViewById(ResourceIds.opponentFlag);
        this.opponentPictureView = (LImageView) this.rootView.findViewById(ResourceIds.opponentPicture);
        this.scoreView = (LTextView) this.rootView.findViewById(ResourceIds.matchScore);
        this.closeView = (LImageView) this.rootView.findViewById(ResourceIds.closeButton);
        this.recyclerView = (RecyclerView) this.rootView.findViewById(ResourceIds.matchesList);
        this.rematchButton = (LButton) this.rootView.findViewById(ResourceIds.rematchButton);
        this.progressBar = (ProgressBar) this.rootView.findViewById(ResourceIds.progressBar);
        User user = User.getInstance();
        this.userNameView.setText(user.getName());
        MPPlayer.setCountryName(this.userCountryView, user.getCountry());
        MPPlayer.setPlayerLevel(this.userLevelButton, user.getLevel());
        MPPlayer.setProfileRoundImageView(this.userPictureView, user.getPicture(), 250);
        MPPlayer.setCountryFlag(this.userFlagView, user.getCountry());
        this.opponentNameView.setText(this.opponent.getName());
        MPPlayer.setCountryName(this.opponentCountryView, this.opponent.getCountry());
        MPPlayer.setPlayerLevel(this.opponentLevelButton, this.opponent.getLevel());
        MPPlayer.setProfileRoundImageView(this.opponentPictureView, this.opponent.getPicture(), 250);
        MPPlayer.setCountryFlag(this.opponentFlagView, this.opponent.getCountry());
        // Wins come first, e.g. 3 wins and 1 loss shows "3 - 1".
        this.scoreView.setText(match.getMyWins() + " - " + match.getMyLosses());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        this.recyclerView.setLayoutManager(layoutManager);
        // The list's own size does not depend on how many matches the adapter holds.
        this.recyclerView.setHasFixedSize(true);
        // The list stays hidden behind the spinner until showMatches runs. A failed request closes
        // the dialog with an error.
        showLoading(true);
        // Returns at once; the list arrives later through MatchesCallback, which calls showMatches
        // or closes the dialog.
        refreshMatches();
        MatchDetailsFragment fragment = this;
        // The icon size comes from a dimension resource and is truncated to whole pixels by the
        // int cast.
        AppUtils.setCompoundDrawableSize(this.rematchButton, (int) Strings.getDimension(DimenRes.buttonIconSize), 0);
        this.rematchButton.setOnClickListener(view -> {
            // The click can arrive after the fragment is detached; connectWithNetworkCheck needs a
            // live activity.
            if (fragment.getActivity() != null) {
                // Runs only once the connection succeeds; refreshParentScreen comes after the
                // dismissal and handles a null fragment manager itself.
                SocketManager.getInstance().connectWithNetworkCheck(fragment.getActivity(), true, () -> {
                    AchievementDialogs.show(fragment.getFragmentManager(), fragment.opponent);
                    fragment.trackRematch();
                    fragment.dismissFragment();
                    fragment.refreshParentScreen();
                });
            }
        });
        this.closeView.setOnClickListener(view -> fragment.dismissFragment());
        return this.rootView;
    }

    /**
     * Refreshes the match history only if it is the visible fragment under its navigation tag and
     * is a MatchesFragment; otherwise it does nothing.
     */
    private void refreshParentScreen() {
        Fragment parentScreen;
        if (getFragmentManager() != null && (parentScreen = AppUtils.findVisibleFragment(getFragmentManager(), Navigation.matchHistoryTag)) != null && (parentScreen instanceof MatchesFragment)) {
            ((MatchesFragment) parentScreen).refresh();
        }
    }

    private void showLoading(boolean loading) {
        // 0 is View.VISIBLE and 8 is View.GONE, so exactly one of the spinner and the list is
        // shown.
        this.progressBar.setVisibility(loading ? 0 : 8);
        this.recyclerView.setVisibility(!loading ? 0 : 8);
    }

    /**
     * Waits for device info with the advertising id, then sends it as JSON with the auth token.
     * For an opponent id of "42", the URL is matchesWithOpponentUrl followed by "/42".
     */
    private void loadOpponentMatches() {
        MatchDetailsFragment dialog = this;
        DeviceInfo.getInstanceWithAdvertisingId(deviceInfo -> {
            String url = ApiUrls.matchesWithOpponentUrl + "/" + dialog.opponent.getId();
            RetrofitFactory.getRetrofit().create(MPNetworkService.class).getOpponentMatches(url, deviceInfo.toJsonString(), AppState.getAuthToken()).enqueue(new MatchesCallback(dialog));
        });
    }

    /**
     * Called by MatchesCallback on success. The first call creates the adapter; later reloads
     * reuse it through setMatches rather than replacing it.
     */
    final void showMatches(ArrayList<OpponentMatch> matches) {
        RecyclerView recyclerView2 = this.recyclerView;
        RecyclerView.Adapter adapter = recyclerView2.getAdapter();
        if (adapter == null) {
            recyclerView2.setAdapter(new MatchListAdapter(this, this.opponent, matches));
        } else {
            ((MatchListAdapter) adapter).setMatches(matches);
        }
        showLoading(false);
    }

    private void trackRematch() {
        Analytics.logEvent(getActivity(), "mp_rematch", "source", "history_screen");
    }

    /**
     * The supported way to create this dialog, since onCreateView depends on the "opponent_match"
     * argument stored here.
     */
    public static MatchDetailsFragment newInstance(OpponentMatch opponentMatch) {
        MatchDetailsFragment dialog = new MatchDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable("opponent_match", opponentMatch);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Compares ids by equals against the shown opponent and calls refreshMatches once for each
     * matching entry; it does nothing for matches with other players.
     */
    public void reloadIfOpponentPresent(OpponentMatch opponentMatch) {
        Iterator it = opponentMatch.getOpponents().iterator();
        while (it.hasNext()) {
            if (((MPPlayer) it.next()).getId().equals(this.opponent.getId())) {
                refreshMatches();
            }
        }
    }

    /**
     * dismissAllowingStateLoss does not throw if the dialog closes after the activity saved its
     * state, e.g. from a network callback.
     */
    public void dismissFragment() {
        dismissAllowingStateLoss();
    }

    /**
     * Does not show the spinner, so on a reload the current list stays visible until the new one
     * replaces it.
     */
    public void refreshMatches() {
        loadOpponentMatches();
    }

    /**
     * The alert tag is ignored; any retry reloads the opponent's matches.
     */
    public void onRetryRequested(String alertTag) {
        refreshMatches();
    }

    @Override
    public void onInviteAction() {
        dismissFragment();
    }

    /**
     * Same id check and reload as reloadIfOpponentPresent.
     */
    public void reloadIfOpponentPresentAgain(OpponentMatch opponentMatch) {
        Iterator it = opponentMatch.getOpponents().iterator();
        while (it.hasNext()) {
            if (((MPPlayer) it.next()).getId().equals(this.opponent.getId())) {
                refreshMatches();
            }
        }
    }
}
