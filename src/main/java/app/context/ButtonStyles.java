/*
 * Exposes R.style ids as int constants for code that restyles buttons and labels at run time,
 * largely as pairs such as SOLVED_BUTTON and UNSOLVED_BUTTON that swap one state for another.
 */
package app.context;

/**
 * Styles applied in code to buttons and texts: background, text colour and size.
 */
public abstract class ButtonStyles {

    public static final int SOLVED_BUTTON = R.style.SOLVED_BUTTON;
    public static final int UNSOLVED_BUTTON = R.style.UNSOLVED_BUTTON;
    public static final int activated = R.style.activated;
    public static final int claim = R.style.claim;
    /**
     * Each daily button and text style has a locked counterpart with its own style resource.
     */
    public static final int daily_button = R.style.daily_button;
    public static final int daily_locked_button = R.style.daily_locked_button;
    public static final int daily_locked_text = R.style.daily_locked_text;
    public static final int daily_text = R.style.daily_text;
    public static final int disabled = R.style.disabled;
    public static final int normal = R.style.normal;
    public static final int player_score_highlighted = R.style.player_score_highlighted;
    public static final int player_score_normal = R.style.player_score_normal;
    public static final int purchase = R.style.purchase;
    public static final int rate = R.style.rate;
}
