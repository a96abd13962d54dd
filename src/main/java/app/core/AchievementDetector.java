/*
 * Detects game milestones by comparing the current game and user state with a baseline, taken in
 * init, of what the player already had, and announces each new milestone through achievement
 * dialogs. The check methods add a milestone to the baseline maps and flags when they find it,
 * even when no dialog is made, so each milestone is reported once per detector. A dialog is made
 * only when the static dialogsReady flag is set, an activity is attached and the milestone's bit
 * is on in the config's achievement dialogs value. The dialog is then either added to the static
 * pendingQueue or shown at once, depending on queueDialogs. flushPending later shows the queued
 * events.
 */
package app.core;

import androidx.fragment.app.FragmentActivity;

import app.analytics.Analytics;
import app.core2.AppState;
import app.core2.AppUtils;
import app.core2.Logger;
import app.dialogs.AchievementDialogs;
import app.download.PackDownloadBgHelper;
import app.host.AchievementHost;

import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.types.Pack;
import com.telvevel.logocore.models.types.PackType;
import com.telvevel.logocore.models.user.User;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.locks.ReentrantLock;

public class AchievementDetector {

    // Achievement kinds, also the bits of the achievement dialogs config flag
    private static final int ACHIEVEMENT_PACK_UNLOCKED = 1;
    private static final int ACHIEVEMENT_PACK_COMPLETED = 2;
    private static final int ACHIEVEMENT_LEVEL_UP = 4;
    private static final int ACHIEVEMENT_DAILY_PUZZLE = 8;
    private static final int ACHIEVEMENT_MULTIPLAYER_UNLOCKED = 16;
    private static final int ACHIEVEMENT_PACKTYPE_UNLOCKED = 32;
    private static final int ACHIEVEMENT_PACKTYPE_COMPLETED = 64;
    private static final int ACHIEVEMENT_PACKTYPE_ALL_COMPLETED = 128;
    private static final int ACHIEVEMENT_ALL_PACKS_COMPLETED = 256;

    public interface AchievementDetectorHolder {
        AchievementDetector getDetector();
    }

    /**
     * One queued announcement. kind picks the dialog, and only the payload that kind needs is set;
     * the others stay null or -1.
     */
    static class AchievementEvent {
        private int kind;
        private int value;
        private Pack pack;
        private PackType packType;

        AchievementEvent(int kind) {
            this(kind, null, -1, null);
        }

        AchievementEvent(int kind, Pack pack) {
            this(kind, pack, -1, null);
        }

        AchievementEvent(int kind, PackType type) {
            this(kind, null, -1, type);
        }

        AchievementEvent(int kind, int val) {
            this(kind, null, val, null);
        }

        AchievementEvent(int kind, Pack pack, int val, PackType type) {
            this.kind = kind;
            this.pack = pack;
            this.value = val;
            this.packType = type;
        }


        /**
         * Pack kinds need pack set and pack-type kinds need packType set, because show passes or
         * dereferences them without a check. A kind not in the switch shows nothing.
         */
        public void show(FragmentActivity activity) {
            switch (kind) {
                case ACHIEVEMENT_PACK_UNLOCKED:
                    AchievementDialogs.showPackUnlocked(activity, pack);
                    break;

                case ACHIEVEMENT_PACK_COMPLETED:
                    AchievementDialogs.showPackCompleted(activity, pack);
                    break;

                case ACHIEVEMENT_LEVEL_UP:
                    AchievementDialogs.showLevel(activity, value);
                    break;

                case ACHIEVEMENT_DAILY_PUZZLE:
                    AchievementDialogs.showDailyPuzzle(activity);
                    break;

                case ACHIEVEMENT_PACKTYPE_COMPLETED:
                    AchievementDialogs.showTypeCompleted(activity, packType.getTid());
                    break;

                case ACHIEVEMENT_PACKTYPE_UNLOCKED:
                    AchievementDialogs.showTypeUnlocked(activity, packType.getTid());
                    break;

                case ACHIEVEMENT_MULTIPLAYER_UNLOCKED:
                    AchievementDialogs.showMultiplayer(activity);
                    break;

                case ACHIEVEMENT_PACKTYPE_ALL_COMPLETED:
                    AchievementDialogs.showMultipleChoice(activity, packType);
                    break;

                case ACHIEVEMENT_ALL_PACKS_COMPLETED:
                    AchievementDialogs.showAllPacksCompleted(activity);
                    break;
            }
        }

    }

    /**
     * Static and shared by every detector, so events queued by one activity's detector can be
     * flushed on another activity.
     */
    public static Queue pendingQueue = new LinkedList<>();

