package app.dialogs;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import app.core.LogosFragments;
import app.dialogs2.ConfirmDialogFragment;
import app.dialogs2.ErrorDialog;
import app.dialogs2.InviteDialog;
import app.dialogs2.LoginDialog;
import app.dialogs2.MatchCancelDialog;
import app.dialogs2.MatchDetailsFragment;
import app.dialogs2.MatchFinishedDialogFragment;
import app.dialogs2.MatchInviteDialogFragment;
import app.dialogs2.MatchRejectDialogFragment;
import app.dialogs2.MatchWaitFragment;
import app.dialogs2.MessageDialog;
import app.dialogs2.MessageDialog2;
import app.dialogs2.MessageDialogFragment;
import app.dialogs2.ResultDialogFragment;
import app.dialogs2.SimpleMessageDialogFragment;
import app.ui.PacksFragment;

import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.ServerMessage;
import com.telvevel.logocore.models.multiplayer.MPFriend;
import com.telvevel.logocore.models.multiplayer.MPPlayer;
import com.telvevel.logocore.models.multiplayer.OpponentMatch;
import com.telvevel.logocore.models.socket.ChallengeRequestObject;
import com.telvevel.logocore.models.socket.GameObject;
import com.telvevel.logocore.models.socket.MatchCancelObject;
import com.telvevel.logocore.models.socket.MatchFinishedObject;
import com.telvevel.logocore.models.socket.MatchInviteObject;
import com.telvevel.logocore.models.types.Pack;
import com.telvevel.logocore.models.types.PackType;

/**
 * The dialog launcher: builds each dialog with its own factory and shows it under its tag
 * (the class's simple name unless a caller looks it up by another). Shows go through
 * {@code showSafely}, so a show after the state was saved is reported instead of crashing. The
 * single-player achievement dialogs queue one after another (app.dialogs.QueuedDialogFragment);
 * the multiplayer event dialogs take one slot (app.dialogs2.QueuedDialogFragment), and the
 * boolean tells the caller whether the event was shown.
 */
public final class AchievementDialogs {
    /**
     * The tag is the prefix plus the amount, e.g. "EarnedHintsDialog_5"; showHintsAwarded and
     * hasDialog must build it the same way.
     */
    private static final String EARNED_HINTS_TAG = "EarnedHintsDialog_";

    private AchievementDialogs() {
    }

    // ---------------------------------------------------------------------------------------------
    // Single-player achievements (AchievementDetector)
    // ---------------------------------------------------------------------------------------------

    public static void showPackUnlocked(FragmentActivity activity, Pack pack) {
        // The tag comes from the dialog class, so lookups by PackUnlockDialog.dialogTag find it.
        PackUnlockDialog.newInstance(pack).showSafely(activity.getSupportFragmentManager(), PackUnlockDialog.dialogTag);
    }

    public static void showPackCompleted(FragmentActivity activity, Pack pack) {
        PackCompleteDialog.newInstance(pack).showSafely(activity.getSupportFragmentManager(), "PackCompleteDialog");
    }

    public static void showLevel(FragmentActivity activity, int level) {
        LevelDialog.newInstance(level).showSafely(activity.getSupportFragmentManager(), "LevelDialog");
    }

    public static void showTypeCompleted(FragmentActivity activity, int tid) {
        PackTypeBadgeDialog.newInstance(Game.packTypesViewModel.getByTid(tid))
                .showSafely(activity.getSupportFragmentManager(), "PackTypeBadgeDialog");
    }

    public static void showTypeUnlocked(FragmentActivity activity, int tid) {
        PackTypeIntroDialog.newInstance(Game.packTypesViewModel.getByTid(tid))
                .showSafely(activity.getSupportFragmentManager(), "PackTypeIntroDialog");
    }

    /** Multiple-choice mode opened up after a type was completed. */
    public static void showMultipleChoice(FragmentActivity activity, PackType type) {
        PackTypeTeaserDialog.newInstance(type).showSafely(activity.getSupportFragmentManager(), "PackTypeTeaserDialog");
    }

    /** The "daily puzzle unlocked" announcement: a top banner whose tap opens the puzzle. */
    public static void showDailyPuzzle(FragmentActivity activity) {
        LogosFragments.showDailyPuzzleReminder(activity);
    }

    /** The multiplayer-unlocked announcement. */
    public static void showMultiplayer(FragmentActivity activity) {
        new SimpleMessageDialog().showSafely(activity.getSupportFragmentManager(), "SimpleMessageDialog");
    }

    public static void showAllPacksCompleted(FragmentActivity activity) {
        new InfoDialog().showSafely(activity.getSupportFragmentManager(), "InfoDialog");
    }

