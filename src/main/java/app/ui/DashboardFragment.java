/*
 * Header fragment that shows the user's level, score, solved logo count and hints, and switches
 * between a primary panel, a secondary panel and a message panel. onCreateView binds the views,
 * subscribes to the EventBus so hint and user events refresh the stats, and wires the clicks: the
 * hints icon opens the achievement dialog, and the primary panel either swaps to the secondary
 * panel for four seconds with a points-to-next-level toast, or shows the custom message. The login
 * icon toggles the parent PlayFragment's scoreboard drawer. Which side panel is primary depends on
 * ConfigManager, and the type index and custom message are static, so all instances share them.
 */
package app.ui;

import app.context.AnalyticsEvents;
import app.context.DrawableIds;
import app.context.PrimaryResourceIds;
import app.context.ResourceIds;
import app.context.SecondaryResourceIds;

import app.core.SoundManager;
import app.core.ScoreAnimator;

import app.core2.AppEvent;
import app.core2.AppUtils;
import app.core2.EventBus;
import app.core2.Logger;
import app.core2.ThrottledClickListener;

import app.dialogs.AchievementDialogs;
import app.dialogs.FragmentTags;

import offers.OffersManager;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.LayoutConfig;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.user.SPStats;
import com.telvevel.logocore.models.user.User;

/**
 * Header dashboard showing level, score, solved logos and hints.
 */
public class DashboardFragment extends BaseFragment {
    /**
     * -1 means no pack type is selected; being static, the index outlives the view.
     */
    private static int selectedTypeIndex = -1;

    private RelativeLayout leftPanel;
    private RelativeLayout rightPanel;
    private RelativeLayout messagePanel;
    private TextView titleText;
    private TextView subtitleText;
    private ImageView loginIcon;
    private ScoreAnimator hintsView;
    private TextView scoreText;
    private TextView levelText;
    private TextView logosSolvedText;
    private TextView messageText;
    private View rootView;
    private CountDownTimer hintTimer;

    /**
     * Package-private so HintCountdownTimer can swap them back; updateStats reassigns both on each
     * call.
     */
    View primaryPanel;
    View secondaryPanel;

    /**
     * True while the message panel shows non-empty text; updateStats then hides both side panels
     * when isMultipleChoiceMode or isKbSequenceFlow holds.
     */
    private boolean messageVisible = false;
    private boolean pointsShown = false;

    /**
     * An empty or null value means showCustomMessage shows nothing.
     */
    private static String customMessage = "";

    /**
     * Gives null when the activity does not implement OffersManager.HasOffers or the fragment is
     * detached, and refreshHints then does nothing.
     */
    private OffersManager getHintsListener() {
        if (getActivity() instanceof OffersManager.HasOffers) {
            return ((OffersManager.HasOffers) getActivity()).getOffersManager();
        }
        return null;
    }

    /**
     * Hint and user events refresh the numbers; EARN_HINTS_UPDATED only refreshes the hint offers;
     * other events are ignored.
     */
    private void onGameEvent(AppEvent event) {
        switch (event) {
            case HINTS_DEDUCTED:
            case HINTS_EARNED:
            case USER_UPDATED:
                updateStats();
                Logger.debug(EventBus.TAG, "Event: " + event + " -- DashboardFragment");
                break;
            case EARN_HINTS_UPDATED:
                refreshHints();
                Logger.debug(EventBus.TAG, "Event: " + event + " -- DashboardFragment");
                break;
            default:
        }
    }

    public static Fragment newInstance() {
        Fragment dashboardFragment = new DashboardFragment();
        return dashboardFragment;
    }

