/*
 * Presents a non-cancelable login prompt under an MPPlayFragment parent, with title and message
 * from string resources and four actions: close, guest play, Facebook login and an inline Google
 * link. The last three call back into that parent. Guest and Facebook clicks also log a login
 * analytics event with a prefilled parameter map, and a guest click also sets a channel attribute
 * on the host's A/B test listener. Close and back press share one path: dismiss, then ask the
 * hosting BaseActivity to go back.
 */
package app.dialogs2;

import app.context.DrawableIds;
import app.context.PrimaryResourceIds;
import app.context.ResourceIds;
import app.context.SecondaryResourceIds;
import app.context.StyleIds;
import app.core2.AppUtils;
import app.core2.Strings;
import app.dialogs.BaseDialog;
import app.matches.MPPlayFragment;
import app.ui.BaseActivity;

import app.analytics.Analytics;
import app.analytics.AbTestListener;

import android.app.Dialog;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvevel.logocore.utils.views.LButton;
import com.telvevel.logocore.utils.views.LTextView;

public class LoginDialog extends BaseDialog {
    private MPPlayFragment callback;

    public LoginDialog() {
        super();
    }

    /**
     * Allowing state loss keeps the dismissal from throwing when it runs after the activity has
     * saved its state.
     */
    private void dismissDialog() {
        dismissAllowingStateLoss();
    }

    private void notifyHostDismissed() {
        // The fragment may already be detached; when it is attached, the activity must be a
        // BaseActivity.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).goBack();
        }
    }

    public static LoginDialog newInstance() {
        LoginDialog frag = new LoginDialog();
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NORMAL, StyleIds.dialogTheme);
        setThemeResId(StyleIds.loginDialogStyle);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                dismissDialog();
                LoginDialog.this.notifyHostDismissed();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // This blocks cancelling by back press or outside touch, but back still reaches the
        // overridden onBackPressed above, which does not call super.
        setCancelable(false);

        callback = ((MPPlayFragment) getParentFragment());

        View rootView = inflater.inflate(PrimaryResourceIds.loginDialog, container, false);

        // The view held in message is the title and the one held in title is the description.
        TextView message = (TextView) rootView.findViewById(ResourceIds.titleText);
        message.setText(Strings.getString(SecondaryResourceIds.loginTitle));

        TextView title = (TextView) rootView.findViewById(ResourceIds.descriptionText);
        title.setText(Strings.getString(SecondaryResourceIds.loginMessage));

        View closeButton = rootView.findViewById(ResourceIds.closeButton);
        closeButton.setOnClickListener(v -> {
            dismissDialog();
            notifyHostDismissed();
        });

        View guestButton = rootView.findViewById(ResourceIds.guestButton);
        guestButton.setOnClickListener(v -> {
            // The parent callback runs first; the A/B attribute is set only while attached, and
            // the event is logged either way.
            callback.playAsGuest();

            if (getActivity() != null) {
                ((AbTestListener.ActivityHost) getActivity()).getAbTestListener().setAttribute("channel", "guest");
            }

            Analytics.logEvent(getActivity(), "login", new GuestLoginArgs(this));
        });

        LButton fbSignInButton = (LButton) rootView.findViewById(ResourceIds.facebookLoginButton);
        // No null check here, because the activity is attached while onCreateView runs.
        AppUtils.setButtonIcon(getActivity().getApplicationContext(), DrawableIds.facebookIcon, "left", fbSignInButton);

        fbSignInButton.setOnClickListener(v -> {
            callback.loginWithFacebook();
            Analytics.logEvent(getActivity(), "login", new FacebookLoginArgs(this));
        });

        LTextView orGoogle = (LTextView) rootView.findViewById(ResourceIds.loginAlternativeText);
        SpannableString googleOption = new SpannableString("Google");

        // The span covers the whole word, 0 to 6, so any tap on Google calls the parent's
        // onDefault.
        googleOption.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                callback.onDefault();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Keeps the default link styling from super but removes the underline.
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, 0, googleOption.length(), 0);
        orGoogle.setText(TextUtils.concat("or you can login with ", googleOption));
        // Without LinkMovementMethod the TextView does not forward taps to the ClickableSpan.
        orGoogle.setMovementMethod(LinkMovementMethod.getInstance());

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
