/*
 * Models one slot of an answer row, built from one character of the expected answer. Punctuation,
 * spaces, dashes and revealed hints become fixed slots that show their own character, and the rest
 * are editable and start empty. setVal fills an editable slot from a KeyboardKey and hides that
 * key. A click on the slot runs clearVal, which empties it and shows the key again. checkHint
 * locks the slot once the helper reports a hint there, and setView builds a fresh view from the
 * current flags.
 */
package com.telvevel.logocore.models.keyboard;

import app.core.KeyboardHelper;

import app.core2.SimpleAnimationListener;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import app.context.PrimaryResourceIds;

public class AnswerKey implements View.OnClickListener {

    public boolean isFilledHint;
    public int pos;
    /**
     * ch is the expected character at index pos; val is what the slot currently shows, a blank
     * space while an editable slot is empty.
     */
    public char ch, val;
    public View view;
    public KeyboardKey keyboardKey;
    public boolean isEditable, isPunc, isSpace, isDash, isFilled ;

    private KeyboardHelper keyboardHelper;

    public AnswerKey(Context context, int pos, char ch, KeyboardHelper keyboardHelper) {
        this.keyboardHelper = keyboardHelper;
        this.ch = ch;
        this.pos = pos;
        val = ' ';
        this.isPunc = keyboardHelper.isPunctuation(ch);
        this.isSpace = keyboardHelper.isSpace(ch);
        this.isDash = keyboardHelper.isDash(ch);
        this.isFilledHint = keyboardHelper.isHintAt(pos, ch);

        isEditable = !isPunc && !isSpace && !isDash && !isFilledHint;
        // val is still a space here, so isFilled is just !isEditable; for example a dash gives
        // isDash true, isEditable false, isFilled true and val '-'.
        isFilled = (!isEditable || val!=' ');
        if (isFilled) {
            val = ch;
        }

        setView(context);

    }

    @Override
    public String toString() {
        return "Pos: "+pos+" / Char: "+ch+" / Val: "+val+" / isPunc: "+isPunc+" / isSpace: "+isSpace+" / isDash: "+isDash+" / isEditable: "+isEditable+" / isFilled: "+isFilled+" / isFilledHint: "+isFilledHint;
    }

    public boolean checkHint(Context context) {
        boolean wasFilledHint = isFilledHint;
        isFilledHint = keyboardHelper.isHintAt(pos, ch);

        // Acts only on a change from no hint to hint; if the helper stops reporting a hint, the
        // slot keeps its current state.
        if (isFilledHint && isFilledHint != wasFilledHint) {
            isEditable = false;
            val = ch;
            isFilled = true;
            setHintKeyboardKey();
            setView(context);
        }

        return isFilledHint;
    }

    private void setHintKeyboardKey(){

        // A letter already placed here goes back to the keyboard before the hint takes a key of
        // its own; when useHint returns null, no key is hidden.
        if (keyboardKey!= null){
            keyboardKey.getView().setVisibility(View.VISIBLE);
        }

        keyboardKey = keyboardHelper.useHint(ch);

        if (keyboardKey!= null){
            keyboardKey.getView().setVisibility(View.INVISIBLE);
            keyboardKey.animateOut(200, 10);
        }

    }

    public void animateIn(int duration, int delay) {
        // Space slots have no view, and animation is skipped entirely while the helper's animating
        // flag is off.
        if (this.view == null || !keyboardHelper.animating)
            return;

        Animation a = new ScaleAnimation(0,1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        a.setStartOffset(delay);
        a.setDuration(duration);
        a.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation anim) {
                view.clearAnimation();
            }
        });

        view.startAnimation(a);
    }

    public void clearVal() {
        // Fixed and empty slots ignore the call. The key is made visible so its grow-in from zero
        // scale can be seen, and the emptied slot stops taking clicks.
        if (isEditable && isFilled) {
            val = ' ';
            isFilled = false;
            keyboardKey.getView().setVisibility(View.VISIBLE);
            keyboardKey.animateIn(200, 10);
            keyboardHelper.settings.showEmptyAnswer(view);
            view.setClickable(false);
        }
    }

    @Override
    public void onClick(View v) {
        clearVal();
    }

    public void setVal(char val, KeyboardKey keyboardKey) {
        // A filled slot is never overwritten and must be cleared first; the key is remembered so
        // clearVal can bring it back.
        if (isEditable && !isFilled) {
            this.val = val;
            isFilled = true;
            this.keyboardKey = keyboardKey;

            this.keyboardKey.getView().setVisibility(View.INVISIBLE);
            this.keyboardKey.animateOut(200, 10);

            keyboardHelper.settings.showAnswerValue(view, this.val);
            view.setOnClickListener(this);
            view.setClickable(true);
        }
    }

    /* Setup layout for view based on keys contents */
    public void setView(Context context) {
        // Punctuation is tested before the hint flag, so a punctuation slot always gets the
        // punctuation layout.
        if (this.isPunc) {
            View v = View.inflate(context, PrimaryResourceIds.LAYOUT_PUNCTUATION_KEY, null);
            v.setClickable(false);

            keyboardHelper.settings.bindAnswerKey(v, this.val, keyboardHelper.answerDims);
            this.view = v;
        } else if (this.isFilledHint) {
            View v = View.inflate(context, PrimaryResourceIds.LAYOUT_FILLED_HINT_KEY, null);
            v.setClickable(false);

            keyboardHelper.settings.bindAnswerKey(v, this.val, keyboardHelper.answerDims);
            this.view = v;
        } else if (this.isSpace) {
            // Space slots get no view and no id, so callers must expect a null view.
            this.view = null;
        } else {
            View v = View.inflate(context, PrimaryResourceIds.LAYOUT_ANSWER_KEY, null);
            v.setOnClickListener(this);

            if (this.isFilled) {
                v.setClickable(true);
                keyboardHelper.settings.bindAnswerKey(v, this.val, keyboardHelper.answerDims);
            } else {
                v.setClickable(false);
                keyboardHelper.settings.bindAnswerKey(v, (char)0, keyboardHelper.answerDims);
            }
            this.view = v;
        }

        if (this.view != null) {
            // Each built view takes the next value of the shared static counter, so rebuilding a
            // slot in checkHint uses up a fresh id.
            this.view.setId(KeyboardHelper.BASE_ID++);
        }

    }

}
