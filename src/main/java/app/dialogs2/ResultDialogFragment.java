/*
 * Shows the end-of-match screen for a multiplayer game: both players' scores, the win/loss record,
 * an outcome line with matching colours, and buttons to rematch, start a random match or close.
 * The factory methods pack a result type and match data into the fragment arguments. onCreateView
 * reads them back, fills the userScoreText, opponentScoreText and recordText fields and an outcome
 * string, then binds every view from those values. Each button action goes through
 * notifyCompletion, which requests an interstitial ad and runs the follow-up from the ad
 * callbacks. dismissResult then closes the dialog and, when it sits inside a parent fragment,
 * steps the activity back one screen.
 */
package app.dialogs2;

import app.core.SoundManager;

import app.multiplayer.MultiplayerFeaturesHelper;

import multiplayer.SocketManager;

import app.ads.AdManager;

import app.core2.CompletionListener;

import app.core2.Strings;

import app.ui.BaseActivity;

import app.dialogs.AchievementDialogs;

import app.matches.MPLogoFragment;


import app.context.AnalyticsEvents;

import app.context.ColorIds;

import app.context.PrimaryResourceIds;

import app.context.ResourceIds;

import app.context.SecondaryResourceIds;

import app.context.StyleIds;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.telvevel.logocore.models.multiplayer.MPPlayer;
import com.telvevel.logocore.models.multiplayer.OpponentMatch;
import com.telvevel.logocore.models.socket.GameObject;
import com.telvevel.logocore.models.socket.MatchFinishedObject;
import com.telvevel.logocore.models.socket.PlayerStats;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.views.AdjustableImageView;
import com.telvevel.logocore.utils.views.LButton;
import com.telvevel.logocore.utils.views.LImageView;
import com.telvevel.logocore.utils.views.LTextView;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements the invite listener so that acting on a match invite closes this result screen.
 */
public class ResultDialogFragment extends BaseDialogFragment implements MatchInviteDialogFragment.InviteListener {

    /**
     * Host activity, captured in onCreateView and cleared in onDestroyView; dismissResult and the
     * button handlers check it, so a null value means the view is gone.
     */
    private Activity activity;

    // UI elements
    private LTextView
            recordView,
            opponentName,
            opponentCountryName,
            userCountryName,
            userScoreView,
            userScoreLabel,
            titleText,
            userResultView,
            opponentScoreView,
            opponentStatusView,
            outcomeView,
            messageView;

    private LButton userLevelButton,
            opponentLevelButton;

    private LImageView userPicture,
            opponentPicture,
            userCountryFlag,
            opponentCountryFlag;

    private AdjustableImageView opponentAvatar;

    private ToolTipRelativeLayout tooltipLayout;

    private LButton rematchButton,
            closeButton,
            randomMatchButton;

    /**
     * Read from the arguments; it picks the branch in onCreateView and decides whether closing
     * moves the user to the ON_RESULT_CLOSE state.
     */
    private ResultType resultType;

    /**
     * Stays null if no other player is found, which hides the rematch button and leaves the
     * opponent views as inflated.
     */
    private MPPlayer opponent;

    private String matchId;

    public enum ResultType {
        USER_DISCONNECTED, MATCH_CANCELLED, WITH_GAME_RESULT_OBJECT, WITH_MATCH_FINISHED_NOTIFICATION
    }

    /**
     * Set only on the in-game paths, never for a finished-match notification, so
     * updateScoreProgress reports nothing in that case.
     */
    private GameObject gameObject;

    private MatchFinishedObject finishedResult;

    /**
     * Reset to "0", "0" and "" at the start of onCreateView, then overwritten by applyPlayerStats,
     * the surrender rule and the cancel rule, in that order.
     */
    private String userScoreText, opponentScoreText, recordText;

