package res;

import app.context.R;

/**
 * Raw Lottie animation ids of the rate-us dialog.
 */
public abstract class AnimationIds {

    /**
     * Alias of R.raw.star, so the dialog code reads its ids from res instead of app.context.R.
     */
    public static final int star = R.raw.star;
}
