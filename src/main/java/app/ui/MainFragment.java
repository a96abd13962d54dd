/*
 * Builds and drives the main menu screen. onCreateView inflates the layout, binds views (many of
 * them optional), wires click handlers that either replace the parent container's fragment or show
 * dialogs, and registers with the event bus, the login presenter, the ad manager and the config
 * loader; onDestroyView undoes each of these registrations. After that, changes arrive as bus
 * events, login callbacks, the config-loaded callback and onResume. Each of them funnels into the
 * same update methods (daily puzzle, multiplayer, hints, user info, stats), so the screen can be
 * refreshed any number of times. Work that needs measured sizes runs in pre-draw callbacks. Stats
 * are computed on an io thread and applied on the main thread, and a self-restarting 250 ms timer
 * keeps the daily countdown text current until it is stopped on pause.
 */
package app.ui;

import app.core.AbTestManager;
import app.core.AchievementDetector;
import app.core.SoundManager;
import app.core.AnimationUtils2;
import app.core.LoginPresenter;
import app.core.ScoreAnimator;
import app.core.TutorialHelper;
import app.core.Toaster;

import app.download.PackLoader;

import app.share.AccountManager;

import android.animation.AnimatorListenerAdapter;
import app.core2.AppEvent;
import app.core2.AppUtils;
import app.core2.CrashReporter;
import app.core2.EventBus;
import app.core2.Logger;
import app.core2.StatsSubscriber;
import app.core2.Strings;
import app.core2.ThrottledClickListener;

import app.dialogs.AchievementDialogs;
import app.dialogs.FragmentTags;

import app.matches.MPPlayFragment;

import app.dialogs2.MatchWaitFragment;

import app.context.AnalyticsEvents;
import app.context.AnimIds;
import app.context.ButtonStyles;
import app.context.ColorIds;
import app.context.DrawableIds;
import app.context.PrimaryResourceIds;
import app.context.ResourceIds;
import app.context.SecondaryResourceIds;

import offers.OffersManager;

import app.analytics.AbTestListener;

import app.config.AppConfig;

import ads.AdsManager;

import billing.IapManager;
import billing.IapProduct;
import billing.IapProducts;

import app.rating.RateUsController;

import update.UpdateDialogBuilder;

import t0.CrossPromoteUtils;

import android.animation.Animator;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.LayoutConfig;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.multiplayer.MPPlayer;
import com.telvevel.logocore.models.socket.MatchInviteObject;
import com.telvevel.logocore.models.types.Pack;
import com.telvevel.logocore.models.types.PackType;
import com.telvevel.logocore.models.types.TypesStats;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.views.LButton;
import com.telvevel.logocore.utils.views.LTextView;

import java.util.Locale;

/**
 * The hosting activity must implement each host interface that is cast from getActivity() below
 * (login presenter, ads, IAP, account, A/B listener and achievement detector, plus rate-us when
 * that button is enabled); a missing one throws ClassCastException at the cast.
 */
public class MainFragment extends Fragment implements LoginPresenter.LoginListener, ConfigManager.ConfigLoadCallback {

    /**
     * Set at the start of onCreateView and read only for the timing logs at the end of
     * onCreateView and onResume.
     */
    long createTimeMillis = 0;
    private static final String TAG = "MainFragment";

    /**
     * Taken from the activity in onCreateView; this fragment registers as its listener there,
     * unregisters in onDestroyView, and asks it to refresh on every resume.
     */
    private LoginPresenter loginManager;
    /**
     * Package-visible so OurAppsClickListener can reach it; it is told about user actions by the
     * play, daily, multiplayer and promo pack taps.
     */
    AdsManager adManager;

    ImageView backgroundImage;
    View wrapperBackground;
    View secondaryBackground;
    ImageView dailyPuzzleIcon;
    LTextView playButton;
    LTextView secondaryPlayButton;
    LTextView dailyPuzzleButton;
    LTextView dailyHintsText;
    LTextView dailyUnlockText;
    LTextView multiplayerButton;
    LTextView multiplayerUnlockText;
    LButton sisterAppButton;
    LTextView userNameText;
    ImageView userPictureView;
    View profileButton;
    View menuButton;
    View badgeButton;
    View statsIconButton;
    View rateUsButton;
    View ourAppsWidget;
    ViewGroup ourAppsContainer;
    View rankingButton;
    TextView primaryHintsText;
    TextView secondaryHintsText;
    View googleLoginButton;
    View facebookLoginButton;
    View loginButtonsWrapper;
    View loginLabel;
    View settingsButton;
    View accountView;
    ImageView mainIconView;
    View removeAdsButton;
    TextView totalLogosText;
    TextView packsStatsText;
    TextView logosStatsText;
    /**
     * updateLoginButtonsVisibility takes the screen height times (1 - guidePercent) as the space
     * the lower controls must share.
     */
    Guideline heightGuideline;
    ViewGroup statsContainer;

    /**
     * Drives both hint counters; created in onCreateView, and its animations are cancelled in
     * onDestroyView.
     */
    private ScoreAnimator hintsPresenter;
    /**
     * Assigned near the end of onCreateView; onConfigLoaded skips applying A/B variants while it
     * is still null.
     */
    private AbTestListener screenTracker;
    /**
     * Non-null while a countdown is running; startDailyCountdown refuses to start a second one,
     * and stopDailyCountdown clears the field.
     */
    CountDownTimer dailyCountdownTimer;
    /**
     * Holds the stats subscriptions. A fresh one is made in every onCreateView because
     * onDestroyView disposes it, and a disposed CompositeDisposable at once disposes anything
     * added to it later.
     */
    private io.reactivex.disposables.CompositeDisposable compositeDisposable;

