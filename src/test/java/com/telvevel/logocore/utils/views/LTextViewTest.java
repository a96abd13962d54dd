package com.telvevel.logocore.utils.views;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.context.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The L* views shift their content while pressed and can space their letters. */
@RunWith(RobolectricTestRunner.class)
public class LTextViewTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A press that a focus loss interrupts (a dialog or overlay comes up) still puts the content
     * back, and a change made meanwhile holds.
     */
    @Test
    public void pressInterruptedByAFocusLossPutsTheContentBack() {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.offsetTop, "6px").build();
        LTextView text = new LTextView(context, attrs);
        for (View view : new View[] {text, new LButton(context, attrs)}) {
            view.setPadding(1, 2, 3, 4);
            view.setPressed(true);
            assertEquals(8, view.getPaddingTop());
            view.onWindowFocusChanged(false);
            view.setPressed(false);
            assertEquals(2, view.getPaddingTop());
        }

        text.setPaddingEnabled(false);
        text.onWindowFocusChanged(true);
        text.setPressed(true);
        assertEquals(2, text.getPaddingTop());
    }

    @Test
    public void spacedTextIsClearedByNull() {
        LTextView text = new LTextView(context, Robolectric.buildAttributeSet().addAttribute(R.attr.textScaleX, "0.25").build());
        text.setText("AB");
        assertEquals("A\u00A0B", text.getText().toString());
        text.setText(null);
        assertEquals("", text.getText().toString());
    }
}
