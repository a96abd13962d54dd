/*
 * Names five R.id view ids as constants. Generic ids such as title give the same value in every
 * layout that declares them.
 */
package app.context;

/**
 * View ids of the pack retry dialog.
 */
public abstract class ViewIds {

    public static final int penaltyView = R.id.penaltyView;
    public static final int sub_title = R.id.sub_title;
    public static final int timerContainer = R.id.timerContainer;
    public static final int timerView = R.id.timerView;
    public static final int title = R.id.title;
}
