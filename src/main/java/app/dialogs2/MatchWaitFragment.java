/*
 * Runs the full-screen waiting dialog for a multiplayer match, from matchmaking or a friend
 * challenge through asset download to the hand-off to the game screen. A factory method stores the
 * match mode in the arguments, and onCreateView reads it, binds the views, registers socket
 * listeners and sends the first request for that mode. Socket callbacks update shared fields such
 * as matchId, opponents and loadingInfo, then post view work through activity.runOnUiThread.
 * Boolean flags such as exiting, loadingDone, waitScreenShown, diagonalDone and matchStarted hold
 * back the versus screen, the 100% loading report and the game hand-off until both of their
 * preconditions hold. Handlers drive the timers and delayed animation steps, and all of them are
 * cancelled in onDestroyView.
 */
package app.dialogs2;

import app.context.AnalyticsEvents;
import app.context.AnimIds;
import app.context.ColorIds;
import app.context.DrawableIds;
import app.context.PrimaryResourceIds;
import app.context.ResourceIds;
import app.context.SecondaryResourceIds;
import app.context.StyleIds;

import app.core.SoundManager;
import app.core.AnimationUtils2;

import multiplayer.SocketManager;

import app.share.GenericShare;
import app.share.MessengerShare;
import app.share.ShareManager;
import app.share.WhatsAppShare;

import app.core2.AppEvent;
import app.core2.AppUtils;
import app.core2.EventBus;
import app.core2.Logger;
import app.core2.Strings;

import app.dialogs.AchievementDialogs;

import app.download.PackDownloader;

import multiplayer.SocketEmitter;

import app.match.ui.PlayerListAdapter;

import app.matches.MPLogoFragment;
import app.matches.MatchesFragment;


