/*
 * Throttled click handler for the main screen's apps widget: through AppUtils.runWithActivity with
 * the fragment's current activity, it calls open on the fragment's ad manager.
 */
package app.ui;

import app.core2.AppUtils;
import app.core2.ThrottledClickListener;

import android.view.View;

class OurAppsClickListener extends ThrottledClickListener {

    final MainFragment mainFragment;

    OurAppsClickListener(MainFragment mainFragment) {
        super();
        this.mainFragment = mainFragment;
    }

    @Override
    public void onLimitedClick(View v) {
        AppUtils.runWithActivity(mainFragment.getActivity(), () -> {
            mainFragment.adManager.open();
        });
    }
}
