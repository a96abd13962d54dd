package adapters;

import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.LogoHints;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.sync.CurrentAttempt;
import com.telvevel.logocore.models.sync.KBGameData;
import com.telvevel.logocore.models.sync.MCGameData;
import com.telvevel.logocore.models.sync.MCLogoData;
import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.models.types.Pack;
import com.telvevel.logocore.models.user.User;

import java.util.Locale;

import app.config.AppConfig;
import app.context.AnalyticsEvents;
import app.context.R;
import app.context.ResourceIds;
import app.core.AchievementDetector;
import app.core.KeyboardHelper;
import app.core.SoundManager;
import app.core2.AppUtils;
import app.dialogs.ClueDialog;
import app.dialogs.ClueFragment;
import app.dialogs.CorrectAnswerDialog;
import app.dialogs.HintDialog;
import app.dialogs.LogoActionsDialog;
import app.dialogs.LogoImageDialog;
import app.dialogs.NoHintsDialog;
import app.dialogs.PackResultDialog;
import app.dialogs.RevealHintDialog;
import app.ui.LogoPagerFragment;
import images.BitmapUtils;
import images.ImageResolution;

/**
 * One page of the logo pager: the logo to guess, the letter keyboard (or, in multiple-choice mode,
 * the answer options) and the hint, clue and reveal buttons. This is where an answer is checked
 * against the logo's name and recorded.
 */
