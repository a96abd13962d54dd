package com.telvevel.logocore.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A straight line between two points (the "versus" diagonal of the match screen), which can be
 * drawn growing from its first point to its second.
 */
public class DiagonalView extends View {
    private static final long LINE_DURATION = 400L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int x1, y1, x2, y2;
    /** How much of the line is drawn, 0 to 1. */
    private float progress;
    private ValueAnimator animator;

    public DiagonalView(Context context) {
        this(context, null);
    }

    public DiagonalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(6f);
    }

    /** The line's ends, in pixels. */
    public void setPoints(int x1, int y1, int x2, int y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        invalidate();
    }

    /** Draws the line from its first point to its second, then runs onDone. */
    public void animateLine(final Runnable onDone) {
        if (animator != null) {
            // Cancelling still calls onAnimationEnd, so the previous onDone runs before the new
            // line starts.
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(LINE_DURATION);
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (onDone != null) {
                    onDone.run();
                }
            }
        });
        animator.start();
    }

    /** Clears the drawn line. */
    public void reset() {
        if (animator != null) {
            // Cancelling calls onAnimationEnd, so a pending onDone still runs on reset.
            animator.cancel();
            animator = null;
        }
        // The points stay set; only the drawn part goes back to none.
        progress = 0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn at 0, so a reset view stays blank.
        if (progress > 0f) {
            // The end moves along the line with progress. Example: from (0, 0) to (100, 40) at 0.5
            // it ends at (50, 20).
            canvas.drawLine(x1, y1, x1 + (x2 - x1) * progress, y1 + (y2 - y1) * progress, paint);
        }
    }
}