    /**
     * These maps are used as sets. Keys are pack ids or pack type ids, values are always true, and
     * a key that is present means that state was already seen.
     */
    private LinkedHashMap unlockedPacks;
    private LinkedHashMap unlockedTypes;
    private LinkedHashMap completedPacks;
    private LinkedHashMap completedTypes;
    private int level;
    private boolean multiplayerUnlocked;
    private boolean dailyUnlocked;
    /**
     * Last result of the all-packs comparison, kept so the all-packs dialog fires only when the
     * result changes to true.
     */
    private boolean allPacksCompleted;

    /**
     * Static, so pausing dialogs affects every detector; the constructor sets it back to true.
     */
    private static boolean dialogsReady = false;
    private FragmentActivity activity;
    private static ReentrantLock lock = new ReentrantLock();
    /**
     * Nothing in this class assigns it, so every check adds its event to pendingQueue for
     * flushPending instead of showing the dialog at once.
     */
    private static boolean queueDialogs = true;

    public AchievementDetector(FragmentActivity activity) {
        this.activity = activity;
        // Building a detector reopens dialogs, even after pauseDialogs.
        dialogsReady = true;
        init();
    }

    /**
     * Also takes the static lock. The matching resumeDialogs must run on the same thread, since
     * ReentrantLock.unlock throws IllegalMonitorStateException for a thread that does not hold the
     * lock.
     */
    public static void pauseDialogs() {
        dialogsReady = false;
        lock.lock();
    }

    public static void resumeDialogs() {
        dialogsReady = true;
        lock.unlock();
    }

    /**
     * Empties the whole queue even when act is null, and in that case the events are dropped. For
     * example, a queue of daily puzzle, pack unlocked and level up shows pack unlocked, then level
     * up, then the daily puzzle. If several daily puzzle events are queued, only the last one is
     * shown.
     */
    static public void flushPending(FragmentActivity act) {
        AchievementEvent delayedEvent = null;
        while (pendingQueue.size() > 0) {
            AchievementEvent ev = (AchievementEvent) pendingQueue.poll();
            if (ev.kind == ACHIEVEMENT_DAILY_PUZZLE) {
                delayedEvent = ev;
                continue;
            }
            if (act != null) {
                ev.show(act);
            }
        }
        if (delayedEvent != null && act != null) {
            delayedEvent.show(act);
        }
    }

    public void checkDailyPuzzle() {
        boolean changed = false;
        boolean flag = Game.daily_puzzle.isDailyUnlocked();
        // Only a change to unlocked counts. A relock leaves dailyUnlocked true, so a later unlock
        // is not announced again.
        if (flag && flag != dailyUnlocked) {
            dailyUnlocked = flag;
            changed = true;
        }
        FragmentActivity activity = getActivity();
        // The attached activity is cast to AchievementHost and its queue is paused before the
        // event is added, so the activity must implement that interface or a ClassCastException
        // follows.
        if (changed && dialogsReady && activity != null
                && AppUtils.hasFlag(ConfigManager.getInstance().getAchievementDialogsEnabled(),
                ACHIEVEMENT_DAILY_PUZZLE)) {
            ((AchievementHost) activity).getQueue().pause();
            if (queueDialogs) {
                pendingQueue.add(new AchievementEvent(ACHIEVEMENT_DAILY_PUZZLE));
            } else {
                AchievementDialogs.showDailyPuzzle(activity);
            }
        }
    }

    public void checkMultiplayer() {
        if (ConfigManager.getInstance().isMultiplayerModeActive()) {
            boolean changed = false;
            // isMultiplayerUnlocked also saves the unlock in AppState, and the local flag makes
            // the dialog fire only once.
            if (isMultiplayerUnlocked() && !multiplayerUnlocked) {
                multiplayerUnlocked = true;
                changed = true;
                AppState.setMultiplayerUnlocked(true);
            }
            FragmentActivity activity = getActivity();
            if (changed && dialogsReady && activity != null
                    && AppUtils.hasFlag(ConfigManager.getInstance().getAchievementDialogsEnabled(),
                    ACHIEVEMENT_MULTIPLAYER_UNLOCKED)) {
                if (queueDialogs) {
                    pendingQueue.add(new AchievementEvent(ACHIEVEMENT_MULTIPLAYER_UNLOCKED));
                } else {
                    AchievementDialogs.showMultiplayer(activity);
                }
            }
        }
    }

