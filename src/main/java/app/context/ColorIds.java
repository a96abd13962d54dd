/*
 * Copies R.color ids into named int constants so code can pick colours by state: level colours,
 * score and match outcomes, player status, timer text and five numbered background-and-text style
 * pairs. Constants that look alike are not aliases; each names its own colour resource, so editing
 * one colour file changes only the constants pointing at it.
 */
package app.context;

/**
 * Colour resource ids the code reads by name.
 */
public abstract class ColorIds {

    public static final int DEFAULT_TEXT = R.color.DEFAULT_TEXT;
    public static final int HIGHLIGHT_TEXT = R.color.HIGHLIGHT_TEXT;
    /**
     * Sorted by name, so LEVEL_10 sits after LEVEL_1. The ten level colours run from LEVEL_1 to
     * LEVEL_10, with no LEVEL_0.
     */
    public static final int LEVEL_1 = R.color.LEVEL_1;
    public static final int LEVEL_10 = R.color.LEVEL_10;
    public static final int LEVEL_2 = R.color.LEVEL_2;
    public static final int LEVEL_3 = R.color.LEVEL_3;
    public static final int LEVEL_4 = R.color.LEVEL_4;
    public static final int LEVEL_5 = R.color.LEVEL_5;
    public static final int LEVEL_6 = R.color.LEVEL_6;
    public static final int LEVEL_7 = R.color.LEVEL_7;
    public static final int LEVEL_8 = R.color.LEVEL_8;
    public static final int LEVEL_9 = R.color.LEVEL_9;
    public static final int NEGATIVE = R.color.NEGATIVE;
    public static final int POSITIVE = R.color.POSITIVE;
    public static final int SELECTED_TEXT = R.color.SELECTED_TEXT;
    /**
     * colorStart and colorEnd, like gradientStart and gradientEnd, are separate resources from
     * gradient_primary and gradient_secondary.
     */
    public static final int colorEnd = R.color.colorEnd;
    public static final int colorFinished = R.color.colorFinished;
    /**
     * colorWaiting, colorJoined, colorInGame and colorFinished give one colour per named state.
     */
    public static final int colorInGame = R.color.colorInGame;
    public static final int colorJoined = R.color.colorJoined;
    public static final int colorPrimary = R.color.colorPrimary;
    public static final int colorS = R.color.colorS;
    public static final int colorStart = R.color.colorStart;
    public static final int colorT = R.color.colorT;
    public static final int colorWaiting = R.color.colorWaiting;
    public static final int dialog_gradient_center = R.color.dialog_gradient_center;
    public static final int dialog_gradient_edge = R.color.dialog_gradient_edge;
    public static final int feedbackText = R.color.feedbackText;
    public static final int gradientEnd = R.color.gradientEnd;
    public static final int gradientStart = R.color.gradientStart;
    public static final int gradient_primary = R.color.gradient_primary;
    public static final int gradient_secondary = R.color.gradient_secondary;
    public static final int leaderboardScrim = R.color.leaderboardScrim;
    /**
     * Outcome colours exist twice under different names: winScore, lossScore, tieScore and
     * neutralScore, plus matchWon and matchLost. Each is its own resource.
     */
    public static final int lossScore = R.color.lossScore;
    public static final int matchLost = R.color.matchLost;
    public static final int matchWon = R.color.matchWon;
    public static final int multiplayer_locked_text = R.color.multiplayer_locked_text;
    public static final int multiplayer_text = R.color.multiplayer_text;
    public static final int neutralScore = R.color.neutralScore;
    public static final int notificationBackground = R.color.notificationBackground;
    public static final int notification_color = R.color.notification_color;
    /**
     * score_high, score_medium and score_low form a separate three-step scale, apart from the win
     * and loss colours.
     */
    public static final int score_high = R.color.score_high;
    public static final int score_low = R.color.score_low;
    public static final int score_medium = R.color.score_medium;
    public static final int searchIconColor = R.color.searchIconColor;
    public static final int status_busy = R.color.status_busy;
    public static final int status_offline = R.color.status_offline;
    public static final int status_online = R.color.status_online;
    /**
     * style0 to style4 each pair a background with its text colour. A new style number needs both
     * constants and both resources.
     */
    public static final int style0_background = R.color.style0_background;
    public static final int style0_text = R.color.style0_text;
    public static final int style1_background = R.color.style1_background;
    public static final int style1_text = R.color.style1_text;
    public static final int style2_background = R.color.style2_background;
    public static final int style2_text = R.color.style2_text;
    public static final int style3_background = R.color.style3_background;
    public static final int style3_text = R.color.style3_text;
    public static final int style4_background = R.color.style4_background;
    public static final int style4_text = R.color.style4_text;
    public static final int tieScore = R.color.tieScore;
    public static final int timeText = R.color.timeText;
    public static final int timeTextExpiring = R.color.timeTextExpiring;
    public static final int toggleOffColor = R.color.toggleOffColor;
    public static final int toggleOnColor = R.color.toggleOnColor;
    /**
     * tooltipBackground, tooltip_background, tooltipText and tooltip_text are four distinct
     * resources, not two names spelled twice. Changing one of a pair leaves the other as it was.
     */
    public static final int tooltipBackground = R.color.tooltipBackground;
    public static final int tooltipText = R.color.tooltipText;
    public static final int tooltip_background = R.color.tooltip_background;
    public static final int tooltip_text = R.color.tooltip_text;
    public static final int winScore = R.color.winScore;
}
