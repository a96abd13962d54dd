/*
 * Abstract template for a one-button info dialog with an optional header image. It is built on
 * BaseDialog directly, without QueuedDialogFragment's queuing. Subclasses supply the title and may
 * override the image, subtitle, content layout, button label and click action. onCreateView
 * inflates the chosen layout, fills the content stub, sets the title, image and subtitle, and
 * wires the button to dismiss the dialog and then call onButtonClicked.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvevel.logocore.utils.views.LTextView;

import app.context.PrimaryResourceIds;
import app.context.ResourceIds;
import app.context.SecondaryResourceIds;
import app.core2.Strings;

public abstract class InfoDialogFragment extends BaseDialog {

    public abstract String getTitleText();

    /**
     * Any nonzero image resource picks the image variant of the layout; the default 0 means no
     * image, so the plain info layout is used.
     */
    public int getLayoutRes() {
        if(getImageRes() != 0) {
            return PrimaryResourceIds.infoDialogWithImage;
        }

        return PrimaryResourceIds.infoDialog;
    }

    public int getExtraLayoutRes() { return PrimaryResourceIds.defaultContent; }

    /**
     * 0 is the no-image value that both getLayoutRes and onCreateView check for.
     */
    public int getImageRes() { return 0; }

    public String getSubtitleText() { return null; }

    public String getButtonText() { return Strings.getString(SecondaryResourceIds.defaultButton); }

    public void onButtonClicked() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // create view
        View view = inflater.inflate(getLayoutRes(), container, false);

        // setup layout stubs
        ViewStub stub = (ViewStub)view.findViewById(ResourceIds.contentStub);
        stub.setLayoutResource(getExtraLayoutRes());
        stub.inflate();

        // set title text
        TextView titleView = view.findViewById(ResourceIds.title);
        titleView.setText(getTitleText());

        // set image
        ImageView imageView = (ImageView)view.findViewById(ResourceIds.headerImage);
        int imageRes = getImageRes();
        // The null check lets a subclass return a layout from getLayoutRes that has no header
        // image view.
        if(imageRes != 0 && imageView != null) {
            imageView.setImageResource(imageRes);
        }

        // set subtitle text
        TextView subtitleView = (TextView)view.findViewById(ResourceIds.subtitle);
        String subtitleText = getSubtitleText();
        if(subtitleView != null && subtitleText != null) {
            subtitleView.setText(subtitleText);
        }

        // apply button click listener
        LTextView buttonText = (LTextView)view.findViewById(ResourceIds.actionButton);
        buttonText.setText(getButtonText());

        InfoDialogFragment self = this;
        // The order matches ActionDialogFragment: dismiss with state loss allowed, then run the
        // subclass action.
        buttonText.setOnClickListener(view1 -> {
            self.dismissAllowingStateLoss();
            self.onButtonClicked();
        });

        return view;
    }
}