    // ---------------------------------------------------------------------------------------------
    // Single-player screens and prompts
    // ---------------------------------------------------------------------------------------------

    /** The earn-hints shop. */
    public static void show(FragmentManager fm) {
        // Shown under FragmentTags.ACHIEVEMENT_DIALOG, so that tag finds the shop.
        new EarnHintsDialog().showSafely(fm, FragmentTags.ACHIEVEMENT_DIALOG);
    }

    /** The hint tooltip on the play screen opens the earn-hints shop. */
    public static void showHintsDialog(FragmentManager fm) {
        show(fm);
    }

    /** The daily puzzle screen. */
    public static void showDailyPuzzle(FragmentManager fm) {
        DailyChallengeDialog2.newInstance().showSafely2(fm, DailyChallengeDialog2.TAG);
    }

    public static void showDailyChallengeDialog(FragmentManager fm) {
        showDailyPuzzle(fm);
    }

    /** Hints were awarded; tagged by amount so {@link #hasDialog} can find it. */
    public static void showHintsAwarded(FragmentManager fm, int amount) {
        // Two awards of the same amount share a tag; hasDialog cannot tell them apart.
        EarnedHintsDialog.newInstance(amount).showSafely(fm, EARNED_HINTS_TAG + amount);
    }

    public static void showHintsAwardedDialog(FragmentManager fm, int amount) {
        showHintsAwarded(fm, amount);
    }

    public static void showRewardDialog(FragmentManager fm, int amount) {
        showHintsAwarded(fm, amount);
    }

    /** Whether a hints-awarded dialog for that amount is attached. */
    public static boolean hasDialog(FragmentManager fm, int amount) {
        // Only this manager is searched; the same dialog shown in another manager is not found.
        return fm.findFragmentByTag(EARNED_HINTS_TAG + amount) != null;
    }

    public static boolean isDisplayed(FragmentManager fm, int amount) {
        return hasDialog(fm, amount);
    }

    /** The remove-ads prompt; the source is logged with the purchase. */
    public static void showRemoveAdsDialog(FragmentManager fm, String source) {
        RemoveAdsDialog.newInstance(source).showSafely(fm, "RemoveAdsDialog");
    }

    public static void showDialog(FragmentManager fm, String source) {
        showRemoveAdsDialog(fm, source);
    }

    /** The settings; signing out goes through the dialog's own logout button. */
    public static void showSettings(FragmentManager fm, Runnable onSignOut) {
        new SettingsDialog().showSafely(fm, SettingsDialog.TAG);
    }

    public static void showStats(FragmentManager fm) {
        new StatsDialog().showSafely(fm, "StatsDialog");
    }

    public static void showSale(FragmentManager fm) {
        SalesFragment.newInstance().showSafely(fm, "SalesFragment");
    }

    public static void showHelp(FragmentManager fm) {
        HelpDialog.newInstance().showSafely(fm, "HelpDialog");
    }

    /** The badge list. */
    public static void showBadges(FragmentManager fm) {
        PackTypeListDialog.newInstance().showSafely(fm, "PackTypeListDialog");
    }

    public static void showBadgesDialog(FragmentManager fm) {
        showBadges(fm);
    }

    /** "See all" on a badge. */
    public static void showNextDialog(FragmentManager fm) {
        showBadges(fm);
    }

    /** The achievements: Play Games cannot be reached here, so the badge list. */
    public static void showAchievements(FragmentManager fm) {
        showBadges(fm);
    }

    public static void showRankings(FragmentManager fm) {
        new RankingsDialog().showSafely(fm, FragmentTags.RANKINGS);
    }

    /** The profile: the user's and the app's details. */
    public static void showProfile(FragmentManager fm) {
        new AppInfoDialog().showSafely(fm, "AppInfoDialog");
    }

    /** Shown in the caller's child manager, so it can tell its parent; false when not shown. */
    public static boolean showOfflineModeDialog(FragmentManager fm, boolean showToggle) {
        // The returned boolean is showSafely's: false when the dialog was not shown.
        return OfflineModeDialog.newInstance(showToggle).showSafely(fm, OfflineModeDialog.TAG);
    }

    public static void showPerfectScoreDialog(PacksFragment packsFragment) {
        // Shown in the packs fragment's child manager, so it belongs to that fragment.
        PackRetryInfoDialog.newInstance().showSafely(packsFragment.getChildFragmentManager(), "PackRetryInfoDialog");
    }

    public static void showRetakeDialog(PacksFragment packsFragment, Pack pack) {
        PackRetryDialog.newInstance(pack).showSafely(packsFragment.getChildFragmentManager(), "PackRetryDialog");
    }

    public static void showPermissionDialog(FragmentManager fm, ArrayList<String> permissions) {
        PermissionsDialog.newInstance(permissions).showSafely(fm, "PermissionsDialog");
    }

