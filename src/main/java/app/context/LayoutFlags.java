/*
 * Turns R.bool switches into camelCase constants whose resource names are the snake_case form, for
 * example badgeSupport is R.bool.badge_support. Because bool resources can differ by qualifier,
 * one constant can yield different values per configuration.
 */
package app.context;

/**
 * Skin switches (bool resources) that LayoutConfig reads.
 */
public abstract class LayoutFlags {

    public static final int badgeSupport = R.bool.badge_support;
    public static final int dialogHintsEarnedWithImage = R.bool.dialog_hints_earned_with_image;
    public static final int dialogNoHintsWithImage = R.bool.dialog_no_hints_with_image;
    public static final int dialogWatchVideoWithImage = R.bool.dialog_watch_video_with_image;
    public static final int earnHintsSubHeaderEnabled = R.bool.earn_hints_sub_header_enabled;
    public static final int mainStatsIcon = R.bool.main_stats_icon;
    public static final int mainWrapperBackgroundImage = R.bool.main_wrapper_background_image;
    public static final int packSubheaderIcon = R.bool.pack_subheader_icon;
    /**
     * Renaming this bool resource requires renaming the R reference here too, or the build fails.
     */
    public static final int packTypesExpandedItemWithHorizontalProgressbar = R.bool.pack_types_expanded_item_with_horizontal_progressbar;
    public static final int packsItemDefaultWithProgressbar = R.bool.packs_item_default_with_progressbar;
    public static final int subheaderScrollable = R.bool.subheader_scrollable;
}
