/*
 * Content dialog offering share targets for one logo. The logo is serialized into the arguments.
 * onCreateView reads it back, takes a FacebookHelper from the host activity, and wires six buttons
 * from the stub layout. Each button, while the activity is attached, runs through
 * AppUtils.runIfNetworkAvailable, builds a share bundle from the logo and passes it to one share
 * method of the helper. No action button is shown.
 */
package app.dialogs;

import app.core2.Strings;
import app.core2.AppUtils;
import app.core2.ShareBundles;
import app.share.FacebookHelper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvevel.logocore.models.types.Logo;

public class LogoActionsDialog extends ContentDialog {
    /**
     * Log tag used when a button is clicked while no activity is attached.
     */
    public static final String TAG = "u";

    public static LogoActionsDialog newInstance(Logo logo) {
        LogoActionsDialog dlg = new LogoActionsDialog();
        Bundle b = new Bundle();
        b.putSerializable("logo", logo);
        dlg.setArguments(b);

        return dlg;
    }

    @Override
    public int getStubLayoutResId() {
        // This layout must contain all six share button ids; a missing one throws when its
        // listener is set.
        return app.context.PrimaryResourceIds.dialogLogoActionsContent;
    }

    @Override
    public String getTitleText() {
        return app.core2.Strings.getString(app.context.SecondaryResourceIds.logoActionsTitle);
    }

    @Override
    public boolean showButton() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses ContentDialog's root view, so the stub's share buttons are already inflated.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // The logo exists only when the dialog is built through newInstance.
        Logo tempLogo = (Logo) getArguments().getSerializable("logo");
        final Logo logo = tempLogo;
        // The host activity must implement FacebookHelper.HelperProvider, or this cast throws. The
        // helper is fetched once here, and every listener below uses it.
        final FacebookHelper facebookHelper = ((FacebookHelper.HelperProvider) getActivity()).getFacebookHelper();

        View.OnClickListener clickListener;

        View btn = rootView.findViewById(app.context.ResourceIds.shareFeedButton);
        // The activity is checked at click time because the dialog can lose its activity after
        // creation; in that case the click is only logged.
        clickListener = (v) -> {
            if (getActivity() != null) {
                AppUtils.runIfNetworkAvailable(getActivity(), () -> {
                    // A new bundle is built on each click from the captured logo.
                    Bundle args = ShareBundles.buildShareBundle(logo);
                    facebookHelper.shareFeedLink(args);
                });
            } else {
                app.core2.Logger.debug(TAG, "Activity is null");
            }
        };
        btn.setOnClickListener(clickListener);

        // Same pattern as the feed button; only the button id and helper method differ.
        btn = rootView.findViewById(app.context.ResourceIds.shareMessengerButton);
        clickListener = (v) -> {
            if (getActivity() != null) {
                AppUtils.runIfNetworkAvailable(getActivity(), () -> {
                    Bundle args = ShareBundles.buildShareBundle(logo);
                    facebookHelper.shareToMessenger(args);
                });
            } else {
                app.core2.Logger.debug(TAG, "Activity is null");
            }
        };
        btn.setOnClickListener(clickListener);

        btn = rootView.findViewById(app.context.ResourceIds.shareFacebookStoriesButton);
        clickListener = (v) -> {
            if (getActivity() != null) {
                AppUtils.runIfNetworkAvailable(getActivity(), () -> {
                    Bundle args = ShareBundles.buildShareBundle(logo);
                    facebookHelper.shareToFacebookStories(args);
                });
            } else {
                app.core2.Logger.debug(TAG, "Activity is null");
            }
        };
        btn.setOnClickListener(clickListener);

        // The Instagram Stories and Instagram buttons follow the same pattern, each calling a
        // different helper method.
        btn = rootView.findViewById(app.context.ResourceIds.shareInstagramStoriesButton);
        clickListener = (v) -> {
            if (getActivity() != null) {
                AppUtils.runIfNetworkAvailable(getActivity(), () -> {
                    Bundle args = ShareBundles.buildShareBundle(logo);
                    facebookHelper.shareToInstagramStories(args);
                });
            } else {
                app.core2.Logger.debug(TAG, "Activity is null");
            }
        };
        btn.setOnClickListener(clickListener);

        btn = rootView.findViewById(app.context.ResourceIds.shareInstagramButton);
        clickListener = (v) -> {
            if (getActivity() != null) {
                AppUtils.runIfNetworkAvailable(getActivity(), () -> {
                    Bundle args = ShareBundles.buildShareBundle(logo);
                    facebookHelper.shareToInstagram(args);
                });
            } else {
                app.core2.Logger.debug(TAG, "Activity is null");
            }
        };
        btn.setOnClickListener(clickListener);

        // Last of the six; the same guard and bundle building as above, ending in shareToWhatsApp.
        btn = rootView.findViewById(app.context.ResourceIds.shareWhatsAppButton);
        clickListener = (v) -> {
            if (getActivity() != null) {
                AppUtils.runIfNetworkAvailable(getActivity(), () -> {
                    Bundle args = ShareBundles.buildShareBundle(logo);
                    facebookHelper.shareToWhatsApp(args);
                });
            } else {
                app.core2.Logger.debug(TAG, "Activity is null");
            }
        };
        btn.setOnClickListener(clickListener);

        return rootView;
    }
}