    /**
     * Also assigns primaryPanel and secondaryPanel, so it must run before anything else uses them.
     */
    private void updateStats() {
        levelText.setText("" + User.getInstance().getSpStats().getLevel());
        scoreText.setText("" + User.getInstance().getSpStats().getScore());

        // The per-type solved count is used only in multiple-choice mode with a type selected and
        // more than one type: index 2 of three types shows that type's answer count, otherwise the
        // overall total.
        if (ConfigManager.getInstance().isMultipleChoiceMode() && selectedTypeIndex != -1 && Game.packTypesViewModel.getTypeList().size() > 1) {
            logosSolvedText.setText("" + Game.answers.getTypeAnswersCount(selectedTypeIndex));
        } else {
            logosSolvedText.setText("" + User.getInstance().getSpStats().getLogosSolved());
        }

        // A user significant value of 2, or multiple-choice mode, makes the right panel primary;
        // otherwise the left one is.
        if (ConfigManager.getInstance().getUserSignificantValue() == 2 || ConfigManager.getInstance().isMultipleChoiceMode()) {
            primaryPanel = rightPanel;
            secondaryPanel = leftPanel;
        } else {
            primaryPanel = leftPanel;
            secondaryPanel = rightPanel;
        }

        if (messageVisible && (ConfigManager.getInstance().isMultipleChoiceMode() || ConfigManager.getInstance().isKbSequenceFlow())) {
            secondaryPanel.setVisibility(View.GONE);
            primaryPanel.setVisibility(View.GONE);
        } else {
            // The secondary panel is always hidden here; it only appears during the timed swap
            // after a primary-panel tap.
            secondaryPanel.setVisibility(View.GONE);
            primaryPanel.setVisibility(View.VISIBLE);
        }

        hintsView.setScore(User.getInstance().getHints());
    }

    private void showPointsToNextLevel(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        SPStats SPStats = User.getInstance().getSpStats();
        // With 0 or fewer points remaining no toast is shown; with 120 the [points] placeholder in
        // the text becomes 120.
        int pointsRemaining = Game.user_levels.calcScoreUntilNextLevel(SPStats.getLevel(), SPStats.getScore());

        if (pointsRemaining > 0) {
            showToast(activity, getString(SecondaryResourceIds.pointsToNextLevel).replace("[points]", "" + pointsRemaining));
        }
    }

    private void showCustomMessage(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (customMessage != null && !customMessage.isEmpty()) {
            showToast(activity, customMessage);
        }
    }

    private void showToast(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        // The toast sits at the top center, 60 dp down, converted to pixels for this context's
        // density.
        toast.setGravity(Gravity.TOP|Gravity.CENTER, 0, (int) AppUtils.dpToPxWithContext(60, context));
        toast.show();
    }

    /**
     * Restores the default layout, message hidden and primary panel shown; updateStats must have
     * assigned the panels first.
     */
    public void hideMessage() {
        messageVisible = false;
        messagePanel.setVisibility(View.GONE);
        primaryPanel.setVisibility(View.VISIBLE);
        secondaryPanel.setVisibility(View.GONE);
    }

    /**
     * Empty text hides the message panel too; either way both side panels end up hidden.
     */
    public void showMessage(String messageText) {
        this.messageText.setText(messageText);
        updateMessageVisibility();
    }

    public void setCustomMessage(String customMessage) {
        // This writes the static field, so the message applies to every instance.
        this.customMessage = customMessage;
    }

    public void resetTypeIndex() {
        selectedTypeIndex = -1;
        logosSolvedText.setText("" + User.getInstance().getSpStats().getLogosSolved());
    }

    /**
     * With only one pack type the overall count is shown, though the index is still stored.
     */
    public void setTypeIndex(int typeIndex) {
        selectedTypeIndex = typeIndex;
        if (Game.packTypesViewModel.getTypeList().size() > 1) {
            logosSolvedText.setText("" + Game.answers.getTypeAnswersCount(typeIndex));
        } else {
            logosSolvedText.setText("" + User.getInstance().getSpStats().getLogosSolved());
        }
    }

    public void refreshHints() {
        OffersManager offersManager = getHintsListener();
        if (offersManager == null) {
            return;
        }

        hintsView.updateBonus(offersManager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(PrimaryResourceIds.dashboardLayout, container, false);

        // set views
        View hintsIcon = rootView.findViewById(ResourceIds.dashboardHintsIcon);
        titleText = (TextView) rootView.findViewById(ResourceIds.dashboardHintsTitle);
        subtitleText = (TextView) rootView.findViewById(ResourceIds.dashboardHintsSubtitle);

        levelText = (TextView) rootView.findViewById(ResourceIds.dashboardLevelText);
        leftPanel = (RelativeLayout) rootView.findViewById(ResourceIds.dashboardLeftPanel);
        scoreText = (TextView) rootView.findViewById(ResourceIds.dashboardScoreText);

        rightPanel = (RelativeLayout) rootView.findViewById(ResourceIds.dashboardRightPanel);
        logosSolvedText = (TextView) rootView.findViewById(ResourceIds.dashboardLogosSolvedText);

        messagePanel = (RelativeLayout) rootView.findViewById(ResourceIds.dashboardMessagePanel);
        messageText = (TextView) rootView.findViewById(ResourceIds.dashboardMessageText);

        loginIcon = (ImageView) rootView.findViewById(ResourceIds.dashboardLoginIcon);

        // ScoreAnimator drives the hints title and subtitle; its animations are cancelled in
        // onDestroyView.
        hintsView = new ScoreAnimator(getContext(), titleText, subtitleText);

        // The header background is loaded asynchronously and set only once the bitmap arrives.
        if (LayoutConfig.layout_header_background_image_enabled) {
            RelativeLayout headerBackground = (RelativeLayout) rootView.findViewById(ResourceIds.dashboardHeaderBackground);
            AppUtils.loadResourceImageAsync(DrawableIds.headerBackground, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    AppUtils.setBackgroundBitmap(headerBackground, loadedImage);
                }
            });
        }


