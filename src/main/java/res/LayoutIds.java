package res;

import app.context.R;

/** Layout ids of the rate-us and update dialogs. */
public final class LayoutIds {

    /**
     * These only alias R.layout values; renaming a layout file must be followed here.
     */
    public static final int rateUsDialog = R.layout.rate_us_dialog;
    public static final int updateDialog = R.layout.update_dialog;

    private LayoutIds() {
    }
}