    public void checkPacksAchievements() {
        // check packs
        Logger.debug("LogosSynchronizer", "AchievementDetector checkPacksAchievements called!");
        Collection packs = Game.packs.getPacksList();
        FragmentActivity activity = getActivity();
        for (Object obj : packs) {
            Pack pack = (Pack) obj;

            // A newly unlocked pack is logged to analytics and downloaded in the background only
            // when dialogs are ready and an activity is attached. It is marked as seen either way,
            // so those steps are skipped for good if the check runs while dialogs are paused.
            if (!pack.isLocked() && !unlockedPacks.containsKey(pack.getPid())) {
                if (dialogsReady && activity != null) {
                    boolean flag = AppUtils.hasFlag(ConfigManager.getInstance().getAchievementDialogsEnabled(),
                            ACHIEVEMENT_PACK_UNLOCKED);
                    if (flag) {
                        if (queueDialogs) {
                            pendingQueue.add(new AchievementEvent(ACHIEVEMENT_PACK_UNLOCKED, pack));
                        } else {
                            AchievementDialogs.showPackUnlocked(activity, pack);
                        }
                    }
                    Analytics.logEvent(activity, "pack_unlock", "pack", pack.getNameEnglish());
                    PackDownloadBgHelper.download(pack);
                }
                unlockedPacks.put(pack.getPid(), true);
            }

            if (pack.isCompleted() && !completedPacks.containsKey(pack.getPid())) {
                if (dialogsReady && activity != null
                        && AppUtils.hasFlag(ConfigManager.getInstance().getAchievementDialogsEnabled(),
                        ACHIEVEMENT_PACK_COMPLETED)) {
                    if (queueDialogs) {
                        pendingQueue.add(new AchievementEvent(ACHIEVEMENT_PACK_COMPLETED, pack));
                    } else {
                        AchievementDialogs.showPackCompleted(activity, pack);
                    }
                }
                // In multiple choice mode a completed pack is recorded only once every logo has an
                // answer. Until then it stays unrecorded, and its completed dialog is queued again
                // on each check.
                if (ConfigManager.getInstance().isMultipleChoiceMode()) {
                    if (pack.getAnswersCount() >= pack.getLogosCount()) {
                        completedPacks.put(pack.getPid(), true);
                    }
                } else {
                    completedPacks.put(pack.getPid(), true);
                }
            }
        }

        if (Game.packTypesViewModel.hasMultiple()) {

            boolean flag = AppUtils.hasFlag(ConfigManager.getInstance().getAchievementDialogsEnabled(),
                    ACHIEVEMENT_PACKTYPE_COMPLETED);
            // Completed types are recorded only while the pack-type-completed bit is on. With the
            // bit off they stay unrecorded and are picked up once the bit is turned on.
            if (flag) {
                for (PackType type : Game.packTypesViewModel.getTypeList().values()) {
                    if (type.isComplete() && !completedTypes.containsKey(type.getTid())) {
                        if (dialogsReady && activity != null) {
                            if (queueDialogs) {
                                pendingQueue.add(new AchievementEvent(ACHIEVEMENT_PACKTYPE_COMPLETED, type));
                                // Multiple choice mode adds a second event for the same type,
                                // which shows the multiple choice dialog after the type-completed
                                // one.
                                if (ConfigManager.getInstance().isMultipleChoiceMode()) {
                                    pendingQueue.add(new AchievementEvent(ACHIEVEMENT_PACKTYPE_ALL_COMPLETED, type));
                                }
                            } else {
                                AchievementDialogs.showTypeCompleted(activity, type.getTid());
                                if (ConfigManager.getInstance().isMultipleChoiceMode()) {
                                    AchievementDialogs.showMultipleChoice(activity, type);
                                }
                            }
                        }
                        completedTypes.put(type.getTid(), true);
                    }
                }
            }
            // Unlocked types are recorded whatever the config holds, and no config bit gates their
            // dialog.
            for (PackType type : Game.packTypesViewModel.getTypeList().values()) {
                if (!type.isLocked() && !unlockedTypes.containsKey(type.getTid())) {
                    if (dialogsReady && activity != null) {
                        if (queueDialogs) {
                            pendingQueue.add(new AchievementEvent(ACHIEVEMENT_PACKTYPE_UNLOCKED, type));
                        } else {
                            AchievementDialogs.showTypeUnlocked(activity, type.getTid());
                        }
                    }
                    unlockedTypes.put(type.getTid(), true);
                }
            }
        }

        // Fires once when the counts come to match, and again only after they differ in between.
        boolean allCompleted = unlockedPacks.size() == completedPacks.size();
        // Only the counts are compared. With 5 unlocked and 5 completed packs, allChanged is true
        // on the first check and false on later ones.
        boolean allChanged = allCompleted && !allPacksCompleted;
        allPacksCompleted = allCompleted;
        if (allChanged && dialogsReady && AppUtils.hasFlag(ConfigManager.getInstance().getAchievementDialogsEnabled(),
                ACHIEVEMENT_ALL_PACKS_COMPLETED) && activity != null) {
            if (queueDialogs) {
                pendingQueue.add(new AchievementEvent(ACHIEVEMENT_ALL_PACKS_COMPLETED));
            } else {
                AchievementDialogs.showAllPacksCompleted(activity);
            }
        }
    }
    public void checkLevel() {
        boolean isLevelChanged = false;
        // Any change counts, up or down, and the event carries the new level.
        if (User.getInstance().getSpStats().getLevel() != this.level) {
            this.level = User.getInstance().getSpStats().getLevel();
            isLevelChanged = true;
        }
        FragmentActivity activity = getActivity();
        if (isLevelChanged && dialogsReady && activity != null
                && AppUtils.hasFlag(ConfigManager.getInstance().getAchievementDialogsEnabled(),
                ACHIEVEMENT_LEVEL_UP)) {
            if (queueDialogs) {
                pendingQueue.add(new AchievementEvent(ACHIEVEMENT_LEVEL_UP, level));
            } else {
                AchievementDialogs.showLevel(activity, level);
            }
        }
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    /**
     * Returns true at once when AppState already records an unlock. With strategy "pack", unlockAt
     * is a pack id that must be among the unlocked packs. With any other strategy it is a
     * solved-logo count; for example, with unlockAt 50 the mode unlocks at 50 solved logos.
     */
    public boolean isMultiplayerUnlocked() {
        if (!ConfigManager.getInstance().isMultiplayerModeActive()) return false;
        if (AppState.isMultiplayerUnlocked()) return true;

        int unlockAt = ConfigManager.getInstance().getMpUnlockAt();
        boolean flag = false;
        String strategy = ConfigManager.getInstance().getMpUnlockStrategy();
        if (strategy.equals("pack")) {
            flag = unlockedPacks.containsKey(unlockAt);
        } else {
            flag = User.getInstance().getSpStats().getLogosSolved() >= unlockAt;
        }
        if (!flag || AppState.isMultiplayerUnlocked()) return flag;

        // A first positive result is saved in AppState so that later calls take the early return.
        AppState.setMultiplayerUnlocked(true);
        return flag;
    }

    /**
     * After this, checks still update the baseline but skip every dialog, because each dialog
     * requires an activity.
     */
    public void clearActivity() {
        activity = null;
    }

    /**
     * Pack and pack type milestones are not part of this; checkPacksAchievements runs on its own.
     */
    public void checkAll() {
        checkLevel();
        checkDailyPuzzle();
        checkMultiplayer();
    }

    /**
     * Records the current state as already seen, so starting a detector never announces what the
     * player had before.
     */
    public void init() {
        level = User.getInstance().getSpStats().getLevel();
        Collection packs = Game.packs.getPacksList();
        Collection types = Game.packTypesViewModel.getTypeList().values();
        unlockedPacks = new LinkedHashMap();
        completedPacks = new LinkedHashMap();
        completedTypes = new LinkedHashMap();
        unlockedTypes = new LinkedHashMap();
        dailyUnlocked = Game.daily_puzzle.isDailyUnlocked();
        for (Object obj : packs) {
            Pack pack = (Pack) obj;
            if (!pack.isLocked()) {
                unlockedPacks.put(pack.getPid(), true);
            }

            // Same completion rule as checkPacksAchievements, so a pack counted here is not
            // announced later.
            if (ConfigManager.getInstance().isMultipleChoiceMode()) {
                if (pack.isCompleted() && pack.getAnswersCount() >= pack.getLogosCount()) {
                    completedPacks.put(pack.getPid(), true);
                }
            } else {
                if (pack.isCompleted()) {
                    completedPacks.put(pack.getPid(), true);
                }
            }
        }
        allPacksCompleted = unlockedPacks.size() == completedPacks.size();
        // Must run after unlockedPacks is filled, because the "pack" strategy reads it.
        multiplayerUnlocked = isMultiplayerUnlocked();
        for (Object obj : types) {
            PackType type = (PackType) obj;
            if (!type.isLocked()) {
                unlockedTypes.put(type.getTid(), true);
            }
            if (type.isComplete()) {
                completedTypes.put(type.getTid(), true);
            }
        }
    }

    /**
     * Resyncs the multiplayer flag from the current state without announcing anything, so a
     * following checkMultiplayer sees no change.
     */
    public void refreshMultiplayer() {
        multiplayerUnlocked = isMultiplayerUnlocked();
    }
}
