/*
 * Gives R.style ids int constants for dialog themes, dialog window animations and other animation
 * styles. Several names differ only in case or separators, yet each reads a distinct style
 * resource, so the exact spelling decides which style a dialog gets.
 */
package app.context;

/**
 * Style resource ids: dialog themes and window-animation styles.
 */
public abstract class StyleIds {

    /**
     * DialogStyle and dialogStyle are two resources, and DialogTheme, dialogTheme and dialog_theme
     * are three styles in all.
     */
    public static final int DialogStyle = R.style.DialogStyle;
    public static final int DialogTheme = R.style.DialogTheme;
    public static final int actionDialog = R.style.actionDialog;
    /**
     * animation_primary, animation_secondary and animation_tertiary are three separate styles.
     */
    public static final int animation_primary = R.style.animation_primary;
    public static final int animation_secondary = R.style.animation_secondary;
    public static final int animation_tertiary = R.style.animation_tertiary;
    public static final int dailyDialogTheme = R.style.dailyDialogTheme;
    /**
     * dialogAnimation with dialogAnimationResumed, and dialog_enter_animation with
     * dialog_resume_animation, are separate pairs of resources.
     */
    public static final int dialogAnimation = R.style.dialogAnimation;
    public static final int dialogAnimationResumed = R.style.dialogAnimationResumed;
    public static final int dialogFragmentStyle = R.style.dialogFragmentStyle;
    public static final int dialogStyle = R.style.dialogStyle;
    public static final int dialogTheme = R.style.dialogTheme;
    public static final int dialogWindowAnimation = R.style.dialogWindowAnimation;
    public static final int dialog_enter_animation = R.style.dialog_enter_animation;
    public static final int dialog_resume_animation = R.style.dialog_resume_animation;
    public static final int dialog_theme = R.style.dialog_theme;
    /**
     * enterAnimation, exitAnimation, openAnimation, resumeAnimation and messageAnimation are
     * R.style entries, not the R.anim files listed in AnimIds.
     */
    public static final int enterAnimation = R.style.enterAnimation;
    public static final int errorDialogStyle = R.style.errorDialogStyle;
    public static final int exitAnimation = R.style.exitAnimation;
    public static final int fullScreenDialog = R.style.fullScreenDialog;
    public static final int infoDialogAnimation = R.style.infoDialogAnimation;
    public static final int loginDialogStyle = R.style.loginDialogStyle;
    public static final int messageAnimation = R.style.messageAnimation;
    public static final int openAnimation = R.style.openAnimation;
    public static final int rateUsDialog = R.style.rateUsDialog;
    public static final int resumeAnimation = R.style.resumeAnimation;
    public static final int styleG = R.style.styleG;
    public static final int styleI = R.style.styleI;
    public static final int timed_dialog_theme = R.style.timed_dialog_theme;
}
