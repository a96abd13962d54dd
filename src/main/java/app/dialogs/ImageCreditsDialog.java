/*
 * Lists image attributions as HTML in a cancelable dialog. newInstance stores the credit list and
 * a solved flag in the arguments. onCreateView reads them back, writes a bold "Image n:" heading
 * and the attribution text for each credit, and closes the dialog when the close button is
 * pressed.
 */
package app.dialogs;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvevel.logocore.models.types.ImageCredits;

import java.util.ArrayList;

public class ImageCreditsDialog extends BaseDialog {
    public static ImageCreditsDialog newInstance(ArrayList<ImageCredits> credits, boolean isLogoSolved) {
        Bundle b = new Bundle();
        b.putSerializable("image_credits", credits);
        b.putBoolean("isLogoSolved", isLogoSolved);
        ImageCreditsDialog dlg = new ImageCreditsDialog();
        dlg.setArguments(b);

        return dlg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // BaseDialog runs first to set window features; its non-cancelable default is then
        // overridden below.
        super.onCreateView(inflater, container, savedInstanceState);
        ArrayList<ImageCredits> imageCredits = null;
        if (getArguments() != null) {
            imageCredits = (ArrayList<ImageCredits>) getArguments().getSerializable("image_credits");
        }
        boolean isLogoSolved = false;
        if (getArguments() != null) {
            isLogoSolved = getArguments().getBoolean("isLogoSolved");
        }

        getDialog().setCanceledOnTouchOutside(true);
        setCancelable(true);

        View rootView = inflater.inflate(app.context.PrimaryResourceIds.dialogImageCredits, container, false);

        // fill in credits
        TextView title = (TextView) rootView.findViewById(app.context.ResourceIds.creditsText);
        // With no credits the string stays empty, and the length check before fromHtml leaves it
        // unchanged.
        String html = "";
        if (imageCredits != null) {
            for (int i=0; i < imageCredits.size(); ++i) {
                ImageCredits credit = imageCredits.get(i);

                // Numbering starts at 1, so the first credit is "Image 1"; isLogoSolved is passed
                // through to each credit's attribution text.
                html += "<b>Image "+(i+1)+":</b><br>"+credit.getLargeAttributionText(isLogoSolved)+"<br><br>";
            }
        }
        // drop the trailing "<br><br>"
        title.setText(Html.fromHtml(html.length() >= 8 ? html.substring(0, html.length()-8) : html));

        // The layout must contain closeButton, or setting the listener throws.
        rootView.findViewById(app.context.ResourceIds.closeButton).setOnClickListener((v) -> {
            dismissAllowingStateLoss();
        });

        return rootView;
    }
}
