/*
 * Models one letter button of the keyboard. Clicks reach onLimitedClick through
 * ThrottledClickListener; it asks the helper to put the letter in the first empty answer slot,
 * notifies the helper's listeners and then calls an optional outside listener. AnswerKey hides and
 * shows this key's view as its letter moves in and out of slots, using animateOut and animateIn.
 */
package com.telvevel.logocore.models.keyboard;

import app.core.KeyboardHelper;

import app.core2.SimpleAnimationListener;
import app.core2.ThrottledClickListener;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import app.context.PrimaryResourceIds;

public class KeyboardKey extends ThrottledClickListener {
    KeyboardHelper keyboardHelper;

    public OnClickListener clickListener;

    public boolean isHint, clickable;
    public View view;

    public static final String TAG = "KeyboardKey";

    public KeyboardKey(Context context, char ch, KeyboardHelper keyboardHelper) {
        clickable = true;
        this.ch = ch;
        this.isHint = false;
        this.keyboardHelper = keyboardHelper;

        // The view is sized from the helper's answerDims, the same dimensions used for answer
        // slots.
        setView(context, keyboardHelper.answerDims, ch);
    }

    public char ch;

    public void animateOut(int duration, int delay){
        // Skipped when there is no view or the helper's animating flag is off; otherwise the view
        // scales from full size to zero around its centre.
        if (this.view == null || !keyboardHelper.animating)
            return;

        Animation a = new ScaleAnimation(1,0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        a.setStartOffset(delay);
        a.setDuration(duration);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                Log.d(TAG, "onAnimationEnd: AnimateIn ended");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        view.startAnimation(a);
    }

    public void animateIn(int duration, int delay) {
        if (this.view == null || !keyboardHelper.animating)
            return;

        Animation a = new ScaleAnimation(0,1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        a.setStartOffset(delay);
        a.setDuration(duration);
        a.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation anim) {
                view.clearAnimation();
                view.invalidate();
            }
        });

        view.startAnimation(a);
    }

    public View getView() {
        return this.view;
    }

    @Override
    public void onLimitedClick(View v) {
        // A click that arrives while this view's scale animation is still running places nothing.
        if (v.getAnimation() != null && !v.getAnimation().hasEnded()) {
            return;
        }

        // Once every slot is filled, nothing happens and the outside listener is not called
        // either.
        if (!keyboardHelper.allFilled(keyboardHelper.answerKeys)) {
            keyboardHelper.fillFirstEmpty(this.ch, this, keyboardHelper.answerKeys);
            keyboardHelper.notifyListeners(keyboardHelper.answerKeys, keyboardHelper.listeners);

            clickable = false;

            if (this.clickListener != null)
                this.clickListener.onClick(v);
        }
    }

    public void setOnClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    /* Create view (based on dimensions & character) */
    public void setView(Context context, KeyDimensions dimensions, char character){
        View v = View.inflate(context, PrimaryResourceIds.LAYOUT_KEYBOARD_KEY, null);
        // Registering this object as the click listener routes taps through the throttling base
        // class to onLimitedClick.
        v.setOnClickListener(this);
        v.setClickable(true);

        keyboardHelper.settings.bindKeyboardKey(v, character, dimensions);

        this.view = v;
    }

}
