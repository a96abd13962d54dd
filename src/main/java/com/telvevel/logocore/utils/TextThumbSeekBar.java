/*
 * Draws a seek bar that paints its current value as bold white text centred on the thumb. Values
 * run from minValue to maxValue in steps of step and map onto progress 0 to max, where max is
 * (maxValue - minValue) / step. All constructors chain to the three-argument one, which sets up
 * the text paint and max. onDraw lets the base class draw track and thumb first, then turns
 * progress back into a value and draws it at the thumb's position.
 */
package com.telvevel.logocore.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import app.context.DimenRes;

public class TextThumbSeekBar extends AppCompatSeekBar {
    // ============================================
    //  INSTANCE VARIABLES
    // ============================================
    private int step = 1;
    private int maxValue = 10;
    private int minValue = 0;
    private int thumbSize = getResources().getDimensionPixelSize(DimenRes.thumbSize);

    private TextPaint textPaint;
    // ============================================
    //  CONSTRUCTORS
    // ============================================
    public TextThumbSeekBar(Context context) {
        this(context, null);
    }

    public TextThumbSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public TextThumbSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(getResources().getDimensionPixelSize(DimenRes.thumbTextSize));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // With the defaults 0 to 10 in steps of 1 this gives max 10.
        setMax((maxValue - minValue) / step);
    }
    // ============================================
    //  DRAWING
    // ============================================
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Progress 3 with minValue 0 and step 1 shows "3"; with step 5 it would show "15".
        String progressText = String.valueOf(minValue + this.getProgress()*step);

        Rect bounds = new Rect();
        textPaint.getTextBounds(progressText, 0, progressText.length(), bounds);

        int left = this.getPaddingLeft() - this.getThumbOffset();
        int right = this.getPaddingRight() - this.getThumbOffset();
        int dif = this.getWidth() - left - right;

        // Centre the text on the thumb, correcting for the thumb width at both ends of the track
        float percent = (float) this.getProgress() / this.getMax();
        // With thumbSize 40 the text shifts by +20 at percent 0 and by -20 at percent 1, keeping
        // it over the thumb at both ends.
        float x = left + dif * percent + thumbSize * (0.5F - percent);

        // Adding half the text height to the view's vertical middle places the baseline so the
        // glyphs sit centred.
        canvas.drawText(progressText, x, (this.getHeight() / 2.0F) + (bounds.height() / 2.0F), textPaint);
    }
}
