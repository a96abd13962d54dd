package com.telvevel.logocore.utils.views;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Text view that shrinks its text in 2px steps down to minTextSize until it fits the laid-out
 * area, and adds "..." when it still does not fit.
 */
public class AutoResizeTextView extends LTextView {

    private boolean needsResize = false;
    private boolean addEllipsis = true;
    /**
     * Read while the superclass constructor is still running, so it holds the size in effect
     * before XML attributes are applied; the setTextSize overrides replace it later.
     */
    private float originalTextSize = getTextSize();
    private float maxTextSize = 0;
    // Minimum text size for this text view
    private float minTextSize = 8.0f;
    private float lineSpacingMultiplier = 1.0f;
    private float lineSpacingExtra = 0.0f;

    public AutoResizeTextView(final Context context, final AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    private int measureTextHeight(
        final CharSequence text,
        final TextPaint textPaint,
        final int width,
        final float textSize) {
        // Copied so that changing the size for a trial measurement leaves the view's own paint
        // untouched.
        final TextPaint paint = new TextPaint(textPaint);
        paint.setTextSize(textSize);

        final StaticLayout staticLayout =
            new StaticLayout(
                text,
                paint,
                width,
                Layout.Alignment.ALIGN_NORMAL,
                this.lineSpacingMultiplier,
                this.lineSpacingExtra,
                true);
        return staticLayout.getHeight();
    }

    public void resetTextSize() {
        if (this.originalTextSize > 0) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.originalTextSize);
            this.maxTextSize = this.originalTextSize;
        }
    }

    /**
     * Widths and heights are in pixels after compound padding is removed. Empty text, a
     * non-positive size, or an originalTextSize of zero leaves the text unchanged.
     */
    public void autofit(final int inputWidth, final int inputHeight) {
        final CharSequence originalText = getText();

        // Do not resize if the view does not have dimensions or there is no
        // text
        // or if originalTextSize has not been initialized
        if (originalText == null
            || originalText.length() == 0
            || inputHeight <= 0
            || inputWidth <= 0
            || this.originalTextSize == 0) {
            return;
        }

        CharSequence text = originalText;
        if (getTransformationMethod() != null) {
            text = getTransformationMethod().getTransformation(originalText, this);
        }

        // Get the text view's paint object
        final TextPaint textPaint = getPaint();

        // Store the current text size
        float targetTextSize = textPaint.getTextSize();

        if (this.maxTextSize > 0) {
            // Because resetTextSize sets maxTextSize to originalTextSize, this usually resolves to
            // originalTextSize.
            targetTextSize = Math.min(this.originalTextSize, this.maxTextSize);
        }
        else {
            targetTextSize = this.originalTextSize;
        }

        // If there is a max text size set, use the lesser of that and the
        // default text size

        int textHeight = measureTextHeight(text, textPaint, inputWidth, targetTextSize);

        // Until we either fit within our text view or we had reached our min
        // text size, incrementally try smaller sizes
        while ((textHeight > inputHeight) && (targetTextSize > this.minTextSize)) {
            // Clamped so the loop always stops exactly at minTextSize, which the ellipsis check
            // below compares against with ==.
            targetTextSize = Math.max(targetTextSize - 2, this.minTextSize);
            textHeight = measureTextHeight(text, textPaint, inputWidth, targetTextSize);
        }

        // If we had reached our minimum text size and still don't fit, append
        // an ellipsis
        if (this.addEllipsis && (targetTextSize == this.minTextSize)
            && (textHeight > inputHeight)) {
            // Measure using a static layout
            final TextPaint paint = new TextPaint(textPaint);
            final StaticLayout staticLayout =
                new StaticLayout(
                    text,
                    paint,
                    inputWidth,
                    Layout.Alignment.ALIGN_NORMAL,
                    this.lineSpacingMultiplier,
                    this.lineSpacingExtra,
                    false);

            // Dig into the StaticLayout to find where the text will no longer
            // fit
            final int lines = staticLayout.getLineCount();
            if (lines > 0) {
                // This is the last line that fits entirely above inputHeight; when even the first
                // line does not fit, the text is cleared.
                final int lastLine = staticLayout.getLineForVertical(inputHeight) - 1;
                if (lastLine < 0) {
                    setText("");
                }
                else {
                    final int start = staticLayout.getLineStart(lastLine);
                    int end = staticLayout.getLineEnd(lastLine);
                    float lineWidth = staticLayout.getLineWidth(lastLine);
                    final float ellipseWidth = textPaint.measureText("...");

                    // Trim characters off until we have enough room to draw the
                    // ellipsis
                    while (inputWidth < lineWidth + ellipseWidth) {
                        lineWidth = textPaint.measureText(
                            text.subSequence(start, --end + 1).toString());
                    }
                    setText(text.subSequence(0, end) + "...");
                }
            }
        }

        // Apply the fitted size and the current line spacing
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
        setLineSpacing(this.lineSpacingExtra, this.lineSpacingMultiplier);

        // Reset force resize flag
        this.needsResize = false;
    }

    // Override the set text size to update our internal reference values
    @Override
    public void setTextSize(final float size) {
        super.setTextSize(size);
        this.originalTextSize = getTextSize();
    }

    // Override the set text size to update our internal reference values
    @Override
    public void setTextSize(final int unit, final float size) {
        super.setTextSize(unit, size);
        this.originalTextSize = getTextSize();
    }

    // Override the set line spacing to update our internal reference values
    @Override
    public void setLineSpacing(final float extra, final float multiplier) {
        super.setLineSpacing(extra, multiplier);
        this.lineSpacingMultiplier = multiplier;
        this.lineSpacingExtra = extra;
    }

    // Text changed: flag a resize and restore the original text size
    @Override
    protected void onTextChanged(
        final CharSequence text,
        final int start,
        final int before,
        final int after) {
        // setText inside autofit also lands here, which raises needsResize again and restores the
        // original size before the fitted size is applied.
        this.needsResize = true;
        resetTextSize();
    }

    // Custom size changed event to trigger a resize
    @Override
    protected void onSizeChanged(
        final int width,
        final int height,
        final int oldWidth,
        final int oldHeight) {
        if ((width != oldWidth) || (height != oldHeight)) {
            this.needsResize = true;
        }
    }

    // Override layout
    @Override
    protected void onLayout(
        final boolean changed,
        final int left,
        final int top,
        final int right,
        final int bottom) {
        // The fit runs before super.onLayout, so the size that is laid out is already the fitted
        // one.
        if (changed || this.needsResize) {
            final int widthLimit =
                (right - left) - getCompoundPaddingLeft() - getCompoundPaddingRight();
            final int heightLimit =
                (bottom - top) - getCompoundPaddingBottom() - getCompoundPaddingTop();
            autofit(widthLimit, heightLimit);
        }

        super.onLayout(changed, left, top, right, bottom);
    }
}