    /**
     * Shared by the primary (1), secondary (2) and promo pack (5) buttons; the id is handed to
     * PlayFragment.newInstance. commitAllowingStateLoss lets this run from callbacks after the
     * state is saved without throwing, but such a transaction can be lost if the activity is
     * restored.
     */
    private void openPlayFragment(int menuId) {
        getParentFragmentManager()
                .beginTransaction()
                .setCustomAnimations(AnimIds.fragment_enter, AnimIds.fragment_exit, AnimIds.fragment_pop_enter, AnimIds.fragment_pop_exit)
                .replace(ResourceIds.fragment_container, PlayFragment.newInstance(menuId), "PlayFragment")
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Opens the daily dialog when its image is already downloaded or the network is up; otherwise
     * it shows a no-connection toast. The ad manager hears about the tap in both cases.
     */
    private void openDailyPuzzle() {
        if (Game.daily_puzzle.isDailyImageDownloaded() || AppUtils.isNetworkAvailable()) {
            AchievementDialogs.showDailyPuzzle(getParentFragmentManager());
        } else {
            Toaster.show(getActivity(), Strings.get(SecondaryResourceIds.no_internet_connection));
        }
        adManager.onUserAction();
    }

    /**
     * A no-op until onCreateView has created the animator; otherwise it pushes the user's current
     * hint count into it.
     */
    private void refreshHints() {
        if (hintsPresenter != null) {
            hintsPresenter.setScore(User.getInstance().getHints());
        }
    }

    /**
     * Called on the main thread with finished stats. Each label fills a format template; with
     * completedPacks 3 and totalPacks 10, the packs text receives the logos title, 3 and 10 in
     * that order.
     */
    private void updatePackStats(TypesStats typesStats) {
        // make sure getActivity() does not crash
        if (isInactive()) return;

        if (packsStatsText != null) {
            String completedCountStr = Strings.get(SecondaryResourceIds.logos_title);
            String fullTxt = Strings.get(SecondaryResourceIds.progress_bar_text);
            fullTxt = String.format(fullTxt, completedCountStr, typesStats.completedPacks, typesStats.totalPacks);
            packsStatsText.setText(fullTxt);
        }
        if (logosStatsText != null) {
            String fullTxt = Strings.get(SecondaryResourceIds.solved_logos_text);
            fullTxt = String.format(fullTxt, typesStats.solvedLogos, typesStats.totalLogos);
            logosStatsText.setText(fullTxt);
        }
    }

    private void showTutorialIfSolved() {
        if (User.getInstance().getSpStats().getLogosSolved() > 0) {
            TutorialHelper.show(getActivity(), "tutorial");
        }
    }

    /**
     * Returns at once when the layout has neither stats label. Each call starts a new background
     * computation over the pack types, answers and packs, so each USER_UPDATED event starts one.
     * All of them are tied to compositeDisposable and end with the view.
     */
    private void loadStats() {
        if (packsStatsText == null && logosStatsText == null) {
            return;
        }

        // Stats are computed in the background and shown on the main thread
        io.reactivex.disposables.Disposable disposable = io.reactivex.Observable.create(emitter -> {
            TypesStats typesStats = new TypesStats();
            typesStats.updateStats(Game.packTypesViewModel, Game.answers, Game.packs);
            emitter.onNext(typesStats);
            emitter.onComplete();
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new StatsSubscriber() {
                    // Forwards to the base StatsSubscriber first, then updates the labels;
                    // updatePackStats itself returns early if the view is gone by the time the
                    // result arrives.
                    public void onStatsLoaded(TypesStats typesStats) {
                        super.onNext(typesStats);
                        updatePackStats(typesStats);
                    }

                    // Observable.create emits untyped values, so this cast to TypesStats is what
                    // routes each result into onStatsLoaded.
                    @Override
                    public void onNext(Object result) {
                        onStatsLoaded((TypesStats) result);
                    }
                });
        // Without a container, the subscription simply runs to completion untracked.
        if (compositeDisposable != null) compositeDisposable.add(disposable);
    }

    /**
     * Used only on the config-driven secondary path, not for promo packs. The label arrives
     * already filled in, and a tap opens PlayFragment with id 2.
     */
    private void showSecondaryPlayButton(String playButtonLabel) {
        if (secondaryPlayButton != null) {
            secondaryPlayButton.setVisibility(View.VISIBLE);
            secondaryPlayButton.setText(playButtonLabel);
            secondaryPlayButton.setOnClickListener(v -> {
                openPlayFragment(2);
                adManager.onUserAction();
            });
        }
    }

    private void hideSecondaryPlayButton() {
        if (secondaryPlayButton != null) {
            secondaryPlayButton.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the login area when it would not fit in the space below the guideline. It returns at
     * once if the wrapper is already GONE, so once it has been hidden for lack of room it stays
     * hidden until onAuthChanged makes it visible and calls this again.
     */
    private void updateLoginButtonsVisibility() {

        if (loginButtonsWrapper.getVisibility() == View.GONE || heightGuideline == null) {
            return;
        }

        double dist = ((ConstraintLayout.LayoutParams) heightGuideline.getLayoutParams()).guidePercent;

        // Measure the free space once the play button is about to be drawn
        if (playButton != null) {
            AppUtils.runOnPreDraw(playButton, () -> {
                // Adds the height plus top and bottom margins of each visible stacked button. The
                // multiplayer unlock text counts only when the multiplayer button is visible too,
                // and then only by its height.
                int otherPadding = 0;
                if (playButton != null && playButton.getVisibility() == View.VISIBLE) {
                    otherPadding += playButton.getHeight() +
                            ((ConstraintLayout.LayoutParams) playButton.getLayoutParams()).topMargin +
                            ((ConstraintLayout.LayoutParams) playButton.getLayoutParams()).bottomMargin;
                    Logger.debug(TAG, "Play Button Height : " + playButton.getHeight());
                    Logger.debug(TAG, "Play Button margins : " + (((ConstraintLayout.LayoutParams) playButton.getLayoutParams()).topMargin +
                            ((ConstraintLayout.LayoutParams) playButton.getLayoutParams()).bottomMargin));
                }
                if (secondaryPlayButton != null && secondaryPlayButton.getVisibility() == View.VISIBLE) {
                    otherPadding += secondaryPlayButton.getHeight() + ((ConstraintLayout.LayoutParams) secondaryPlayButton.getLayoutParams()).topMargin + ((ConstraintLayout.LayoutParams) secondaryPlayButton.getLayoutParams()).bottomMargin;
                    Logger.debug(TAG, "Secondary Button Height : " + secondaryPlayButton.getHeight());
                    Logger.debug(TAG, "Secondary Button margins : " + (((ConstraintLayout.LayoutParams) secondaryPlayButton.getLayoutParams()).topMargin + ((ConstraintLayout.LayoutParams) secondaryPlayButton.getLayoutParams()).bottomMargin));
                }
                if (multiplayerButton != null && multiplayerButton.getVisibility() == View.VISIBLE) {
                    otherPadding += multiplayerButton.getHeight() + ((ConstraintLayout.LayoutParams) multiplayerButton.getLayoutParams()).topMargin + ((ConstraintLayout.LayoutParams) multiplayerButton.getLayoutParams()).bottomMargin;
                    Logger.debug(TAG, "Multiplayer Button Height : " + multiplayerButton.getHeight());
                    Logger.debug(TAG, "Multiplayer Button margins : " + (((ConstraintLayout.LayoutParams) multiplayerButton.getLayoutParams()).topMargin + ((ConstraintLayout.LayoutParams) multiplayerButton.getLayoutParams()).bottomMargin));

                    if (multiplayerUnlockText != null && multiplayerUnlockText.getVisibility() == View.VISIBLE) {
                        otherPadding += multiplayerUnlockText.getHeight();
                        Logger.debug(TAG, "UnlockMessage height : " + multiplayerUnlockText.getHeight());
                        Logger.debug(TAG, "UnlockMessage margins : " + (((ConstraintLayout.LayoutParams) multiplayerUnlockText.getLayoutParams()).topMargin + ((ConstraintLayout.LayoutParams) multiplayerUnlockText.getLayoutParams()).bottomMargin));
                    }
                }
                // The stats block and the our-apps container count with whatever height they
                // currently have.
                int statsHeight = 0;
                if (statsContainer != null) {
                    statsHeight = statsContainer.getHeight();
                }
                Logger.debug(TAG, "Stats Container Height : " + statsHeight);
                otherPadding += statsHeight;
                float ourWidgetHeight = 0;
                if (ourAppsContainer != null) {
                    ourWidgetHeight = ourAppsContainer.getHeight();
                }
                Logger.debug(TAG, "OurApps widget Height : " + ourWidgetHeight);
                otherPadding += ourWidgetHeight;
                // Example: a screen height of 1920 and a guidePercent of 0.4 give 1152; with 700
                // taken by buttons, stats and widget, space is 452.
                int space = (int) ((AppConfig.getInstance().getScreenHeight() * (1 - dist)) - otherPadding);
                Logger.debug(TAG, "Total Height : " + AppConfig.getInstance().getScreenHeight());
                Logger.debug(TAG, "Available Height : " + space);


                // Only googleLoginButton and loginLabel are measured, with their margins;
                // facebookLoginButton is not added.
                int loginButtonsHeight = 0;
                if (loginButtonsWrapper.getVisibility() == View.VISIBLE) {
                    if (googleLoginButton != null) {
                        loginButtonsHeight += googleLoginButton.getHeight() + ((ConstraintLayout.LayoutParams) googleLoginButton.getLayoutParams()).topMargin + ((ConstraintLayout.LayoutParams) googleLoginButton.getLayoutParams()).bottomMargin;
                        Logger.debug(TAG, "Login buttons Height : " + googleLoginButton.getHeight());
                        Logger.debug(TAG, "Login buttons margins : " + (((ConstraintLayout.LayoutParams) googleLoginButton.getLayoutParams()).topMargin + ((ConstraintLayout.LayoutParams) googleLoginButton.getLayoutParams()).bottomMargin));
                    }
                    if (loginLabel != null) {
                        loginButtonsHeight += loginLabel.getHeight() + ((ConstraintLayout.LayoutParams) loginLabel.getLayoutParams()).topMargin + ((ConstraintLayout.LayoutParams) loginLabel.getLayoutParams()).bottomMargin;
                        Logger.debug(TAG, "Login Label Height : " + loginLabel.getHeight());
                        Logger.debug(TAG, "Login Label margins : " + (((ConstraintLayout.LayoutParams) loginLabel.getLayoutParams()).topMargin + ((ConstraintLayout.LayoutParams) loginLabel.getLayoutParams()).bottomMargin));
                    }
                }

                Logger.debug(TAG, "Login buttons wrapper Height : " + loginButtonsHeight);
                Logger.debug(TAG, "Height difference : " + (space - loginButtonsHeight));

                // With 452 of space and 300 of login content, the buttons fit. The wrapper is then
                // visible only when both login providers are enabled in config, so this branch can
                // also hide a wrapper that was already showing.
                if (space < loginButtonsHeight) {
                    loginButtonsWrapper.setVisibility(View.GONE);
                    Logger.debug(TAG, "Login buttons are removed because of less space");
                } else
                    loginButtonsWrapper.setVisibility(ConfigManager.getInstance().isGoogleLoginEnabled() && ConfigManager.getInstance().isFacebookLoginEnabled() ? View.VISIBLE : View.GONE);
            });
        }
    }

    private void setupExtras() {
    }

    /**
     * Passes every update-related config value to UpdateDialogBuilder and shows it with this
     * fragment's context; it runs on config load and on every resume.
     */
    private void checkForAppUpdate() {
        UpdateDialogBuilder builder = new UpdateDialogBuilder();
        builder.setVersions(ConfigManager.getInstance().getUpdateMinVersion(), ConfigManager.getInstance().getUpdateNewVersion())
                .setTargetPackage(ConfigManager.getInstance().getUpdateTargetPackageName())
                .setTitle(ConfigManager.getInstance().getUpdateCustomTitle())
                .setMessage(ConfigManager.getInstance().getUpdateCustomMessage())
                .setBadVersions(ConfigManager.getInstance().getUpdateBadVersions())
                .setChangeLog(ConfigManager.getInstance().getUpdateChangeLog(), ConfigManager.getInstance().isUpdateHasChangeLog())
                .show(getContext());
    }

    /**
     * In multiple-choice mode, count is ignored and the configured daily unlock amount is
     * formatted in with Locale.US. Otherwise the placeholders are replaced as text: a count of 5
     * puts 5 into [solved_count], and [object_plural_lower] takes the resource string.
     */
    private String getUnlockMessage(int count) {
        if (ConfigManager.getInstance().isMultipleChoiceMode()) {
            return String.format(Locale.US, Strings.get(SecondaryResourceIds.daily_unlock_multiple_choice), ConfigManager.getInstance().getDailyPuzzleUnlockAmount());
        } else {
            String unlockString = Strings.get(SecondaryResourceIds.daily_unlock_solve_count);
            unlockString = unlockString.replace("[solved_count]", "" + count);
            unlockString = unlockString.replace("[object_plural_lower]", getResources().getString(SecondaryResourceIds.object_plural_lower));
            return unlockString;
        }
    }

    /**
     * Bus callbacks are posted onto the activity's UI thread, so the view updates below run there
     * whichever thread published the event. USER_UPDATED refreshes everything that depends on the
     * user, the hint events only refresh the counter, and events not listed here are ignored.
     */
    private void handleEvent(AppEvent event) {
        getActivity().runOnUiThread(() -> {
            if (event == AppEvent.DAILY_UPDATED) {
                Logger.debug(EventBus.TAG, "Handled Event: " + event + " -- " + TAG);
                updateDailyPuzzleButton();

            } else if (event == AppEvent.USER_UPDATED) {
                Logger.debug(EventBus.TAG, "Handled Event: " + event + " -- " + TAG);
                updateUserInfo();
                showTutorialIfSolved();
                updateMultiplayerButton();
                refreshHints();
                loadStats();

            } else if (event == AppEvent.HINTS_DEDUCTED || event == AppEvent.HINTS_EARNED) {
                Logger.debug(EventBus.TAG, "Handled Event: " + event + " -- " + TAG);
                refreshHints();

            } else if (event == AppEvent.EARN_HINTS_UPDATED) {
                Logger.debug(EventBus.TAG, "Handled Event: " + event + " -- " + TAG);
                updateHintsProgress();
            }
        });
    }

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    /**
     * Opens the multiplayer screen with no preset. The three methods below use the same
     * replace-and-back-stack transaction under MPPlayFragment.TAG and differ only in the
     * newInstance overload they call.
     */
    public void openPlayMenu() {
        getParentFragmentManager()
                .beginTransaction()
                .setCustomAnimations(AnimIds.fragment_enter, AnimIds.fragment_exit, AnimIds.fragment_pop_enter, AnimIds.fragment_pop_exit)
                .replace(ResourceIds.fragment_container, MPPlayFragment.newInstance(), MPPlayFragment.TAG)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Starts MPPlayFragment with a match type to wait for.
     */
    public void openPlayerChallenge(MatchWaitFragment.MatchType matchType) {
        getParentFragmentManager()
                .beginTransaction()
                .setCustomAnimations(AnimIds.fragment_enter, AnimIds.fragment_exit, AnimIds.fragment_pop_enter, AnimIds.fragment_pop_exit)
                .replace(ResourceIds.fragment_container, MPPlayFragment.newInstance(matchType), MPPlayFragment.TAG)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Starts MPPlayFragment with a match type and a given opponent.
     */
    public void openMatchWithPlayer(MatchWaitFragment.MatchType matchType, MPPlayer otherPlayer) {
        getParentFragmentManager()
                .beginTransaction()
                .setCustomAnimations(AnimIds.fragment_enter, AnimIds.fragment_exit, AnimIds.fragment_pop_enter, AnimIds.fragment_pop_exit)
                .replace(ResourceIds.fragment_container, MPPlayFragment.newInstance(matchType, otherPlayer), MPPlayFragment.TAG)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Starts MPPlayFragment from an incoming invite object.
     */
    public void openMatchInvite(MatchInviteObject inviteObject) {
        getParentFragmentManager()
                .beginTransaction()
                .setCustomAnimations(AnimIds.fragment_enter, AnimIds.fragment_exit, AnimIds.fragment_pop_enter, AnimIds.fragment_pop_exit)
                .replace(ResourceIds.fragment_container, MPPlayFragment.newInstance(inviteObject), MPPlayFragment.TAG)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Reapplies the left-side provider icons. Only views that are Button instances get one, and
     * nothing happens without an activity. onAuthChanged calls it when the login area is shown
     * again.
     */
    public void updateLoginButtonStyles() {
        if (getActivity() != null) {
            if (facebookLoginButton instanceof Button) {
                AppUtils.setButtonIcon(getActivity().getApplicationContext(), DrawableIds.ic_facebook, "left", (Button) facebookLoginButton);
            }
            if (googleLoginButton instanceof Button) {
                AppUtils.setButtonIcon(getActivity().getApplicationContext(), DrawableIds.ic_google, "left", (Button) googleLoginButton);
            }
        }
    }

    /**
     * Rebuilds the multiplayer entry from config and the activity's achievement detector. A
     * missing button is recorded as a non-fatal exception and ends the method; a missing unlock
     * text is recorded, but the button is still set up.
     */
    public void updateMultiplayerButton() {

        if (getActivity() == null) {
            return;
        }

        if (!ConfigManager.getInstance().isMultiplayerModeActive()) {
            // Multiplayer mode is not active
            if (multiplayerButton != null) {
                multiplayerButton.setVisibility(View.GONE);
            }
            if (multiplayerUnlockText != null) {
                multiplayerUnlockText.setVisibility(View.GONE);
            }
            return;
        }

        if (multiplayerButton == null) {
            FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("Multiplayer button does not exist!"));
            return;
        }

        if (multiplayerUnlockText == null) {
            FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("Multiplayer unlock message textview does not exist!"));
        }

        // The lock state is read once here and captured by the click listener below, so it changes
        // only when this method runs again (on USER_UPDATED, on resume and on config load).
        boolean isUnlocked = ((AchievementDetector.AchievementDetectorHolder) getActivity()).getDetector().isMultiplayerUnlocked();
        boolean isLocked = !isUnlocked;

        multiplayerButton.setVisibility(View.VISIBLE);
        multiplayerButton.setBackgroundResource(isLocked ? DrawableIds.btn_multiplayer_locked : DrawableIds.btn_multiplayer);
        multiplayerButton.setTextColor(Strings.getColor(isLocked ? ColorIds.multiplayer_locked_text : ColorIds.multiplayer_text));
        // A locked tap shows the unlock requirement as a toast, using the toast variant (argument
        // true). An unlocked tap needs a network connection before the multiplayer menu opens.
        multiplayerButton.setOnClickListener(v -> {
            if (isLocked) {
                Toaster.show(getContext(), getMultiplayerUnlockText(true));
                return;
            }

            if (!AppUtils.isNetworkAvailable()) {
                String text = Strings.get(SecondaryResourceIds.no_internet_connection);
                Toaster.showError(getContext(), text);
                return;
            }

            openPlayMenu();
            adManager.onUserAction();
        });

        // The persistent label uses the non-toast text (argument false) and is shown only while
        // the entry is locked.
        if (multiplayerUnlockText != null) {
            if (isLocked) {
                multiplayerUnlockText.setVisibility(View.VISIBLE);
                multiplayerUnlockText.setText(getMultiplayerUnlockText(false));
            } else {
                multiplayerUnlockText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null name leaves the text untouched. The picture is loaded and made visible whatever its
     * value, and onAuthChanged hides it again on sign-out.
     */
    public void updateUserInfo() {
        if (userNameText != null && User.getInstance().getName() != null) {
            userNameText.setText(User.getInstance().getName());
        }
        if (userPictureView != null) {
            AppUtils.loadImage(User.getInstance().getPicture(), userPictureView);
            userPictureView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs the activity to expose an OffersManager; without one, the bonus progress is left as it
     * is.
     */
    public void updateHintsProgress() {
        OffersManager rewardsManager = getMainNavigator();
        if (rewardsManager == null) {
            return;
        }

        hintsPresenter.updateBonus(rewardsManager);
    }

    /**
     * Returns null for any activity that does not implement OffersManager.HasOffers, and also when
     * there is no activity, since instanceof is false for null.
     */
    private OffersManager getMainNavigator() {
        if (getActivity() instanceof OffersManager.HasOffers) {
            return ((OffersManager.HasOffers) getActivity()).getOffersManager();
        } else {
            return null;
        }
    }

    /**
     * Polls every 250 ms using a one-shot CountDownTimer that restarts itself from onFinish;
     * onTick is unused. While time remains, it rewrites the long and short countdown texts. When
     * the time reaches zero, it stops and calls updateDailyPuzzleButton, which unlocks the button
     * if the daily is now available.
     */
    public void startDailyCountdown() {

        // Don't start a new counter if there is already one running
        if (dailyCountdownTimer != null) {
            return;
        }

        dailyCountdownTimer = new CountDownTimer(250, 250) {
            public void onTick(long millisUntilFinished) { }
            public void onFinish() {
                if (Game.daily_puzzle.getTimeUntilNextDaily() <= 0) {
                    stopDailyCountdown();
                    updateDailyPuzzleButton();
                } else {
                    if (dailyHintsText != null) {
                        dailyHintsText.setText(Game.daily_puzzle.getTimeTillDailyUnlockText());
                    }
                    if (dailyUnlockText != null) {
                        dailyUnlockText.setText(Game.daily_puzzle.getTimeTillDailyUnlockShortText());
                    }
                    // Restarting the same instance keeps dailyCountdownTimer non-null, so the
                    // single-timer guard above still holds.
                    this.start();
                }
            }
        }.start();
    }

    /**
     * Can be called repeatedly; nulling the field lets the next startDailyCountdown create a new
     * timer. It is called on pause, on view destruction, on unlock and when the time runs out.
     */
    public void stopDailyCountdown() {
        if (dailyCountdownTimer != null) {
            dailyCountdownTimer.cancel();
            dailyCountdownTimer = null;
        }
    }

    /**
     * Does nothing without a daily button. When the feature is enabled, an available daily gets
     * unlocked styling and the configured reward text, while an unavailable one gets locked
     * styling through updateDailyUnlockText, which may start the countdown. In both cases the
     * icons are repositioned and the click handler is bound again.
     */
    public void updateDailyPuzzleButton() {
        if (dailyPuzzleButton != null) {
            if (ConfigManager.getInstance().isDailyPuzzleEnabled()) {
                if (Game.daily_puzzle.isDailyAvailable()) {
                    stopDailyCountdown();
                    setDailyLocked(false);
                    if (dailyHintsText != null) {
                        dailyHintsText.setText(
                                Strings.get(SecondaryResourceIds.daily_hints_reward).replace("[amount]",
                                        "" + ConfigManager.getInstance().getDailyHintsAmount()));
                    }
                    if (dailyUnlockText != null) {
                        dailyUnlockText.setVisibility(View.GONE);
                    }
                } else {
                    if (dailyUnlockText != null) {
                        dailyUnlockText.setVisibility(View.VISIBLE);
                    }
                    updateDailyUnlockText();
                }
                updatePlayButton();

                dailyPuzzleButton.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    public void onLimitedClick(View view) {
                        // Availability is checked again at tap time rather than captured, so a
                        // daily that unlocked after binding opens directly.
                        if (Game.daily_puzzle.isDailyAvailable()) {
                            openDailyPuzzle();
                        } else {
                            // The solve-more template is picked while solved logos are below the
                            // unlock amount, and the time template otherwise. For example, an
                            // unlock amount of 20 with 15 solved picks solve-more, and
                            // [solved_count] becomes 5. Every placeholder is replaced in both
                            // cases, and a template without a given placeholder is left unchanged
                            // by it.
                            String lockedMsg = Strings.get(
                                    User.getInstance().getSpStats().getLogosSolved() < ConfigManager.getInstance().getDailyPuzzleUnlockAmount() ?
                                            SecondaryResourceIds.daily_locked_solve_more : SecondaryResourceIds.daily_locked_time
                            );
                            lockedMsg = lockedMsg.replace("[solved_count]", ""
                                    + (ConfigManager.getInstance().getDailyPuzzleUnlockAmount() - User.getInstance().getSpStats().getLogosSolved()));
                            lockedMsg = lockedMsg.replace("[object_plural_lower]", getResources().getString(SecondaryResourceIds.object_plural_lower));
                            lockedMsg = lockedMsg.replace("[daily_puzzle]", getResources().getString(SecondaryResourceIds.daily_puzzle));
                            lockedMsg = lockedMsg.replace("[time]", Game.daily_puzzle.getTimeTillDailyUnlockText());
                            Toaster.show(getContext(), lockedMsg);
                            // Plays a short animation on the daily icon as feedback for the locked
                            // tap.
                            AnimationUtils2.playAnimationsNoOffset(dailyPuzzleIcon, 1000, new int[]{36}, new AnimationUtils2.AnimationSpec(6));
                        }
                    }
                });
                CrashReporter.log2(TAG, "Updating button state");
            } else {
                // Disable daily puzzles button
                dailyPuzzleButton.setVisibility(View.GONE);
                if (dailyHintsText != null)
                    dailyHintsText.setVisibility(View.GONE);
                if (dailyUnlockText != null)
                    dailyUnlockText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onAuthChanged(LoginPresenter loginPresenter) {
        if (getView() == null) {
            return;
        }

        if (LoginPresenter.isSignedIn()) {
            loginButtonsWrapper.setVisibility(View.GONE);
            if (accountView != null) {
                accountView.setVisibility(View.VISIBLE);
                if (ourAppsWidget != null && ConfigManager.getInstance().isOurAppsRealignOnsession()) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ourAppsWidget.getLayoutParams();
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                    ourAppsWidget.setLayoutParams(params);
                }
            }
            updateUserInfo();
        } else {
            loginButtonsWrapper.setVisibility(View.VISIBLE);
            updateLoginButtonStyles();
            if (accountView != null)
                accountView.setVisibility(View.GONE);
            if (ourAppsWidget != null && ConfigManager.getInstance().isOurAppsRealignOnsession()) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ourAppsWidget.getLayoutParams();
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                ourAppsWidget.setLayoutParams(params);
            }
            if (userNameText != null) {
                userNameText.setText("");
            }
            if (userPictureView != null) {
                userPictureView.setVisibility(View.INVISIBLE);
            }
            // Measures again now that the wrapper is visible, which can hide it again if it does
            // not fit.
            updateLoginButtonsVisibility();
        }

        // The menu button follows isLoggedIn, a separate check from the isSignedIn used above.
        menuButton.setVisibility(LoginPresenter.isLoggedIn() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onConfigLoaded() {
        if (isInactive()) return;

        // The sale dialog appears only for non-premium users, and only when config marks the sale
        // as new.
        if (ConfigManager.getInstance().isSalesEnabled()) {
            if (!AppConfig.getInstance().isPremium() && ConfigManager.getInstance().isNewSale()) {
                AchievementDialogs.showSale(getParentFragmentManager());
            }
        }
        // Variants are applied only once screenTracker has been set in onCreateView; the activity
        // must also implement AbTestManager.AbTestListener.
        if (screenTracker != null) {
            AbTestManager builder = ((AbTestManager.AbTestListener) getActivity()).getAbTestManager();
            builder.loadAbTest().pickVariant(screenTracker).applyAbTestVariants();
        }

        checkForAppUpdate();

        // The detector's multiplayer state is refreshed first, so that updateMultiplayerButton
        // reads the new lock state.
        if (getActivity() != null) {
            ((AchievementDetector.AchievementDetectorHolder) getActivity()).getDetector().refreshMultiplayer();
            updateMultiplayerButton();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.createTimeMillis = System.currentTimeMillis();
        this.compositeDisposable = new io.reactivex.disposables.CompositeDisposable();

        View view = inflater.inflate(PrimaryResourceIds.fragment_main, container, false);
        backgroundImage = (ImageView) view.findViewById(ResourceIds.background);
        wrapperBackground = view.findViewById(ResourceIds.wrapper_background);
        secondaryBackground = view.findViewById(ResourceIds.btn_wrapper);
        dailyPuzzleIcon = (ImageView) view.findViewById(ResourceIds.play_daily_image);
        playButton = (LTextView) view.findViewById(ResourceIds.play_button);
        secondaryPlayButton = (LTextView) view.findViewById(ResourceIds.play_btn);
        dailyPuzzleButton = (LTextView) view.findViewById(ResourceIds.play_daily);
        dailyHintsText = (LTextView) view.findViewById(ResourceIds.daily_hints_text);
        dailyUnlockText = (LTextView) view.findViewById(ResourceIds.daily_unlock_text);
        sisterAppButton = (LButton) view.findViewById(ResourceIds.free_button);
        userNameText = (LTextView) view.findViewById(ResourceIds.textview_user_name);
        multiplayerButton = (LTextView) view.findViewById(ResourceIds.sister_app_btn);
        multiplayerUnlockText = (LTextView) view.findViewById(ResourceIds.sister_app_unlock_text);
        userPictureView = (ImageView) view.findViewById(ResourceIds.imageview_user_picture);
        profileButton = view.findViewById(ResourceIds.button_profile);
        menuButton = view.findViewById(ResourceIds.account_button);
        badgeButton = view.findViewById(ResourceIds.badges_button);
        statsIconButton = view.findViewById(ResourceIds.stats_button);
        rateUsButton = view.findViewById(ResourceIds.btn_rate);
        ourAppsContainer = (ViewGroup) view.findViewById(ResourceIds.our_apps_container);
        ourAppsWidget = view.findViewById(ResourceIds.our_apps_widget);
        rankingButton = view.findViewById(ResourceIds.rankings_button);
        primaryHintsText = (TextView) view.findViewById(ResourceIds.primary_hints_number);
        secondaryHintsText = (TextView) view.findViewById(ResourceIds.secondary_hints_number);
        googleLoginButton = view.findViewById(ResourceIds.google_signin_button);
        facebookLoginButton = view.findViewById(ResourceIds.facebook_signin_button);
        loginButtonsWrapper = view.findViewById(ResourceIds.registration_container);
        loginLabel = view.findViewById(ResourceIds.register_text);
        settingsButton = view.findViewById(ResourceIds.settings_button);
        accountView = view.findViewById(ResourceIds.account_container);
        mainIconView = (ImageView) view.findViewById(ResourceIds.main_logo);
        removeAdsButton = view.findViewById(ResourceIds.remove_ads_button);
        totalLogosText = (TextView) view.findViewById(ResourceIds.total_logo_text);
        packsStatsText = (TextView) view.findViewById(ResourceIds.pack_stats_text);
        logosStatsText = (TextView) view.findViewById(ResourceIds.logo_stats_text);
        heightGuideline = (Guideline) view.findViewById(ResourceIds.height_guideline);
        statsContainer = (ViewGroup) view.findViewById(ResourceIds.stats_container);

        // Created before the bus subscription so that event handlers refreshing the hints find it
        // in place.
        hintsPresenter = new ScoreAnimator(getContext(), primaryHintsText, secondaryHintsText);

        CrashReporter.log2(TAG, "onCreateView before");

        // Matched by EventBus.unsubscribe(this) in onDestroyView; every event lands in
        // handleEvent.
        EventBus.subscribe(this, AppEvent.class, event -> handleEvent(event));

        // Later code uses adManager directly, so this requires an attached activity that
        // implements AdsManager.AdsHost.
        if (getActivity() != null) {
            loginManager = ((LoginPresenter.PresenterHolder) getActivity()).getPresenter();
            adManager = ((AdsManager.AdsHost) getActivity()).getAdsManager();
        }

        if (totalLogosText != null) {
            String totalLogosString = Strings.get(SecondaryResourceIds.total_logos_text);
            if (totalLogosString.contains("[total_count]")) {
                // Rounds the total down to a multiple of 100 strictly below it: 1234 gives 1200,
                // and exactly 1200 gives 1100.
                totalLogosString = totalLogosString.replace("[total_count]", "" + ((Game.packs.getTotalLogoCount() - 1) / 100) * 100);
            }
            totalLogosString = totalLogosString.replace("[object_plural]", Strings.get(SecondaryResourceIds.object_plural));
            totalLogosText.setText(totalLogosString);
        }

        // The full-screen background image depends on the layout config, while the wrapper
        // background is always set.
        if (LayoutConfig.hasMainWrapperBackgroundImage()) {
            AppUtils.setImage(DrawableIds.main_wrapper_background, backgroundImage);
            backgroundImage.setVisibility(View.VISIBLE);
        }
        AppUtils.setImage(DrawableIds.wrapper_background, (ImageView) wrapperBackground);
        // The secondary background is filled only when the layout shows it.
        if (secondaryBackground != null && secondaryBackground.getVisibility() == View.VISIBLE) {
            AppUtils.setImage(DrawableIds.secondary_background, (ImageView) secondaryBackground);
        }

        // Ad content goes into the our-apps container only when ads are not removed and mobile
        // services are enabled; otherwise the container is hidden.
        if (!AppConfig.getInstance().isAdsRemoved() && ConfigManager.getInstance().isGoogleMobileServicesEnabled()) {
            if (!adManager.isReady()) {
                // If the ad manager is not ready yet, the work waits for its ready callback. The
                // callback is posted to the UI thread and cleared in onDestroyView, so it is not
                // kept once the view is gone.
                adManager.setOnReadyListener(() -> {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            adManager.refresh();
                            if (ourAppsContainer != null)
                                adManager.showIn(ourAppsContainer);
                            if (ourAppsWidget != null) {
                                ourAppsWidget.setVisibility(adManager.hasContent() ? View.VISIBLE : View.GONE);
                            }
                        });
                    }
                });
            } else {
                if (ourAppsContainer != null) {
                    adManager.showIn(ourAppsContainer);
                }
            }
        } else {
            if (ourAppsContainer != null)
                ourAppsContainer.setVisibility(View.GONE);
        }

        // Setup the play button
        int flags = ConfigManager.getInstance().getPrimaryPlayFlags();
        // The primary play button is shown with a throttled handler that opens PlayFragment with
        // id 1 when flag 1 is set in the primary flags, and hidden otherwise.
        if (AppUtils.hasFlag(flags, 1)) {
            playButton.setVisibility(View.VISIBLE);
            playButton.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onLimitedClick(View v) {
                    openPlayFragment(1);
                    adManager.onUserAction();
                }
            });
        } else {
            playButton.setVisibility(View.GONE);
        }

        // A promo pack takes the secondary button slot, and the secondary play flags are then
        // ignored. The label is set from the pack name only when the pack is already known.
        if (ConfigManager.getInstance().hasPromoPack()) {
            if (secondaryPlayButton != null) {
                Pack promoPack = Game.packs.getPack(ConfigManager.getInstance().getPromoPid());
                if (promoPack != null) {
                    String label = promoPack.getName();
                    secondaryPlayButton.setText(label);
                }
                secondaryPlayButton.setVisibility(View.VISIBLE);

                // The pack is looked up again at tap time. If it is still missing, a non-fatal
                // exception is recorded and the tap does nothing; otherwise the pack is loaded,
                // and PackLoader's completion callback opens PlayFragment with id 5.
                secondaryPlayButton.setOnClickListener(v -> {
                    Pack packToLoad = Game.packs.getPack(ConfigManager.getInstance().getPromoPid());
                    if (packToLoad == null) {
                        Logger.debug(TAG, "PromoPack is not loaded!");
                        FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("PromoPack is not loaded: Pid: " + ConfigManager.getInstance().getPromoPid()));
                        return;
                    }
                    PackLoader.loadPack(getActivity(), packToLoad, () -> openPlayFragment(5));
                    adManager.onUserAction();
                });
            }
        } else {
            // In the secondary flags, 1 enables the button. Then 2 names it after the configured
            // pack type, hiding it if that type is unknown, and 4 uses the generic type name. With
            // 1 set but neither 2 nor 4, the button keeps its layout visibility and gets no
            // handler here.
            flags = ConfigManager.getInstance().getSecondaryPlayFlags();
            if (AppUtils.hasFlag(flags, 1)) {
                String buttonText = Strings.get(SecondaryResourceIds.secondary_play_button);
                if (AppUtils.hasFlag(flags, 2)) {
                    PackType type = Game.packTypesViewModel.getByTid(ConfigManager.getInstance().getSecondaryPlayTypeId());
                    if (type == null) {
                        hideSecondaryPlayButton();
                    } else {
                        buttonText = buttonText.replace("[type_name]", type.getName());
                        showSecondaryPlayButton(buttonText);
                    }
                } else if (AppUtils.hasFlag(flags, 4)) {
                    buttonText = buttonText.replace("[type_name]", Strings.get(SecondaryResourceIds.secondary_play_type_name));
                    showSecondaryPlayButton(buttonText);
                }
            } else {
                hideSecondaryPlayButton();
            }
        }

        // The rate-us button is shown only when config enables it and the activity's
        // RateUsController agrees.
        if (ConfigManager.getInstance().isRateUsButtonEnabled() && rateUsButton != null) {
            RateUsController controller = ((RateUsController.Host) getActivity()).getRateUsController();

            if (controller.shouldShowButton()) {
                rateUsButton.setVisibility(View.VISIBLE);
                rateUsButton.setOnClickListener(view1 -> {
                    controller.showRateDialog("main_fragment");
                });

                controller.setListener(new RateUsController.RateUsListener() {
                    @Override
                    public void onShown() { }
                    @Override
                    public void onDismissed() { }
                    @Override
                    public void onRated() {
                        // After a rating, the button fades out over 500 ms following a 100 ms
                        // delay, and is then set to GONE so it no longer takes layout space.
                        if (rateUsButton != null) {
                            rateUsButton.animate()
                                    .alpha(0)
                                    .setDuration(500)
                                    .setStartDelay(100)
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            if (rateUsButton != null) {
                                                rateUsButton.setVisibility(View.GONE);
                                            }
                                        }
                                    })
                                    .start();
                        }
                    }
                });
            } else {
                rateUsButton.setVisibility(View.GONE);
            }
        }
        // Runs after the play buttons are configured, because it ends in updatePlayButton, whose
        // icon placement reads secondaryPlayButton's visibility.
        updateDailyPuzzleButton();

        // Every cross-promotion decoration follows the sister-app flag; the new badge also needs
        // its own new-flag.
        if (sisterAppButton != null) {
            View crossPromoBadge = view.findViewById(ResourceIds.cross_promo_badge);
            if (crossPromoBadge != null)
                crossPromoBadge.setVisibility(ConfigManager.getInstance().isSisterAppBtnEnabled() ? View.VISIBLE : View.GONE);
            View crossPromoOutline = view.findViewById(ResourceIds.cross_promo_outline);
            if (crossPromoOutline != null)
                crossPromoOutline.setVisibility(ConfigManager.getInstance().isSisterAppBtnEnabled() ? View.VISIBLE : View.GONE);
            View newBadge = view.findViewById(ResourceIds.new_badge);
            if (newBadge != null)
                newBadge.setVisibility(ConfigManager.getInstance().isSisterAppBtnEnabled()
                        && ConfigManager.getInstance().isSisterAppBtnNewFlagEnabled() ? View.VISIBLE : View.GONE);
            sisterAppButton.setVisibility(ConfigManager.getInstance().isSisterAppBtnEnabled() ? View.VISIBLE : View.GONE);
            if (ConfigManager.getInstance().isSisterAppBtnEnabled()) {
                sisterAppButton.setText(ConfigManager.getInstance().getSisterAppBtnLabel());
                // Launches the sister app when it is installed. Otherwise, if a package is
                // configured, it opens that package's store listing with a percent-encoded
                // referrer that names this app's package as the medium.
                sisterAppButton.setOnClickListener((View v) -> {
                    String appPackage = ConfigManager.getInstance().getSisterAppBtnPackage();
                    if (CrossPromoteUtils.isAppInstalled(getActivity(), appPackage)) {
                        CrossPromoteUtils.launch(getActivity(), appPackage);
                    } else {
                        if (!appPackage.isEmpty()) {
                            String referrer = "referrer=utm_source%3Dsister_app_btn%26utm_medium%3D" + getActivity().getPackageName();
                            AppUtils.openStoreListing(getActivity(), appPackage, referrer);
                        }
                    }
                });
            }
        }

        // The two sign-in buttons call different presenter methods (onAuthToken and
        // requestSignIn), both tagged main_screen, and read the presenter from the activity again
        // at tap time.
        if (googleLoginButton != null) {
            if (googleLoginButton instanceof Button) {
                AppUtils.setButtonIcon(getActivity().getApplicationContext(), DrawableIds.ic_google, "left", (Button) googleLoginButton);
            }
            googleLoginButton.setOnClickListener((View v) -> {
                ((LoginPresenter.PresenterHolder) getActivity()).getPresenter().onAuthToken("main_screen");
            });
        }
        if (facebookLoginButton != null) {
            if (facebookLoginButton instanceof Button) {
                AppUtils.setButtonIcon(getActivity().getApplicationContext(), DrawableIds.ic_facebook, "left", (Button) facebookLoginButton);
            }
            facebookLoginButton.setOnClickListener((View v) -> {
                ((LoginPresenter.PresenterHolder) getActivity()).getPresenter().requestSignIn("main_screen");
            });
        }

        // Settings needs loginManager because its sign-out action is passed into the dialog as a
        // callback.
        if (settingsButton != null && loginManager != null) {
            settingsButton.setOnClickListener((View v) -> {
                AchievementDialogs.showSettings(getParentFragmentManager(),
                        () -> loginManager.signOut());
            });
        }

        if (null != rankingButton) {
            rankingButton.setOnClickListener(new ThrottledClickListener() {

                @Override
                public void onLimitedClick(View v) {
                    SoundManager.getInstance().play(AnalyticsEvents.rankings_opened);
                    // Skips opening while a fragment with the rankings tag is already in the
                    // parent fragment manager, so repeated taps do not stack dialogs.
                    if (getParentFragmentManager().findFragmentByTag(FragmentTags.RANKINGS) == null) {
                        AchievementDialogs.showRankings(getParentFragmentManager());
                    }
                }
            });
        }

        profileButton.setOnClickListener(new ThrottledClickListener() {

            @Override
            public void onLimitedClick(View v) {
                AchievementDialogs.showProfile(getParentFragmentManager());
            }
        });
        // The badge and stats buttons follow the layout config; the stats button must exist in the
        // layout.
        if (null != badgeButton) {
            if (LayoutConfig.hasBadgeSupport()) {
                badgeButton.setVisibility(View.VISIBLE);
                badgeButton.setOnClickListener((View v) -> {
                    AchievementDialogs.showBadges(getParentFragmentManager());
                });
            } else {
                badgeButton.setVisibility(View.GONE);
            }
        }
        if (LayoutConfig.isMainStatsIconEnabled()) {
            statsIconButton.setVisibility(View.VISIBLE);
            statsIconButton.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onLimitedClick(View v) {
                    AchievementDialogs.showStats(getParentFragmentManager());
                }
            });
        } else {
            statsIconButton.setVisibility(View.GONE);
        }

        // The remove-ads button shows unless ads are already removed or IAP is disabled. Its
        // handler is attached either way, and it purchases only when both the product and the
        // manager exist.
        IapManager iapManager = ((IapManager.PlayerListener) getActivity()).getIapManager();
        if (removeAdsButton != null) {
            if (AppConfig.getInstance().isAdsRemoved() || !ConfigManager.getInstance().isIapEnabled()) {
                removeAdsButton.setVisibility(View.GONE);
            } else {
                removeAdsButton.setVisibility(View.VISIBLE);
            }
            removeAdsButton.setOnClickListener(view1 -> {
                IapProduct adsIap = IapProducts.getProduct("remove_ads");
                if (adsIap != null && iapManager != null)
                    iapManager.purchase(adsIap, "main_screen");
            });
        }

        // accountManager is captured once; the click handler checks the host interface and null
        // again before showing the menu.
        AccountManager accountManager = ((AccountManager.AccountHost) getActivity()).getAccountManager();

        menuButton.setVisibility(LoginPresenter.isLoggedIn() ? View.VISIBLE : View.GONE);
        menuButton.setOnClickListener((View v) -> {
            if (getActivity() instanceof AccountManager.AccountHost && accountManager != null) {
                accountManager.showAccountMenu();
            }
        });

        // The widget's first visibility follows whether the ad manager has content right now; the
        // ready callback above can change it later.
        if (ourAppsWidget != null) {
            ourAppsWidget.setVisibility(adManager.hasContent() ? View.VISIBLE : View.GONE);
            ourAppsWidget.setOnClickListener(new OurAppsClickListener(this));
        }

        // Matched by removeListener in onDestroyView.
        if (loginManager != null) {
            loginManager.addListener(this);
        }

        // The shared update methods run once here; the event handlers reuse the same logic later.
        refreshHints();
        // Update hints progress here
        updateHintsProgress();
        loadStats();
        showTutorialIfSolved();
        updateMultiplayerButton();

        // A tapped reminder opens the daily puzzle once, and clearing the flag keeps a recreated
        // view from opening it again.
        if (Game.daily_puzzle.reminderClicked) {
            openDailyPuzzle();
            Game.daily_puzzle.reminderClicked = false;
        }

        updatePlayButton(); // update the buttons after init
        // The activity must implement AbTestListener.ActivityHost; setting screenTracker here is
        // what lets onConfigLoaded apply variants.
        screenTracker = ((AbTestListener.ActivityHost) getActivity()).getAbTestListener();
        screenTracker.onScreenShown(TAG);

        // Registered last, so a config load that reaches onConfigLoaded finds every view and
        // screenTracker already in place.
        ConfigManager.getInstance().setConfigLoadCallback(this);
        setupExtras();

        CrashReporter.log2(TAG, "onCreateView after");
        Logger.debug(TAG, "onCreateViewCompleted in: " + (System.currentTimeMillis() - createTimeMillis) + " ms");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loginManager != null) {
            loginManager.removeListener(this);
        }

        hintsPresenter.cancelAnimations();
        stopDailyCountdown();
        ConfigManager.getInstance().setConfigLoadCallback(null);
        adManager.setOnReadyListener(null);
        EventBus.unsubscribe(this);

        if (compositeDisposable != null) {
            Logger.debug(TAG, "MainFragment Total disposable instances: " + compositeDisposable.size());
            compositeDisposable.dispose();
        }
    }

    @Override
    public void onPause() {
        // Stopping here means the countdown runs only while the fragment is resumed; onResume
        // restarts it through updateDailyPuzzleButton if the daily is still time-locked.
        super.onPause();
        stopDailyCountdown();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (loginManager != null) {
            loginManager.refresh();
        }
        updateDailyPuzzleButton();
        updateMultiplayerButton();
        updateLoginButtonsVisibility();
        checkForAppUpdate();
        Logger.debug(TAG, "onResume completed in: " + (System.currentTimeMillis() - createTimeMillis) + " ms");
    }

    /**
     * The icons sit beside the multiplayer button in multiplayer mode and beside the daily button
     * otherwise; dailyPuzzleIcon serves as the right icon in both cases.
     */
    public void updatePlayButton() {
        if (ConfigManager.getInstance().isMultiplayerModeActive()) {
            animateButtons(multiplayerButton, mainIconView, dailyPuzzleIcon);
        } else {
            animateButtons(dailyPuzzleButton, mainIconView, dailyPuzzleIcon);
        }
    }

    /**
     * Positions two decorative icons beside rightView and starts their looping animations, and
     * returns early if the icons or the play button are missing. getWidth and getHeight are only
     * meaningful after layout, which is why the work is deferred.
     */
    public void animateButtons(View rightView, ImageView leftIconView, ImageView rightIconView) {
        if (leftIconView == null || rightIconView == null || playButton == null) {
            return;
        }

        // show the icons before animating
        leftIconView.setVisibility(View.VISIBLE);
        rightIconView.setVisibility(View.VISIBLE);

        // Position the icons once the views are about to be drawn
        AppUtils.runOnPreDraw(rightIconView, () -> {
            // The callback can run after the fragment has left its activity, so it stops in that
            // case.
            if (getActivity() == null || !isAdded()) return;
            RelativeLayout.LayoutParams dailyPuzzleIconParams = (RelativeLayout.LayoutParams) rightIconView.getLayoutParams();
            RelativeLayout.LayoutParams dailyPlayBtnParams = (RelativeLayout.LayoutParams) playButton.getLayoutParams();
            RelativeLayout.LayoutParams dailyButtonParams = (RelativeLayout.LayoutParams) rightView.getLayoutParams();
            RelativeLayout.LayoutParams mainIconParams = (RelativeLayout.LayoutParams) leftIconView.getLayoutParams();

            // When the secondary button is visible, its height and margins are added, pushing both
            // icons down by that amount.
            int paddingModifier = 0;
            if (secondaryPlayButton != null && secondaryPlayButton.getVisibility() == View.VISIBLE) {
                RelativeLayout.LayoutParams btnParams = (RelativeLayout.LayoutParams) secondaryPlayButton.getLayoutParams();
                paddingModifier = btnParams.topMargin + btnParams.bottomMargin + secondaryPlayButton.getHeight();
            }

            // Example: a screen width of 1080, a rightView width of 600 and an icon width of 120
            // give 540 + 300 - 120 + 15 = 735, which puts the icon's right edge 15 px past a
            // centred rightView's right edge.
            dailyPuzzleIconParams.leftMargin = AppConfig.getInstance().getScreenWidth() / 2 + rightView.getWidth() / 2 - rightIconView.getWidth() + 15;
            // The top margin stacks the play button's height and margins, the secondary offset and
            // rightView's own top margin.
            dailyPuzzleIconParams.topMargin = dailyPlayBtnParams.topMargin + dailyPlayBtnParams.bottomMargin + playButton.getHeight() + paddingModifier + dailyButtonParams.topMargin;
            rightIconView.setLayoutParams(dailyPuzzleIconParams);
            rightIconView.setRotation(15);

            // Centres the main icon horizontally on the right icon: with the numbers above and a
            // main icon width of 80, 540 + 300 - 60 - 40 + 15 = 755, and both centres land at 795.
            mainIconParams.leftMargin = AppConfig.getInstance().getScreenWidth() / 2 + rightView.getWidth() / 2 - rightIconView.getWidth() / 2 - leftIconView.getWidth() / 2 + 15;
            mainIconParams.topMargin = dailyPlayBtnParams.topMargin + dailyPlayBtnParams.bottomMargin + playButton.getHeight() + dailyButtonParams.topMargin + paddingModifier + rightIconView.getHeight() / 2 - mainIconView.getHeight() / 2;

            leftIconView.setLayoutParams(mainIconParams);
            leftIconView.setImageResource(DrawableIds.main_icon);
            rightIconView.setVisibility(View.VISIBLE);

            // Multiplayer mode and an available daily keep both icons and go on to the animations;
            // only a locked daily hides the left icon, clears both animations and returns.
            if (ConfigManager.getInstance().isMultiplayerModeActive()) {
                rightIconView.setImageDrawable(getResources().getDrawable(DrawableIds.multiplayer_icon));
            } else if (Game.daily_puzzle.isDailyAvailable()) {
                // The daily puzzle is open, so lets animate the icon
                rightIconView.setImageDrawable(getResources().getDrawable(DrawableIds.daily_icon));
            } else {
                // The daily puzzle is still locked
                leftIconView.setVisibility(View.INVISIBLE);
                rightIconView.setImageDrawable(getResources().getDrawable(DrawableIds.daily_locked_icon));
                leftIconView.clearAnimation();
                rightIconView.clearAnimation();
                return;
            }

            // The animations start on the next pre-draw, so they run from the new layout
            // positions.
            AppUtils.runOnPreDraw(leftIconView, () -> AnimationUtils2.playAnimationsNoOffset(leftIconView, 10000, new int[]{30, 50}, new AnimationUtils2.AnimationSpec(2, 18)));

            AppUtils.runOnPreDraw(rightIconView, () -> AnimationUtils2.playAnimationsNoOffset(rightIconView, 1000, new int[]{37, 50}, new AnimationUtils2.AnimationSpec(5)));
        });
    }

    /**
     * The boolean picks the string: true selects the toast template, false the label template.
     * With the pack strategy, the unlock value is a pack id and the pack's English name is
     * formatted in; an unknown pack records a non-fatal exception and the template is returned
     * unformatted. Otherwise the value is a solve count: unlocking at 50 with 42 solved formats in
     * 8 and the lower-case plural.
     */
    private String getMultiplayerUnlockText(boolean isUnlocked) {
        int unlockAmount = ConfigManager.getInstance().getMpUnlockAt();
        if (ConfigManager.getInstance().getMpUnlockStrategy().equals("pack")) {
            String baseText = Strings.get(!isUnlocked ? SecondaryResourceIds.mp_unlock_pack_text : SecondaryResourceIds.mp_unlock_pack_toast);
            String packName;
            Pack pack = Game.packs.getPack(ConfigManager.getInstance().getMpUnlockAt());
            if (pack != null) {
                packName = pack.getNameEnglish();
                return String.format(Locale.US, baseText, packName);
            } else {
                FirebaseCrashlytics.getInstance().recordException(
                        new IllegalArgumentException("Invalid PID in '" + ConfigManager.getInstance().getMpUnlockAt() + "' in config 'multiplayer_unlock_at'"));
            }
            return baseText;
        } else {
            String baseText = Strings.get(!isUnlocked ? SecondaryResourceIds.mp_unlock_count_text : SecondaryResourceIds.mp_unlock_count_toast);
            int amountRemaining = unlockAmount - User.getInstance().getSpStats().getLogosSolved();
            return String.format(Locale.US, baseText, amountRemaining, Strings.get(SecondaryResourceIds.object_plural_lower));
        }
    }

    /**
     * True if the fragment is being removed, is detached, is not added, has no view or has no
     * activity; callbacks that outlive the view return early on it.
     */
    public boolean isInactive() {
        return isRemoving() || isDetached() || !isAdded() || getView() == null || getActivity() == null;
    }

    /**
     * The argument means locked: true applies the locked styles and turns the button's padding
     * off, while false restores the normal styles and padding.
     */
    public void setDailyLocked(boolean enabled) {
        dailyPuzzleButton.setPaddingEnabled(!enabled);
        if (enabled) {
            dailyPuzzleButton.applyTextAppearance(ButtonStyles.daily_locked_button);
            if (dailyHintsText != null) {
                dailyHintsText.applyTextAppearance(ButtonStyles.daily_locked_text);
            }
        } else {
            dailyPuzzleButton.applyTextAppearance(ButtonStyles.daily_button);
            if (dailyHintsText != null) {
                dailyHintsText.applyTextAppearance(ButtonStyles.daily_text);
            }
        }

    }

    /**
     * Always applies locked styling. A positive solve shortfall shows the solve-count message; for
     * example, an unlock amount of 20 with 15 solved shows 5. Zero or less means the lock is now
     * time-based, so the countdown takes over the texts.
     */
    public void updateDailyUnlockText() {
        setDailyLocked(true);
        int remaining = ConfigManager.getInstance().getDailyPuzzleUnlockAmount() - User.getInstance().getSpStats().getLogosSolved();
        if (remaining > 0) {
            if (dailyHintsText != null) {
                String unlockText = getUnlockMessage(remaining);
                dailyHintsText.setText(unlockText);
            }
        } else {
            startDailyCountdown();
        }
    }
}
