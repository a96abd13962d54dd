/*
 * Template for dialogs made of a title, an optional image, text content and an optional action
 * button. onCreateView makes the dialog cancelable and picks the layout by whether getImageResId
 * is non-zero. It then inflates the subclass's stub layout into the content stub, binds the title,
 * image, content text and close button, and finally shows or hides the button container according
 * to showButton. The views are looked up once and kept in protected fields, so revealButton and
 * subclasses can use them later.
 */
package app.dialogs;

import app.core2.Strings;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import com.telvevel.logocore.utils.views.LButton;
import com.telvevel.logocore.utils.views.LTextView;

public abstract class ContentDialog extends BaseDialog {
    protected LButton actionButton;
    protected LTextView contentView;
    protected ImageView imageView2;
    protected LTextView titleView4;
    protected View rootView;

    /**
     * Layout inflated into the content stub; returning 0 leaves the stub uninflated.
     */
    public abstract int getStubLayoutResId();

    /**
     * Null leaves the content view's text as it was inflated.
     */
    public String getContentText() {
        return null;
    }

    public abstract String getTitleText();

    public abstract boolean showButton();

    public String getButtonText() {
        return app.core2.Strings.getString(app.context.SecondaryResourceIds.defaultButton);
    }

    /**
     * A non-zero id switches getLayoutResId to the image layout and sets the image; 0 means no
     * image.
     */
    public int getImageResId() {
        return 0;
    }

    public int getLayoutResId() {
        return getImageResId() != 0 ? app.context.PrimaryResourceIds.dialogContentWithImage : app.context.PrimaryResourceIds.dialogContent;
    }

    /**
     * Can be called again after onCreateView to refresh the text; does nothing before the content
     * view is found or when the text is null.
     */
    public void bindContentText() {
        final String contentText = getContentText();

        if (contentView != null && contentText != null)
            contentView.setText(contentText);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final ContentDialog dlg = this;

        // Overrides the non-cancelable default from BaseDialog.onCreateView, which must run first
        // because it fills `dialog`.
        dialog.setCanceledOnTouchOutside(true);
        setCancelable(true); // assume true unless overridden

        rootView = inflater.inflate(getLayoutResId(), container, false);
        ViewStub stub = (ViewStub) rootView.findViewById(app.context.ResourceIds.contentStub);

        // The stub is inflated before the lookups below, so views it adds can be found by them.
        if (stub != null && getStubLayoutResId() != 0) {
            stub.setLayoutResource(getStubLayoutResId());
            stub.inflate();
        }

        // The title view is required; a layout without titleText throws here.
        titleView4 = (LTextView) rootView.findViewById(app.context.ResourceIds.titleText);
        titleView4.setText(getTitleText());

        imageView2 = (ImageView) rootView.findViewById(app.context.ResourceIds.dialogImage);
        final int imageResId = getImageResId();
        if (imageResId != 0 && imageView2 != null) {
            imageView2.setImageResource(imageResId);
        }

        contentView = (LTextView) rootView.findViewById(app.context.ResourceIds.contentText);
        bindContentText();

        View.OnClickListener clickListener = (v) -> {
            // close button dismisses the dialog
            dlg.dismissAllowingStateLoss();
        };
        // Every layout used here must contain closeButton, or setting the listener throws.
        rootView.findViewById(app.context.ResourceIds.closeButton).setOnClickListener(clickListener);

        View buttonContainer = rootView.findViewById(app.context.ResourceIds.buttonContainer);
        actionButton = (LButton) rootView.findViewById(app.context.ResourceIds.actionButton);

        // If either view is missing, the button is neither shown nor hidden and keeps its layout
        // default.
        if (buttonContainer != null && actionButton != null) {
            if (showButton()) {
                revealButton();
            } else {
                // don't show the button
                buttonContainer.setVisibility(View.GONE);
            }
        }

        return rootView;
    }

    /** Shows the button container and wires the action button (also later, once it is due). */
    protected void revealButton() {
        // The container is looked up again because it is not kept in a field; this needs rootView
        // from onCreateView.
        View buttonContainer = rootView.findViewById(app.context.ResourceIds.buttonContainer);
        if (buttonContainer == null || actionButton == null) {
            return;
        }
        buttonContainer.setVisibility(View.VISIBLE);
        // the action button does not dismiss the dialog by itself
        actionButton.setOnClickListener(v -> onActionClicked());
        actionButton.setText(getButtonText());
    }

    /**
     * The default does nothing, and because the button never dismisses the dialog, overrides must
     * dismiss it themselves if needed.
     */
    public void onActionClicked() {
    }
}
