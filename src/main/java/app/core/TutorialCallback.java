/*
 * Draws the helper's tutorial when an animation ends, and lets the list scroll again if that draw
 * fails.
 */
package app.core;

import app.core2.Callback2;

import com.nineoldandroids.animation.Animator;

class TutorialCallback extends Callback2 {

    final TutorialHelper helper;

    TutorialCallback(TutorialHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onAnimationEnd(Animator holder) {
        if (!helper.performDrawTutorial()) {
            helper.enableListViewScroll();
        }
    }
}
