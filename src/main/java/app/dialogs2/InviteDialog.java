/*
 * Runs the dialog for inviting others to a multiplayer match, either by sharing a link or by
 * picking a Facebook friend. Building the view registers a challenge listener on the SocketManager
 * singleton and calls requestLogin, which connects the socket and emits a challenge request.
 * onChallengeRequestCreated stores the returned ChallengeRequestObject and resolves its invite
 * link into inviteLink and the link text. The copy, WhatsApp, Messenger and generic share actions
 * all read that link through getInviteLink. The friends tab fetches friends through MatchesApi
 * into an InviteListCallback that feeds showInviteList, and a chosen friend is sent with the
 * stored challenge to showChallengeDialog.
 */
package app.dialogs2;


import app.context.AnalyticsEvents;
import app.context.ColorIds;
import app.context.DimenRes;
import app.context.DrawableIds;
import app.context.PrimaryResourceIds;
import app.context.ResourceIds;
import app.context.SecondaryResourceIds;
import app.context.StyleIds;

import app.core.SoundManager;

import app.auth.AuthManager;
import app.auth.MatchesApi;

import multiplayer.SocketEmitter;
import multiplayer.SocketManager;

import app.share.AccountManager;
import app.share.FacebookHelper;
import app.share.GenericShare;
import app.share.MessengerShare;
import app.share.ShareManager;
import app.share.WhatsAppShare;

import app.core2.AppState;
import app.core2.AppUtils;
import app.core2.GridSpacingDecoration;
import app.core2.Logger;
import app.core2.Strings;

import app.dialogs.AchievementDialogs;

import app.match.ui.FriendsAdapter;

