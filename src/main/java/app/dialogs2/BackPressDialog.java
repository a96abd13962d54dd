/*
 * Back-key handler for the match waiting dialog: instead of a plain dismiss, it leaves the match
 * and closes MatchWaitFragment on the UI thread.
 */
package app.dialogs2;

import android.app.Dialog;
import android.content.Context;

class BackPressDialog extends Dialog {
    private final MatchWaitFragment fragment;

    BackPressDialog(MatchWaitFragment fragment, Context context, int themeResId) {
        super(context, themeResId);
        this.fragment = fragment;
    }

    @Override
    public void onBackPressed() {
        if (fragment.activity != null) {
            fragment.activity.runOnUiThread(() -> {
                // A created friend match leaves only when at least one friend was invited; every
                // other mode always leaves.
                if (fragment.matchType.equals(MatchWaitFragment.MatchType.CREATE_FRIEND_MATCH)) {
                    if (fragment.friends.size() >= 1) {
                        fragment.leaveMatch();
                    }
                } else {
                    fragment.leaveMatch();
                }
                fragment.close();
            });
        }
    }
}
