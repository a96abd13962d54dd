/*
 * Tells the user the session has expired and offers to sign in again through the provider named by
 * the "via" argument. newInstance stores that argument. onCreateView shows the matching button,
 * wires it to the host activity's LoginPresenter and dismisses the dialog on click. The Google
 * button is hidden whenever Google login is disabled in config.
 */
package app.dialogs;

import app.core.LoginPresenter;

import app.core2.AppUtils;
import app.core2.Strings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.utils.views.LButton;

import app.context.AppContext;
import app.context.PrimaryResourceIds;
import app.context.DrawableIds;
import app.context.ResourceIds;
import app.context.SecondaryResourceIds;

public class SessionExpiredDialog extends ContentDialog {

    public SessionExpiredDialog() {
    }

    /**
     * Returns null when the host activity does not implement LoginPresenter.PresenterHolder; the
     * click handlers then only dismiss the dialog.
     */
    private LoginPresenter getLoginHost() {
        if (getActivity() instanceof LoginPresenter.PresenterHolder) {
            return ((LoginPresenter.PresenterHolder) getActivity()).getPresenter();
        }
        return null;
    }

    /**
     * Only "google" and "facebook" select a button. For any other value, neither button's
     * visibility or listener is changed here, so the layout defaults apply.
     */
    public static SessionExpiredDialog newInstance(String via) {
        SessionExpiredDialog sessionFragment = new SessionExpiredDialog();
        Bundle bundle = new Bundle();
        bundle.putString("via", via);
        sessionFragment.setArguments(bundle);
        return sessionFragment;
    }

    @Override
    public int getStubLayoutResId() {
        return PrimaryResourceIds.sessionExpiredLayout;
    }

    @Override
    public String getTitleText() {
        return Strings.getString(SecondaryResourceIds.sessionExpiredTitle);
    }

    @Override
    public boolean showButton() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        View fbButton = rootView.findViewById(ResourceIds.facebookButton);
        View googleButton = rootView.findViewById(ResourceIds.googleButton);
        // The presenter is looked up once, at view creation, and captured by the click listeners.
        LoginPresenter loginHost = getLoginHost();
        String via = getArguments() != null ? getArguments().getString("via") : null;
        // via is null when the dialog was created without arguments, so equals is called on the
        // literals.
        if ("google".equals(via)) {
            googleButton.setVisibility(View.VISIBLE);
            googleButton.setOnClickListener(v -> {
                if (loginHost != null) {
                    loginHost.onAuthToken("session_expired_screen");
                }
                dismissAllowingStateLoss();
            });
            // The view with the Google button id must be an LButton for this cast to succeed.
            AppUtils.setButtonIcon(AppContext.getContext(), DrawableIds.googleIcon, "left", (LButton) googleButton);

            fbButton.setVisibility(View.GONE);
        } else if ("facebook".equals(via)) {
            fbButton.setVisibility(View.VISIBLE);
            fbButton.setOnClickListener(v -> {
                if (loginHost != null) {
                    loginHost.requestSignIn("session_expired_screen");
                }
                dismissAllowingStateLoss();
            });
            AppUtils.setButtonIcon(AppContext.getContext(), DrawableIds.facebookIcon, "left", (LButton) fbButton);

            googleButton.setVisibility(View.GONE);
        }
        // This runs after the via branch, so a disabled Google login hides the button even for a
        // "google" via, leaving neither sign-in button shown.
        if (!ConfigManager.getInstance().isGoogleLoginEnabled()) {
            googleButton.setVisibility(View.GONE);
        }
        return rootView;
    }
}
