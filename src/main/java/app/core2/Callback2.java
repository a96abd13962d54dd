/*
 * Animator listener base with empty start, cancel and repeat handlers, so subclasses only have to
 * implement onAnimationEnd.
 */
package app.core2;

import com.nineoldandroids.animation.Animator;

public abstract class Callback2 implements Animator.AnimatorListener {
    @Override
    public void onAnimationStart(Animator itemViewHolder) {
    }

    @Override
    public void onAnimationCancel(Animator itemViewHolder) {
    }

    @Override
    public void onAnimationRepeat(Animator itemViewHolder) {
    }
}