    /** The pack download progress; the caller updates and dismisses it. */
    public static ProgressDialog2 showProgress(FragmentManager fm) {
        ProgressDialog2 dialog = ProgressDialog2.newInstance();
        dialog.showSafely(fm, "ProgressDialog2");
        // The instance is returned whatever showSafely reported.
        return dialog;
    }

    /** An account reset needs the network. */
    public static void showNoNetworkDialog(FragmentManager fm) {
        TryAgainDialog dialog = new TryAgainDialog();
        android.os.Bundle args = new android.os.Bundle();
        // The arguments are set before the show; false is the stored TRY_AGAIN_KEY value.
        args.putBoolean(TryAgainDialog.TRY_AGAIN_KEY, false);
        dialog.setArguments(args);
        dialog.showSafely(fm, "TryAgainDialog");
    }

    public static void showResetConfirmation(FragmentManager fm, ConfirmDialog.ConfirmCallback callback) {
        ConfirmDialog.newInstance(callback).showSafely(fm, "ConfirmDialog");
    }

    public static void showResetFinalConfirmation(FragmentManager fm, ActionDialog.ActionListener listener) {
        ActionDialog dialog = new ActionDialog();
        // The listener is a field, not an argument, so only this instance holds it.
        dialog.setListener(listener);
        dialog.showSafely(fm, "ActionDialog");
    }

    /** The session expired: sign in again (code 204). */
    public static void showLoginDialog(FragmentManager fm, String via) {
        SessionExpiredDialog.newInstance(via).showSafely(fm, "SessionExpiredDialog");
    }

    // ---------------------------------------------------------------------------------------------
    // Multiplayer
    // ---------------------------------------------------------------------------------------------

    /** Multiplayer sign-in, in the play screen's child manager; returned so it can be dismissed. */
    public static BaseDialog showLoginDialog(Fragment fragment) {
        LoginDialog dialog = LoginDialog.newInstance();
        // Returned so the play screen can dismiss it itself.
        dialog.showSafely(fragment.getChildFragmentManager(), "LoginDialog");
        return dialog;
    }

    /** Sign-in of the stand-alone multiplayer mode. */
    public static BaseDialog showStandaloneLoginDialog(Fragment fragment) {
        ErrorDialog dialog = ErrorDialog.newInstance();
        dialog.showSafely(fragment.getChildFragmentManager(), "ErrorDialog");
        return dialog;
    }

    public static boolean showMatchInvite(FragmentManager fm, MatchInviteObject invite) {
        // True only when showSafely showed the invite; the caller uses it to know the event took
        // the slot.
        return MatchInviteDialogFragment.newInstance(invite).showSafely(fm, "MatchInviteDialogFragment");
    }

    /** In the fragment's child manager: the invite answers its parent. */
    public static boolean showMatchInvite(Fragment fragment, MatchInviteObject invite) {
        return showMatchInvite(fragment.getChildFragmentManager(), invite);
    }

    public static void startInvitedMatch(FragmentManager fm, MatchInviteObject invite) {
        MatchWaitFragment.newInviteInstance(invite).showSafely(fm, "MatchWaitFragment");
    }

    public static boolean showMatchCancel(FragmentManager fm, MatchCancelObject cancel) {
        return MatchCancelDialog.newInstance(cancel).showSafely(fm, "MatchCancelDialog");
    }

    public static void showMatchCancelled(FragmentManager fm, MatchCancelObject cancel) {
        // The result of showMatchCancel is dropped here.
        showMatchCancel(fm, cancel);
    }

    /** The notice that a match finished. */
    public static boolean tryShowMatchFinished(FragmentManager fm, MatchFinishedObject finished) {
        return MatchFinishedDialogFragment.newInstance(finished).showSafely(fm, "MatchFinishedDialogFragment");
    }

    public static void showMatchFinished(FragmentManager fm, MatchFinishedObject finished) {
        // showMatchFinished and showOpponentFinished open the same notice and drop the result.
        tryShowMatchFinished(fm, finished);
    }

    public static void showOpponentFinished(FragmentManager fm, MatchFinishedObject finished) {
        tryShowMatchFinished(fm, finished);
    }

    /** The full result of a finished match (from its notice, or the waiting screen). */
    public static void showMatchResult(FragmentManager fm, MatchFinishedObject finished) {
        // All three result factories share the "ResultDialogFragment" tag.
        ResultDialogFragment.newInstanceWithNotification(finished).showSafely(fm, "ResultDialogFragment");
    }

    public static boolean showResultDialog(FragmentManager fm, String matchId, GameObject game, ResultDialogFragment.ResultType type) {
        return ResultDialogFragment.newInstance(matchId, game, type).showSafely(fm, "ResultDialogFragment");
    }

