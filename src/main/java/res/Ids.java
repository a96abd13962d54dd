/*
 * Each constant copies one id from the app's generated R.id class, so the dialog code can find its
 * views through these names alone. The class holds only static fields and, being abstract, cannot
 * be instantiated directly.
 */
package res;

import app.context.R;

/**
 * View ids of the rate-us and update dialogs.
 */
public abstract class Ids {

    public static final int actionButton = R.id.actionButton;
    public static final int closeButton = R.id.closeButton;
    public static final int footerLayout = R.id.footerLayout;
    public static final int message = R.id.message;
    public static final int negativeButton = R.id.negativeButton;
    public static final int nextButton = R.id.nextButton;
    public static final int positiveButton = R.id.positiveButton;
    public static final int ratingLabel = R.id.ratingLabel;
    public static final int ratingLayout = R.id.ratingLayout;
    public static final int resultText = R.id.resultText;
    public static final int star1 = R.id.star1;
    public static final int star2 = R.id.star2;
    public static final int star3 = R.id.star3;
    public static final int star4 = R.id.star4;
    public static final int star5 = R.id.star5;
    public static final int starAnimation = R.id.starAnimation;
    public static final int title = R.id.title;
}
