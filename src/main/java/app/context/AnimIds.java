/*
 * Names the R.anim resources used for transitions, with several constants aliasing one file.
 * enter, enterAnim, fragment_enter and pagerEnter all hold R.anim.enter, and the exit and pop
 * groups work the same way.
 */
package app.context;

/**
 * View-animation resource ids: fragment transitions and view animations.
 */
public abstract class AnimIds {

    public static final int contentShow = R.anim.content_show;
    public static final int enter = R.anim.enter;
    public static final int enterAnim = R.anim.enter;
    public static final int exit = R.anim.exit;
    public static final int exitAnim = R.anim.exit;
    /**
     * fadeOut and fade_out are the same R.anim.fade_out id, so replacing that file changes every
     * screen that uses either name.
     */
    public static final int fadeIn = R.anim.fade_in;
    public static final int fadeOut = R.anim.fade_out;
    public static final int fade_out = R.anim.fade_out;
    public static final int fragment_enter = R.anim.enter;
    public static final int fragment_exit = R.anim.exit;
    /**
     * pop_enter, pagerPopEnter and this constant share R.anim.pop_enter, just as pop_exit and its
     * aliases share R.anim.pop_exit.
     */
    public static final int fragment_pop_enter = R.anim.pop_enter;
    public static final int fragment_pop_exit = R.anim.pop_exit;
    public static final int game_enter = R.anim.game_enter;
    public static final int inviteHide = R.anim.invite_hide;
    public static final int inviteShow = R.anim.invite_show;
    public static final int pagerEnter = R.anim.enter;
    public static final int pagerExit = R.anim.exit;
    public static final int pagerPopEnter = R.anim.pop_enter;
    public static final int pagerPopExit = R.anim.pop_exit;
    public static final int pop_enter = R.anim.pop_enter;
    public static final int pop_exit = R.anim.pop_exit;
    public static final int slide_in_left = R.anim.slide_in_left;
    public static final int slide_in_right = R.anim.slide_in_right;
    public static final int slide_out_left = R.anim.slide_out_left;
    public static final int slide_out_right = R.anim.slide_out_right;
    public static final int timer_change = R.anim.timer_change;
}