    public static boolean showMatchFinishedDialog(FragmentManager fm, String matchId, GameObject game, MatchFinishedObject finished, boolean solo) {
        return ResultDialogFragment.newInstanceWithResult(matchId, game, finished, solo).showSafely(fm, "ResultDialogFragment");
    }

    /** A server message; its tag lets it take the multiplayer dialog slot over. */
    public static boolean showServerMessage(FragmentManager fm, ServerMessage message) {
        return MessageDialog.newInstance(message).showSafely(fm, "MessageDialog");
    }

    public static void showMessageDialog(FragmentManager fm, String message) {
        MessageDialog2.newInstance(message).showSafely(fm, "MessageDialog2");
    }

    public static void showLoadingDialog(FragmentManager fm, String message) {
        showMessageDialog(fm, message);
    }

    public static void showExitMultiplayer(FragmentManager fm, String message) {
        MessageDialogFragment.newInstance(message).showSafely(fm, "MessageDialogFragment");
    }

    /** The surrender prompt. */
    public static void showExitDialog(FragmentManager fm) {
        app.dialogs2.PromptDialog.newInstance().showSafely(fm, "PromptDialog");
    }

    public static void showDisconnectedDialog(FragmentManager fm) {
        ConfirmDialogFragment.newInstance().showSafely(fm, "ConfirmDialogFragment");
    }

    /** The waiting indicator; returned so the caller dismisses it. */
    public static app.dialogs2.InfoDialogFragment showLoading(FragmentManager fm) {
        app.dialogs2.InfoDialogFragment dialog = app.dialogs2.InfoDialogFragment.newInstance();
        dialog.showSafely(fm, "InfoDialogFragment");
        return dialog;
    }

    /** The multiplayer menu. */
    public static void showMenuDialog(FragmentManager fm) {
        // Fully qualified because the unqualified SettingsDialog in this class is the
        // single-player settings from this package.
        app.dialogs2.SettingsDialog.newInstance().showSafely(fm, "SettingsDialog");
    }

    public static void showInviteDialog(FragmentManager fm) {
        InviteDialog.newInstance().showSafely(fm, "InviteDialog");
    }

    public static void showMatchDetails(FragmentManager fm, OpponentMatch match) {
        MatchDetailsFragment.newInstance(match).showSafely(fm, "MatchDetailsFragment");
    }

    /** Rejects or cancels the match with that id. */
    public static void cancelMatch(FragmentManager fm, String matchId) {
        MatchRejectDialogFragment.newInstance(matchId).showSafely(fm, "MatchRejectDialogFragment");
    }

    public static void showMatchCancelDialog(FragmentManager fm, String matchId) {
        cancelMatch(fm, matchId);
    }

    /** The invite went out. */
    public static void showInviteSent(FragmentManager fm) {
        SimpleMessageDialogFragment.newInstance().showSafely(fm, "SimpleMessageDialogFragment");
    }

    public static void showAfterSharePrompt(FragmentManager fm) {
        showInviteSent(fm);
    }

    /** A match against a random opponent. */
    public static void showRandomMatch(FragmentManager fm) {
        // The random, invite, rematch and create factories all use the "MatchWaitFragment" tag.
        MatchWaitFragment.newRandomInstance().showSafely(fm, "MatchWaitFragment");
    }

    public static void showRandomMatchDialog(FragmentManager fm) {
        showRandomMatch(fm);
    }

    public static void showStartGame(FragmentManager fm) {
        showRandomMatch(fm);
    }

    /** A new match against the same opponent. */
    public static void showRematch(FragmentManager fm, MPPlayer opponent) {
        MatchWaitFragment.newRematchInstance(opponent).showSafely(fm, "MatchWaitFragment");
    }

    public static void show(FragmentManager fm, MPPlayer opponent) {
        showRematch(fm, opponent);
    }

    public static void showRematchDialog(FragmentManager fm, MPPlayer opponent) {
        showRematch(fm, opponent);
    }

    public static void showChallengeDialog(FragmentManager fm, MPPlayer opponent) {
        showRematch(fm, opponent);
    }

    /** A match with the friends picked in the invite list. */
    public static void showChallengeDialog(FragmentManager fm, ArrayList<MPFriend> friends, ChallengeRequestObject request, int size) {
        // The friends, the request and the size are passed on unchanged.
        MatchWaitFragment.newCreateInstance(friends, request, size).showSafely(fm, "MatchWaitFragment");
    }

    /** Every match of one group ("view more" under a group). */
    public static void showGroupDialog(FragmentManager fm, String group) {
        MatchGroupDialog.newInstance(group).showSafely(fm, "MatchGroupDialog");
    }
}