    /**
     * The stats entry whose id matches userId gives the user score and reports progress; every
     * other entry gives the opponent score and the record, with the last such entry winning.
     * Example: entries (u1, 45) and (u2, 30) with userId u1 give userScoreText "45" and
     * opponentScoreText "30".
     */
    private void applyPlayerStats(OpponentMatch resultMatch, String userId) {
        for (PlayerStats stats : resultMatch.getPlayerStats()) {
            if (stats.getId().equals(userId)) {
                userScoreText = String.valueOf(stats.getScore());
                updateScoreProgress(stats.getScore());
            } else {
                opponentScoreText = String.valueOf(stats.getScore());
                recordText = formatRecord(resultMatch);
            }
        }
    }

    /**
     * False on the first onStart, so the open animation plays; once onResume has run, later starts
     * use the resume animation.
     */
    private boolean resumed;
    /**
     * Cleared only for a cancelled match, which hides the rematch button.
     */
    private boolean rematchEnabled = true;

    private long lastClickTime = 0;

    /**
     * One-second debounce on the monotonic clock, so wall-clock changes do not affect it. Example:
     * a tap at 5000 ms passes and stores 5000; a tap at 5600 is rejected and keeps the stored
     * time; a tap at 6000 passes because 1000 is not below 1000.
     */
    private boolean isClickAllowed() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    /**
     * goBack(1) runs only when nested in a parent fragment and the activity is still attached; the
     * cast requires the host to be a BaseActivity. Dismissing while allowing state loss lets this
     * run from late ad callbacks.
     */
    private void dismissResult() {
        if (getParentFragment() != null && activity != null) {
            ((BaseActivity) activity).goBack(1);
        }
        dismissAllowingStateLoss();
    }

    /**
     * Example: 3 wins and 2 losses give "3 - 2".
     */
    private String formatRecord(OpponentMatch resultMatch) {
        return resultMatch.getMyWins() + " - " + resultMatch.getMyLosses();
    }

