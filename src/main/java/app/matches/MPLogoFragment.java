/*
 * Runs one multiplayer logo-quiz match screen: each round shows a header, then the question and an
 * answer list under a countdown, while socket callbacks deliver answer results, opponent answers,
 * next rounds and the match end. Control moves from onCreateView through startRound, loadRound and
 * startCountdown; onNextRound restarts that chain for each new round, and onMatchFinished ends it
 * with a result dialog. Socket callbacks arrive off the UI thread, set a few fields there, then
 * hop to the UI thread through the activity, which is null once the view is destroyed so late
 * events are dropped. Every timed step is posted on its own Handler, and all of them are cleared
 * together in onDestroyView.
 */
package app.matches;

import app.analytics.AbTestListener;
import app.config.AppConfig;
import app.context.AnalyticsEvents;
import app.context.AnimIds;
import app.context.ColorIds;
import app.context.DimenRes;
import app.context.PrimaryResourceIds;
import app.context.ResourceIds;
import app.context.SecondaryResourceIds;
import app.core.SoundManager;
import app.core2.AppEvent;
import app.core2.AppUtils;
import app.core2.CrashReporter;
import app.core2.EventBus;
import app.core2.LogoImageSizes;
import app.core2.NetworkState;
import app.core2.SimpleAnimationListener;
import app.core2.Strings;
import app.dialogs.AchievementDialogs;
import app.dialogs2.MessageDialog2;
import app.dialogs2.ResultDialogFragment;
import app.dialogs2.ResultDialogFragment.ResultType;
import app.match.ui.AnswerAdapter;
import multiplayer.SocketEmitter;
import multiplayer.SocketManager;
import multiplayer.SocketManager.ConnectionListener;
import multiplayer.SocketManager.RoundListener;
import app.ui.BaseFragment;

import io.reactivex.functions.Consumer;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.telvevel.logocore.models.ServerMessage;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.multiplayer.EventCache;
import com.telvevel.logocore.models.multiplayer.MPPlayer;
import com.telvevel.logocore.models.socket.AnsResultObject;
import com.telvevel.logocore.models.socket.GameObject;
import com.telvevel.logocore.models.socket.LogoObject;
import com.telvevel.logocore.models.socket.MatchCancelObject;
import com.telvevel.logocore.models.socket.MatchFinishedObject;
import com.telvevel.logocore.models.socket.MatchInviteObject;
import com.telvevel.logocore.models.socket.OppAnsObject;
import com.telvevel.logocore.models.socket.RoundObject;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.views.LTextView;

