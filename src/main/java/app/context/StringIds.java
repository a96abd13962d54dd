/*
 * Maps R.string ids to constants for code that fetches text by id, such as update and
 * forced-update prompts, network notices, the daily puzzle and sync messages. The text lives in
 * the string resources and is resolved against the current configuration's locale.
 */
package app.context;

/**
 * String resource ids read by name outside SecondaryResourceIds.
 */
public abstract class StringIds {

    public static final int close = R.string.close;
    public static final int daily_puzzle = R.string.daily_puzzle;
    public static final int daily_puzzle_score_message = R.string.daily_puzzle_score_message;
    public static final int dismissButton = R.string.dismissButton;
    /**
     * forcedUpdateTitle and forcedUpdateMessage are strings of their own, apart from updateTitle
     * and updateMessage, while updateButton has no forced counterpart.
     */
    public static final int forcedUpdateMessage = R.string.forcedUpdateMessage;
    public static final int forcedUpdateTitle = R.string.forcedUpdateTitle;
    public static final int noOpponentMessage = R.string.noOpponentMessage;
    public static final int offline_message = R.string.offline_message;
    public static final int rateUsTitle = R.string.rateUsTitle;
    public static final int text_complete = R.string.text_complete;
    public static final int text_in_progress = R.string.text_in_progress;
    public static final int text_requests = R.string.text_requests;
    public static final int txt_requires_network = R.string.txt_requires_network;
    public static final int updateButton = R.string.updateButton;
    public static final int updateMessage = R.string.updateMessage;
    public static final int updateTitle = R.string.updateTitle;
    public static final int userSyncCompleted = R.string.userSyncCompleted;
}