        // Paired with EventBus.unsubscribe in onDestroyView.
        EventBus.subscribe(this, AppEvent.class, event -> {
            DashboardFragment.this.onGameEvent(event);
        });

        // updateStats assigns primaryPanel and secondaryPanel, so it must come before the click
        // listener below.
        updateStats();

        refreshHints();

        hintsIcon.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onLimitedClick(View view) {
                SoundManager.getInstance().play(AnalyticsEvents.DASHBOARD_CLICK);

                // The tag check keeps repeated taps from stacking a second achievement dialog.
                if (getFragmentManager().findFragmentByTag(FragmentTags.ACHIEVEMENT_DIALOG) == null) {
                    AchievementDialogs.show(getFragmentManager());
                }
            }
        });

        // The listener stays on whichever panel was primary when the view was created.
        primaryPanel.setOnClickListener(view -> {
            // With a value of 1 outside multiple-choice mode, a tap swaps to the secondary panel
            // for 4000 ms with a 1000 ms tick; tapping the secondary panel, or the timer's finish,
            // swaps back.
            if (ConfigManager.getInstance().getUserSignificantValue() == 1 && !ConfigManager.getInstance().isMultipleChoiceMode()) {
                hintTimer = new HintCountdownTimer(DashboardFragment.this, 4000, 1000);
                hintTimer.start();

                primaryPanel.setVisibility(View.GONE);
                secondaryPanel.setVisibility(View.VISIBLE);

                secondaryPanel.setOnClickListener(view1 -> {
                    primaryPanel.setVisibility(View.VISIBLE);
                    secondaryPanel.setVisibility(View.GONE);
                    // Cancelling stops onFinish from swapping the panels again later.
                    hintTimer.cancel();
                });

                showPointsToNextLevel(getActivity());
            } else {
                showCustomMessage(getActivity());
            }

            SoundManager.getInstance().play(AnalyticsEvents.DASHBOARD_CLICK);
        });

        loginIcon.setVisibility(ConfigManager.getInstance().isGoogleLoginEnabled() || ConfigManager.getInstance().isFacebookLoginEnabled() ? View.VISIBLE : View.GONE);
        loginIcon.setOnClickListener(view -> {
            SoundManager.getInstance().play(AnalyticsEvents.DASHBOARD_CLICK);
            // Assumes the dashboard sits inside a PlayFragment; any other parent makes this cast
            // throw.
            PlayFragment playFragment = (PlayFragment) getParentFragment();
            ScoreboardViewManager scoreboardViewManager = playFragment.getScoreboardViewManager();
            if (scoreboardViewManager != null) {
                scoreboardViewManager.toggleDrawer();
            }
        });

        return rootView;
    }

    public void updateMessageVisibility() {
        if (!messageText.getText().toString().isEmpty()) {
            messageVisible = true;
            messagePanel.setVisibility(View.VISIBLE);
        } else {
            messageVisible = false;
            messagePanel.setVisibility(View.GONE);
        }
        primaryPanel.setVisibility(View.GONE);
        secondaryPanel.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The animations, the hint timer and the event subscription are stopped with the view so
        // none of them touches the views afterwards.
        hintsView.cancelAnimations();

        if (hintTimer != null) {
            hintTimer.cancel();
        }

        EventBus.unsubscribe(this);

        AppUtils.emptyViewHook(rootView);
    }
}