import java.util.ArrayList;
import java.util.Iterator;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class MPLogoFragment extends BaseFragment implements AnswerAdapter.Listener, View.OnKeyListener,
        RoundListener, ConnectionListener {

    protected Activity activity;
    private User user;
    private GameObject gameObject;
    private RoundObject round;
    protected int roundIndex;
    private LogoObject logo;
    private MPPlayer opponent;
    private MatchFinishedObject matchFinished;
    /**
     * Scores are the running totals sent by the server, and each update replaces the old value
     * rather than adding to it.
     */
    private int myScore = 0, opponentScore = 0;
    private int totalRounds = 0, pendingRound = -1;
    /**
     * elapsedMs is the time used in the current countdown and is sent with the player's answer;
     * lastSecond is the last whole elapsed second that played a tick sound.
     */
    private long elapsedMs = 0, lastSecond = 0;
    /**
     * roundFinished is set once the match-finished dialog is due, and it stops any later countdown
     * or duplicate dialog; resultPending is set on socket disconnect and switches the back-key and
     * resume handling to the waiting dialogs.
     */
    private boolean playSolo = false, roundFinished = false, resultPending = false, disconnected = false;

    /**
     * These static timings are shared by every instance and are replaced from AppConfig in
     * onCreateView, so their initial values hold only until a view has been created.
     */
    public static int roundDelayMs = 1;
    public static int roundTimeMs = 10;
    public static int pointsPerRound = 20;
    private static int resultDelayMs = 1;

    private CountDownTimer countDownTimer;
    private Animation inviteShowAnimation;
    private Animation contentShowAnimation, inviteHideAnimation;
    private Animation fadeInAnimation, fadeOutAnimation;
    private ValueAnimator colorAnimator;
    /**
     * Each delayed step has its own Handler, so cancelHandlers can clear every pending step before
     * the view goes away.
     */
    private Handler roundHandler, nextRoundHandler, timerStartHandler;
    private Handler matchFinishHandler, inviteHandler, panelHandler, hideHandler;
    private String matchId;
    /**
     * Holds the sound ids loaded for this screen, so releaseSounds can stop the same ids; each
     * entry must be an Integer because releaseSounds casts it.
     */
    private ArrayList analyticsEvents = new ArrayList();
    protected RecyclerView recyclerView;
    private int lastColor;
    // Key under which this fragment registers its socket listeners
    private static final String eventKey = "k";
    public AnswerAdapter answerAdapter;
    private OppAnsObject opponentAnswer;
    /**
     * Both flags are written on the socket thread as well as the UI thread, and tryShowAnswer
     * reveals the opponent's pick only once both are true.
     */
    private volatile boolean myAnswered, opponentAnswered;
    /**
     * Saved in onSaveInstanceState, so a recreated fragment knows whether a result dialog already
     * appeared.
     */
    private boolean resultDialogShown;
    private View footerView;
    private ImageView questionImage, myAvatar;
    private ImageView opponentAvatar, inviterAvatar;
    private LTextView questionText, questionTextAlt, roundCounterText;
    private LTextView myTitleText, opponentNameText;
    private LTextView inviterNameText, inviteStatusText;
    private LTextView myScoreText, opponentScoreText;
    private LTextView roundTitleText, timeText;
    private ProgressBar myScoreBar, opponentScoreBar, timerBar;
    private DonutProgress myScoreDonut, opponentScoreDonut;
    private ConstraintLayout questionPanel;
    private ConstraintLayout statsPanel;
    /**
     * Left package-private so LogoHideAnimationListener can hide it once the hide animation ends.
     */
    ConstraintLayout inviteLayout;
    private FrameLayout timerFrame;
    private LinearLayout resultLayout;

    public MPLogoFragment() {

    }

    /**
     * Must be called right after startAnimation on the same view, because it reads
     * view.getAnimation(); it replaces any listener already set on that shared Animation.
     */
    private void setVisibilityOnAnimationEnd(final View view, final int visibility) {
        view.getAnimation().setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                view.setVisibility(visibility);
            }
        });
    }

    /**
     * Returns null when the host activity does not implement AbTestListener.ActivityHost, so
     * callers must check for null.
     */
    private AbTestListener getHostCallbacks() {
        if (getActivity() instanceof AbTestListener.ActivityHost) {
            return ((AbTestListener.ActivityHost) getActivity()).getAbTestListener();
        }
        return null;
    }

    /**
     * Matches the delayed reveal in transitionPanels: the answer list starts its show animation
     * contentShow + 500 ms after the panel and then runs for another contentShow, so with 300 ms
     * animations the wait is max(fadeOut, 1100) ms before the timer starts.
     */
    private long getResultAnimationDuration() {
        return Math.max(fadeOutAnimation.getDuration(),
                contentShowAnimation.getDuration()
                        + 500 + contentShowAnimation.getDuration());
    }

    /**
     * Finds the message dialog by the tag of its class's simple name, only while this fragment is
     * added and visible; otherwise it returns null, so showLeaveDialog may show a new one.
     */
    private MessageDialog2 findActiveQuestionFragment() {
        if (!isAdded() || !isVisible()) {
            return null;
        }
        Fragment f = getChildFragmentManager().findFragmentByTag(MessageDialog2.class.getSimpleName());
        if (f != null && f.isAdded() && f.isVisible() && f instanceof MessageDialog2) {
            return (MessageDialog2) f;
        }
        return null;
    }

    /**
     * The time the round header and panel switch take, which onCreateView takes out of the
     * configured round delay; for example, fadeIn 300 and inviteHide 400 give max(500, 400) = 500
     * ms.
     */
    private long getRoundAnimationDuration() {
        return Math.max(fadeInAnimation.getDuration() + 200,
                inviteHideAnimation.getDuration());
    }

    /**
     * Only NETWORK_CONNECTION_CHANGED with a Boolean payload has any effect; other events and
     * other payload types are ignored.
     */
    private void handleEvent(AppEvent event) {
        switch (event) {
            case NETWORK_CONNECTION_CHANGED:
                Object connectedObj = event.getPayload();
                if (connectedObj instanceof Boolean) {
                    onConnectionChanged((Boolean) connectedObj);
                }
                break;
            default:
                break;
        }
    }

    private void showRoundPanel(int roundIndex) {
        transitionPanels(false, roundIndex);
    }

    private boolean isViewReady() {
        return getView() != null && isAdded() && isVisible();
    }

    /**
     * Shows the round header at once and loads the round roundDelayMs later; loadRound reads the
     * round field when it runs, so a round set by onNextRound in between is the one loaded.
     */
    private void startRound() {
        final MPLogoFragment self = this;
        showRoundHeader(round);
        roundHandler = ensureHandler(roundHandler);
        roundHandler.postDelayed(() -> self.loadRound(round), roundDelayMs);
    }

    /**
     * Loads the round, answer and timer sounds before any round starts, so the first play is not
     * delayed by loading.
     */
    private void preloadSounds() {
        analyticsEvents.add(AnalyticsEvents.roundStart);
        analyticsEvents.add(AnalyticsEvents.answerCorrect);
        analyticsEvents.add(AnalyticsEvents.answerWrong);
        analyticsEvents.add(AnalyticsEvents.timerEarly);
        analyticsEvents.add(AnalyticsEvents.timerMiddle);
        analyticsEvents.add(AnalyticsEvents.timerLate);
        SoundManager.getInstance().loadSounds(getContext(), analyticsEvents);
    }

    /**
     * Passes the match state through fragment arguments, so onCreateView can read it again after
     * the system recreates the fragment.
     */
    public static MPLogoFragment newInstance(GameObject gameObject, RoundObject round,
                                             String matchId, boolean playSolo) {
        MPLogoFragment fragment = new MPLogoFragment();
        Bundle args = new Bundle();
        args.putSerializable("game_object", gameObject);
        args.putSerializable("round_object", round);
        args.putString("match_id", matchId);
        args.putBoolean("play_solo", playSolo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Clears every pending delayed step, so none of them touches views after onDestroyView.
     */
    private void cancelHandlers() {
        cancelHandler(roundHandler);
        cancelHandler(nextRoundHandler);
        cancelHandler(timerStartHandler);
        cancelHandler(matchFinishHandler);
        cancelHandler(inviteHandler);
        cancelHandler(panelHandler);
        cancelHandler(hideHandler);
    }

    private void cancelHandler(Handler handler) {
        if (handler != null) {
            // A null token removes every callback and message posted to this handler.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * The adapter reports taps back through this fragment as its listener, which sends the answer
     * in onMyAnswer.
     */
    private void setupAdapter(int imageSize) {
        answerAdapter = new AnswerAdapter(this, logo, opponent, imageSize);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(answerAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * The opponent row is filled only when an opponent was found; otherwise it keeps its layout
     * defaults.
     */
    private void bindPlayers() {
        myTitleText.setText(Strings.getString(SecondaryResourceIds.stringTitleYou));
        MPPlayer.setProfileRoundImageView(myAvatar, user.getPicture(), 100);
        if (opponent != null) {
            opponentNameText.setText(opponent.getName());
            MPPlayer.setProfileRoundImageView(opponentAvatar, opponent.getPicture(), 100);
        }
    }

    /**
     * When the config has questions, it hides both question texts and shows the image, then places
     * the logo's question text if there is one; when the config has none, no view changes.
     */
    private void showQuestion() {
        int visibility;
        CrashReporter.log2("MPLogoFragment", "setQuestionView");

        if (ConfigManager.getInstance().hasQuestions()) {
            visibility = View.VISIBLE;
            if (questionText != null) {
                questionText.setVisibility(View.GONE);
            }
            if (questionTextAlt != null) {
                questionTextAlt.setVisibility(View.GONE);
            }
            if (questionImage != null) {
                questionImage.setVisibility(visibility);
            }
            if (ConfigManager.getInstance().hasQuestions()) {
                if (!TextUtils.isEmpty(logo.getQuestion())) {
                    // A logo with a question image keeps the image and shows the text in
                    // questionText beside it, then returns early.
                    if (logo.hasQuestionImage()) {
                        if (questionText != null) {
                            questionText.setText(logo.getQuestion());
                            questionText.setVisibility(visibility);
                            return;
                        }
                    }
                    // Without a question image, or when questionText is missing, the image gives
                    // way to the alternate text view.
                    if (questionTextAlt != null && questionImage != null) {
                        questionImage.setVisibility(View.GONE);
                        questionTextAlt.setVisibility(visibility);
                        questionTextAlt.setText(logo.getQuestion());
                    }
                }
            }
        }
    }

    /**
     * Pads the seconds to two digits, so 7 shows as "07s".
     */
    private void updateTimer(int progress, int secondsLeft) {
        timerBar.setProgress(progress);
        timeText.setText(String.format("%02d", secondsLeft) + "s");
    }

    // Picks the tick sound by which third of the round time has elapsed
    private void playCountdownSound(long lastSecond) {
        int seconds = roundTimeMs / 1000;
        int partition = seconds / 3;
        // Example with a 10 s round: seconds 10, partition 3, so seconds 0 to 3 play the early
        // sound, 4 to 6 the middle one, and 7 and up the late one.
        if (lastSecond < seconds - partition * 2) {
            SoundManager.getInstance().play(AnalyticsEvents.timerEarly);
        } else if (lastSecond < seconds - partition) {
            SoundManager.getInstance().play(AnalyticsEvents.timerMiddle);
        } else {
            SoundManager.getInstance().play(AnalyticsEvents.timerLate);
        }
    }

    /**
     * Fades out the question image, loads the answer image, then fades that in; nothing happens
     * when the logo has no answer image URL.
     */
    private void showAnswerImage() {
        final String imageUrl = logo.getAnswerImageUrl();
        if (!TextUtils.isEmpty(imageUrl)) {
            final long duration = fadeOutAnimation.getDuration();
            // The shared fadeOut animation is shortened to 200 ms here, and the saved duration is
            // put back when it ends, so other users of it keep their original timing.
            fadeOutAnimation.setDuration(200);
            questionImage.startAnimation(fadeOutAnimation);
            questionImage.getAnimation().setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    questionImage.setVisibility(View.INVISIBLE);
                    questionImage.getAnimation().setAnimationListener(null);
                    questionImage.setAnimation(null);
                    // Restores the fadeOut duration before loading, because the load is
                    // asynchronous and the animation may be reused meanwhile.
                    fadeOutAnimation.setDuration(duration);
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(imageUrl,
                            LogoImageSizes.getInstance().getLargeSize(), new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
                                    long duration = fadeInAnimation.getDuration();
                                    // Same pattern for the shared fadeIn: 500 ms for this reveal,
                                    // then the saved duration is restored when it ends.
                                    fadeInAnimation.setDuration(500);
                                    questionImage.setBackgroundColor(0);
                                    questionImage.setImageBitmap(bitmap);
                                    questionImage.startAnimation(fadeInAnimation);
                                    questionImage.setVisibility(View.VISIBLE);
                                    questionImage.getAnimation().setAnimationListener(new SimpleAnimationListener() {
                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            if (questionImage != null && questionImage.getAnimation() != null) {
                                                questionImage.getAnimation().setAnimationListener(null);
                                                questionImage.setAnimation(null);
                                            }
                                            fadeInAnimation.setDuration(duration);
                                        }
                                    });
                                }
                            });
                }
            });
        }
    }

    /**
     * Shows the invite banner with the creator's picture and name, using the joined text for
     * OPPONENT_JOINED invites and the default text otherwise, and schedules its hide after 4.5 s.
     */
    private void showInvite(MatchInviteObject inviteObject) {
        String invitationText = Strings.getString(SecondaryResourceIds.stringInviteDefault);
        if (inviteObject.getInvitationType().equals(MatchInviteObject.InvitationType.OPPONENT_JOINED)) {
            invitationText = Strings.getString(SecondaryResourceIds.stringOpponentJoined);
        }
        final MPPlayer creator = inviteObject.getCreator();
        inviteHandler = ensureHandler(inviteHandler);
        final MPLogoFragment self = this;
        MPPlayer.setProfileRoundImageView(inviterAvatar, creator.getPicture(),
                50);
        inviterNameText.setText(creator.getName());
        inviteStatusText.setText(invitationText);
        inviteLayout.setVisibility(View.VISIBLE);
        inviteLayout.startAnimation(inviteShowAnimation);
        // The delayed hide checks the banner view first; LogoHideAnimationListener then sets it
        // GONE once the hide animation ends.
        inviteHandler.postDelayed(() -> {
            if (self.inviteLayout != null) {
                inviteLayout.startAnimation(inviteHideAnimation);
                inviteLayout.getAnimation().setAnimationListener(new LogoHideAnimationListener(self));
            }
        }, 4500);
    }

    /**
     * Stops the countdown first, so the timer does not keep running behind the dialog, and records
     * whether AchievementDialogs reported the dialog as shown.
     */
    private void showResultDialog(ResultType resultType) {
        stopTimer();
        resultDialogShown = AchievementDialogs.showResultDialog(getChildFragmentManager(), matchId, gameObject, resultType);
    }

    private void showMatchFinishedDialog(MatchFinishedObject matchFinished, boolean solo) {
        resultDialogShown = AchievementDialogs.showMatchFinishedDialog(getChildFragmentManager(), matchId, gameObject, matchFinished, solo);
    }

    /**
     * Guards against stacking a second result dialog over a visible one.
     */
    private void showResultDialogIfAbsent(ResultType resultType) {
        if (findResultFragment() != null) {
            return;
        }
        showResultDialog(resultType);
    }

    /**
     * Round numbers are shown 1-based: round index 2 of 5 gives "3/5" and the formatted title with
     * 3 and 5.
     */
    private void showRoundHeader(RoundObject roundObject) {
        int roundNum = roundObject.getRound() + 1;
        String titleFormat = Strings.getString(SecondaryResourceIds.stringRoundTitle);
        String title = String.format(titleFormat, roundNum, totalRounds);
        roundTitleText.setText(title);
        roundCounterText.setText(roundNum + "/" + totalRounds);
        transitionPanels(true, roundObject.getRound());
        SoundManager.getInstance().play(AnalyticsEvents.roundIntro);
    }

    /**
     * Shows the waiting message only when no message dialog is visible and no result dialog has
     * been shown; the text switches to the disconnect variant once a lost connection was seen.
     */
    private void showLeaveDialog() {
        if (findActiveQuestionFragment() == null) {
            int message = SecondaryResourceIds.stringWaitingResult;
            if (disconnected) {
                message = SecondaryResourceIds.stringWaitingDisconnect;
            }
            if (!resultDialogShown) {
                AchievementDialogs.showMessageDialog(getChildFragmentManager(), Strings.getString(message));
            }
        }
        // The timer is stopped even when no dialog is shown.
        stopTimer();
    }

    /**
     * Sets up one round: picks the logo by round index, resets the answer flags and timer display,
     * switches to the question panel, then starts the countdown after the panel reveal has
     * finished.
     */
    private void loadRound(RoundObject roundObject) {
        // Both answer flags must be cleared before the new round, or tryShowAnswer could reveal an
        // opponent pick from the previous round.
        myAnswered = false;
        opponentAnswered = false;
        logo = gameObject.getLogos().get(roundObject.getRound());
        loadQuestionImage(logo.getQuestionImageUrl());
        answerAdapter.setLogo(logo);
        showQuestion();
        timerBar.setVisibility(View.INVISIBLE);
        updateTimer(100, roundTimeMs / 1000);
        AppUtils.setProgressColor(timerBar, Strings.getColor(ColorIds.colorStart));
        timerBar.setVisibility(View.VISIBLE);
        showRoundPanel(roundObject.getRound());
        stopTimer();
        SoundManager.getInstance().play(AnalyticsEvents.roundStart);

        final MPLogoFragment self = this;
        // Waits for getResultAnimationDuration, the time the answer list needs to finish
        // appearing, so the countdown begins only once answers are visible.
        long delay = self.getResultAnimationDuration();
        timerStartHandler = ensureHandler(timerStartHandler);
        timerStartHandler.postDelayed(() -> {
            // Skipped when the match already finished while the panel was animating.
            if (!self.roundFinished) {
                self.startCountdown();
            }
        }, delay);
    }

    /**
     * Builds the animator once and reuses it; each start reruns the fade from the start color to
     * the end color over the full round time, alongside the countdown.
     */
    private void startColorAnimation() {
        if (colorAnimator == null) {
            colorAnimator = new ValueAnimator();
            colorAnimator.setIntValues(Strings.getColor(ColorIds.colorStart), Strings.getColor(ColorIds.colorEnd));
            colorAnimator.setEvaluator(new ArgbEvaluator());
            colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int color = (Integer) valueAnimator.getAnimatedValue();
                    // The progress color is reapplied only when the animated value actually
                    // changes, and only while the timer bar exists.
                    if (timerBar != null && lastColor != color) {
                        lastColor = color;
                        AppUtils.setProgressColor(timerBar, color);
                    }
                }
            });
        }
        colorAnimator.setDuration(roundTimeMs);
        colorAnimator.start();
    }

    /**
     * Stops every sound id collected in preloadSounds.
     */
    private void releaseSounds() {
        Iterator it = analyticsEvents.iterator();
        while (it.hasNext()) {
            SoundManager.getInstance().stop(((Integer) it.next()).intValue());
        }
    }

    /**
     * Cancels both the countdown and its color fade; either may be null before the first round,
     * and both checks handle that.
     */
    private void stopTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        cancelColorAnimation();
    }

    private void cancelColorAnimation() {
        if (colorAnimator != null) {
            colorAnimator.cancel();
        }
    }

    /**
     * With showHeader true it hides the round controls and fades in the round header; otherwise it
     * fades the header out and brings in the question panel, then the answers, timer and score
     * bars.
     */
    private void transitionPanels(boolean showHeader, int roundIndex) {
        if (showHeader) {
            timerFrame.setVisibility(View.INVISIBLE);
            footerView.setVisibility(View.INVISIBLE);
            timeText.setVisibility(View.INVISIBLE);
            // Round 0 has no previous question panel to animate out, so it is just hidden.
            if (roundIndex == 0) {
                questionPanel.setVisibility(View.GONE);
                return;
            }
            // The header fades in 200 ms after the switch starts, while the old question panel
            // slides out and is set GONE when its animation ends.
            hideHandler = ensureHandler(hideHandler);
            hideHandler.postDelayed(() -> {
                fadeInAnimation.setDuration(500);
                resultLayout.startAnimation(fadeInAnimation);
                resultLayout.setVisibility(View.VISIBLE);
            }, 200);
            myScoreBar.setVisibility(View.GONE);
            opponentScoreBar.setVisibility(View.GONE);
            questionPanel.startAnimation(inviteHideAnimation);
            setVisibilityOnAnimationEnd(questionPanel, View.GONE);
            return;
        }
        // Question-panel path: the answer list stays hidden until the panel's own show animation
        // has had contentShow + 500 ms.
        resultLayout.startAnimation(fadeOutAnimation);
        setVisibilityOnAnimationEnd(resultLayout, View.GONE);
        recyclerView.setVisibility(View.GONE);
        myScoreBar.setVisibility(View.GONE);
        opponentScoreBar.setVisibility(View.GONE);
        questionPanel.setVisibility(View.VISIBLE);
        questionPanel.startAnimation(contentShowAnimation);

        panelHandler = ensureHandler(panelHandler);
        panelHandler.postDelayed(() -> {
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.startAnimation(contentShowAnimation);
            timeText.setVisibility(View.VISIBLE);
            timerFrame.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.VISIBLE);
            // The shared fadeIn duration is left at 300 ms after this, so later users of fadeIn
            // see that value unless they set their own.
            fadeInAnimation.setDuration(300);
            myScoreBar.startAnimation(fadeInAnimation);
            myScoreBar.setVisibility(View.VISIBLE);
            opponentScoreBar.startAnimation(fadeInAnimation);
            opponentScoreBar.setVisibility(View.VISIBLE);
        }, contentShowAnimation.getDuration() + 500);
    }

    private void highlightCorrectAnswer(int answer) {
        if (answerAdapter != null) {
            answerAdapter.highlightAnswer(answer);
        }
    }

    /**
     * Marks the opponent's pick only once both players have answered, so the player never sees the
     * opponent's choice before answering.
     */
    private void tryShowAnswer() {
        if (myAnswered && opponentAnswered) {
            if (opponentAnswer.correctResult()) {
                answerAdapter.markCorrect(opponentAnswer.getAnswer());
            } else {
                answerAdapter.markWrong(opponentAnswer.getAnswer());
            }
        }
    }

    /**
     * In solo play the label shows the solo text instead of a number, but the bars still move by
     * percent.
     */
    private void updateOpponentScore() {
        if (!playSolo) {
            opponentScoreText.setText(String.valueOf(opponentScore));
        } else {
            opponentScoreText.setText(Strings.getString(SecondaryResourceIds.stringSolo));
        }
        // Percent of the maximum possible score: 5 rounds at 20 points gives 100, so 60 points
        // fills 60%; totalRounds and pointsPerRound must both be non-zero, or the integer division
        // throws ArithmeticException.
        int percent = (opponentScore * 100) / (totalRounds * pointsPerRound);
        animateProgress(opponentScoreBar, percent);
        opponentScoreDonut.setProgress(percent);
    }

    private void updateMyScore() {
        myScoreText.setText(String.valueOf(myScore));
        int percent = (myScore * 100) / (totalRounds * pointsPerRound);
        animateProgress(myScoreBar, percent);
        myScoreDonut.setProgress(percent);
    }

    /**
     * A new Handler binds to the calling thread's Looper, so the first call for each field decides
     * which thread runs its posts; later calls reuse the same handler.
     */
    private Handler ensureHandler(Handler handler) {
        if (handler == null) {
            return new Handler();
        }
        return handler;
    }

    /**
     * Animates the bar's progress property from its current value to the target over 700 ms,
     * slowing near the end.
     */
    private void animateProgress(ProgressBar progressBar, int progress) {
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", new int[]{progressBar.getProgress(), progress});
        animation.setDuration(700);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
    }

    /**
     * Called off the UI thread with the server's verdict on the player's answer; the UI work runs
     * only while the fragment still holds its activity.
     */
    @Override
    public void onAnswerResult(final AnsResultObject ansResultObject) {
        Activity activity = this.activity;
        if (activity != null) {
            activity.runOnUiThread(() -> {
                if (ansResultObject.correctResult()) {
                    answerAdapter.playCorrectFeedback();
                    SoundManager.getInstance().play(AnalyticsEvents.answerCorrect);
                    // The points value is taken as the new total score.
                    myScore = ansResultObject.getPoints();
                    updateMyScore();
                } else {
                    SoundManager.getInstance().play(AnalyticsEvents.answerWrong);
                    answerAdapter.playWrongFeedback();
                }
                // The correct answer is highlighted whether the player was right or wrong, then
                // the answer image replaces the question image.
                highlightCorrectAnswer(ansResultObject.getCorrectAnswer());
                myAnswered = true;
                tryShowAnswer();
                showAnswerImage();
            });
        }
    }

    /**
     * No work is done on connect; loss of connection is handled through onDisconnect and the event
     * bus.
     */
    @Override
    public void onConnect(Object... args) {
    }

    /**
     * Looks the dialog up by its class's simple name and returns it only when it is added and
     * visible.
     */
    public ResultDialogFragment findResultFragment() {
        Fragment f = getChildFragmentManager().findFragmentByTag(ResultDialogFragment.class.getSimpleName());
        if (f != null && f.isAdded() && f.isVisible() && (f instanceof ResultDialogFragment)) {
            return (ResultDialogFragment) f;
        }
        return null;
    }

    /**
     * Unlike onDisconnectedNotice, this shows the dialog even when one is already visible.
     */
    public void onUserDisconnected() {
        showResultDialog(ResultType.USER_DISCONNECTED);
    }

    /**
     * Reacts only in two user states: in game, a cancel for this same match is dropped from the
     * event cache, and any other cancel is ignored; on the result screen, a cancel dialog is
     * shown.
     */
    public void onMatchCancelled(final MatchCancelObject matchCancelObject) {
        Activity activity = this.activity;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (user != null) {
                        User.MPUserState mpUserState = user.getMpUserState();

                        if (mpUserState == User.MPUserState.IN_GAME) {
                            if (!TextUtils.isEmpty(matchId) && matchId.equals(matchCancelObject.getMatch().getId())) {
                                EventCache.getInstance().removeCancelledMatch(matchCancelObject.getMatch().getId());
                                return;
                            }
                            return;
                        } else if (mpUserState == User.MPUserState.ON_RESULT) {
                            AchievementDialogs.showMatchCancelled(getFragmentManager(), matchCancelObject);
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs on the calling thread without a UI hop. An event for another match, any event when
     * matchId is empty, or any event in solo play shows a dialog only on the result screen;
     * otherwise the event is for this match and is dropped from the cache.
     */
    public void onOpponentFinished(MatchFinishedObject matchFinishedObject) {
        if (user != null) {
            if (TextUtils.isEmpty(matchId)
                    || !matchId.equals(matchFinishedObject.getOpponentMatch().getId())
                    || playSolo) {
                if (user.getMpUserState() == com.telvevel.logocore.models.user.User.MPUserState.ON_RESULT) {
                    AchievementDialogs.showOpponentFinished(getFragmentManager(), matchFinishedObject);
                }
                return;
            }
            EventCache.getInstance().removeFinishedMatch(matchFinishedObject.getOpponentMatch().getId());
        }
    }

    /**
     * matchId must be non-null here because equals is called on it. An invite for this same match
     * is dropped from the cache; in game it shows the banner, and on the result screen the invite
     * dialog goes over the result dialog when one is visible.
     */
    public void onMatchInvite(MatchInviteObject inviteObject) {
        if (user != null) {
            if (matchId.equals(inviteObject.getOpponentMatch().getId())) {
                EventCache.getInstance().removeMatchInvite(matchId);
            } else if (user.getMpUserState() == com.telvevel.logocore.models.user.User.MPUserState.IN_GAME) {
                showInvite(inviteObject);
            } else if (user.getMpUserState() == com.telvevel.logocore.models.user.User.MPUserState.ON_RESULT) {
                ResultDialogFragment resultFragment = findResultFragment();
                if (resultFragment != null) {
                    AchievementDialogs.showMatchInvite(resultFragment, inviteObject);
                } else {
                    AchievementDialogs.showMatchInvite(this, inviteObject);
                }
            }
        }
    }

    /**
     * True leaves the state as it is; false marks the match as disconnected, and nothing in this
     * class clears that flag again.
     */
    public void onConnectionChanged(boolean connectionChanged) {
        if (connectionChanged) {
            return;
        }
        disconnected = true;
    }

    /**
     * Shows the disconnect result only when no result dialog is visible yet.
     */
    public void onDisconnectedNotice() {
        showResultDialogIfAbsent(ResultType.USER_DISCONNECTED);
    }

    /**
     * Server messages appear only while the user is on the result screen and are dropped
     * otherwise.
     */
    public void onServerMessage(ServerMessage serverMessage) {
        if (user != null) {
            if (user.getMpUserState() == com.telvevel.logocore.models.user.User.MPUserState.ON_RESULT) {
                AchievementDialogs.showServerMessage(getFragmentManager(), serverMessage);
            }
        }
    }

    /**
     * Logs the position as round index over logo count, for example "2/5", then tells the server
     * and stops the countdown.
     */
    public void onSurrender() {
        if (round != null && gameObject != null) {
            app.analytics.Analytics.logEvent(activity, "mp_match_surrender", "logo_position",
                    round.getRound() + "/" + gameObject.getLogos().size());
        }
        SocketEmitter.surrenderMatch();
        stopTimer();
    }

    /**
     * Loads asynchronously and sets the bitmap only on success; an empty URL leaves the current
     * image.
     */
    protected void loadQuestionImage(String imageUrl) {
        if (!TextUtils.isEmpty(imageUrl)) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(imageUrl, LogoImageSizes.getInstance().getLargeSize(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
                    questionImage.setBackgroundColor(0);
                    questionImage.setImageBitmap(bitmap);
                }
            });
        }
    }

    /**
     * The event is stored before the UI hop, so onResume can show it later even when the activity
     * was null at this point.
     */
    @Override
    public void onMatchFinished(MatchFinishedObject matchFinishedObject) {
        matchFinished = matchFinishedObject;
        Activity activity = this.activity;
        if (activity != null) {
            activity.runOnUiThread(() -> {
                if (roundFinished) {
                    return;
                }
                // A surrendered opponent ends the match at once; otherwise the result waits
                // resultDelayMs so the last round's feedback can play.
                int delay = matchFinished.getOpponentMatch().isSurrendered() ? 0 : resultDelayMs;
                matchFinishHandler = ensureHandler(matchFinishHandler);
                matchFinishHandler.postDelayed(() -> {
                    // Checked again after the delay, because another finish event may have set the
                    // flag meanwhile.
                    if (!roundFinished) {
                        roundFinished = true;
                        stopTimer();
                        // Without a connection the dialog is skipped here; onResume shows it later
                        // when roundFinished is set and no result dialog is visible.
                        if (NetworkState.getInstance().isConnected()) {
                            showMatchFinishedDialog(matchFinished, playSolo);
                        }
                    }
                }, delay);
            });
        }
    }

    @Override
    public void onOpponentAnswered(OppAnsObject oppAnsObject) {
        // Set on the socket thread before the UI hop, the answer before the flag (volatile), so
        // tryShowAnswer on the UI thread never sees the flag without this answer.
        opponentAnswer = oppAnsObject;
        opponentAnswered = true;
        Activity activity = this.activity;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (opponentAnswer.correctResult()) {
                        opponentScore = opponentAnswer.getPoints();
                        updateOpponentScore();
                    }
                    tryShowAnswer();
                }
            });
        }
    }

    /**
     * Marks the player as answered before sending, so a pending opponent answer can be revealed
     * straight away.
     */
    @Override
    public void onMyAnswer(int answer) {
        myAnswered = true;
        if (round != null) {
            // Sends whole elapsed seconds on top of the round's time value, for example 2650 ms
            // elapsed adds 2; nothing is sent when there is no round.
            SocketEmitter.sendAnswer(round.getRound(), answer, round.getTime() + (elapsedMs / 1000));
        }
        tryShowAnswer();
    }

    /**
     * The timer is built once with the roundTimeMs value of that moment and reused for every
     * round, so its length stays fixed while the tick math reads the current field.
     */
    public void startCountdown() {
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(roundTimeMs, 100) {
                @Override
                public void onFinish() {
                    // On finish the last-second value is set to the full round length, which
                    // always selects the late tick sound.
                    lastSecond = roundTimeMs / 1000;
                    playCountdownSound(lastSecond);
                    updateTimer(0, 0);
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    // Example with a 10 s round at 7350 ms left: 7 + 1 = 8 seconds shown, progress
                    // 73, elapsed 2650 ms, second 2, so a tick plays only when that second differs
                    // from the last one.
                    int secondsLeft = (int) ((millisUntilFinished / 1000) % 60) + 1;
                    int progress = (int) ((millisUntilFinished * 100) / ((long) roundTimeMs));
                    elapsedMs = roundTimeMs - millisUntilFinished;
                    int newSecond = (int) (elapsedMs / 1000);
                    if (((long) newSecond) != lastSecond) {
                        lastSecond = (long) newSecond;
                        playCountdownSound(lastSecond);
                    }
                    updateTimer(progress, secondsLeft);
                }
            };
        }
        // Counters are reset before start, because start restarts the same timer object from its
        // full length.
        elapsedMs = 0;
        lastSecond = 0;
        countDownTimer.start();
        startColorAnimation();
    }

    /**
     * Socket listeners are registered under the same key in onCreate and removed in onDestroy, so
     * they span the whole fragment life and not only the view's.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        SocketManager.getInstance().addConnectionListener(eventKey, this);
        SocketManager.getInstance().addRoundListener(eventKey, this);
    }

    /**
     * Finds every view, sets the user to IN_GAME, loads the shared animations, reads timings from
     * AppConfig, then unpacks the arguments; only a fresh start begins the round.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);

        preloadSounds();
        View view = layoutInflater.inflate(PrimaryResourceIds.mpLogoLayout, viewGroup,
                false);
        myAvatar = view.findViewById(ResourceIds.myAvatar);
        myTitleText = view.findViewById(ResourceIds.myTitle);
        myScoreText = view.findViewById(ResourceIds.myScore);
        opponentAvatar = view.findViewById(ResourceIds.opponentAvatar);
        opponentNameText = view.findViewById(ResourceIds.opponentName);
        opponentScoreText = view.findViewById(ResourceIds.opponentScore);
        timerBar = view.findViewById(ResourceIds.timerBar);
        timerFrame = view.findViewById(ResourceIds.timerFrame);
        footerView = view.findViewById(ResourceIds.footer);
        timeText = view.findViewById(ResourceIds.timeText);
        roundCounterText = view.findViewById(ResourceIds.roundCounter);
        questionText = view.findViewById(ResourceIds.questionText);
        questionTextAlt = view.findViewById(ResourceIds.questionTextAlt);
        questionPanel = view.findViewById(ResourceIds.questionPanel);
        statsPanel = view.findViewById(ResourceIds.statsPanel);
        questionImage = view.findViewById(ResourceIds.questionImage);
        recyclerView = view.findViewById(ResourceIds.answerList);
        myScoreBar = view.findViewById(ResourceIds.myScoreBar);
        opponentScoreBar = view.findViewById(ResourceIds.opponentScoreBar);
        myScoreDonut = view.findViewById(ResourceIds.myScoreDonut);
        opponentScoreDonut = view.findViewById(ResourceIds.opponentScoreDonut);
        resultLayout = view.findViewById(ResourceIds.resultLayout);
        roundTitleText = view.findViewById(ResourceIds.roundTitle);
        inviteLayout = view.findViewById(ResourceIds.inviteLayout);
        inviterNameText = view.findViewById(ResourceIds.inviterName);
        inviteStatusText = view.findViewById(ResourceIds.inviteStatus);
        inviterAvatar = view.findViewById(ResourceIds.inviterAvatar);

        // The banner starts hidden and appears only through showInvite.
        inviteLayout.setVisibility(View.GONE);
        // Socket callbacks read this field to reach the UI thread; onDestroyView clears it.
        activity = getActivity();

        user = com.telvevel.logocore.models.user.User.getInstance();

        user.setMpUserState(com.telvevel.logocore.models.user.User.MPUserState.IN_GAME);


        inviteShowAnimation = AnimationUtils.loadAnimation(getContext(), AnimIds.inviteShow);
        contentShowAnimation = AnimationUtils.loadAnimation(getContext(), AnimIds.contentShow);
        inviteHideAnimation = AnimationUtils.loadAnimation(getContext(), AnimIds.inviteHide);
        fadeInAnimation = AnimationUtils.loadAnimation(getContext(), AnimIds.fadeIn);
        fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), AnimIds.fadeOut);

        // Config values are in seconds and are turned into milliseconds here; for example, 10
        // round seconds give a roundTimeMs of 10000.
        pointsPerRound = AppConfig.getInstance().getPointsPerRound();
        roundTimeMs = AppConfig.getInstance().getRoundTimeSeconds() * 1000;
        resultDelayMs = AppConfig.getInstance().getResultDelaySeconds() * 1000;

        // The configured gap between rounds is reduced by the header and panel animation times
        // plus 200 ms, so the whole switch fits the configured delay: with 3 s, 500 ms and 1100 ms
        // this gives 1200 ms; Handler clamps a negative result to no delay.
        roundDelayMs = (int) ((AppConfig.getInstance().getRoundDelaySeconds() * 1000)
                - getRoundAnimationDuration() - getResultAnimationDuration() - 200);

        gameObject = (GameObject) getArguments().getSerializable("game_object");
        round = (RoundObject) getArguments().getSerializable("round_object");
        matchId = getArguments().getString("match_id");
        playSolo = getArguments().getBoolean("play_solo");
        roundIndex = round.getRound();
        opponent = MPPlayer.getSingleOpponent(gameObject.getOpponents(user.getId()));
        logo = gameObject.getLogos().get(roundIndex);
        totalRounds = gameObject.getLogos().size();
        // On recreation the round is not restarted and the adapter is not built; the disconnect
        // result dialog is shown only when no result dialog had been shown before the save.
        if (bundle != null) {
            boolean resultShown = bundle.getBoolean("mp_result_dialog_shown");
            if (!resultShown) {
                showResultDialogIfAbsent(ResultType.USER_DISCONNECTED);
            }
        } else {
            // Players and scores are bound before startRound, so the header appears with the right
            // totals; the adapter is built last from the computed image size.
            bindPlayers();
            updateMyScore();
            updateOpponentScore();
            startRound();
            loadQuestionImage(logo.getQuestionImageUrl());
            setupAdapter(computeQuestionImageSize());
        }

        AbTestListener callbacks = getHostCallbacks();
        if (callbacks != null) {
            callbacks.onScreenShown("MPLogoFragment");
        }

        return view;
    }

    /**
     * Removes both socket listeners registered in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        SocketManager.getInstance().removeConnectionListener(eventKey);
        SocketManager.getInstance().removeRoundListener(eventKey);
    }

    /**
     * Clearing the activity first makes socket callbacks that arrive later skip their UI work;
     * then every pending post, the countdown and the sounds are stopped.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        activity = null;
        cancelHandlers();
        stopTimer();
        releaseSounds();
    }

    /**
     * Consumes only the key event whose action is 1 and key code is 4; while a result is pending
     * it shows the disconnected dialog instead of the exit dialog.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (event.getAction() != 1 || keyCode != 4) {
            return false;
        }
        if (!resultPending) {
            AchievementDialogs.showExitDialog(getChildFragmentManager());
        } else {
            AchievementDialogs.showDisconnectedDialog(getChildFragmentManager());
        }
        return true;
    }

    /**
     * A pending disconnect shows the waiting dialog again, and a finished match re-shows its
     * dialog when no result dialog is visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (resultPending) {
            showLeaveDialog();
        } else if (roundFinished && findResultFragment() == null) {
            stopTimer();
            showMatchFinishedDialog(matchFinished, playSolo);
        }
    }

    /**
     * Stores whether a result dialog appeared, which onCreateView reads back on recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("mp_result_dialog_shown", resultDialogShown);
    }

    /**
     * The event bus subscription exists only between onStart and onStop, so connection changes are
     * seen only while the fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.subscribe(this, AppEvent.class, new Consumer<AppEvent>() {
            @Override
            public void accept(AppEvent appEvent) {
                handleEvent(appEvent);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.unsubscribe(this);
    }

    /**
     * Focusable in touch mode and focused so the root view receives the key events that onKey
     * handles.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(this);
    }

    /**
     * The round is stored on the socket thread before the UI hop; the next round starts
     * resultDelayMs later, and only if the view is still ready.
     */
    @Override
    public void onNextRound(RoundObject roundObject) {
        round = roundObject;
        Activity activity = this.activity;
        if (activity != null) {
            final MPLogoFragment self = this;
            activity.runOnUiThread(() -> {
                if (!self.isViewReady()) {
                    return;
                }
                self.nextRoundHandler = self.ensureHandler(self.nextRoundHandler);
                self.nextRoundHandler.postDelayed(() -> self.startRound(), resultDelayMs);
            });
        }
    }

    /**
     * Set before the UI hop, so onKey and onResume see the pending state even when there is no
     * activity to show the dialog.
     */
    @Override
    public void onDisconnect(Object... args) {
        resultPending = true;
        Activity activity = this.activity;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLeaveDialog();
                }
            });
        }
    }

    // Answer image size: the configured maximum, or less if four rows would not fit the space left below the panels
    public int computeQuestionImageSize() {
        // The casts require the answer list to sit in a ConstraintLayout and the other four views
        // in RelativeLayouts; any other parent throws ClassCastException.
        ConstraintLayout.LayoutParams paramsRv = (ConstraintLayout.LayoutParams) recyclerView.getLayoutParams();
        RelativeLayout.LayoutParams paramsStatsPanel = (RelativeLayout.LayoutParams) statsPanel.getLayoutParams();
        RelativeLayout.LayoutParams paramsTimerLayout = (RelativeLayout.LayoutParams) timerFrame.getLayoutParams();
        RelativeLayout.LayoutParams paramsFooter = (RelativeLayout.LayoutParams) footerView.getLayoutParams();
        RelativeLayout.LayoutParams paramsTime = (RelativeLayout.LayoutParams) timeText.getLayoutParams();
        int height = AppConfig.getInstance().getScreenHeight();
        float heightPanels = paramsStatsPanel.height + paramsTimerLayout.height + paramsFooter.height + paramsTime.height;
        int marginBottom = (int) Strings.getDimension(DimenRes.answerMargin) * 4;
        // Example: screen 1920, panels 600, list share 0.5 and answer margin 10 give (660 - 40) /
        // 4 = 155, so a configured maximum of 200 is cut down to 155.
        int maxScale = (int) ((height - heightPanels) * paramsRv.matchConstraintPercentHeight - marginBottom) / 4;
        int scale = (int) Strings.getDimension(DimenRes.maxAnswerImageSize);
        if (scale > maxScale) {
            return maxScale;
        }
        return scale;
    }
}
