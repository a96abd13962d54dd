/*
 * Hides the fragment's invite banner once its hide animation ends, doing nothing when the banner
 * view is null; MPLogoFragment attaches it after starting the hide animation.
 */
package app.matches;

import app.core2.SimpleAnimationListener;

import android.view.View;
import android.view.animation.Animation;

class LogoHideAnimationListener extends SimpleAnimationListener {

    final MPLogoFragment fragment;

    LogoHideAnimationListener(MPLogoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (fragment.inviteLayout != null) {
            fragment.inviteLayout.setVisibility(View.GONE);
        }
    }
}
