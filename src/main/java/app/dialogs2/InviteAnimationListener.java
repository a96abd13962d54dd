/*
 * Hides the invite banner once its slide-out animation ends, so the GONE state follows the exit
 * animation instead of cutting it off.
 */
package app.dialogs2;

import app.core2.SimpleAnimationListener;

import android.view.View;
import android.view.animation.Animation;

class InviteAnimationListener extends SimpleAnimationListener {

    private final MatchWaitFragment fragment;

    InviteAnimationListener(MatchWaitFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (fragment.inviteLayout != null) {
            fragment.inviteLayout.setVisibility(View.GONE);
        }
    }
}
