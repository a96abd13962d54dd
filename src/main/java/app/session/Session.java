package app.session;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvevel.logocore.models.keyboard.KeyDimensions;

/**
 * The letter-keyboard skin: binds the key views of the answer row and of the keyboard (the key's
 * letter in upper case, or nothing for the character 0, at the key's text size).
 */
public class Session {

    /** Draws an answer slot; {@code (char) 0} is an empty slot. */
    public void bindAnswerKey(View view, char ch, KeyDimensions dims) {
        bindKey(view, ch, dims);
    }

    /** Draws a keyboard key. */
    public void bindKeyboardKey(View view, char ch, KeyDimensions dims) {
        bindKey(view, ch, dims);
    }

    /** Shows a typed letter in a slot. */
    public void showAnswerValue(View view, char ch) {
        TextView text = findText(view);
        if (text != null) {
            text.setText(label(ch));
        }
    }

    /** Clears a slot. */
    public void showEmptyAnswer(View view) {
        showAnswerValue(view, (char) 0);
    }

    private void bindKey(View view, char ch, KeyDimensions dims) {
        TextView text = findText(view);
        if (text != null) {
            text.setText(label(ch));
            // The size is applied in pixels, and only when it is positive. Otherwise the layout's
            // own text size stays.
            if (dims != null && dims.text_size > 0) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, dims.text_size);
            }
        }
    }

    private static String label(char ch) {
        // Character 0 gives an empty label. Any other character is upper-cased, for example 'a'
        // becomes "A".
        return ch == 0 ? "" : String.valueOf(Character.toUpperCase(ch));
    }

    /** The key's label: the view itself or the first TextView inside it. */
    private static TextView findText(View view) {
        // The search is depth-first in child order and returns the first TextView. A view without
        // one yields null, and the callers then draw nothing.
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView text = findText(group.getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
