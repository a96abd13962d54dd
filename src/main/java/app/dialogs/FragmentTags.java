package app.dialogs;

/**
 * Fragment tags shared by a caller that looks a dialog up and {@link AchievementDialogs}, which
 * shows the dialog under the same tag.
 */
public final class FragmentTags {
    /** The earn-hints shop opened by {@link AchievementDialogs#show(androidx.fragment.app.FragmentManager)}. */
    public static final String ACHIEVEMENT_DIALOG = "EarnHintsDialog";
    /** The rankings list opened by {@link AchievementDialogs#showRankings(androidx.fragment.app.FragmentManager)}. */
    public static final String RANKINGS = "RankingsDialog";

    private FragmentTags() {
    }
}
