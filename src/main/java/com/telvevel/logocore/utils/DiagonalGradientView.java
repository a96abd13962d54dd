package com.telvevel.logocore.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * A triangle filled with a linear gradient between two colours (a coloured half of the match
 * screen). The gradient runs from the first point to the third.
 */
public class DiagonalGradientView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public DiagonalGradientView(Context context) {
        this(context, null);
    }

    public DiagonalGradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGradient(Point a, Point b, Point c, int colorStart, int colorEnd) {
        // Reset first, so each call replaces the triangle instead of adding to it.
        path.reset();
        path.moveTo(a.x, a.y);
        path.lineTo(b.x, b.y);
        path.lineTo(c.x, c.y);
        path.close();
        // The gradient axis runs from a to c; b only shapes the triangle. CLAMP carries the end
        // colours past that segment.
        paint.setShader(new LinearGradient(a.x, a.y, c.x, c.y, colorStart, colorEnd, Shader.TileMode.CLAMP));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Until setGradient is called, the path is empty and nothing is drawn.
        canvas.drawPath(path, paint);
    }
}
