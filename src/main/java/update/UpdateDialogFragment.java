/*
 * Shows a frameless update prompt whose content comes from a layout holding a title, a message and
 * two buttons. The chained setters only store text and listeners, so they must run before the
 * fragment creates its view. onCreateView then copies them into the inflated views. Each button is
 * shown only when it has text, and the window gets a transparent background.
 */
package update;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import res.Ids;
import res.LayoutIds;
import app.context.StyleIds;

public class UpdateDialogFragment extends DialogFragment
{
    private String
        title,
        message,
        positiveText,
        negativeText;
    private View.OnClickListener
        positiveListener,
        negativeListener;
    private int layoutRes;
    private boolean required;

    /**
     * Zero, the field's default, selects the updateDialog layout.
     */
    public int getLayoutRes() { return this.layoutRes == 0 ? LayoutIds.updateDialog : this.layoutRes; }

    public UpdateDialogFragment setRequired(boolean required)
    {
        this.required = required;
        return this;
    }

    public UpdateDialogFragment setMessage(String message)
    {
        this.message = message;
        return this;
    }

    public UpdateDialogFragment setNegativeButton(String text, View.OnClickListener listener)
    {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public UpdateDialogFragment setPositiveButton(String text, View.OnClickListener listener)
    {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public UpdateDialogFragment setTitle(String title)
    {
        this.title = title;
        return this;
    }

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run in onCreate, before the dialog is built, for the style and theme to apply.
        setStyle(STYLE_NO_FRAME, StyleIds.dialogFragmentStyle);
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        return dialog;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // With attachToRoot true and a non-null container, inflate returns the container, so the
        // lookups below search inside it; with a null container it returns the inflated layout.
        View rootView = inflater.inflate(getLayoutRes(), container, true);

        // The layout must provide all four ids; both button views are used unconditionally below.
        TextView titleView = rootView.findViewById(Ids.title),
                messageView = rootView.findViewById(Ids.message),
                negativeView = rootView.findViewById(Ids.negativeButton),
                okView = rootView.findViewById(Ids.positiveButton);

        // A null title or message leaves whatever text the layout defines.
        if (this.title != null)
            titleView.setText(this.title);

        if (this.message != null)
            messageView.setText(this.message);

        // Visibility follows the text alone: a listener without text leaves its button hidden.
        if (this.positiveText != null)
        {
            okView.setText(this.positiveText);
            okView.setVisibility(View.VISIBLE);
        }
        else
        {
            okView.setVisibility(View.GONE);
        }

        if (this.negativeText != null)
        {
            negativeView.setText(this.negativeText);
            negativeView.setVisibility(View.VISIBLE);
        }
        else
        {
            negativeView.setVisibility(View.GONE);
        }

        if (this.positiveListener != null)
            okView.setOnClickListener(this.positiveListener);

        if (this.negativeListener != null)
            negativeView.setOnClickListener(this.negativeListener);

        return rootView;
    }
}