    /**
     * Carries no match id or game object, so onCreateView takes the notification branch and leaves
     * the user's multiplayer state untouched.
     */
    public static ResultDialogFragment newInstanceWithNotification(MatchFinishedObject matchFinishedObject) {
        ResultDialogFragment fragment = new ResultDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("result_type", ResultType.WITH_MATCH_FINISHED_NOTIFICATION);
        bundle.putSerializable("match_finished_notification", matchFinishedObject);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Carries no finished result, so it suits the disconnected and cancelled types, where no
     * scores are read.
     */
    public static ResultDialogFragment newInstance(String matchId, GameObject gameObject, ResultType resultType) {
        ResultDialogFragment fragment = new ResultDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("match_id", matchId);
        bundle.putSerializable("game_object", gameObject);
        bundle.putSerializable("result_type", resultType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The finished result is read from "game_result_object" in the WITH_GAME_RESULT_OBJECT branch.
     */
    public static ResultDialogFragment newInstanceWithResult(String matchId, GameObject gameObject, MatchFinishedObject matchFinishedObject, boolean playSolo) {
        ResultDialogFragment fragment = new ResultDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("match_id", matchId);
        bundle.putSerializable("game_object", gameObject);
        bundle.putSerializable("result_type", ResultType.WITH_GAME_RESULT_OBJECT);
        bundle.putSerializable("game_result_object", matchFinishedObject);
        bundle.putBoolean("play_solo", playSolo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style and animation must be set here, before the dialog window is built.
        setStyle(STYLE_NORMAL, StyleIds.dialogStyle);
        setWindowAnimation(StyleIds.openAnimation);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back is routed through closeWithUser, so it makes the same state change, ad request and
        // dismissal as the close button.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                User user = User.getInstance();
                closeWithUser(user);
            }
        };
    }

    /**
     * Null when the host activity does not provide an ad manager.
     */
    private AdManager getGameNavigator() {
        if (getActivity() instanceof AdManager.AdManagerProvider) {
            return ((AdManager.AdManagerProvider) getActivity()).getAdManager();
        } else {
            return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setDismissable(false);

        // Preloads the result sounds so playResultSound further down can play them.
        ArrayList<Integer> eventList = new ArrayList<>();
        eventList.add(AnalyticsEvents.wonSound);
        eventList.add(AnalyticsEvents.lostSound);
        eventList.add(AnalyticsEvents.resultSound);
        eventList.add(AnalyticsEvents.lossResultSound);
        SoundManager.getInstance().loadSounds(getContext(), eventList);

        activity = getActivity();
        User user = User.getInstance();
        // Stays "Win" only if a notification arrives without a finished-match object.
        String outcome = "Win";

        ConstraintLayout rootView = (ConstraintLayout) inflater.inflate(PrimaryResourceIds.resultDialog, container, false);

        //Get Views
        titleText = (LTextView) rootView.findViewById(ResourceIds.resultTitle);
        userLevelButton = (LButton) rootView.findViewById(ResourceIds.userLevel);
        userScoreView = (LTextView) rootView.findViewById(ResourceIds.userScore);
        userCountryName = (LTextView) rootView.findViewById(ResourceIds.userCountryName);
        userCountryFlag = (LImageView) rootView.findViewById(ResourceIds.userCountryFlag);
        userPicture = (LImageView) rootView.findViewById(ResourceIds.userPicture);
        userScoreLabel = (LTextView) rootView.findViewById(ResourceIds.userScoreLabel);

        opponentName = (LTextView) rootView.findViewById(ResourceIds.opponentName);
        opponentLevelButton = (LButton) rootView.findViewById(ResourceIds.opponentLevel);
        userResultView = (LTextView) rootView.findViewById(ResourceIds.opponentScore);
        opponentStatusView = (LTextView) rootView.findViewById(ResourceIds.opponentStatus);
        opponentCountryName = (LTextView) rootView.findViewById(ResourceIds.opponentCountryName);
        opponentCountryFlag = (LImageView) rootView.findViewById(ResourceIds.opponentCountryFlag);
        opponentPicture = (LImageView) rootView.findViewById(ResourceIds.opponentPicture);
        opponentScoreView = (LTextView) rootView.findViewById(ResourceIds.opponentScoreLabel);
        opponentAvatar = (AdjustableImageView) rootView.findViewById(ResourceIds.opponentAvatar);

        outcomeView = (LTextView) rootView.findViewById(ResourceIds.outcomeText);
        messageView = (LTextView) rootView.findViewById(ResourceIds.messageText);

        recordView = (LTextView) rootView.findViewById(ResourceIds.matchRecord);

        tooltipLayout = (ToolTipRelativeLayout) rootView.findViewById(ResourceIds.tooltipLayout);
        rematchButton = (LButton) rootView.findViewById(ResourceIds.rematchButton);
        randomMatchButton = (LButton) rootView.findViewById(ResourceIds.randomMatchButton);
        closeButton = (LButton) rootView.findViewById(ResourceIds.closeButton);

        Bundle bundle = getArguments();
        resultType = (ResultType) bundle.getSerializable("result_type");
        // Defaults apply when no stats are read, for example after a disconnect or a cancel.
        opponentScoreText = "0";
        userScoreText = "0";
        recordText = "";
        if (resultType == ResultType.WITH_MATCH_FINISHED_NOTIFICATION) {
            MatchFinishedObject matchFinished = (MatchFinishedObject) bundle.getSerializable("match_finished_notification");
            // When null, every default stays: scores "0", empty record, outcome "Win" and no
            // opponent.
            if(matchFinished!=null) {

                applyPlayerStats(matchFinished.getOpponentMatch(), user.getId());

                //opponent
                for (MPPlayer player : matchFinished.getOpponentMatch().getOpponents()) {
                    // The last player whose id differs from the user's becomes the opponent.
                    if (!player.getId().equals(user.getId()))
                        opponent = player;
                }

                // Runs after applyPlayerStats so that its zero overrides a stat, and after the
                // opponent is found because its message uses the opponent's name.
                if (matchFinished.getOpponentMatch().isSurrendered()) {
                    applySurrenderState(matchFinished.getOutcome());
                }

                //outcome
                outcome = matchFinished.getOutcome();
                // Notification results get a close label and a separate background colour.
                closeButton.setText(Strings.getString(SecondaryResourceIds.closeLabel));
                rootView.setBackgroundColor(Strings.getColor(ColorIds.notificationBackground));
            }
        } else {
            matchId = bundle.getString("match_id");
            gameObject = (GameObject) bundle.getSerializable("game_object");

            //set user state
            user.setMpUserState(User.MPUserState.ON_RESULT);

            // Set before the result branches because the surrender and cancel messages read the
            // opponent's name.
            opponent = MPPlayer.getSingleOpponent(gameObject.getOpponents(user.getId()));
            if (resultType == ResultType.USER_DISCONNECTED) {
                outcome = "Loss";
            } else if (resultType == ResultType.MATCH_CANCELLED) {
                rematchEnabled = false;
                outcome = "Canceled";
            } else if (resultType == ResultType.WITH_GAME_RESULT_OBJECT) {
                finishedResult = (MatchFinishedObject) bundle.getSerializable("game_result_object");

                gameObject.getMatchType();
                //outcome
                outcome = finishedResult.getOutcome();

                applyPlayerStats(finishedResult.getOpponentMatch(), user.getId());

                if (finishedResult.getOpponentMatch().isSurrendered()) {
                    applySurrenderState(finishedResult.getOutcome());
                }

                // A cancelled result discards the stats just read and shows both scores as 0,
                // along with a message naming the opponent.
                if (outcome.equals("Canceled")) {
                    opponentScoreText = "0";
                    userScoreText = "0";

                    messageView.setVisibility(View.VISIBLE);
                    messageView.setText(String.format(Strings.getString(SecondaryResourceIds.matchCanceledMessage), opponent.getName()));
                }

            }
        }

        // An outcome outside the known set shows an empty line here and neutral colours below.
        outcomeView.setText(getOutcomeText(outcome));

        recordView.setText(recordText);

        //play sound
        playResultSound(outcome);

        int userColor = getUserOutcomeColor(outcome);

        titleText.setText(Strings.getString(SecondaryResourceIds.resultTitle));

        userScoreView.setText(userScoreText);
        userScoreView.setTextColor(userColor);
        userScoreLabel.setTextColor(userColor);
        MPPlayer.setCountryName(userCountryName, user.getCountry());

        MPPlayer.setPlayerLevel(userLevelButton, user.getLevel());
        MPPlayer.setProfileRoundImageView(userPicture, user.getPicture(), 250);
        MPPlayer.setCountryFlag(userCountryFlag, user.getCountry());

        // Without an opponent, the opponent views keep their inflated content.
        if (opponent != null) {
            opponentName.setText(opponent.getFirstNameWithFallback());
            MPPlayer.setCountryName(opponentCountryName, opponent.getCountry());

            MPPlayer.setPlayerLevel(opponentLevelButton, opponent.getLevel());
            MPPlayer.setProfileRoundImageView(opponentPicture, opponent.getPicture(), 250);
            MPPlayer.setCountryFlag(opponentCountryFlag, opponent.getCountry());
        }

        // While waiting, both opponent score views are hidden and a status line takes their place;
        // otherwise the status line is removed from the layout.
        if (outcome.equals("Waiting")) {

            opponentStatusView.setText(Strings.getString(SecondaryResourceIds.waitingForOpponent));
            opponentStatusView.setVisibility(View.VISIBLE);

            userResultView.setVisibility(View.INVISIBLE);
            opponentScoreView.setVisibility(View.INVISIBLE);

        } else {
            // Opponent color
            int opponentColor = getOpponentOutcomeColor(outcome);

            // userResultView is bound to the opponent score id and shows opponentScoreText.
            userResultView.setTextColor(opponentColor);
            userResultView.setText(opponentScoreText);
            userResultView.setVisibility(View.VISIBLE);
            opponentScoreView.setTextColor(opponentColor);
            opponentScoreView.setVisibility(View.VISIBLE);

            opponentStatusView.setVisibility(View.GONE);
        }

        // Hidden for a cancelled match or when there is no opponent to rematch.
        rematchButton.setVisibility(!rematchEnabled || opponent == null ? View.GONE : View.VISIBLE);

        // The debounce runs inside the network-check callback, so only taps that pass the check
        // stamp the click time. The follow-up then runs after the ad: nested, it dismisses and
        // opens the rematch dialog on the parent's fragment manager; otherwise it asks the
        // activity's helper to schedule a rematch.
        rematchButton.setOnClickListener(v -> {
            SocketManager.getInstance().connectWithNetworkCheck(activity, true, () -> {
                if (!isClickAllowed())
                    return;

                notifyCompletion(() -> {
                    if (getParentFragment() != null) {
                        dismissResult();
                        AchievementDialogs.showRematchDialog(getParentFragment().getFragmentManager(), opponent);
                        logRematch();
                    } else if (activity instanceof MultiplayerFeaturesHelper.HelperProvider) {
                        MultiplayerFeaturesHelper helper = ((MultiplayerFeaturesHelper.HelperProvider) activity).getHelper();
                        if (helper != null) {
                            helper.scheduleRematch(opponent);
                        }
                        dismissResult();
                    } else {
                        dismissResult();
                    }
                });
            });
        });

        // Same flow as rematch, but the start event is logged right away, without waiting for the
        // ad to finish.
        randomMatchButton.setOnClickListener(v -> {
            SocketManager.getInstance().connectWithNetworkCheck(activity, true, () -> {
                if (!isClickAllowed())
                    return;

                notifyCompletion(() -> {
                    if (getParentFragment() != null) {
                        dismissResult();
                        AchievementDialogs.showRandomMatchDialog(getParentFragment().getFragmentManager());
                    } else if (activity instanceof MultiplayerFeaturesHelper.HelperProvider) {
                        MultiplayerFeaturesHelper helper = ((MultiplayerFeaturesHelper.HelperProvider) activity).getHelper();
                        if (helper != null) {
                            helper.scheduleFindRandomMatch();
                        }
                        dismissResult();
                    } else {
                        dismissResult();
                    }
                });

                logMatchStart("random");
            });
        });

        // Uses the User captured in onCreateView.
        closeButton.setOnClickListener(v -> closeWithUser(user));

        return rootView;
    }

    /**
     * Maps the outcome string to display text; any unknown value yields an empty string.
     */
    public static String getOutcomeText(String outcome) {
        switch (outcome) {
            case "Tie":
                return Strings.getString(SecondaryResourceIds.outcomeTie);
            case "Loss":
                return Strings.getString(SecondaryResourceIds.outcomeLoss);
            case "Win":
                return Strings.getString(SecondaryResourceIds.outcomeWin);
            case "Waiting":
                return Strings.getString(SecondaryResourceIds.outcomeWaiting);
            case "Canceled":
                return Strings.getString(SecondaryResourceIds.outcomeCanceled);
            default:
                return "";
        }
    }

    /**
     * Mirrors getUserOutcomeColor: a user loss shows the opponent in the win colour and a user win
     * shows the loss colour.
     */
    private int getOpponentOutcomeColor(final String outcome) {
        switch (outcome) {
            case "Loss":
                return Strings.getColor(ColorIds.winScore);
            case "Win":
                return Strings.getColor(ColorIds.lossScore);
            case "Tie":
                return Strings.getColor(ColorIds.tieScore);
            case "Waiting":
            case "Canceled":
                return Strings.getColor(ColorIds.neutralScore);
            default:
                return Strings.getColor(ColorIds.neutralScore);
        }
    }

    private int getUserOutcomeColor(final String outcome) {
        switch (outcome) {
            case "Loss":
                return Strings.getColor(ColorIds.lossScore);
            case "Win":
                return Strings.getColor(ColorIds.winScore);
            case "Tie":
                return Strings.getColor(ColorIds.tieScore);
            case "Waiting":
            case "Canceled":
                return Strings.getColor(ColorIds.neutralScore);
            default:
                return Strings.getColor(ColorIds.neutralScore);
        }
    }

    /**
     * With "Loss" the user's score becomes 0. Any other outcome zeroes the opponent's score and
     * shows a surrender message, which needs a non-null opponent.
     */
    private void applySurrenderState(String outcome) {
        if (outcome.equals("Loss")) {
            userScoreText = "0";
        } else {
            opponentScoreText = "0";
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(String.format(Strings.getString(SecondaryResourceIds.opponentSurrendered), opponent.getName()));
        }
    }

    /**
     * The double-brace initialiser creates an anonymous HashMap subclass holding the match type
     * and the result-screen source.
     */
    private void logMatchStart(String type) {
        app.analytics.Analytics.logEvent(getActivity(), "mp_match_start", new HashMap<String, String>() {{
            put("type", type);
            put("source", "result_screen");
        }});
    }

    /**
     * The ad is requested with no follow-up, and dismissResult runs at once instead of waiting for
     * it.
     */
    private void closeWithUser(User user) {

        if (resultType != ResultType.WITH_MATCH_FINISHED_NOTIFICATION)
            user.setMpUserState(User.MPUserState.ON_RESULT_CLOSE);

        notifyCompletion(null);

        dismissResult();
    }

    /**
     * Only "Loss" gets the loss sound; every other outcome, including "Canceled" and "Waiting",
     * plays the general result sound.
     */
    private void playResultSound(String outcome) {
        //play sound
        int sound = AnalyticsEvents.resultSound;

        if ("Loss".equals(outcome)) {
            sound = AnalyticsEvents.lossResultSound;
        }
        SoundManager.getInstance().play(sound);
    }

    /**
     * Both the dismissed and not-ready callbacks run the listener, so the action goes ahead
     * whether or not an ad is shown; a null listener only shows the ad.
     */
    private void notifyCompletion(final CompletionListener listener) {
        AdManager navigator = getGameNavigator();
        if (navigator != null) {
            navigator.showInterstitialWithCallback("mp_result_dialog", new AdManager.InterstitialCallback() {
                @Override
                public void onDismissed() {
                    if (listener != null) {
                        listener.onComplete();
                    }
                }

                @Override
                public void onNotReady() {
                    if (listener != null) {
                        listener.onComplete();
                    }
                }
            });
        }
    }

    private void updateScoreProgress(int score) {
        if (gameObject != null) {
            // Progress is a percentage of the maximum possible score. For example, 10 logos at 10
            // points each give maxScore 100, and a score of 45 gives 45. With no logos, maxScore
            // is 0 and no progress is reported.
            int maxScore = gameObject.getLogos().size() * MPLogoFragment.pointsPerRound;
            if (maxScore > 0) {
                // Integer division truncates: a score of 7 out of maxScore 30 gives 700 / 30 = 23.
                int progress = (score * 100) / maxScore;
                app.analytics.Analytics.setScoreProgress(activity, progress);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that callbacks running after teardown skip the goBack call in dismissResult.
        activity = null;
        // Asks the ad manager to clear its callback, so a pending ad does not call back into this
        // torn-down view.
        AdManager navigator = getGameNavigator();
        if (navigator != null) {
            navigator.clearCallback();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Applied on every start so that coming back to the screen uses the resume animation
        // instead of replaying the opening one.
        int style = resumed ? StyleIds.resumeAnimation : StyleIds.openAnimation;

        if (getDialog() != null) {
            getDialog().getWindow().setWindowAnimations(style);
        }
    }

    private void logRematch() {
        app.analytics.Analytics.logEvent(getActivity(), "mp_rematch", "source", "result_screen");
    }

    @Override
    public void onInviteAction() {
        // Closes the result screen when an invite is acted on, with the same back step as the
        // buttons.
        dismissResult();
    }

}