import io.reactivex.functions.Consumer;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvevel.logocore.models.ServerMessage;
import com.telvevel.logocore.models.multiplayer.EventCache;
import com.telvevel.logocore.models.multiplayer.MPFriend;
import com.telvevel.logocore.models.multiplayer.MPPlayer;
import com.telvevel.logocore.models.socket.ChallengeRequestObject;
import com.telvevel.logocore.models.socket.GameObject;
import com.telvevel.logocore.models.socket.LoadingObject;
import com.telvevel.logocore.models.socket.LogoObject;
import com.telvevel.logocore.models.socket.MatchCancelObject;
import com.telvevel.logocore.models.socket.MatchFinishedObject;
import com.telvevel.logocore.models.socket.MatchInviteObject;
import com.telvevel.logocore.models.socket.MatchJoinedObject;
import com.telvevel.logocore.models.socket.MatchNotJoinedObject;
import com.telvevel.logocore.models.socket.OpponentBusyObject;
import com.telvevel.logocore.models.socket.RoundObject;
import com.telvevel.logocore.models.socket.StatusObject;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.DiagonalGradientView;
import com.telvevel.logocore.utils.DiagonalView;
import com.telvevel.logocore.utils.views.LButton;
import com.telvevel.logocore.utils.views.LImageView;
import com.telvevel.logocore.utils.views.LTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class MatchWaitFragment extends BaseDialogFragment implements SocketManager.MatchLobbyListener, SocketManager.ConnectionListener, SocketManager.ChallengeListener, SocketManager.OpponentStatusListener {

    /**
     * Package-visible so ShareCallback can log under the same tag.
     */
    static final String TAG = "d0";

    /**
     * Key under which all four socket listeners are added and removed; registerListeners and
     * unregisterListeners must use the same key.
     */
    private static final String EVENT_TAG = "d0";

    /**
     * Minimum time the waiting screen stays up before startMatch may run; see scheduleWaitEnd.
     */
    private static final long ENTER_ANIM_DELAY = 1500L;
    /**
     * Upper bound after which onDiagonalDone runs even if the diagonal line animation has not
     * reported completion.
     */
    private static final long APP_MAX_DELAY = 3500L;
    private static final int COUNTDOWN_IN_SECS = 5;
    /**
     * 5 * 1000 = 5000 ms, the span that startCountdown counts down in one-second steps before
     * restarting matchmaking.
     */
    private static final long COUNTDOWN_END = COUNTDOWN_IN_SECS * 1000L;
    /**
     * How long an incoming invite banner stays on screen before it slides out.
     */
    private static final long INVITE_DURATION = 4500L;
    /**
     * Delay before the share buttons fade in on the random-match waiting screen.
     */
    private static final long SHARE_BUTTON_DELAY = 8000L;
    /**
     * Shortest time the diagonal stage lasts, even if the line animation finishes earlier.
     */
    private static final long MIN_ANIM_DELAY = 2000L;
    LButton closeButton;
    LImageView defaultShareButton;
    LButton dismissButton;
    LTextView elapsedText;
    LTextView headerText;
    TextView centerText;
    LTextView hintText;
    LTextView inviterName;
    LTextView inviteText;
    LImageView inviterAvatar;
    LButton inviteButton;
    LButton secondaryButton;
    View shareLayout;
    LButton leaveButton;
    DiagonalGradientView topGradient;
    DiagonalGradientView bottomGradient;
    LImageView messengerButton;
    LTextView myCountryText;
    LImageView myCountryFlag;
    LButton myLevelView;
    LImageView myAvatar;
    LTextView opponentCountryText;
    LTextView opponentNameText;
    LImageView opponentCountryFlag;
    LButton opponentLevelView;
    LImageView opponentAvatar;
    LTextView playerStatusText;
    ProgressBar opponentProgressBar;
    LTextView matchStatusText;
    LTextView waitingText;
    RecyclerView playersList;
    ProgressBar myProgressBar;
    LImageView whatsAppButton;
    LTextView subtitleText;
    LTextView timerLabel;
    View overlayView;
    DiagonalView topDiagonal;
    LTextView statusTitle;
    LTextView timerText;
    ConstraintLayout rightPanel;
    DiagonalView bottomDiagonal;
    LTextView statusSubtitle;
    ConstraintLayout inviteLayout;
    ConstraintLayout leftPanel;
    ConstraintLayout playersLayout;
    /**
     * Captured in onCreateView and cleared in onDestroyView; socket callbacks check it for null
     * and skip UI work once the view is gone.
     */
    Activity activity;
    ImageView backgroundImage;
    /**
     * Raw list of MPFriend objects from the create arguments; set only for CREATE_FRIEND_MATCH.
     */
    ArrayList friends;
    /**
     * Created only by showPlayersList; updatePlayers does nothing until then.
     */
    private PlayerListAdapter playersAdapter;
    private Animation leftEnterAnim;
    private Animation rightEnterAnim;
    private Animation fadeOutAnim;
    private Animation leftExitAnim;
    private Animation rightExitAnim;
    private Animation shareFadeInAnim;
    /**
     * Set once leaving, cancellation or a finished match makes this screen final; it blocks
     * startMatch, progress reports, status updates and the game hand-off. onMatchJoined,
     * onStartLoading and the end of the countdown clear it again.
     */
    private boolean exiting = false;
    /**
     * Together with exiting and roundStarted, this keeps leaveMatch from sending a leave for a
     * match the server refused or one that is already in play.
     */
    private boolean matchNotJoined = false;
    private boolean roundStarted = false;
    /**
     * Challenge from the create arguments or from onChallengeRequestCreated; its invite link is
     * fetched into inviteLink.
     */
    private ChallengeRequestObject challengeRequest;
    private String matchId;
    /**
     * Payload from onStartLoading with the round's logos; loadLogos and openGameFragment both need
     * it.
     */
    private LoadingObject loadingInfo;
    private Handler countdownHandler;
    private Handler timerHandler;
    private Handler shareHandler;
    private Handler waitHandler;
    /**
     * Set by the leave button and passed to MPLogoFragment when the game opens.
     */
    private boolean leaveRequested = false;
    /**
     * True between a disconnect and the next connect; onResume shows the loading dialog again
     * while it is set.
     */
    private boolean pendingDialog = false;
    private boolean networkLost = false;
    /**
     * Result of showServerMessage; while it is true, disconnects do not open the loading dialog.
     */
    private boolean serverMessageShown = false;
    private String inviteLink;
    private Handler exitHandler;
    /**
     * Set by onMatchJoined; openGameFragment needs it for the player list.
     */
    private MatchJoinedObject matchJoined;
    private int screenWidth;
    private int screenHeight;
    /**
     * MPPlayer entries other than the current user, either from onMatchJoined or, for a rematch,
     * the single opponent.
     */
    private ArrayList opponents;
    private User currentUser;
    private Handler inviteHandler;
    private Handler leftExitHandler;
    private Handler rightExitHandler;
    private Handler joinHandler;
    /**
     * Set only for JOIN_FRIEND_MATCH.
     */
    private MatchInviteObject matchInvite;
    /**
     * Remaining countdown time in ms, decremented by 1000 on each tick.
     */
    private long countdownMillis = 0;
    /**
     * Read from the arguments in onCreateView; the socket handlers branch on it.
     */
    MatchType matchType;

    private Handler fadeOutHandler;
    private Handler diagonalHandler;
    private View rootView;
    /**
     * Players in the match; defaults to 2 and is replaced by the create arguments or by the joined
     * match.
     */
    private int matchSize = 2;
    private long elapsedMillis = 0L;
    /**
     * Set once the waiting screen has been shown long enough; startMatch needs both this and
     * loadingDone.
     */
    private boolean waitScreenShown;
    /**
     * Set by onDiagonalDone; the 100% loading report waits for it.
     */
    private boolean diagonalDone;
    /**
     * Latest download percentage passed to handleProgress.
     */
    private int progress = 0;
    /**
     * Set when handleProgress sends the final 100 report.
     */
    private boolean progressComplete;
    /**
     * Set when the server sends the loading payload in onStartLoading.
     */
    private boolean loadingDone;
    /**
     * Guards startMatch so the versus screen is built only once until resetFlags clears the flag.
     */
    private boolean matchStarted;
    /**
     * Set after the first onResume; onStart then picks the resume window animation instead of the
     * enter one.
     */
    private boolean resumed;

    /**
     * Builds the dialog for accepting a friend's invite; onCreateView reads the invite object back
     * from the arguments.
     */
    public static MatchWaitFragment newInviteInstance(MatchInviteObject object) {
        MatchWaitFragment fragment = new MatchWaitFragment();
        Bundle args = new Bundle();
        args.putSerializable("match_type", MatchType.JOIN_FRIEND_MATCH);
        args.putSerializable("invite_object", object);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the dialog for a challenge the user created; onCreateView reads the match id from
     * challengeRequestObject, so it must be non-null, and friends must hold MPFriend entries.
     */
    public static MatchWaitFragment newCreateInstance(ArrayList friends, ChallengeRequestObject challengeRequestObject, int size) {
        MatchWaitFragment fragment = new MatchWaitFragment();
        Bundle args = new Bundle();
        args.putSerializable("match_type", MatchType.CREATE_FRIEND_MATCH);
        args.putSerializable("friends_list", friends);
        args.putSerializable("challenge_request_object", challengeRequestObject);
        args.putInt("match_size", size);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Plays the sound loaded for this id through SoundManager; nothing else is recorded here.
     */
    private void logScreen(int event) {
        SoundManager.getInstance().play(event);
    }

    /**
     * Cancels pack downloader work under a fixed id; called only from onDestroyView.
     */
    private void resetMatchState() {
        PackDownloader.getInstance().cancel(-111);
    }

    /**
     * Clears every delayed post on the animation, wait and join handlers; the countdown and
     * elapsed handlers are cleared by stopCountdown and stopElapsedTimer instead.
     */
    private void cancelHandlers() {
        cancelHandler(inviteHandler);
        cancelHandler(shareHandler);
        cancelHandler(exitHandler);
        cancelHandler(leftExitHandler);
        cancelHandler(rightExitHandler);
        cancelHandler(fadeOutHandler);
        cancelHandler(waitHandler);
        cancelHandler(diagonalHandler);
        cancelHandler(joinHandler);
    }

    /**
     * Null handlers are skipped because each one is created lazily on first use.
     */
    private void cancelHandler(Handler handler) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Returns the gating flags to their initial state after a cancel or refusal, so a later match
     * starts from scratch.
     */
    private void resetFlags() {
        waitScreenShown = false;
        diagonalDone = false;
        progressComplete = false;
        loadingDone = false;
        matchStarted = false;
    }

    /**
     * Reports download progress to the server unless exiting. Values below 100 go out directly;
     * 100 is sent here only when the diagonal stage has already finished, otherwise onDiagonalDone
     * sends it. Example: progress reaches 100 at 1.2 s while the diagonal runs until 2 s, so
     * nothing is sent here and onDiagonalDone sends 100 at 2 s.
     */
    final void handleProgress(int newProgress) { // package-private: used by ShareCallback
        this.progress = newProgress;
        if (!exiting) {
            if (newProgress != 100) {
                SocketEmitter.sendLoadingProgress(newProgress);
            } else {
                if (diagonalDone && !progressComplete) {
                    progressComplete = true;
                    SocketEmitter.sendLoadingProgress(100);
                }
            }
        }
    }

    /**
     * Shows a status line for the named player and ignores empty names. The status is matched
     * case-insensitively against Busy, Offline and Online; any other value leaves the text empty
     * and keeps the previous colour, but still shows the line.
     */
    private void showPlayerStatus(String status, String playerName) {
        if (TextUtils.isEmpty(playerName)) {
            return;
        }
        String statusString = "";
        if (status.equalsIgnoreCase("Busy")) {
            statusString = String.format(Strings.getString(SecondaryResourceIds.status_busy), playerName);
            playerStatusText.setTextColor(Strings.getColor(ColorIds.status_busy));
        } else if (status.equalsIgnoreCase("Offline")) {
            statusString = String.format(Strings.getString(SecondaryResourceIds.status_offline), playerName);
            playerStatusText.setTextColor(Strings.getColor(ColorIds.status_offline));
        } else if (status.equalsIgnoreCase("Online")) {
            statusString = String.format(Strings.getString(SecondaryResourceIds.status_online), playerName);
            playerStatusText.setTextColor(Strings.getColor(ColorIds.status_online));
        }
        playerStatusText.setText(statusString);
        playerStatusText.setVisibility(View.VISIBLE);
    }

    /**
     * Fades in the share buttons; shareFadeInAnim must already be loaded.
     */
    private void showShareButton() {
        shareLayout.setVisibility(View.VISIBLE);
        shareLayout.startAnimation(shareFadeInAnim);
    }

    /**
     * Non-cancelable error for a failed pack download; its only button leaves the match and closes
     * the dialog.
     */
    final void showErrorDialog(int code) { // package-private: used by ShareCallback
        new AlertDialog.Builder(activity).setTitle(PackDownloader.getErrorTitle(code)).setMessage(PackDownloader.getErrorMessage(code)).setCancelable(false).setNeutralButton(SecondaryResourceIds.ok, (dialog, which) -> {
            dialog.dismiss();
            leaveMatch();
            close();
        }).create().show();
    }

    /**
     * Used for joined matches with more than two players: it lists the opponents and turns the
     * invite button into a solo-play request.
     */
    private void showPlayersList() {
        playersLayout.setVisibility(View.VISIBLE);
        headerText.setText(Strings.getString(SecondaryResourceIds.players_header));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        playersList.setLayoutManager(linearLayoutManager);
        playersAdapter = new PlayerListAdapter(opponents);
        playersList.setAdapter(playersAdapter);
        playersList.setHasFixedSize(true);

        secondaryButton.setVisibility(View.GONE);

        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SocketEmitter.playSolo();
            }
        });
    }

    /**
     * For JOIN_FRIEND_MATCH (ordinal 1 in MatchType), maps the refusal reason, or otherwise the
     * match status, to a title and message and offers a dismiss button. Other modes only show the
     * status views and set no text.
     */
    private void showNotJoined(MatchNotJoinedObject object) {
        hideAllViews();
        showStatusViews();

        String title = "";
        String subtitle = "";

        if (matchType.ordinal() == 1) {
            switch (object.getReason()) {
                case "alreadyPlayed": {
                    title = Strings.getString(SecondaryResourceIds.already_played_title);
                    subtitle = Strings.getString(SecondaryResourceIds.already_played_message);
                    break;
                }
                case "full": {
                    title = Strings.getString(SecondaryResourceIds.match_full_title);
                    subtitle = Strings.getString(SecondaryResourceIds.match_full_message);
                    break;
                }
                // Unavailable and unknown reasons fall back to the match status, and title is
                // still empty here, so the inner switch always runs. Example: reason unavailable
                // with status Expired shows the expired texts; an unrecognised status shows the
                // canceled texts.
                case "unavailable":
                default: {
                    if (TextUtils.isEmpty(title)) {
                        switch (object.getMatch().getStatus()) {
                            case "Rejected": {
                                title = Strings.getString(SecondaryResourceIds.match_rejected_title);
                                subtitle = Strings.getString(SecondaryResourceIds.match_rejected_message);
                                break;
                            }
                            case "Canceled": {
                                title = Strings.getString(SecondaryResourceIds.match_canceled_title);
                                subtitle = Strings.getString(SecondaryResourceIds.match_canceled_message);
                                break;
                            }
                            case "Expired": {
                                title = Strings.getString(SecondaryResourceIds.match_expired_title);
                                subtitle = Strings.getString(SecondaryResourceIds.match_expired_message);
                                break;
                            }
                            default: {
                                title = Strings.getString(SecondaryResourceIds.match_canceled_title);
                                subtitle = Strings.getString(SecondaryResourceIds.match_canceled_message);
                            }
                        }
                    }
                    break;
                }
            }

            statusTitle.setText(title);
            statusSubtitle.setText(subtitle);

            showRematchButton();
            dismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });
        }
        resetFlags();
    }

    /**
     * Switches to the cancel message. Friend modes show a reason-specific text with the other
     * player's name and a dismiss button; a random match shows the generic cancel text and counts
     * down to a new matchmaking round.
     */
    private void showMatchCancelled(MatchCancelObject returnedObject) {
        hideAllViews();

        // stop the previous animations
        Animation animation = centerText.getAnimation();
        if (animation != null && !animation.hasEnded() && animation.hasStarted()) {
            animation.cancel();
            centerText.setAnimation(null);
        }

        showStatusViews();

        String statusText = Strings.getString(SecondaryResourceIds.match_canceled_title);
        String subText = Strings.getString(SecondaryResourceIds.match_canceled_message);

        switch (matchType) {
            case CREATE_FRIEND_MATCH:
            case JOIN_FRIEND_MATCH:
            case OPPONENT_REMATCH: {
                // A null or empty reason becomes an empty key, which matches no case and keeps the
                // generic cancel texts.
                switch (TextUtils.isEmpty(returnedObject.getReason()) ? "" : returnedObject.getReason()) {
                    case "playerReject": {
                        statusText = Strings.getString(SecondaryResourceIds.player_rejected_title);
                        subText = Strings.getString(SecondaryResourceIds.player_rejected_message);
                        break;
                    }
                    case "playerCancel": {
                        statusText = Strings.getString(SecondaryResourceIds.match_canceled_title);
                        subText = Strings.getString(SecondaryResourceIds.match_canceled_message);
                        break;
                    }
                    case "playerDisconnect": {
                        statusText = Strings.getString(SecondaryResourceIds.match_canceled_title);
                        subText = Strings.getString(SecondaryResourceIds.player_disconnected_message);
                        break;
                    }
                }
                statusTitle.setText(statusText);

                // set player's name
                MPPlayer player = returnedObject.getPlayer();
                if (player != null) {
                    // subText is used as a format string with the player's name; without a player
                    // the subtitle keeps its previous text.
                    statusSubtitle.setText(String.format(subText, player.getName()));
                }

                stopElapsedTimer();
                showRematchButton();
                dismissButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        close();
                    }
                });
                break;
            }
            case FIND_RANDOM_MATCH: {
                statusTitle.setText(Strings.getString(SecondaryResourceIds.match_canceled_title));
                subText = Strings.getString(SecondaryResourceIds.match_canceled_message);
                statusSubtitle.setText(subText);

                // Random matches retry on their own: the timer views show the countdown that
                // startCountdown drives.
                showTimerViews();
                startCountdown();
                break;
            }
        }

        resetFlags();

    }

    /**
     * Shows the reconnect dialog unless one is already visible; the text is no_internet after a
     * reported network loss and connection_lost otherwise.
     */
    private void showLoadingDialog() {
        int resId = SecondaryResourceIds.connection_lost;
        if (networkLost) {
            resId = SecondaryResourceIds.no_internet;
        }

        if (findLoadingFragment() == null) {
            AchievementDialogs.showLoadingDialog(getChildFragmentManager(), Strings.getString(resId));
        }
    }

    /**
     * Loads the background asynchronously; the callback returns early once the fragment has no
     * activity, so no bitmap is set after detachment.
     */
    private void loadBackground() {
        if (backgroundImage != null) {
            AppUtils.loadResourceImageAsync(DrawableIds.match_background, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (getActivity() == null) {
                        return;
                    }
                    backgroundImage.setImageBitmap(loadedImage);
                    backgroundImage.setVisibility(View.VISIBLE);
                    AnimationUtils2.scaleToFill(backgroundImage);
                }
            });
        }
    }

    /**
     * Random-match waiting state: loops the waiting sound and arms both the minimum-wait timer and
     * the delayed share buttons.
     */
    private void showWaitingForOpponent() {
        hideAllViews();
        opponentProgressBar.setVisibility(View.VISIBLE);
        waitingText.setText(String.format(Strings.getString(SecondaryResourceIds.waiting_for_player), Strings.getString(SecondaryResourceIds.random_opponent)));
        waitingText.setVisibility(View.VISIBLE);
        SoundManager.getInstance().playLooped(AnalyticsEvents.waiting);
        scheduleWaitEnd();
        scheduleShareTimeout();
    }

    /**
     * Waiting state for friend matches and rematches, naming the first player, so players must not
     * be empty. It marks the wait screen as shown at once, so startMatch may run as soon as
     * loading starts.
     */
    private void showOpponentsReady(ArrayList players) {
        hideAllViews();
        opponentProgressBar.setVisibility(View.VISIBLE);
        leaveButton.setVisibility(View.VISIBLE);
        elapsedText.setVisibility(View.VISIBLE);
        waitingText.setText(String.format(Strings.getString(SecondaryResourceIds.waiting_for_player), ((MPPlayer) players.get(0)).getName()));
        waitingText.setVisibility(View.VISIBLE);

        startElapsedTimer();
        waitScreenShown = true;
    }

    /**
     * The share buttons appear after 8 s unless cancelShareTimeout runs first, on match start,
     * cancel or finish.
     */
    private void scheduleShareTimeout() {
        shareHandler = ensureHandler(shareHandler);
        shareHandler.postDelayed(() -> {
            if (shareLayout != null) {
                showShareButton();
            }
        }, SHARE_BUTTON_DELAY);
    }

    /**
     * Resets and shows both diagonals, slides the gradients and side panels in from opposite
     * sides, animates the center text and loads the background.
     */
    private void startEnterAnimations() {
        topDiagonal.reset();
        topDiagonal.setVisibility(View.VISIBLE);
        bottomDiagonal.reset();
        bottomDiagonal.setVisibility(View.VISIBLE);
        topGradient.setVisibility(View.VISIBLE);
        topGradient.startAnimation(leftEnterAnim);
        bottomGradient.setVisibility(View.VISIBLE);
        bottomGradient.startAnimation(rightEnterAnim);
        AnimationUtils2.playAnimations(centerText, 750, 100, false, new int[]{31}, new AnimationUtils2.AnimationSpec(0, 16));
        rightPanel.startAnimation(rightEnterAnim);
        leftPanel.startAnimation(leftEnterAnim);
        loadBackground();
    }

    /**
     * Must be paired with unregisterListeners in onDestroyView, which removes the same four
     * listeners by EVENT_TAG.
     */
    private void registerListeners() {
        SocketManager.getInstance().addConnectionListener(EVENT_TAG, this);
        SocketManager.getInstance().addChallengeListener(EVENT_TAG, this);
        SocketManager.getInstance().addLobbyListener(EVENT_TAG, this);
        SocketManager.getInstance().addOpponentStatusListener(EVENT_TAG, this);
    }

    // HIDES THE BACKGROUND
    private void startExitAnimations() {
        hideBackground();

        topDiagonal.startAnimation(fadeOutAnim);
        bottomDiagonal.startAnimation(fadeOutAnim);

        rightPanel.startAnimation(rightExitAnim);
        leftPanel.startAnimation(leftExitAnim);

        topGradient.startAnimation(leftExitAnim);
        bottomGradient.startAnimation(rightExitAnim);

        myProgressBar.startAnimation(fadeOutAnim);
        overlayView.startAnimation(fadeOutAnim);

        centerText.startAnimation(fadeOutAnim);

        // Each view group is set GONE 50 ms before its animation's duration ends; for example, a
        // 400 ms fade hides its views after 350 ms.
        fadeOutHandler = ensureHandler(fadeOutHandler);
        fadeOutHandler.postDelayed(() -> {
            myProgressBar.setVisibility(View.GONE);
            overlayView.setVisibility(View.GONE);
            centerText.setVisibility(View.GONE);
            topDiagonal.setVisibility(View.GONE);
            bottomDiagonal.setVisibility(View.GONE);
        }, fadeOutAnim.getDuration() - 50);

        leftExitHandler = ensureHandler(leftExitHandler);
        leftExitHandler.postDelayed(() -> {
            leftPanel.setVisibility(View.GONE);
            topGradient.setVisibility(View.GONE);
        }, leftExitAnim.getDuration() - 50);

        rightExitHandler = ensureHandler(rightExitHandler);
        rightExitHandler.postDelayed(() -> {
            rightPanel.setVisibility(View.GONE);
            bottomGradient.setVisibility(View.GONE);
        }, rightExitAnim.getDuration() - 50);

        rootView.setBackgroundColor(Strings.getColor(android.R.color.transparent));
    }

    /**
     * Closes the screen and resets the user's multiplayer state to IDLE; the game hand-off uses
     * dismissAndReset(false) instead, which leaves the state as it is.
     */
    final void close() { // package-private: used by BackPressDialog
        dismissAndReset(true);
    }

    /**
     * Collects every non-empty question and answer image URL from the loading payload and
     * downloads them, with ShareCallback reporting progress. Does nothing until onStartLoading has
     * stored loadingInfo.
     */
    private void loadLogos() {
        ArrayList<String> urls = new ArrayList<>();
        if (loadingInfo != null) {
            for (LogoObject logo : loadingInfo.getLogos()) {
                String questionImageUrl = logo.getQuestionImageUrl();
                if (!TextUtils.isEmpty(questionImageUrl)) {
                    urls.add(questionImageUrl);
                }
                String answerImageUrl = logo.getAnswerImageUrl();
                if (!TextUtils.isEmpty(answerImageUrl)) {
                    urls.add(answerImageUrl);
                }
            }
            PackDownloader.getInstance().downloadMultiplayerPacks(urls, new ShareCallback(this));
        }
    }

    /**
     * Dismisses while allowing state loss, so closing from a callback after the state has been
     * saved does not throw. With resetUserState false, the user's multiplayer state is left
     * unchanged.
     */
    private void dismissAndReset(boolean resetUserState) {
        dismissAllowingStateLoss();
        if (resetUserState && currentUser != null) {
            currentUser.setMpUserState(User.MPUserState.IDLE);
        }
        Logger.debug(TAG, "Parent fragment: " + getParentFragment());
    }

    /**
     * Counts down from 5 s in 1 s ticks and plays the waiting sound on each tick that leaves time.
     * Trace: the ticks at 4000, 3000, 2000 and 1000 play the sound; at 0 the countdown stops, the
     * leave flags are cleared and matchmaking restarts with the waiting screen.
     */
    private void startCountdown() {
        countdownMillis = COUNTDOWN_END;
        timerText.setText(AppUtils.formatMinutesSeconds(COUNTDOWN_END));
        countdownHandler = ensureHandler(countdownHandler);
        countdownHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                countdownMillis -= 1000;
                timerText.setText(AppUtils.formatMinutesSeconds(countdownMillis));
                if (countdownMillis > 0) {
                    logScreen(AnalyticsEvents.waiting);
                    countdownHandler.postDelayed(this, 1000);
                } else {
                    stopCountdown();
                    // Clearing these three flags lets leaveMatch send a leave again for the new
                    // matchmaking round.
                    exiting = false;
                    matchNotJoined = false;
                    roundStarted = false;
                    SocketEmitter.startMatchmaking();
                    showWaitingForOpponent();
                }
            }
        }, 1000);
    }

    /**
     * Sends the ids of all non-dummy players, together with matchSize, to create the challenge; a
     * null list sends an empty id list.
     */
    private void sendPlayerIds(ArrayList players) {
        ArrayList<String> ids = new ArrayList<>();
        if (players != null) {
            for (MPPlayer player : (ArrayList<MPPlayer>) players) {
                if (!player.isDummyPlayer()) {
                    ids.add(player.getId());
                }
            }
        }
        SocketEmitter.createChallengeMatch(ids, matchSize);
    }

    /**
     * Runs the diagonal line animation, then calls onDiagonalDone no earlier than MIN_ANIM_DELAY
     * and no later than APP_MAX_DELAY. Example: if the line finishes at 1200 ms, onDiagonalDone is
     * posted 800 ms later; if it never finishes, the 3500 ms fallback fires.
     */
    private void startDiagonalAnimation() {
        diagonalDone = false;

        final long diagonalStartTime = System.currentTimeMillis();
        topDiagonal.animateLine(new Runnable() {
            @Override
            public void run() {
                Logger.debug(TAG, "DiagonalLine animation completed!");

                final long diagonalAnimTime = System.currentTimeMillis() - diagonalStartTime;
                if (diagonalAnimTime < MIN_ANIM_DELAY) {
                    // Drops the 3500 ms fallback so that the shorter delayed call is the only one
                    // pending.
                    diagonalHandler.removeCallbacksAndMessages(null);
                    diagonalHandler.postDelayed(() -> onDiagonalDone(), MIN_ANIM_DELAY - diagonalAnimTime);
                } else {
                    onDiagonalDone();
                }
            }
        });

        diagonalHandler = ensureHandler(diagonalHandler);
        diagonalHandler.postDelayed(() -> {
            Logger.debug(TAG, "PLAYERS_SCREEN_MAX_DELAY: completed!");
            onDiagonalDone();
        }, APP_MAX_DELAY);
    }

    private void requestNewMatch() {
        SocketEmitter.createChallengeRequest();
    }

    /**
     * Opens the game screen with the joined players and the loaded logos. When hosted in
     * MatchesFragment, it uses that fragment's manager so the game replaces fragment_container
     * there. Nothing opens unless both onMatchJoined and onStartLoading have run.
     */
    private void openGameFragment(RoundObject object) {
        FragmentManager manager = getFragmentManager();

        if (getParentFragment() instanceof MatchesFragment) {
            manager = getParentFragment().getFragmentManager();
        }

        GameObject gameObject = new GameObject();
        if (matchJoined != null && loadingInfo != null) {
            gameObject.setMatchType(matchType);
            gameObject.setPlayers(matchJoined.getPlayers());
            gameObject.setLogos(loadingInfo.getLogos());

            FragmentTransaction transaction = manager.beginTransaction();
            transaction.setCustomAnimations(AnimIds.game_enter, 0, 0, 0);
            transaction.replace(ResourceIds.fragment_container, MPLogoFragment.newInstance(gameObject, object, matchId, leaveRequested), MPLogoFragment.class.getSimpleName());
            transaction.addToBackStack(MPLogoFragment.class.getSimpleName());
            transaction.commitAllowingStateLoss();

            // Runs the transaction now, so the game fragment exists before the exit animations
            // start.
            manager.executePendingTransactions();
        }
    }

    private void unregisterListeners() {
        SocketManager.getInstance().removeConnectionListener(EVENT_TAG);
        SocketManager.getInstance().removeChallengeListener(EVENT_TAG);
        SocketManager.getInstance().removeLobbyListener(EVENT_TAG);
        SocketManager.getInstance().removeOpponentStatusListener(EVENT_TAG);
    }

    /**
     * Counts up from 0 once a second and plays the waiting sound on every tick until
     * stopElapsedTimer.
     */
    private void startElapsedTimer() {
        elapsedMillis = 0L;
        elapsedText.setText(AppUtils.formatMinutesSeconds(elapsedMillis));
        timerHandler = ensureHandler(timerHandler);
        timerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SoundManager.getInstance().play(AnalyticsEvents.waiting);
                elapsedMillis += 1000;
                elapsedText.setText(AppUtils.formatMinutesSeconds(elapsedMillis));
                timerHandler.postDelayed(this, 1000);
            }
        }, 1000);
    }

    /**
     * Marks the diagonal stage done only once per run and, if the download already reached 100
     * without a report, sends it. Returns early when the dialog is gone or not showing, for
     * example after onDestroyView has cleared it.
     */
    private void onDiagonalDone() {
        // if the dialog/view is not safe, dont proceed
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        if (diagonalDone) {
            return;
        }
        // once we come here means the animations are completed
        diagonalDone = true;
        if (!progressComplete && progress == 100 && !exiting) {
            SocketEmitter.sendLoadingProgress(100);
        }
    }

    private void cancelShareTimeout() {
        cancelHandler(shareHandler);
    }

    /**
     * Keeps the waiting screen up for at least 1500 ms: when the timer fires, the match starts if
     * loading has already begun; otherwise onStartLoading starts it later.
     */
    private void scheduleWaitEnd() {
        waitScreenShown = false;
        waitHandler = ensureHandler(waitHandler);
        waitHandler.postDelayed(() -> {
            waitScreenShown = true;
            if (!matchStarted && loadingDone) {
                startMatch();
            }
        }, ENTER_ANIM_DELAY);
    }

    /**
     * Also stops the waiting sound that the countdown ticks play.
     */
    private void stopCountdown() {
        cancelHandler(countdownHandler);
        stopTracking(AnalyticsEvents.waiting);
    }

    private GenericShare getDefaultShare() {
        ShareManager shareManager = getShareHost();
        return shareManager != null ? shareManager.getGenericShare() : null;
    }

    private void stopTracking(int event) {
        SoundManager.getInstance().stop(event);
    }

    /**
     * Returns the invite link, or an empty string while none has arrived. In that case it sends a
     * new challenge request, whose response fills inviteLink, and callers skip sharing.
     */
    private String getInviteLink() {
        if (TextUtils.isEmpty(inviteLink)) {
            requestNewMatch();
            return "";
        }
        return inviteLink;
    }

    private void stopElapsedTimer() {
        cancelHandler(timerHandler);
        stopTracking(AnalyticsEvents.waiting);
    }

    /**
     * Only a MessageDialog2 that is added and visible counts, so a hidden leftover does not block
     * a new loading dialog.
     */
    private MessageDialog2 findLoadingFragment() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(MessageDialog2.class.getSimpleName());
        if (fragment != null && fragment.isAdded() && fragment.isVisible()) {
            if (fragment instanceof MessageDialog2) {
                return (MessageDialog2) fragment;
            }
        }
        return null;
    }

    /**
     * Logs the invite share with its channel and with the waiting screen as source.
     */
    private void trackShare(String channel) {
        app.analytics.Analytics.logEvent(activity, "mp_invite", new HashMap() {
            {
                put("channel", channel);
                put("source", "waiting_screen");
            }
        });
    }

    private MessengerShare getMessengerShare() {
        ShareManager shareManager = getShareHost();
        if (shareManager != null) {
            return shareManager.getMessengerShare();
        }
        return null;
    }

    private void updatePlayers(ArrayList<MPPlayer> players) {
        if (playersAdapter != null) {
            playersAdapter.updatePlayers(players);
        }
    }

    /**
     * Requires the hosting activity to implement ShareManager.ShareManagerProvider, since the cast
     * throws otherwise; returns null once the view is destroyed.
     */
    private ShareManager getShareHost() {
        if (activity != null) {
            return ((ShareManager.ShareManagerProvider) activity).getShareManager();
        }
        return null;
    }

    /**
     * Reuses an existing handler, so cancelHandler on the field clears every post made through it;
     * a new Handler binds to the calling thread's looper.
     */
    private Handler ensureHandler(Handler handler) {
        return handler == null ? new Handler() : handler;
    }

    private WhatsAppShare getWhatsAppShare() {
        ShareManager shareManager = getShareHost();
        if (shareManager != null) {
            return shareManager.getWhatsAppShare();
        }
        return null;
    }

    /**
     * Only network changes with a Boolean payload are handled; all other events are ignored.
     */
    private void onAppEvent(AppEvent event) {
        switch (event) {
            case NETWORK_CONNECTION_CHANGED: {
                Object payload = event.getPayload();
                if (payload instanceof Boolean) {
                    Boolean eventData = (Boolean) payload;
                    this.onNetworkChanged(eventData);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Resets the screen to a blank state; the state screens call this first and then turn on their
     * own views.
     */
    public void hideAllViews() {
        leftPanel.setVisibility(View.GONE);
        rightPanel.setVisibility(View.GONE);
        playersLayout.setVisibility(View.GONE);
        overlayView.setVisibility(View.GONE);
        opponentProgressBar.setVisibility(View.GONE);
        myProgressBar.setVisibility(View.GONE);
        centerText.setVisibility(View.GONE);
        elapsedText.setVisibility(View.GONE);
        waitingText.setVisibility(View.GONE);
        playerStatusText.setVisibility(View.GONE);
        statusTitle.setVisibility(View.GONE);
        statusSubtitle.setVisibility(View.GONE);
        timerLabel.setVisibility(View.GONE);
        timerText.setVisibility(View.GONE);
        dismissButton.setVisibility(View.GONE);
        shareLayout.setVisibility(View.GONE);
        leaveButton.setVisibility(View.GONE);
        topDiagonal.setVisibility(View.GONE);
        bottomDiagonal.setVisibility(View.GONE);
        topGradient.setVisibility(View.GONE);
        bottomGradient.setVisibility(View.GONE);
        hideBackground();
    }

    private void hideBackground() {
        if (backgroundImage != null) {
            backgroundImage.setVisibility(View.GONE);
        }
    }

    /**
     * True only while the view exists and the fragment is added and visible; onStartLoading skips
     * UI work otherwise.
     */
    private boolean isViewReady() {
        return getView() != null && isAdded() && isVisible();
    }

    /**
     * Sends a leave request only while the match is still live, meaning not exiting, not refused
     * and no round started. exiting is set either way, so repeated calls send nothing more.
     */
    final void leaveMatch() {
        if (!exiting && !matchNotJoined && !roundStarted) {
            SocketEmitter.leaveMatch();
        }
        exiting = true;
    }

    /**
     * Builds the versus screen: it stops the timers and the share prompt, fills in both players,
     * shows the panels and starts the enter and diagonal animations. It needs currentUser and a
     * single opponent in opponents, and it is skipped once exiting.
     */
    private void startMatch() {
        if (exiting) {
            return;
        }
        stopElapsedTimer();
        stopCountdown();
        cancelShareTimeout();
        logScreen(AnalyticsEvents.match_found);

        matchStarted = true;
        matchStatusText.setText(Strings.getString(SecondaryResourceIds.match_found));

        // Set current player data
        MPPlayer.setCountryName(myCountryText, currentUser.getCountry());
        MPPlayer.setPlayerLevel(myLevelView, currentUser.getLevel());
        MPPlayer.setProfileRoundImageView(myAvatar, currentUser.getPicture(), 250);
        MPPlayer.setCountryFlag(myCountryFlag, currentUser.getCountry());

        // Set opponent data
        MPPlayer opponent = MPPlayer.getSingleOpponent(opponents);
        opponentNameText.setText(opponent.getName());
        MPPlayer.setCountryName(opponentCountryText, opponent.getCountry());
        MPPlayer.setPlayerLevel(opponentLevelView, opponent.getLevel());
        MPPlayer.setProfileRoundImageView(opponentAvatar, opponent.getPicture(), 250);
        MPPlayer.setCountryFlag(opponentCountryFlag, opponent.getCountry());

        hideAllViews();
        leftPanel.setVisibility(View.VISIBLE);
        rightPanel.setVisibility(View.VISIBLE);
        overlayView.setVisibility(View.VISIBLE);
        myProgressBar.setVisibility(View.VISIBLE);
        centerText.setVisibility(View.VISIBLE);

        startEnterAnimations();
        diagonalDone = false;
        startDiagonalAnimation();
    }

    /**
     * Random matchmaking; onCreateView requests a challenge and starts matchmaking.
     */
    public static MatchWaitFragment newRandomInstance() {
        MatchWaitFragment fragment = new MatchWaitFragment();
        Bundle args = new Bundle();
        args.putSerializable("match_type", MatchType.FIND_RANDOM_MATCH);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rematch against one known opponent; matchSize is forced to 2.
     */
    public static MatchWaitFragment newRematchInstance(MPPlayer opponent) {
        MatchWaitFragment fragment = new MatchWaitFragment();
        Bundle args = new Bundle();
        args.putSerializable("match_type", MatchType.OPPONENT_REMATCH);
        args.putSerializable("opponent_object", opponent);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only clears the pending flag; an open loading dialog is not dismissed here.
     */
    @Override
    public void onConnect(Object... args) {
        pendingDialog = false;
    }

    /**
     * Ignores cancels for other matches and cancels caused by the current user. Sets exiting
     * before showing the message, so later callbacks neither send a leave nor start the match, and
     * removes the match from the event cache.
     */
    public void onMatchCancelled(final MatchCancelObject returnedObject) {
        if (matchId != null && matchId.equals(returnedObject.getMatch().getId())) {
            if (currentUser.getId().equals(returnedObject.getPlayer().getId()))
                return;

            if (activity != null) {
                activity.runOnUiThread(() -> {
                    exiting = true;
                    cancelShareTimeout();
                    showMatchCancelled(returnedObject);
                    EventCache.getInstance().removeCancelledMatch(returnedObject.getMatch().getId());
                });
            }
        }
    }

    /**
     * Marks the match as refused, so leaveMatch sends nothing, then shows the reason.
     */
    @Override
    public void onMatchNotJoined(final MatchNotJoinedObject object) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    matchNotJoined = true;
                    showNotJoined(object);
                }
            });
        }
    }

    /**
     * When the finished match is this one, closes the waiting screen and shows the result through
     * the fragment manager.
     */
    public void onMatchFinished(final MatchFinishedObject object) {
        if (matchId != null && matchId.equals(object.getOpponentMatch().getId())) {
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    exiting = true;
                    cancelShareTimeout();
                    close();
                    AchievementDialogs.showMatchResult(getFragmentManager(), object);
                });
            }
        }
    }

    /**
     * Only a loss is recorded; networkLost stays set after reconnection and keeps selecting the
     * no-internet text.
     */
    public void onNetworkChanged(Boolean connected) {
        if (!connected) {
            networkLost = true;
        }
    }

    public void onLeaveRequested() {
        leaveMatch();
        close();
    }

    /**
     * Stores whether the server message was shown; while it is true, onDisconnect and onResume
     * hold back the loading dialog.
     */
    public void onServerMessage(ServerMessage message) {
        serverMessageShown = AchievementDialogs.showServerMessage(getFragmentManager(), message);
    }

    /**
     * After a share, reconnects the socket; the callback shows the invite-sent notice if the
     * parent fragment and activity are still usable, then leaves and closes.
     */
    public void onShareCompleted() {
        SocketManager.getInstance().connect(activity, () -> {
            if (getParentFragment() != null && getParentFragment().isAdded() && activity != null && !activity.isFinishing()) {
                AchievementDialogs.showInviteSent(getParentFragment().getChildFragmentManager());
            }
            leaveMatch();
            close();
        });
    }

    /**
     * The dismiss button replaces the countdown views.
     */
    public void showRematchButton() {
        dismissButton.setVisibility(View.VISIBLE);
        timerLabel.setVisibility(View.GONE);
        timerText.setVisibility(View.GONE);
    }

    public void showStatusViews() {
        statusTitle.setVisibility(View.VISIBLE);
        statusSubtitle.setVisibility(View.VISIBLE);
    }

    public void showTimerViews() {
        timerLabel.setVisibility(View.VISIBLE);
        timerText.setVisibility(View.VISIBLE);
        dismissButton.setVisibility(View.GONE);
    }

    /**
     * Shows a banner for an invite to some other match; invites for the match this screen owns are
     * removed from the event cache instead. The banner slides in, then after 4.5 s slides out and
     * is hidden by InviteAnimationListener.
     */
    public void showInvite(MatchInviteObject object) {
        // ensuring that we dont show if the invite is for the same match we created
        if (matchId != null && matchId.equals(object.getOpponentMatch().getId())) {
            EventCache.getInstance().removeMatchInvite(matchId);
            return;
        }
        String inviteMessage = Strings.getString(SecondaryResourceIds.invite_received);
        MatchInviteObject.InvitationType type = object.getInvitationType();
        if (type.equals(MatchInviteObject.InvitationType.OPPONENT_JOINED)) {
            inviteMessage = Strings.getString(SecondaryResourceIds.opponent_joined);
        }
        MPPlayer creator = object.getCreator();
        MPPlayer.setProfileRoundImageView(inviterAvatar, creator.getPicture(), 50);
        inviterName.setText(creator.getName());
        inviteText.setText(inviteMessage);

        inviteLayout.setVisibility(View.VISIBLE);
        inviteLayout.startAnimation(rightEnterAnim);

        inviteHandler = ensureHandler(inviteHandler);
        inviteHandler.postDelayed(() -> {
            if (inviteLayout != null) {
                inviteLayout.startAnimation(rightExitAnim);
                // The listener is attached to the animation just started, so GONE is applied when
                // the slide-out ends.
                inviteLayout.getAnimation().setAnimationListener(new InviteAnimationListener(this));
            }
        }, INVITE_DURATION);
    }

    /**
     * Stores the joined match and clears exiting. On the UI thread, a created match refreshes the
     * player list, and a joined match with more than two players shows it.
     */
    @Override
    public void onMatchJoined(MatchJoinedObject object) {
        Logger.debug(TAG, "playerDataLoaded: " + matchStarted + " waitScreenShown: " + waitScreenShown);

        exiting = false;

        matchJoined = object;
        matchId = matchJoined.getMatch().getId();
        matchSize = matchJoined.getMatch().getSize();
        // Opponents are all players except the current user; startMatch later reads them with
        // getSingleOpponent.
        opponents = matchJoined.getOpponents(currentUser.getId());

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (matchType.equals(MatchType.CREATE_FRIEND_MATCH)) {
                        updatePlayers(opponents);
                    } else if (matchType.equals(MatchType.JOIN_FRIEND_MATCH)) {
                        if (matchSize > 2) {
                            showPlayersList();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onLoadingProgress(Object... args) {
        //ignore
    }

    /**
     * Starts the game unless the view is gone or exiting. It marks the round as started so
     * leaveMatch sends nothing, opens the game fragment, animates out and dismisses once the
     * longest exit animation ends; for example, exits of 400, 400 and 300 ms dismiss after 400 ms.
     * dismissAndReset(false) does not reset the user state to IDLE.
     */
    @Override
    public void onStartGame(RoundObject object) {
        // show game screen
        if (activity != null) {
            activity.runOnUiThread(() -> {
                //return if the fragment got detached
                if (getView() == null) {
                    Logger.debug(TAG, "View is destroyed");
                    return;
                }

                if (exiting) {
                    return;
                }
                roundStarted = true;
                openGameFragment(object);
                startExitAnimations();

                long maxExitDelay = Math.max(Math.max(leftExitAnim.getDuration(), rightExitAnim.getDuration()), fadeOutAnim.getDuration());
                Logger.debug(TAG, "Total exit duration: " + maxExitDelay);

                exitHandler = ensureHandler(exitHandler);
                exitHandler.postDelayed(() -> dismissAndReset(false), maxExitDelay);
            });
        }
    }

    /**
     * Stores the challenge and its match id, then fetches the invite link asynchronously into
     * inviteLink. For a rematch, the opponent ids are sent again now that the request exists.
     */
    @Override
    public void onChallengeRequestCreated(ChallengeRequestObject returnedObject) {
        challengeRequest = returnedObject;
        matchId = returnedObject.getMatchId();

        if (activity != null) {
            activity.runOnUiThread(() -> {
                challengeRequest.getInviteLink(link -> inviteLink = link);
                if (matchType.equals(MatchType.OPPONENT_REMATCH)) {
                    sendPlayerIds(opponents);
                }
            });
        }
    }

    /**
     * Shows presence for the one relevant player: the first friend in a two-player created match,
     * the invite creator when joining, or the rematch opponent. Ignored once exiting.
     */
    @Override
    public void onOpponentStatusUpdated(StatusObject object) {
        if (activity != null) {
            activity.runOnUiThread(() -> {
                if (exiting) {
                    return;
                }
                if (matchType.equals(MatchType.CREATE_FRIEND_MATCH) && matchSize <= 2) {
                    // Only the first friend is compared; created matches larger than two show no
                    // status here.
                    if (friends != null && friends.size() > 0 && object.getId().equals(((MPFriend) friends.get(0)).getId())) {
                        showPlayerStatus(object.getStatus(), ((MPFriend) friends.get(0)).getName());
                    }
                } else if (matchType.equals(MatchType.JOIN_FRIEND_MATCH)) {
                    if (matchInvite != null) {
                        MPPlayer player = matchInvite.getCreator();
                        if (player.getId().equals(object.getId())) {
                            showPlayerStatus(object.getStatus(), player.getName());
                        }
                    }
                } else if (matchType.equals(MatchType.OPPONENT_REMATCH)) {
                    if (opponents != null && opponents.size() > 0) {
                        MPPlayer opponentPlayer = (MPPlayer) opponents.get(0);
                        if (opponentPlayer.getId().equals(object.getId())) {
                            showPlayerStatus(object.getStatus(), opponentPlayer.getName());
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen dialog theme with the enter animation; onStart may switch the animation on
        // later starts.
        setStyle(STYLE_NORMAL, StyleIds.dialog_theme);
        setWindowAnimation(StyleIds.dialog_enter_animation);
    }

    /**
     * Uses BackPressDialog so the back key leaves the match before closing.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new BackPressDialog(this, getActivity(), getTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // make it false so that we will prevent users manually doing this
        setDismissable(false);
        // Listeners are registered before activity is set, so callbacks arriving meanwhile see a
        // null activity and skip UI work.
        registerListeners();
        logScreen(AnalyticsEvents.screen_open);
        // Preloads the two sounds played while waiting and when a match is found.
        ArrayList events = new ArrayList<>();
        events.add(Integer.valueOf(AnalyticsEvents.match_found));
        events.add(Integer.valueOf(AnalyticsEvents.waiting));
        SoundManager.getInstance().loadSounds(getContext(), events);
        activity = getActivity();
        rootView = inflater.inflate(PrimaryResourceIds.fragment_match_wait, container, false);

        matchStatusText = rootView.findViewById(ResourceIds.match_status_text);
        myLevelView = rootView.findViewById(ResourceIds.my_level);
        myAvatar = rootView.findViewById(ResourceIds.my_avatar);
        myCountryText = rootView.findViewById(ResourceIds.my_country_text);
        myCountryFlag = rootView.findViewById(ResourceIds.my_country_flag);
        opponentNameText = rootView.findViewById(ResourceIds.opponent_name_text);
        opponentLevelView = rootView.findViewById(ResourceIds.opponent_level);
        opponentAvatar = rootView.findViewById(ResourceIds.opponent_avatar);
        opponentCountryText = rootView.findViewById(ResourceIds.opponent_country_text);
        opponentCountryFlag = rootView.findViewById(ResourceIds.opponent_country_flag);
        myProgressBar = rootView.findViewById(ResourceIds.my_progress_bar);
        opponentProgressBar = rootView.findViewById(ResourceIds.opponent_progress_bar);
        overlayView = rootView.findViewById(ResourceIds.overlay_view);
        centerText = rootView.findViewById(ResourceIds.center_text);
        topDiagonal = rootView.findViewById(ResourceIds.top_diagonal);
        bottomDiagonal = rootView.findViewById(ResourceIds.bottom_diagonal);
        topGradient = rootView.findViewById(ResourceIds.top_gradient);
        bottomGradient = rootView.findViewById(ResourceIds.bottom_gradient);

        backgroundImage = rootView.findViewById(ResourceIds.background_image);
        leftPanel = rootView.findViewById(ResourceIds.left_panel);
        rightPanel = rootView.findViewById(ResourceIds.right_panel);
        elapsedText = rootView.findViewById(ResourceIds.elapsed_text);
        waitingText = rootView.findViewById(ResourceIds.waiting_text);
        playerStatusText = rootView.findViewById(ResourceIds.player_status_text);
        shareLayout = rootView.findViewById(ResourceIds.share_layout);
        subtitleText = rootView.findViewById(ResourceIds.subtitle_text);
        hintText = rootView.findViewById(ResourceIds.hint_text);
        whatsAppButton = rootView.findViewById(ResourceIds.whatsapp_button);
        messengerButton = rootView.findViewById(ResourceIds.messenger_button);
        defaultShareButton = rootView.findViewById(ResourceIds.default_share_button);
        closeButton = rootView.findViewById(ResourceIds.close_button);
        leaveButton = rootView.findViewById(ResourceIds.leave_button);
        statusTitle = rootView.findViewById(ResourceIds.status_title);
        statusSubtitle = rootView.findViewById(ResourceIds.status_subtitle);
        dismissButton = rootView.findViewById(ResourceIds.dismiss_button);
        timerLabel = rootView.findViewById(ResourceIds.timer_label);
        timerText = rootView.findViewById(ResourceIds.timer_text);
        inviteLayout = rootView.findViewById(ResourceIds.invite_layout);
        inviterName = rootView.findViewById(ResourceIds.inviter_name);
        inviteText = rootView.findViewById(ResourceIds.invite_text);
        inviterAvatar = rootView.findViewById(ResourceIds.inviter_avatar);
        playersLayout = rootView.findViewById(ResourceIds.players_layout);
        headerText = rootView.findViewById(ResourceIds.header_text);
        playersList = rootView.findViewById(ResourceIds.players_list);
        secondaryButton = rootView.findViewById(ResourceIds.secondary_button);
        inviteButton = rootView.findViewById(ResourceIds.invite_button);

        // initially hidden
        inviteLayout.setVisibility(View.GONE);

        // Load animations
        leftEnterAnim = AnimationUtils.loadAnimation(getContext(), AnimIds.slide_in_left);
        rightEnterAnim = AnimationUtils.loadAnimation(getContext(), AnimIds.slide_in_right);
        leftExitAnim = AnimationUtils.loadAnimation(getContext(), AnimIds.slide_out_left);
        rightExitAnim = AnimationUtils.loadAnimation(getContext(), AnimIds.slide_out_right);
        fadeOutAnim = AnimationUtils.loadAnimation(getContext(), AnimIds.fade_out);
        shareFadeInAnim = AnimationUtils.loadAnimation(getActivity(), AnimIds.fadeIn);

        screenWidth = AnimationUtils2.getScreenWidth();
        screenHeight = AnimationUtils2.getScreenHeight();

        // Both lines start at the screen centre: the top one ends at the top-right corner, the
        // bottom one at the bottom-left. For 1080x1920 this gives (540,960)->(1080,0) and
        // (540,960)->(0,1920).
        topDiagonal.setPoints(screenWidth / 2, screenHeight / 2, screenWidth, 0);
        bottomDiagonal.setPoints(screenWidth / 2, screenHeight / 2, 0, screenHeight);

        topGradient.setGradient(new Point(0, 0), new Point(screenWidth, 0), new Point(0, screenHeight), Strings.getColor(ColorIds.gradient_primary), Strings.getColor(ColorIds.gradient_secondary));
        bottomGradient.setGradient(new Point(0, screenHeight), new Point(screenWidth, 0), new Point(screenWidth, screenHeight), Strings.getColor(ColorIds.gradient_secondary), Strings.getColor(ColorIds.gradient_primary));

        // Initialise the user state
        currentUser = User.getInstance();
        // Marks the user as busy with matchmaking; close resets this to IDLE.
        currentUser.setMpUserState(User.MPUserState.IN_MATCH_MAKING);

        // The mode set by the factory decides the first request and the first screen.
        matchType = (MatchType) getArguments().getSerializable("match_type");
        if (matchType.equals(MatchType.FIND_RANDOM_MATCH)) {
            // A challenge request is made only if none is stored yet; its response supplies the
            // invite link for sharing.
            if (challengeRequest == null) {
                requestNewMatch();
            }
            SocketEmitter.startMatchmaking();
            showWaitingForOpponent();
        } else if (matchType.equals(MatchType.CREATE_FRIEND_MATCH)) {
            friends = (ArrayList) getArguments().getSerializable("friends_list");
            challengeRequest = (ChallengeRequestObject) getArguments().getSerializable("challenge_request_object");
            matchSize = getArguments().getInt("match_size");
            matchId = challengeRequest.getMatchId();
            // Friends are wrapped as players marked Waiting, and their ids are sent to create the
            // match. Only two-player matches get the waiting screen; larger sizes only log an
            // error.
            ArrayList players = new ArrayList();
            for (MPFriend friend : (ArrayList<MPFriend>) friends) {
                MPPlayer friendPlayer = new MPPlayer(friend);
                friendPlayer.setStatus("Waiting");
                players.add(friendPlayer);
            }
            sendPlayerIds(players);
            if (matchSize <= 2) {
                //for 2s matches, show loading screen
                showOpponentsReady(players);
            } else {
                Logger.error(TAG, "Match size can not be greater than 2!");
            }
        } else if (matchType.equals(MatchType.JOIN_FRIEND_MATCH)) {
            matchInvite = (MatchInviteObject) getArguments().getSerializable("invite_object");
            ArrayList<MPPlayer> players = new ArrayList();
            players.add(matchInvite.getCreator());
            showOpponentsReady(players);

            waitScreenShown = false;
            // Posting with zero delay defers the join until after onCreateView returns; the join
            // is skipped if the screen has already started exiting.
            joinHandler = ensureHandler(joinHandler);
            joinHandler.postDelayed(() -> {
                waitScreenShown = true;
                if (exiting) {
                    return;
                }
                matchId = matchInvite.getOpponentMatch().getId();
                SocketEmitter.joinMatch(matchInvite.getOpponentMatch().getId());
            }, 0);
        } else if (matchType.equals(MatchType.OPPONENT_REMATCH)) {
            MPPlayer opponentObject = (MPPlayer) getArguments().getSerializable("opponent_object");
            matchSize = 2; // rematches are always two-player
            opponentObject.setStatus("Waiting");
            opponents = new ArrayList<>();
            opponents.add(opponentObject);
            sendPlayerIds(opponents);
            if (matchSize <= 2) {
                showOpponentsReady(opponents);
            } else {
                Logger.error(TAG, "Match size can not be greater than 2!");
            }
        }

        // Button handlers are wired only when the share layout exists in the inflated layout.
        if (shareLayout != null) {
            closeButton.setOnClickListener(view -> {
                leaveMatch();
                close();
            });
            whatsAppButton.setOnClickListener(view -> {
                // Sharing waits for the invite link; an empty link means a request was just sent,
                // and this tap does nothing.
                String inviteLink = getInviteLink();
                if (!inviteLink.isEmpty()) {
                    WhatsAppShare whatsAppShare = getWhatsAppShare();
                    if (whatsAppShare != null) {
                        whatsAppShare.share(currentUser.getName(), inviteLink, () -> onShareCompleted());
                        trackShare("whatsApp");
                    }
                }
            });
            messengerButton.setOnClickListener(view -> {
                String inviteLink = getInviteLink();
                if (!inviteLink.isEmpty()) {
                    // Messenger sharing cancels the current match before sending the invite.
                    SocketEmitter.cancelMatch();
                    MessengerShare messengerShare = getMessengerShare();
                    if (messengerShare != null) {
                        messengerShare.share(currentUser.getName(), inviteLink, () -> onShareCompleted());
                        trackShare("messenger");
                    }
                }
            });
            defaultShareButton.setOnClickListener(view -> {
                String inviteLink = getInviteLink();
                if (!inviteLink.isEmpty()) {
                    GenericShare genericShareFacebook = getDefaultShare();
                    if (genericShareFacebook != null) {
                        genericShareFacebook.share(currentUser.getName(), inviteLink, () -> onShareCompleted());
                        trackShare("default_share");
                    }
                }
            });
            leaveRequested = false;
            // Leaving asks the server for solo play; leaveRequested is later handed to the game
            // screen.
            leaveButton.setOnClickListener(view -> {
                stopElapsedTimer();
                SocketEmitter.playSolo();
                leaveRequested = true;
            });
        }
        return rootView;
    }

    /**
     * Stops all timers and handlers, removes the socket listeners, calls resetMatchState and
     * clears references, so late callbacks find activity and dialog null.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopCountdown();
        stopElapsedTimer();
        cancelHandlers();
        unregisterListeners();
        resetMatchState();
        activity = null;
        rootView = null;
        dialog = null;
        leftEnterAnim = null;
        rightEnterAnim = null;
        leftExitAnim = null;
        rightExitAnim = null;
        fadeOutAnim = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Shows the loading dialog again for a disconnect that left pendingDialog set, unless a server
     * message is up.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.resumed = true;

        // If we have a pending dialog to show, show it
        if (pendingDialog && !serverMessageShown) {
            showLoadingDialog();
        }
    }

    /**
     * Subscribes to app events for network changes while started, and onStop unsubscribes. The
     * window animation switches to the resume style after the first resume.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.subscribe(this, AppEvent.class, new Consumer() {
            public void onEvent(AppEvent event) {
                onAppEvent(event);
            }

            @Override
            public void accept(Object event) {
                onEvent((AppEvent) event);
            }
        });
        int style = StyleIds.dialog_enter_animation;
        if (resumed) {
            style = StyleIds.dialog_resume_animation;
        }
        if (getDialog() != null) {
            getDialog().getWindow().setWindowAnimations(style);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.unsubscribe(this);
    }

    /**
     * Marks a player Busy when the notice is for this match and loading has not begun. Created
     * two-player matches check the friends list; rematch and join check opponents.
     */
    @Override
    public void onOpponentBusy(final OpponentBusyObject object) {
        if (activity != null) {
            activity.runOnUiThread(() -> {
                // if we are already in game, ignore the busy status
                if (loadingDone || TextUtils.isEmpty(matchId) || !matchId.equals(object.getMatchId())) {
                    return;
                }

                if (matchType.equals(MatchType.CREATE_FRIEND_MATCH) && matchSize <= 2) {
                    MPPlayer player = object.getPlayer();
                    if (friends != null) {
                        for (MPPlayer friend : (ArrayList<MPPlayer>) friends) {
                            if (player.getId().equals(friend.getId())) {
                                showPlayerStatus("Busy", player.getName());
                            }
                        }
                    }
                } else if (matchType.equals(MatchType.OPPONENT_REMATCH) || matchType.equals(MatchType.JOIN_FRIEND_MATCH)) {
                    MPPlayer player = object.getPlayer();
                    if (opponents != null) {
                        for (MPPlayer opponent : (ArrayList<MPPlayer>) opponents) {
                            if (player.getId().equals(opponent.getId())) {
                                showPlayerStatus("Busy", player.getName());
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Sets pendingDialog so onResume can retry, and shows the loading dialog now unless a server
     * message is showing.
     */
    @Override
    public void onDisconnect(Object... args) {
        pendingDialog = true;
        // If activity is not null and we have not shown server message, show the loading dialog
        if (activity != null && !serverMessageShown) {
            activity.runOnUiThread(this::showLoadingDialog);
        }
    }

    /**
     * Records the loading payload, then on the UI thread downloads the logos and starts the versus
     * screen if the minimum wait has passed; otherwise the wait timer starts it.
     */
    @Override
    public void onStartLoading(LoadingObject object) {
        loadingDone = true;
        exiting = false;
        loadingInfo = object;
        if (activity != null) {
            activity.runOnUiThread(() -> {
                if (!isViewReady()) {
                    return;
                }
                cancelShareTimeout();
                loadLogos();
                if (!matchStarted && waitScreenShown) {
                    startMatch();
                }
            });
        }
    }

    /**
     * Order matters: showNotJoined tests ordinal 1, which is JOIN_FRIEND_MATCH.
     */
    public enum MatchType {
        CREATE_FRIEND_MATCH, JOIN_FRIEND_MATCH, FIND_RANDOM_MATCH, OPPONENT_REMATCH
    }
}
