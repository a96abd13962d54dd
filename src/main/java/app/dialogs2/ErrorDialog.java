/*
 * Builds a non-cancelable error dialog that must sit under an MPPlayFragment parent. onCreate
 * picks the theme, and onCreateDialog makes a back press close the dialog and finish the hosting
 * activity. onCreateView inflates the layout, loads three images and wires two views back to the
 * parent fragment held in callback: one starts Facebook login and the other starts guest play.
 */
package app.dialogs2;

import app.context.DimenRes;
import app.context.DrawableIds;
import app.context.PrimaryResourceIds;
import app.context.ResourceIds;
import app.context.StyleIds;
import app.core2.AppUtils;
import app.core2.Strings;
import app.dialogs.BaseDialog;
import app.matches.MPPlayFragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvevel.logocore.utils.views.LButton;
import com.telvevel.logocore.utils.views.LImageView;
import com.telvevel.logocore.utils.views.LTextView;

public class ErrorDialog extends BaseDialog {
    /**
     * Parent fragment, cast and stored in onCreateView; both click handlers call it, so a parent
     * of another type makes that cast throw.
     */
    private MPPlayFragment callback;

    public ErrorDialog() {
        super();
    }

    public static ErrorDialog newInstance() {
        ErrorDialog frag = new ErrorDialog();
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs in onCreate, before onCreateDialog reads getTheme(), so the Dialog is built with
        // the chosen theme.
        setStyle(STYLE_NORMAL, StyleIds.dialogTheme);
        setThemeResId(StyleIds.errorDialogStyle);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                // Dismisses with state loss allowed, then finishes the activity, so back leaves
                // the whole screen rather than only closing the dialog.
                ErrorDialog.this.dismissAllowingStateLoss();
                ErrorDialog.this.getActivity().finish();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setDialogCancelable(false);

        callback = ((MPPlayFragment) getParentFragment());

        View rootView = inflater.inflate(PrimaryResourceIds.errorDialog, container, false);

        LImageView closeButton = (LImageView) rootView.findViewById(ResourceIds.errorBannerImage);
        if(closeButton != null) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("drawable://" + DrawableIds.errorBanner, closeButton);
        }

        LImageView errorGlyph = (LImageView) rootView.findViewById(ResourceIds.errorGlyphImage);
        if(errorGlyph != null) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("drawable://" + DrawableIds.errorGlyph, errorGlyph);
        }

        ImageView errorSymbol = (LImageView) rootView.findViewById(ResourceIds.errorSymbolImage);
        if(errorSymbol != null) {
            errorSymbol.setImageResource(DrawableIds.errorSymbol);
        }

        // Unlike the images, this view and the text view below are not null-checked, so the layout
        // must contain them.
        LButton quitButton = (LButton)rootView.findViewById(ResourceIds.facebookLoginButton);
        AppUtils.setCompoundDrawableSize(quitButton, (int)Strings.getDimension(DimenRes.buttonIconPadding), 0);
        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.loginWithFacebook();
            }
        });

        LTextView retry = (LTextView) rootView.findViewById(ResourceIds.playAsGuestText);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.playAsGuest();
            }
        });


        return rootView;
    }
}
