package app.context;

/**
 * The L* views' styleable: {@link #viewAttrs} is the attribute array, the others its indices.
 */
public abstract class StyleAttrs {

    /**
     * Pass viewAttrs to obtainStyledAttributes and read the result with the index fields below.
     * The indices are positions in this array, and the returned TypedArray must be recycled.
     */
    public static final int[] viewAttrs = R.styleable.viewAttrs;
    public static final int viewAttrsOffsetBottom = R.styleable.viewAttrs_offsetBottom;
    public static final int viewAttrsOffsetLeft = R.styleable.viewAttrs_offsetLeft;
    public static final int viewAttrsOffsetRight = R.styleable.viewAttrs_offsetRight;
    public static final int viewAttrsOffsetTop = R.styleable.viewAttrs_offsetTop;
    public static final int viewAttrsSound = R.styleable.viewAttrs_sound;
    public static final int viewAttrsTextScaleX = R.styleable.viewAttrs_textScaleX;
}
