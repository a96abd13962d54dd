package app;

import app.context.R;

/**
 * Raw sound ids: the tap sound and the default sound of the L* views.
 */
public abstract class RawIds {

    /**
     * Aliases of the R.raw ids, for code that reaches them through this class.
     */
    public static final int default_sound = R.raw.default_sound;
    public static final int tap = R.raw.tap;
}