public class LogoViewHolder extends RecyclerView.ViewHolder
        implements AnswerAdapter.AnswerSelectListener, AnswerAdapter.LayoutListener, KeyboardHelper.KeyboardListener {

    /** Delay before the pager moves on after an answer that opens no dialog. */
    private static final long NEXT_LOGO_DELAY = 1200L;

    public FragmentActivity activity;
    protected final LogoPagerFragment pager;
    protected Logo logo;
    protected LogoHints logoHints;

    private final ImageView logoImage;
    private final RecyclerView answersList;
    private KeyboardHelper keyboardHelper;
    private AnswerAdapter answerAdapter;
    private Runnable onLogoImageReady;

    public LogoViewHolder(FragmentActivity activity, View itemView, LogoPagerFragment pager) {
        super(itemView);
        this.activity = activity;
        this.pager = pager;
        logoImage = itemView.findViewById(ResourceIds.logoImage);
        answersList = itemView.findViewById(R.id.answersList);

        itemView.findViewById(R.id.hintButton).setOnClickListener(v -> onHintClicked());
        itemView.findViewById(R.id.clueOneButton).setOnClickListener(v -> onClueClicked(1));
        itemView.findViewById(R.id.clueTwoButton).setOnClickListener(v -> onClueClicked(2));
        itemView.findViewById(R.id.revealButton).setOnClickListener(v -> onRevealClicked());
        itemView.findViewById(R.id.shareButton).setOnClickListener(v ->
                LogoActionsDialog.newInstance(logo).showSafely(getFragmentManager(), LogoActionsDialog.TAG));
        logoImage.setOnClickListener(v ->
                LogoImageDialog.createForLogo(logo, logo.isSolved()).showSafely(getFragmentManager(), "LogoImageDialog"));
    }

    /** Whether unsolved logos of this pack are shown scrambled; false for no pack. */
    public static boolean showNavButtons(Pack pack) {
        return pack != null && pack.isScrambled();
    }

    private static boolean isMultipleChoice() {
        return ConfigManager.getInstance().isMultipleChoiceMode();
    }

    private FragmentManager getFragmentManager() {
        return activity.getSupportFragmentManager();
    }

    /** Fills the page for this logo. */
    public void bind(Logo logo, int position) {
        // Releases the previous logo's keyboard, options and image load first, so a recycled
        // holder never keeps two keyboards or a late image from the old logo.
        unbind();
        this.logo = logo;
        // Every bind unlocks scrolling again, so a lock set for the previous logo does not carry
        // over to this one.
        pager.setScrollEnabled(true); // the pager's layout starts locked: a bound page can be left
        loadImage();

        if (isMultipleChoice()) {
            CurrentAttempt attempt = pager.getCurrentAttempt();
            // Without a current attempt the hints start at zero hints and zero clues, so no
            // countdown runs.
            logoHints = attempt != null ? new LogoHints(logo, attempt) : new LogoHints(logo, 0, 0);
            resetAnswers();
            if (logo.isSolved()) {
                // A solved logo shows its answered options; the countdown is only for an unsolved
                // one.
                answerAdapter.markAnswered();
            } else if (logoHints.getHintsCount() > 0) {
                // The countdown starts from the hints already used, e.g. two used hints restart it
                // at 2 after a rebind.
                answerAdapter.startCountdown(logoHints.getHintsCount());
            }
        } else {
            // Keyboard-mode hints and clues are stored per logo in KBGameData, not in a pack
            // attempt.
            logoHints = new LogoHints(logo, KBGameData.getLogoHints(logo), KBGameData.getLogoClues(logo));
            keyboardHelper = new KeyboardHelper(activity, logo);
            keyboardHelper.addListener(this);
            keyboardHelper.attachTo(itemView, false);
            keyboardHelper.getKeyboardView().setVisibility(View.VISIBLE); // a recycled solved page hid it
            // A solved logo shows its full name and hides the keyboard; otherwise the letters of
            // the hints used so far are filled in.
            if (logo.isSolved()) {
                showSolvedView();
            } else if (logoHints.getCurrent() != null) {
                keyboardHelper.setHintText(logoHints.getCurrent());
            }
        }
    }

    /** Releases the keyboard, the options and pending callbacks when the page is recycled. */
    public void unbind() {
        if (keyboardHelper != null) {
            keyboardHelper.release();
            keyboardHelper = null;
        }
        if (answerAdapter != null) {
            answerAdapter.release();
            answerAdapter = null;
        }
        // Cancels a pending load so it cannot land in this reused view after the holder shows
        // another logo.
        ImageLoader.getInstance().cancelDisplayTask(logoImage);
    }

    /** The pager moved; nothing of this page waits on it (a scheduled move belongs to the pager). */
    public void onNextLogo() {
    }

    private void loadImage() {
        // The post-processor may run after a rebind, so it keeps the logo it was made for rather
        // than reading the field.
        final Logo shown = logo;
        DisplayImageOptions.Builder options = AppUtils.imageOptionsBuilder();
        // Only unsolved logos of a scrambled pack are processed, keyed by their lid; solved ones
        // load as they are.
        if (showNavButtons(Game.packs.getPack(logo.getPid())) && !logo.isSolved()) {
            options.postProcessor(bitmap ->
                    BitmapUtils.processBitmap(bitmap, shown.getLid(), ImageResolution.Resolution.HIGH_RES));
        }
        ImageLoader.getInstance().displayImage(logo.getImageUrlBySolved(), logoImage, options.build(),
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, android.graphics.Bitmap loadedImage) {
                        // The callback is read when the load ends, not when it starts, so one set
                        // after the load began still runs.
                        if (onLogoImageReady != null) {
                            onLogoImageReady.run();
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // A failed load runs the same callback with no bitmap, so a waiter is
                        // never left hanging.
                        onLoadingComplete(imageUri, view, null);
                    }
                });
    }

    /** The page's logo image (the correct-answer dialog copies it). */
    public ImageView answerOptionHeight() {
        return logoImage;
    }

    /** Runs the callback whenever the logo image has loaded; null clears it. */
    public void setImageView(Runnable onLogoImageReady) {
        this.onLogoImageReady = onLogoImageReady;
    }

    /**
     * Moves the pager to the next logo after the delay, even if this page is rebound meanwhile. In
     * keyboard mode the achievements found meanwhile are shown now, one after another (multiple
     * choice shows them in the pack list).
     */
    public void scheduleNextLogo(long delayMs) {
        if (pager.recyclerView != null) {
            // Posted on the pager's list rather than this item view, so the move still happens
            // after this page is recycled. Without a list, the pager does not move.
            pager.recyclerView.postDelayed(pager::scrollToNext, delayMs);
        }
        if (!ConfigManager.getInstance().isMultipleChoiceMode()) {
            // Pending achievements show right away, while the pager waits for the delay.
            AchievementDetector.flushPending(activity);
        }
    }

    // ----------------------------------------------------------------------------------------
    // Letter keyboard
    // ----------------------------------------------------------------------------------------

    @Override
    public void onAnswerChanged(String val) {
    }

    /** The typed name, upper-cased in the logo's language, is checked once every slot is filled. */
    @Override
    public void onAnswerComplete(String val) {
        // A solved logo ignores further complete answers, so the solve is recorded only once.
        if (logo == null || logo.isSolved()) {
            return;
        }
        // The name is upper-cased with the logo's language, so case-mapping letters (e.g. the
        // Turkish dotted i) match what the keyboard shows.
        if (val.equals(logo.getName().toUpperCase(new Locale(logo.getLang())))) {
            // The solve is stored before onAnswered reloads the models, so the recount includes
            // it.
            KBGameData.setLogoSolved(logo);
            User.getInstance().logoSolved(false);
            onAnswered(true);
        } else {
            SoundManager.getInstance().play(AnalyticsEvents.answerWrong);
        }
    }

    /** Shows the whole name filled in and hides the keyboard. */
    public void showSolvedView() {
        if (keyboardHelper != null) {
            // Setting the whole name as hint text fills every slot.
            keyboardHelper.setHintText(logo.getName().toUpperCase(new Locale(logo.getLang())));
            keyboardHelper.getKeyboardView().setVisibility(View.GONE);
        } else if (answerAdapter != null) {
            answerAdapter.markAnswered();
        }
    }

    /** Reveal in keyboard mode: the answer fills every slot, which completes it. */
    public void showAnswer(String answer) {
        // Keyboard mode only: keyboardHelper is null while the options are shown.
        keyboardHelper.setHintText(answer.toUpperCase(new Locale(logo.getLang())));
    }

    // ----------------------------------------------------------------------------------------
    // Multiple choice
    // ----------------------------------------------------------------------------------------

    /** Builds the options afresh, with nothing selected. */
    public void resetAnswers() {
        if (answerAdapter != null) {
            answerAdapter.release();
        }
        // Each option row is 7% of the screen height, e.g. 1920 px gives 134 (134.4 cut to an
        // int).
        answerAdapter = new AnswerAdapter(this, logo, (int) (AppConfig.getInstance().getScreenHeight() * 0.07f));
        answersList.setLayoutManager(new LinearLayoutManager(activity));
        answersList.setAdapter(answerAdapter);
    }

    /** Reveal in multiple-choice mode: the correct option is chosen. */
    public void selectAnswer(String answer) {
        // The answer is recorded first, then the options lock. If the attempt already held the
        // logo, only the lock happens.
        onAnswerSelected(answer);
        answerAdapter.markAnswered();
    }

    /** The chosen option is checked against the logo's name and saved in the pack's attempt. */
    @Override
    public void onAnswerSelected(String answer) {
        CurrentAttempt attempt = pager.getCurrentAttempt();
        // With no attempt nothing is saved. A logo already in the attempt keeps its first answer.
        if (logo == null || attempt == null || attempt.isLogoSolved(logo.getLid())) {
            return;
        }
        boolean correct = answer.equals(logo.getName());
        // Wrong answers are saved as their 1-based option position, e.g. the second option saves
        // 2. An answer not among the options gives 0 and is saved as "unknown".
        int wrongIndex = logo.getAnswerOptions().indexOf(answer) + 1;
        attempt.saveAnswer(logo.getLid(), correct ? MCLogoData.ANSWER_CORRECT
                : wrongIndex > 0 ? wrongIndex : MCLogoData.ANSWER_INCORRECT_OPTION_UNKNOWN);
        // The attempt is saved before the pack-complete check, so the result dialog and the reload
        // read the same answers.
        MCGameData.saveCurrentAttempt(logo.getPid(), attempt);
        if (correct) {
            User.getInstance().logoSolved(true);
        }
        answerAdapter.showResult(answer);

        Pack pack = Game.packs.getPack(logo.getPid());
        // The pack is complete once the attempt holds at least as many logos as the pack; with no
        // pack found it never completes here.
        if (pack != null && attempt.getLogos().size() >= pack.getLogosCount()) {
            // Marked complete before the reload, so the recount counts the pack as done.
            MCGameData.setPackComplete(logo.getPid());
            reloadModels();
            // The last logo plays its own sound and opens the pack result instead of moving on,
            // whether the answer was right or wrong.
            SoundManager.getInstance().play(correct ? AnalyticsEvents.answerCorrect : AnalyticsEvents.answerWrong);
            PackResultDialog.newInstance(pack, attempt.getResult(), ConfigManager.getInstance().getPackCompleteHintsAmount())
                    .showSafely(getFragmentManager(), "PackResultDialog");
        } else if (correct) {
            onAnswered(false);
        } else {
            SoundManager.getInstance().play(AnalyticsEvents.answerWrong);
            // A wrong answer also counts as answered, so the models are reloaded and the pager
            // moves on after the delay.
            reloadModels();
            scheduleNextLogo(NEXT_LOGO_DELAY);
        }
    }

    /** The options list has settled after rows were removed; nothing waits on it here. */
    @Override
    public void onLayoutReady(boolean animate) {
    }

    /** Counts the models again; the packs the answer unlocked or completed become achievements. */
    private void reloadModels() {
        Game.reloadUserModels();
        // Pack achievements are checked only when the activity holds a detector.
        if (activity instanceof AchievementDetector.AchievementDetectorHolder) {
            ((AchievementDetector.AchievementDetectorHolder) activity).getDetector().checkPacksAchievements();
        }
    }

    /**
     * A correct answer is recorded: the models are counted again (ANSWERS_UPDATED,
     * USER_UPDATED), then the correct-answer dialog opens or the pager moves on.
     */
    protected void onAnswered(boolean keyboard) {
        reloadModels();
        SoundManager.getInstance().play(AnalyticsEvents.answerCorrect);
        // Keyboard answers always open the dialog; multiple-choice answers open it only when the
        // config asks for it.
        if (keyboard || ConfigManager.getInstance().isShowCorrectAnswerDialog()) {
            CorrectAnswerDialog.newInstance(this, logo).showSafely(getFragmentManager(), "CorrectAnswerDialog");
        } else {
            scheduleNextLogo(NEXT_LOGO_DELAY);
        }
    }

    // ----------------------------------------------------------------------------------------
    // Hints, clues and reveal
    // ----------------------------------------------------------------------------------------

    private void onHintClicked() {
        if (logo == null || logo.isSolved()) {
            return;
        }
        // A hint tap takes the next hint if there is one, otherwise offers the reveal, and
        // otherwise says no hints are left.
        if (logoHints.canGetNext()) {
            HintDialog.newInstance(this, logoHints.getHintsCount()).showSafely(getFragmentManager(), HintDialog.TAG);
        } else if (logoHints.canReveal()) {
            onRevealClicked();
        } else {
            new NoHintsDialog().showSafely(getFragmentManager(), NoHintsDialog.TAG);
        }
    }

    private void onClueClicked(int clueNum) {
        if (logo == null) {
            return;
        }
        // A clue already bought opens again at no charge; any clueNum other than 1 means clue 2.
        boolean used = clueNum == 1 ? logoHints.isClue1Used() : logoHints.isClue2Used();
        if (used) {
            ClueDialog.newInstance(clueNum, clueNum == 1 ? logoHints.getClue1() : logoHints.getClue2())
                    .showSafely(getFragmentManager(), "ClueDialog");
        } else if (logoHints.canGetClue()) {
            ClueFragment.newInstance(this, clueNum).showSafely(getFragmentManager(), ClueFragment.TAG);
        } else {
            new NoHintsDialog().showSafely(getFragmentManager(), NoHintsDialog.TAG);
        }
    }

    private void onRevealClicked() {
        if (logo == null || logo.isSolved()) {
            return;
        }
        if (logoHints.canReveal()) {
            RevealHintDialog.newInstance(this).showSafely(getFragmentManager(), RevealHintDialog.TAG);
        } else {
            new NoHintsDialog().showSafely(getFragmentManager(), NoHintsDialog.TAG);
        }
    }

    /** The next hint is charged and applied: letters in keyboard mode, fewer options otherwise. */
    public void useNextHint() {
        // getNext runs in both modes. Multiple choice then restarts the countdown with the new
        // count; keyboard mode fills the returned letters unless there are none.
        String hint = logoHints.getNext();
        if (isMultipleChoice()) {
            answerAdapter.startCountdown(logoHints.getHintsCount());
        } else if (hint != null) {
            keyboardHelper.setHintText(hint);
        }
    }

    /** The clue is charged and shown. */
    public void useClue(int clueNum) {
        // Any clueNum other than 1 charges clue 2.
        if (clueNum == 1) {
            logoHints.useClue1();
        } else {
            logoHints.useClue2();
        }
        ClueDialog.newInstance(clueNum, clueNum == 1 ? logoHints.getClue1() : logoHints.getClue2())
                .showSafely(getFragmentManager(), "ClueDialog");
    }

    /** The reveal was confirmed: it is charged and the answer given. */
    public void handler() {
        logoHints.revealAnswer(this, logo);
    }
}
