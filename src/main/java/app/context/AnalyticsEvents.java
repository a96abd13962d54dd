/*
 * Gives each event sound a named int constant equal to its generated R.raw id, so callers pass
 * these names instead of touching R directly. The class is abstract and holds only static fields,
 * so it is never instantiated. The ids come from the resource build and can differ between builds,
 * so they suit in-process lookups, not storage.
 */
package app.context;

/**
 * Sound (raw) resource ids that the sound player preloads and plays for screen and game events.
 */
public abstract class AnalyticsEvents {

    /**
     * The only upper-case name in the set, yet an ordinary raw sound like the others. Renaming the
     * file under res/raw must be matched here or the build fails.
     */
    public static final int DASHBOARD_CLICK = R.raw.dashboard_click;
    public static final int answerCorrect = R.raw.answer_correct;
    public static final int answerWrong = R.raw.answer_wrong;
    public static final int buttonTap = R.raw.button_tap;
    public static final int click = R.raw.click;
    public static final int dialogShown = R.raw.dialog_shown;
    public static final int facebookTabSelected = R.raw.facebook_tab_selected;
    public static final int infoDialogShown = R.raw.info_dialog_shown;
    public static final int inviteScreenOpened = R.raw.invite_screen_opened;
    public static final int inviteShown = R.raw.invite_shown;
    public static final int inviteTask = R.raw.invite_task;
    public static final int logoOpened = R.raw.logo_opened;
    /**
     * lossResultSound and lostSound point at two separate raw files, as do resultSound and
     * wonSound, so editing one sound leaves the other unchanged.
     */
    public static final int lossResultSound = R.raw.loss_result_sound;
    public static final int lostSound = R.raw.lost_sound;
    public static final int match_found = R.raw.match_found;
    public static final int matchesScreen = R.raw.matches_screen;
    public static final int messageSound = R.raw.message_sound;
    public static final int mp_play_opened = R.raw.mp_play_opened;
    public static final int mp_play_shown = R.raw.mp_play_shown;
    public static final int pack_click = R.raw.pack_click;
    public static final int pack_type_selected = R.raw.pack_type_selected;
    public static final int promptShown = R.raw.prompt_shown;
    public static final int rankings_opened = R.raw.rankings_opened;
    public static final int resultSound = R.raw.result_sound;
    public static final int roundIntro = R.raw.round_intro;
    public static final int roundStart = R.raw.round_start;
    public static final int screen_open = R.raw.screen_open;
    public static final int storeItemClick = R.raw.store_item_click;
    public static final int timerEarly = R.raw.timer_early;
    public static final int timerLate = R.raw.timer_late;
    public static final int timerMiddle = R.raw.timer_middle;
    public static final int waiting = R.raw.waiting;
    public static final int wonSound = R.raw.won_sound;
}
