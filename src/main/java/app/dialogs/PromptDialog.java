/*
 * Base for two-button prompt dialogs. Subclasses must supply a title and the positive action, and
 * can override the texts, image, compact flag, content stub layout and negative action.
 * onCreateView picks a layout, fills a stub with the content layout, binds the title, optional
 * body and image, and wires both buttons. Each button runs its hook and then dismisses.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.context.PrimaryResourceIds;
import app.context.ResourceIds;
import app.context.SecondaryResourceIds;
import app.core2.Strings;

public abstract class PromptDialog extends BaseDialog {

    public boolean isCompactLayout() {
        return false;
    }

    public String getNegativeText() {
        return Strings.getString(SecondaryResourceIds.textNegative);
    }

    public String getPositiveText() {
        return Strings.getString(SecondaryResourceIds.textPositive);
    }

    public abstract String getTitleText();

    /**
     * Returning null leaves the body view's text as it is in the layout.
     */
    public String getBodyText() {
        return null;
    }

    /**
     * 0 means no image. A nonzero value also forces the image layout in getLayoutRes.
     */
    public int getImageRes() {
        return 0;
    }

    public int getContentLayoutRes() {
        return PrimaryResourceIds.layoutContentDefault;
    }

    public abstract void onPositiveClicked();

    /**
     * Does nothing by default; the negative button still dismisses.
     */
    public void onNegativeClicked() {
    }

    /**
     * The image check comes first, so a prompt with both an image and the compact flag gets the
     * image layout. With no image, the compact flag picks the compact layout, else the default
     * one.
     */
    public int getLayoutRes() {
        int layoutRes;
        if (getImageRes() != 0) {
            layoutRes = PrimaryResourceIds.layoutWithImage;
        } else {
            if (isCompactLayout()) {
                layoutRes = PrimaryResourceIds.layoutCompact;
            } else {
                layoutRes = PrimaryResourceIds.layoutDefault;
            }
        }
        return layoutRes;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(getLayoutRes(), container, false);
        // Every layout getLayoutRes can return is expected to contain this stub; inflating it
        // replaces the stub with the content layout.
        ViewStub stub = view.findViewById(ResourceIds.contentStub);
        stub.setLayoutResource(getContentLayoutRes());
        stub.inflate();
        TextView title = view.findViewById(ResourceIds.dialogTitle);
        title.setText(getTitleText());
        TextView body = view.findViewById(ResourceIds.dialogMessage);
        String bodyText = getBodyText();
        // The body view is optional in the layout, and a null text is skipped.
        if (body != null && bodyText != null) {
            body.setText(bodyText);
        }
        ImageView image = view.findViewById(ResourceIds.dialogImage);
        int res = getImageRes();
        if (res != 0) {
            // A layout without an image view just drops the image.
            if (image != null) {
                image.setImageResource(res);
            }
        }
        Button positive = view.findViewById(ResourceIds.positiveButton);
        PromptDialog self = this;
        // The hook runs before the dismiss, so it still has the fragment's activity and arguments.
        positive.setOnClickListener((View v) -> {
            self.onPositiveClicked();
            self.dismissAllowingStateLoss();
        });
        positive.setText(getPositiveText());
        Button negative = view.findViewById(ResourceIds.negativeButton);
        negative.setOnClickListener((View v) -> {
            self.onNegativeClicked();
            self.dismissAllowingStateLoss();
        });
        negative.setText(getNegativeText());
        return view;
    }
}
