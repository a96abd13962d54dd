/*
 * Abstract template for a one-button dialog that is shown through QueuedDialogFragment. Subclasses
 * must supply the title and may override the layout, the content inflated into the stub, the
 * subtitle, the button label and the click action. onCreate applies the action-dialog style.
 * onCreateView then inflates the layout, fills the stub, sets the texts and wires the button to
 * dismiss the dialog before calling onButtonClicked.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.telvevel.logocore.utils.views.LTextView;

import app.context.PrimaryResourceIds;
import app.context.ResourceIds;
import app.context.SecondaryResourceIds;
import app.context.StyleIds;
import app.core2.Strings;

public abstract class ActionDialogFragment extends QueuedDialogFragment {

    public abstract String getTitleText();

    /**
     * The layout must contain views with the ids contentStub, title and actionButton, because
     * onCreateView uses them without null checks; the subtitle view is optional.
     */
    public int getLayoutRes() {
        return PrimaryResourceIds.infoDialog;
    }

    public int getExtraLayoutRes() { return PrimaryResourceIds.defaultContent; }

    public String getSubtitleText() { return null; }

    public String getButtonText() { return Strings.getString(SecondaryResourceIds.defaultButton); }

    public void onButtonClicked() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate because a DialogFragment's style only takes effect if it is
        // set before the dialog is created.
        setStyle(STYLE_NORMAL, StyleIds.actionDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // create view
        View view = inflater.inflate(getLayoutRes(), container, false);

        // setup layout stubs
        ViewStub stub = (ViewStub)view.findViewById(ResourceIds.contentStub);
        // The stub's layout resource has to be set before inflate, and the stub is replaced by
        // that layout once it is inflated.
        stub.setLayoutResource(getExtraLayoutRes());
        stub.inflate();

        // set title text
        TextView titleView = view.findViewById(ResourceIds.title);
        titleView.setText(getTitleText());

        // set subtitle text
        TextView subtitleView = (TextView)view.findViewById(ResourceIds.subtitle);
        String subtitleText = getSubtitleText();
        // The subtitle is left untouched when the layout has no subtitle view or the subclass
        // keeps the default null text.
        if(subtitleView != null && subtitleText != null) {
            subtitleView.setText(subtitleText);
        }

        // apply button click listener
        LTextView buttonText = (LTextView)view.findViewById(ResourceIds.actionButton);
        buttonText.setText(getButtonText());

        ActionDialogFragment self = this;
        // The dismissal is requested first and then the subclass action runs; allowing state loss
        // stops a click that arrives after the activity saved its state from throwing.
        buttonText.setOnClickListener(view1 -> {
            self.dismissAllowingStateLoss();
            self.onButtonClicked();
        });

        return view;
    }
}
