/*
 * Maps each R.dimen resource to an int constant. The constant is only an id; the caller chooses
 * how the value is read, so sizes and fractions come from different Resources calls.
 */
package app.context;

/**
 * Dimension resource ids; hintTopGuideline and hintBottomGuideline are float fractions.
 */
public abstract class DimenRes {

    /**
     * SCORE_TEXT_SIZE and SLIDE_DISTANCE keep upper-case names but are plain dimension ids like
     * the rest.
     */
    public static final int SCORE_TEXT_SIZE = R.dimen.SCORE_TEXT_SIZE;
    public static final int SLIDE_DISTANCE = R.dimen.SLIDE_DISTANCE;
    public static final int answerMargin = R.dimen.answerMargin;
    public static final int buttonIconPadding = R.dimen.buttonIconPadding;
    public static final int buttonIconSize = R.dimen.buttonIconSize;
    public static final int compoundIconHeight = R.dimen.compoundIconHeight;
    public static final int compoundIconWidth = R.dimen.compoundIconWidth;
    public static final int gridColumnWidth = R.dimen.gridColumnWidth;
    /**
     * Both guideline values must be read as floats, not through getDimension, which accepts only
     * dimension-typed values.
     */
    public static final int hintBottomGuideline = R.dimen.hintBottomGuideline;
    public static final int hintTopGuideline = R.dimen.hintTopGuideline;
    public static final int maxAnswerImageSize = R.dimen.maxAnswerImageSize;
    public static final int notification_image_height = R.dimen.notification_image_height;
    public static final int scaled_icon_alt_scale = R.dimen.scaled_icon_alt_scale;
    public static final int scaled_icon_scale = R.dimen.scaled_icon_scale;
    public static final int tooltipOffset = R.dimen.tooltipOffset;
    /** Size of the thumb of TextThumbSeekBar. */
    public static final int thumbSize = R.dimen.thumbSize;
    /** Text size of the value drawn on TextThumbSeekBar's thumb. */
    public static final int thumbTextSize = R.dimen.thumbTextSize;
}
