/*
 * Click listener that forwards a click to onLimitedClick only if more than 700 ms have passed
 * since the last forwarded click, and drops faster repeats.
 */
package app.core2;

import android.view.View;

public abstract class ThrottledClickListener implements View.OnClickListener {
    private long timeLastClicked = 0;
    private int threshold = 700;

    public abstract void onLimitedClick(View v);

    @Override
    public void onClick(View v) {
        long timeNowClicked = System.currentTimeMillis();

        // Only accepted clicks update the timestamp. E.g. after a click accepted at t, a click at
        // t+500 is dropped and one at t+800 passes, because 800 is measured from t.
        if (timeNowClicked - timeLastClicked > threshold) {
            onLimitedClick(v);
            timeLastClicked = timeNowClicked;
        }
    }
}