import app.matches.MPPlayFragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Property;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.multiplayer.MPFriend;
import com.telvevel.logocore.models.socket.ChallengeRequestObject;
import com.telvevel.logocore.models.socket.StatusObject;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.GridAutoFitLayoutManager;
import com.telvevel.logocore.utils.views.LButton;
import com.telvevel.logocore.utils.views.LImageView;
import com.telvevel.logocore.utils.views.LTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class InviteDialog extends BaseDialogFragment implements FriendsAdapter.OnFriendClickListener, SocketManager.ChallengeListener {
    private static final String logTag = MPPlayFragment.class.getSimpleName();
    /**
     * Key under which this dialog registers with SocketManager; unregisterListener removes by the
     * same key, so the two calls must keep using this one value.
     */
    private static final String listenerTag = MPPlayFragment.class.getSimpleName();
    private static final CharSequence clipLabel = "Match Invite Link";
    /**
     * Written by showLinkPanel and showFacebookPanel to record which tab was last selected.
     */
    private String inviteSource = "via_link";
    private Activity activity;
    /**
     * Set to true by every copy or share action that finds a non-empty link.
     */
    private boolean linkCopied = false;
    private ProgressBar progressBar;
    private LinearLayout searchContainer;
    private ConstraintLayout defaultPanel, linkPanel, facebookPanel;
    private LTextView linkTab, linkText, hintText, emptyText, errorText;
    private LImageView copyButton;
    private ChallengeRequestObject challenge;
    private String inviteLink;
    private LinearLayout facebookTab;
    private Group loginGroup;
    private LButton inviteButton, messengerButton;
    private EditText searchText;
    private SearchView searchView;
    private RecyclerView recyclerView;
    private FriendsAdapter adapter;
    /**
     * Last list passed to showInviteList. While it is still null, setListVisibility treats it like
     * a non-empty list and keeps the search view visible.
     */
    private ArrayList items;
    /**
     * Stays false until the first onResume; onStart reads it to pick the window animation.
     */
    private boolean resumed;

    /**
     * Completion listener handed to every share handler, so each finished share ends in
     * closeWithPrompt.
     */
    private ShareManager.CompletionListener loginCallback = this::closeWithPrompt;
    /**
     * Given to FacebookHelper by openHostedMatch. A successful login hides the login group, starts
     * the friends fetch and shows the list area.
     */
    private AuthManager.AuthCallback loginListener = new AuthManager.AuthCallback() {
        @Override
        public void onSuccess(Object data) {
            onLoginSuccess();
            endProgress();
            loginGroup.setVisibility(View.GONE);
            loadInvites();
            setListVisibility(View.VISIBLE);
        }

        @Override
        public void onError(String message) {
            Logger.debug(logTag, "Facebook Login Error occurred: " + message);
            // A null or empty message, or the "facebook_login_cancelled" message, is logged but
            // not shown; progress is ended in every case.
            if (message != null && !message.isEmpty() && !message.equals("facebook_login_cancelled")) {
                showError(message);
            }

            endProgress();
        }
    };


    /**
     * Returns null when the activity does not implement AccountHost, so every caller null-checks
     * the result.
     */
    private AccountManager getMatchHost() {
        return activity instanceof AccountManager.AccountHost ? (
                (AccountManager.AccountHost)activity).getAccountManager() : null;
    }
    /**
     * Shows progress only while the account manager is active; onSuccess calls endProgress right
     * after, which hides it whether or not the manager is active.
     */
    private void onLoginSuccess() {
        AccountManager manager = getMatchHost();
        if (manager != null && manager.isActive())
            manager.showProgress();
    }
    private void endProgress() {
        AccountManager manager = getMatchHost();
        if (manager != null)
            manager.hideProgress();
    }
    /**
     * Returns null when the activity does not implement HelperProvider.
     */
    private FacebookHelper getFacebookHost() {
        return activity instanceof FacebookHelper.HelperProvider ? (
                (FacebookHelper.HelperProvider)activity).getFacebookHelper() : null;
    }

    private void detachFacebookHost() {
        FacebookHelper facebook = getFacebookHost();
        if (facebook != null)
            facebook.clearLoginListener();
    }

    private WhatsAppShare getWhatsAppHandler() {
        ShareManager manager = getShareManagerHost();
        return manager != null ? manager.getWhatsAppShare() : null;
    }

    private MessengerShare getMessengerHandler() {
        ShareManager manager = getShareManagerHost();
        return manager != null ? manager.getMessengerShare() : null;
    }

    /**
     * Unlike the other host getters, this one casts without an instanceof check, so a non-null
     * activity must implement ShareManagerProvider.
     */
    private ShareManager getShareManagerHost() {
        return activity != null ? ((ShareManager.ShareManagerProvider)activity).getShareManager() : null;
    }
    private GenericShare getShareHandler() {
        ShareManager manager = getShareManagerHost();
        return manager != null ? manager.getGenericShare() : null;
    }

    /**
     * Clears the share manager's listeners; onDestroyView calls it so no share result reaches a
     * destroyed view.
     */
    private void detachHost() {
        ShareManager manager = getShareManagerHost();
        if (manager != null)
            manager.clearListeners();
    }

    private void cancelMultiplayerSearch() {
        AccountManager manager = getMatchHost();
        if (manager != null && manager.isActive())
            manager.cancelSearch();
    }

    private void clearError() {
        errorText.setText("");
        errorText.setVisibility(View.GONE);
    }

    private void registerListener() {
        SocketManager.getInstance().addChallengeListener(listenerTag, this);
    }

    private void unregisterListener() {
        SocketManager.getInstance().removeChallengeListener(listenerTag);
    }

    private void dismissDialog() {
        dismissAllowingStateLoss();
    }

    /**
     * When no challenge has arrived yet, this also starts a challenge request, so the invite link
     * is requested as soon as the view is built.
     */
    private void showDefaultPanel() {
        clearError();
        defaultPanel.setVisibility(View.VISIBLE);
        if (challenge == null) requestLogin();
    }

    /**
     * Animates only when the link panel is hidden. If it is already visible, the two visibilities
     * are set directly without animation.
     */
    private void showLinkPanel() {
        clearError();
        inviteSource = "via_link";
        linkTab.setBackground(Strings.getDrawable(DrawableIds.selectedTabBackground));
        facebookTab.setBackground(Strings.getDrawable(DrawableIds.unselectedTabBackground));
        if (linkPanel.getVisibility() != View.VISIBLE) {
            animateTabSwitch(linkPanel, facebookPanel, View.ALPHA);
        } else {
            linkPanel.setVisibility(View.VISIBLE);
            facebookPanel.setVisibility(View.GONE);
        }
    }

    private void showFacebookPanel() {
        SoundManager.getInstance().play(AnalyticsEvents.facebookTabSelected);
        clearError();
        inviteSource = "via_facebook";
        facebookTab.setBackground(Strings.getDrawable(DrawableIds.selectedTabBackground));
        linkTab.setBackground(Strings.getDrawable(DrawableIds.unselectedTabBackground));
        if (facebookPanel.getVisibility() != View.VISIBLE)
            animateTabSwitch(facebookPanel, linkPanel, View.ALPHA);
        else {
            linkPanel.setVisibility(View.GONE);
            facebookPanel.setVisibility(View.VISIBLE);
        }
        // Refreshes the Messenger icon on the button each time this tab opens.
        if (getActivity() != null) {
            AppUtils.setButtonIcon(getActivity().getApplicationContext(),
                    DrawableIds.messengerIcon, "left", messengerButton);
        }
        // Token validity is checked each time the tab opens, choosing between the login prompt and
        // the friends list.
        boolean isTokenValid = FacebookHelper.isTokenValid();
        if (isTokenValid) {
            loginGroup.setVisibility(View.GONE);
            setListVisibility(View.VISIBLE);
        } else {
            loginGroup.setVisibility(View.VISIBLE);
            setListVisibility(View.GONE);
        }
    }

    /**
     * The list always takes the requested visibility. The search view is hidden when a loaded list
     * is empty: for example, VISIBLE with items of size 0 gives list VISIBLE and search GONE.
     */
    private void setListVisibility(int visibility) {
        recyclerView.setVisibility(visibility);
        visibility = visibility == View.VISIBLE && items != null && items.size() <= 0
                ? View.GONE : visibility;
        searchView.setVisibility(visibility);
    }

    /**
     * Returns an empty string while no link has been resolved (null or empty) and starts a new
     * challenge request. Every caller treats the empty result as "do nothing".
     */
    private String getInviteLink() {
        if (TextUtils.isEmpty(inviteLink)) {
            requestLogin();
            return "";
        }
        return inviteLink;
    }

    /**
     * Walks the view tree recursively and gives each non-EditText view, ViewGroups included, a
     * touch listener that hides the keyboard and clears search focus. Returning false leaves each
     * touch to the view's own handling. searchText is read at touch time, after setupSearchView
     * has assigned it.
     */
    private void installKeyboardDismiss(Context context, View view) {
        if (view != null) {
            try {
                if (!(view instanceof EditText)) {
                    view.setOnTouchListener(new View.OnTouchListener() {
                        public boolean onTouch(View v, MotionEvent event) {
                            AppUtils.hideKeyboard(context, v);
                            searchText.clearFocus();
                            return false;
                        }
                    });
                }
                if (view instanceof ViewGroup) {
                    for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                        View innerView = ((ViewGroup) view).getChildAt(i);
                        installKeyboardDismiss(context, innerView);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    // Styles the platform SearchView's internal plate, text field and search icon.
    private void setupSearchView() {
        int typedId;
        View plate;
        searchView.setIconifiedByDefault(false);
        searchView.clearFocus();
        // Internal parts are found by platform id name at run time, and each found view is
        // null-checked before use.
        int plateId = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        plate = searchView.findViewById(plateId);
        if (plate != null) {
            plate.setBackgroundColor(Strings.getColor(android.R.color.transparent));
            typedId = plate.getContext()
                    .getResources()
                    .getIdentifier("android:id/search_src_text", null, null);

            TextView editText = plate.findViewById(typedId);
            if (editText != null) editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        int searchIconId = searchView.getContext().getResources().getIdentifier("android:id/search_mag_icon", null, null);
        ImageView icon = searchView.findViewById(searchIconId);
        if (icon != null) {
            icon.setColorFilter(ContextCompat.getColor(getContext(), ColorIds.searchIconColor), PorterDuff.Mode.SRC_IN);
        }
        typedId = searchView.getContext()
                .getResources().getIdentifier("android:id/search_src_text", null, null);
        // searchText is looked up again from the same id; its focus changes toggle the hint and
        // the container gravity through setSearchFocused.
        searchText = searchView.findViewById(typedId);
        if (searchText != null) {
            searchText.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) setSearchFocused(true);
                else setSearchFocused(false);
            });
        }
    }
    /**
     * Swaps the progress bar and the list. InviteListCallback calls it with false after a delayed
     * success or on error.
     */
    final void setLoading(boolean active) {
        progressBar.setVisibility(active ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(active ? View.GONE : View.VISIBLE);
    }

    final void showError(String message) {
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
    }

    /**
     * Only ALPHA (0.5 to 1 over 150 ms) and TRANSLATION_Y (100 to 0 over 200 ms) build an
     * animator; any other property changes nothing. The shown view is hidden first, and both
     * visibilities flip in onAnimationStart, so the swap happens when the animation begins.
     */
    private void animateTabSwitch(View displayView, View hideView, Property property) {
        Animator animator = null;
        if (property.equals(View.ALPHA))
            animator = ObjectAnimator.ofFloat(displayView, property, 0.5F, 1)
                    .setDuration(150);

        if (property.equals(View.TRANSLATION_Y))
            animator = ObjectAnimator.ofFloat(displayView, property, 100F, 0F)
                    .setDuration(200);

        if (animator != null) {

            displayView.setVisibility(View.GONE);

            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    displayView.setVisibility(View.VISIBLE);
                    hideView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        }
    }
    private void setSearchFocused(boolean focussed) {
        hintText.setVisibility(focussed ? View.GONE : View.VISIBLE);
        searchContainer.setGravity(focussed ? Gravity.TOP : Gravity.CENTER);
    }

    /**
     * Connects the socket if needed and then emits a challenge request. onChallengeRequestCreated,
     * the ChallengeListener callback, stores the result.
     */
    private void requestLogin() {
        SocketManager.getInstance().connect(activity, () -> SocketEmitter.createChallengeRequest());
    }
    public static InviteDialog newInstance() {
        return new InviteDialog();
    }

    /**
     * Bound to the Facebook login button. It clears any pending link held in AppState and cancels
     * an active multiplayer search. It then attaches loginListener before asking for
     * reauthorization, so the login result reaches this dialog.
     */
    public void openHostedMatch() {
        String game = AppState.getPendingLink();

        if (!TextUtils.isEmpty(game))
            AppState.clearPendingLink(game);

        cancelMultiplayerSearch();

        FacebookHelper helper = getFacebookHost();

        if (helper != null) {
            helper.setLoginListener(loginListener);
            helper.reauthorize("new_game_screen");
        }
    }

    /**
     * The channels passed in are "whatsApp", "messenger" and "default_share".
     */
    private void trackInvite(String channel) {
        HashMap<String, Object> options = new HashMap<String, Object>() {{
            put("channel", channel);
            put("source", "new_game_screen");
        }};
        app.analytics.Analytics.logEvent(activity,"mp_invite", options);
    }

    private void trackMatchStart(String type) {
        HashMap<String, Object> options = new HashMap<String, Object>(){{
            put("type", type);
            put("source", "new_game_screen");
        }};
        app.analytics.Analytics.logEvent(activity, "mp_match_start", options);
    }


    /**
     * Keeps the list so setListVisibility can check its size. An empty list shows the empty text
     * and the Messenger button in place of the search view.
     */
    final void showInviteList(ArrayList friends) {
        items = friends;
        adapter.setFriends(friends);
        if (friends.size() <= 0) {
            emptyText.setVisibility(View.VISIBLE);
            messengerButton.setVisibility(View.VISIBLE);
            AppUtils.setButtonIcon(getContext(), DrawableIds.messengerIcon
                    , "left", messengerButton);
            searchView.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            messengerButton.setVisibility(View.GONE);
            searchView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs after a share completes. The prompt is shown only while the parent fragment is attached
     * and the activity is not finishing, but the dialog is dismissed in either case.
     */
    public void closeWithPrompt() {

        SocketManager.getInstance().connect(activity, () -> {
            if (getParentFragment() != null && getParentFragment().isAdded() && activity != null && !activity.isFinishing()) {
                AchievementDialogs.showAfterSharePrompt(getParentFragment().getChildFragmentManager());
            }

            dismissDialog();
        });
    }

    /**
     * Checks the network while connecting. The challenge dialog is then shown through the parent
     * fragment's manager and this dialog closes; onFriendSelected passes mode 2.
     */
    public void showChallengeDialog(ArrayList aggregates, ChallengeRequestObject request,
                                    int mode) {
        SocketManager.getInstance().connectWithNetworkCheck(activity, true, () -> {
            AchievementDialogs.showChallengeDialog(getParentFragment().getFragmentManager(), aggregates, request, mode);
            dismissDialog();
        });
    }

    @Override
    public void onChallengeRequestCreated(final ChallengeRequestObject request) {
        // The challenge is stored at once, so onFriendSelected can proceed before the link
        // arrives.
        challenge = request;
        // The link lookup and the text update are posted to the UI thread, the only thread that
        // may touch linkText.
        if (activity != null)
            activity.runOnUiThread(() -> challenge.getInviteLink(link -> {
                inviteLink = link;
                linkText.setText(link);
            }));
    }

    /**
     * Does nothing before onCreateView has built the adapter.
     */
    public void updateStatus(StatusObject status) {
        if (adapter != null)
            adapter.updateStatus(status);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BaseDialogFragment.STYLE_NORMAL, StyleIds.dialogTheme);
    }

    /**
     * The back key is routed to dismissAllowingStateLoss through dismissDialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                dismissDialog();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        setDismissable(true);
        // Registration happens before showDefaultPanel can send a challenge request, so a listener
        // is already in place for the created request.
        registerListener();

        final User currentUser;
        View view;
        GridAutoFitLayoutManager recyclerLayoutManager;
        ArrayList<MPFriend> aggregates;
        GridSpacingDecoration recyclerDecoration;

        activity = getActivity();
        view = inflater.inflate(PrimaryResourceIds.inviteDialogLayout, container, false);
        installKeyboardDismiss(getContext(), view);

        TextView title = view.findViewById(ResourceIds.title);
        title.setText(Strings.getString(SecondaryResourceIds.inviteTitle));
        LImageView closeButton = view.findViewById(ResourceIds.closeButton);
        closeButton.setOnClickListener(v -> dismissDialog());
        searchContainer = view.findViewById(ResourceIds.searchContainer);
        defaultPanel = view.findViewById(ResourceIds.defaultPanel);
        linkPanel = view.findViewById(ResourceIds.linkPanel);
        linkTab = view.findViewById(ResourceIds.linkTab);
        linkText = view.findViewById(ResourceIds.linkText);
        copyButton = view.findViewById(ResourceIds.copyLinkButton);
        facebookPanel = view.findViewById(ResourceIds.facebookPanel);
        facebookTab = view.findViewById(ResourceIds.facebookTab);
        loginGroup = view.findViewById(ResourceIds.loginGroup);
        inviteButton = view.findViewById(ResourceIds.facebookLoginButton);
        if (getActivity() != null) {
            AppUtils.setButtonIcon(getActivity().getApplicationContext(), DrawableIds.inviteIcon, "left", inviteButton);
        }
        hintText = view.findViewById(ResourceIds.hintText);
        searchView = view.findViewById(ResourceIds.searchView);
        recyclerView = view.findViewById(ResourceIds.friendsList);
        progressBar = view.findViewById(ResourceIds.progressBar);
        progressBar.setVisibility(View.GONE);
        errorText = view.findViewById(ResourceIds.errorText);
        errorText.setVisibility(View.GONE);
        emptyText = view.findViewById(ResourceIds.emptyText);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (adapter != null)
                    adapter.getFilter().filter(newText);

                return false;
            }
        });

        // setupSearchView runs before anything uses searchText, and showDefaultPanel starts the
        // challenge request. Friends are fetched right away only when a Facebook token is valid.
        setupSearchView();
        showDefaultPanel();
        if (FacebookHelper.isTokenValid())
            loadInvites();
        linkTab.setOnClickListener(v -> showLinkPanel());
        // The link tab is the one selected when the dialog opens.
        showLinkPanel();

        // The Facebook tab is shown only when the remote config enables Facebook login.
        facebookTab.setVisibility(ConfigManager.getInstance().isFacebookLoginEnabled()
                ? View.VISIBLE : View.GONE);
        facebookTab.setOnClickListener(v -> showFacebookPanel());
        inviteButton.setOnClickListener(v -> openHostedMatch());
        // While the link is missing, a tap only starts a new request through getInviteLink; once
        // the link is present, it is put on the clipboard under clipLabel and a toast confirms the
        // copy.
        copyButton.setOnClickListener(v -> {
            String invite = getInviteLink();
            if (!invite.isEmpty()) {
                linkCopied = true;
                ClipboardManager clipboard = (ClipboardManager) activity
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(clipLabel, invite);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(activity, Strings.getString(SecondaryResourceIds.linkCopiedMessage)
                        , Toast.LENGTH_LONG).show();
            }
        });
        recyclerLayoutManager = new GridAutoFitLayoutManager(getContext(), (int)Strings.getDimension(DimenRes.gridColumnWidth));
        recyclerDecoration = new GridSpacingDecoration(10, true);
        currentUser = User.getInstance();
        aggregates = new ArrayList<>();
        // The adapter starts empty and showInviteList fills it; this fragment receives friend taps
        // as its OnFriendClickListener.
        adapter = new FriendsAdapter(this, aggregates);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(recyclerLayoutManager);
        recyclerView.addItemDecoration(recyclerDecoration);
        LImageView appBtn = view.findViewById(ResourceIds.whatsAppButton);

        appBtn.setOnClickListener(v -> {
            String invite = getInviteLink();
            if (!invite.isEmpty()) {
                linkCopied = true;
                WhatsAppShare share = getWhatsAppHandler();
                if (share != null) {
                    share.share(currentUser.getName(), invite, loginCallback);
                    trackInvite("whatsApp");
                }
            }
        });
        // One listener serves both the Messenger icon and the Messenger button shown for an empty
        // friends list.
        View.OnClickListener messengerClick = v -> shareViaMessenger(v, currentUser);
        LImageView messengerBtn = view.findViewById(ResourceIds.messengerIconButton);
        messengerBtn.setOnClickListener(messengerClick);
        messengerButton = view.findViewById(ResourceIds.messengerButton);
        messengerButton.setOnClickListener(messengerClick);
        LImageView shareBtn = view.findViewById(ResourceIds.shareButton);
        shareBtn.setOnClickListener(v -> {
            String invite = getInviteLink();
            if (!invite.isEmpty()) {
                linkCopied = true;
                GenericShare share = getShareHandler();
                if (share != null) {
                    share.share(currentUser.getName(), invite, loginCallback);
                    trackInvite("default_share");
                }
            }
        });
        SoundManager.getInstance().play(AnalyticsEvents.inviteScreenOpened);
        return view;
    }

    private void shareViaMessenger(View v, User user) {
        String invite = getInviteLink();
        if (!invite.isEmpty()) {
            linkCopied = true;
            MessengerShare share = getMessengerHandler();
            if (share != null) {
                share.share(user.getName(), invite, loginCallback);
                trackInvite("messenger");
            }
        }
    }

    /**
     * Undoes the registration made in onCreateView and clears the Facebook and share listeners, so
     * neither the socket nor the hosts call back into a destroyed view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterListener();
        detachFacebookHost();
        detachHost();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The first start, before any onResume, uses the enter animation; any later start uses the
        // exit animation.
        int type = !resumed ? StyleIds.enterAnimation : StyleIds.exitAnimation;
        if (getDialog() != null) {
            getDialog().getWindow().setWindowAnimations(type);
        }
    }

    /**
     * Shows the progress bar until InviteListCallback reports the result.
     */
    private void loadInvites() {
        setLoading(true);
        MatchesApi.fetchFriends(getActivity(), new InviteListCallback(this));
    }

    /**
     * Checks run in order: token, then friend, then challenge. With no challenge yet, the
     * selection is dropped after starting a request, so the friend must be tapped again once the
     * challenge exists.
     */
    @Override
    public void onFriendSelected(MPFriend friend) {
        boolean tokenValid = FacebookHelper.isTokenValid();
        if (!tokenValid) {
            showError(Strings.getString(SecondaryResourceIds.loginRequiredMessage));
            return;
        }
        if (friend == null) {
            showError(Strings.getString(SecondaryResourceIds.selectFriendMessage));
            return;
        }
        ArrayList<MPFriend> friends = new ArrayList<>();
        friends.add(friend);
        if (challenge == null) {
            requestLogin();
            return;
        }

        showChallengeDialog(friends, challenge, 2);
        trackMatchStart("friend");
    }
}
