package app.common;

import app.context.R;

/**
 * String ids shared by the dialog templates.
 */
public abstract class CommonStrings {

    /**
     * Alias of R.string.negativeButton for the dialog templates.
     */
    public static final int negativeButton = R.string.negativeButton;
}
