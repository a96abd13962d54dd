/*
 * Runs a settings panel: an account section chosen by sign-in state, sound and music toggles
 * stored in AppConfig, and buttons for ad removal, purchase restore, rating, store, image credits,
 * achievements, problem report and Twitter follow. onCreateView wires all of it and registers the
 * dialog with the activity's LoginPresenter. onDestroyView unregisters it and clears the Facebook
 * login listener that openSettingsScreen may have set. While building the view, the host activity
 * is cast to PresenterHolder, RestorePurchasesListener and RateUsController.Host, so it must
 * implement all three; IapManager.PlayerListener is needed only when remove ads is tapped.
 */
package app.dialogs2;

import app.auth.AuthManager;
import app.context.DrawableIds;
import app.context.PrimaryResourceIds;
import app.context.ResourceIds;
import app.context.SecondaryResourceIds;
import app.context.StyleIds;
import app.core.LoginPresenter;
import app.core.Toaster;
import app.core2.ApiUrls;
import app.core2.AppState;
import app.core2.AppUtils;
import app.core2.Logger;
import app.core2.Strings;
import app.dialogs.AchievementDialogs;
import app.share.FacebookHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.multiplayer.MPPlayer;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.views.AutoResizeTextView;

import app.rating.RateUsController;

import app.config.AppConfig;

import app.purchases.RestorePurchasesManager;

import billing.IapManager;
import billing.IapProduct;
import billing.IapProducts;

public class SettingsDialog extends BaseDialogFragment implements LoginPresenter.LoginListener {
    /**
     * Cached in onCreateView; loginCallback reads it to show error toasts and skips them while it
     * is still null.
     */
    private Activity activity;
    /**
     * Set near the end of onCreateView and used in onDestroyView to unregister, so onDestroyView
     * assumes onCreateView got that far.
     */
    private LoginPresenter loginManager;

    private View loggedInView;
    private View loggedOutView;
    private TextView loginServiceText;

    private ImageView profileImage;
    private TextView userNameText;
    private AutoResizeTextView levelText;

    // Counts taps on the title; ten taps in a row toggle ads testing
    private int tapCount;

    /**
     * Built once in the constructor and handed to the FacebookHelper by openSettingsScreen.
     */
    private AuthManager.AuthCallback loginCallback;

    public SettingsDialog() {
        super();

        loginCallback = new AuthManager.AuthCallback() {

            @Override
            public void onSuccess(Object result) {

            }

            @Override
            public void onError(String text) {
                // activity is null until onCreateView has run; an empty error text shows no toast
                // but is still logged below.
                if (activity != null) {
                    if (!text.isEmpty()) {
                        Toaster.show(activity, text);
                    }
                }

                Logger.debug(TAG, "Facebook Login Error occurred: " + text);
            }
        };
    }

    private FacebookHelper getHostListener() {
        // Returns null when the activity is missing or does not provide a FacebookHelper, and
        // callers then skip the Facebook step.
        if (getActivity() instanceof FacebookHelper.HelperProvider) {
            return ((FacebookHelper.HelperProvider) getActivity()).getFacebookHelper();
        }

        return null;
    }

    private void dismissDialog() {
        // Allowing state loss keeps the dismissal from throwing after the activity has saved its
        // state.
        dismissAllowingStateLoss();
    }

    private void setupViews(View rootView) {
        // Requires loggedInView and loggedOutView to be set, which onCreateView checks before
        // calling; exactly one of them is shown.
        loggedInView.setVisibility(LoginPresenter.isSignedIn() ? View.VISIBLE : View.GONE);
        loggedOutView.setVisibility(LoginPresenter.isSignedIn() ? View.GONE : View.VISIBLE);

        loginServiceText = (TextView) rootView.findViewById(ResourceIds.loginServiceText);
        // Fills the [login_service] placeholder in the logged-in text with the Facebook or Google
        // string resource, picked by whether the Facebook login is active.
        loginServiceText.setText(Strings.getString(SecondaryResourceIds.loggedInWith)
                .replace("[login_service]", Strings.getString(
                        LoginPresenter.isFacebookLoggedIn() ? SecondaryResourceIds.facebook : SecondaryResourceIds.google)));

        RelativeLayout googleSignInButton = (RelativeLayout) rootView.findViewById(ResourceIds.signInButton);
        // The Google button signs in through the activity's presenter, so the activity must be a
        // PresenterHolder.
        googleSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LoginPresenter.PresenterHolder) getActivity()).getPresenter().signIn();
            }
        });

        Button facebookLoginButton = (Button) rootView.findViewById(ResourceIds.loginButton);
        // The Facebook button goes through openSettingsScreen, which reauthorizes with Facebook
        // and reports errors through loginCallback.
        facebookLoginButton.setOnClickListener(v -> openSettingsScreen());

        profileImage = (ImageView)rootView.findViewById(ResourceIds.profileImage);
        userNameText = (TextView)rootView.findViewById(ResourceIds.profileName);
        levelText = (AutoResizeTextView)rootView.findViewById(ResourceIds.profileLevel);

        // Profile fields are filled only when signed in; otherwise they keep the layout's defaults
        // until onAuthChanged refreshes them.
        if (LoginPresenter.isSignedIn()) {
            refreshUserInfo();
        }
    }


    public static SettingsDialog newInstance() {
        SettingsDialog frag = new SettingsDialog();
        return frag;
    }

    private void onSettingsClosed() {
        // Clears the listener that openSettingsScreen set, so the helper no longer holds this
        // dialog's callback once the view is gone.
        FacebookHelper helper = getHostListener();
        if (helper != null) {
            helper.clearLoginListener();
        }
    }

    private void refreshUserInfo() {
        User user = User.getInstance();
        // Nothing is written when there is no current user.
        if (user != null) {
            userNameText.setText(user.getName());
            MPPlayer.setPlayerLevel(levelText, user.getLevel());
            MPPlayer.setProfileRoundImageView(profileImage, user.getPicture(), 100);
        }
    }

    @Override
    public void onAuthChanged(LoginPresenter presenter) {
        // Auth changes can arrive before the view exists; without loggedInView the update is
        // skipped.
        if (loggedInView == null) return;

        boolean isSignedIn = LoginPresenter.isSignedIn();

        loggedInView.setVisibility(isSignedIn ? View.VISIBLE : View.GONE);
        loggedOutView.setVisibility(isSignedIn ? View.GONE : View.VISIBLE);

        // Here the service name is the literal Facebook or Google, while setupViews takes it from
        // string resources.
        loginServiceText.setText(Strings.getString(SecondaryResourceIds.loggedInWith)
                .replace("[login_service]", LoginPresenter.isFacebookLoggedIn() ? "Facebook" : "Google"));

        // User info is refreshed in either sign-in state.
        refreshUserInfo();
    }

    public void openSettingsScreen() {
        FacebookHelper helper = getHostListener();

        // register Facebook related listeners
        if (helper != null) {
            // The listener is set before reauthorize so the result reaches loginCallback; without
            // a helper nothing is started.
            helper.setLoginListener(loginCallback);
        } else {
            return;
        }

        helper.reauthorize("mp_settings_screen");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NORMAL, StyleIds.dialogTheme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(),  getTheme()){
            @Override
            public void onBackPressed() {
                // Back press only dismisses the dialog.
                SettingsDialog.this.dismissDialog();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setDismissable(true);

        // dialog is an inherited field; getDialog() is already non-null here because
        // DialogFragment builds the Dialog in onCreateDialog before onCreateView.
        dialog = getDialog();

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The menu key closes the panel and is consumed; other keys return false, so back
                // still reaches onBackPressed.
                if(keyCode == KeyEvent.KEYCODE_MENU){
                    dismissDialog();
                    return true; // Consumed the event
                }
                return false; // Didn't consume the event
            }
        });

        activity = getActivity();
        View rootView = inflater.inflate(PrimaryResourceIds.mpSettingsDialog, container, false);


        loggedInView = rootView.findViewById(ResourceIds.loggedInLayout);
        loggedOutView = rootView.findViewById(ResourceIds.loggedOutLayout);

        // A layout lacking either account section hides whichever one exists and skips setupViews,
        // leaving the login text and profile views unset.
        if (loggedInView != null && loggedOutView != null) {
            setupViews(rootView);
        } else {
            if (loggedInView != null) loggedInView.setVisibility(View.GONE);
            if (loggedOutView != null)  loggedOutView.setVisibility(View.GONE);
        }

        // Reset on every view creation, so the count restarts when the panel is reopened.
        tapCount = 0;
        View profileSymbol = rootView.findViewById(ResourceIds.titleText);
        if (profileSymbol != null) {
            profileSymbol.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tapCount++;
                    // On the tenth tap the count returns to 0 and the flag flips; twenty taps flip
                    // it twice, back to where it started.
                    if (tapCount >= 10) {
                        tapCount = 0;

                        // The old value is kept so the toast reports the new state: false before
                        // means testing is now enabled.
                        boolean isEnabled = AppState.isAdsTestingEnabled();

                        AppState.setAdsTestingEnabled(!isEnabled);
                        AppConfig.getInstance().refreshAdSettings();

                        if (!isEnabled) {
                            Toast.makeText(getContext(), "Ads testing enabled", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getContext(), "Ads testing disabled", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        }

        View closeButton = rootView.findViewById(ResourceIds.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        final ImageView firstIcon = rootView.findViewById(ResourceIds.soundIcon);
        final TextView firstText = rootView.findViewById(ResourceIds.soundText);

        // The label takes a string resource id and the icon a drawable id, both chosen from the
        // current sound setting.
        firstText.setText(AppConfig.getInstance().isSoundEnabled() ? SecondaryResourceIds.soundOn : SecondaryResourceIds.soundOff);
        firstIcon.setImageResource(AppConfig.getInstance().isSoundEnabled() ? DrawableIds.soundOnIcon : DrawableIds.soundOffIcon);

        View view1 = rootView.findViewById(ResourceIds.soundButton);
        view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the inverted setting, then reads it back to redraw label and icon from
                // the stored value.
                AppConfig.getInstance().setSoundEnabled(!AppConfig.getInstance().isSoundEnabled());

                firstText.setText(AppConfig.getInstance().isSoundEnabled() ? SecondaryResourceIds.soundOn : SecondaryResourceIds.soundOff);
                firstIcon.setImageResource(AppConfig.getInstance().isSoundEnabled() ? DrawableIds.soundOnIcon : DrawableIds.soundOffIcon);
            }
        });


        final ImageView secondIcon = rootView.findViewById(ResourceIds.musicIcon);
        final TextView secondText = rootView.findViewById(ResourceIds.musicText);

        secondText.setText(AppConfig.getInstance().isMusicEnabled() ? SecondaryResourceIds.musicOn : SecondaryResourceIds.musicOff);
        secondIcon.setImageResource(AppConfig.getInstance().isMusicEnabled() ? DrawableIds.musicOnIcon : DrawableIds.musicOffIcon);

        View view2 = rootView.findViewById(ResourceIds.musicButton);
        view2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle-then-redraw order as sound, applied to music.
                AppConfig.getInstance().setMusicEnabled(!AppConfig.getInstance().isMusicEnabled());

                secondText.setText(AppConfig.getInstance().isMusicEnabled() ? SecondaryResourceIds.musicOn : SecondaryResourceIds.musicOff);
                secondIcon.setImageResource(AppConfig.getInstance().isMusicEnabled() ? DrawableIds.musicOnIcon : DrawableIds.musicOffIcon);
            }

        });

        // Remove Ads button

        View removeAdsButton = rootView.findViewById(ResourceIds.removeAdsButton);
        // Hidden when the user is already ad-free or ConfigManager has in-app purchases disabled.
        removeAdsButton.setVisibility((AppConfig.getInstance().isAdFree() || !ConfigManager.getInstance().isIapEnabled())  ? View.GONE : View.VISIBLE);
        removeAdsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Buys the remove_ads product through the activity's IapManager with source
                // settings; an unknown product makes the tap do nothing.
                IapProduct product = IapProducts.getProduct("remove_ads");
                if (product != null) {
                    ((IapManager.PlayerListener) getActivity()).getIapManager().purchase(product, "settings");
                }
            }
        });

        // Restore Button
        RestorePurchasesManager.RestorePurchasesListener listener = ((RestorePurchasesManager.RestorePurchasesListener) getActivity());
        // Captured by the click handler below; the button is shown only when this manager reports
        // restore as available.
        RestorePurchasesManager testManager = listener.getRestorePurchasesManager();

        View restorePurchasesButton = rootView.findViewById(ResourceIds.restorePurchasesButton);
        restorePurchasesButton.setVisibility(
                testManager.isRestoreAvailable() ?
                        View.VISIBLE :
                        View.GONE
        );
        restorePurchasesButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IapProduct product = IapProducts.getProduct("remove_ads");
                        // Restore runs only when the remove_ads product is known.
                        if (product != null) {
                            testManager.restorePurchases();
                        }
                    }
                }
        );


        View rateButton = rootView.findViewById(ResourceIds.rateButton);
        RateUsController rateUsController = ((RateUsController.Host) getActivity()).getRateUsController();

        // Adjust visibility depending if the rate us module is available and based on the configuration
        if (rateUsController.isAvailable() && ConfigManager.getInstance().isSettingsRateUsEnabled()) {
            rateButton.setVisibility(View.VISIBLE);
        } else {
            rateButton.setVisibility(View.GONE);
        }

        // The click fetches the controller from the activity again instead of reusing the one read
        // for visibility.
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RateUsController.Host) getActivity()).getRateUsController().showRateDialog("mp_settings_dialog");
            }
        });

        View storeButton = rootView.findViewById(ResourceIds.storeButton);
        storeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openAppMarket(v.getContext());
            }
        });

        // Image credits

        View imageCreditsButton = rootView.findViewById(ResourceIds.imageCreditsButton);
        // Without image credits in the config, the button is hidden and gets no listener.
        if (ConfigManager.getInstance().hasImageCredits()) {
            imageCreditsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the credits URL with ACTION_VIEW, started in a new task from the
                    // view's context.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ApiUrls.imageCreditsUrl));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    v.getContext().startActivity(intent);
                }
            });
        } else {
            imageCreditsButton.setVisibility(View.GONE);
        }

        View achievementsButton = rootView.findViewById(ResourceIds.achievementsButton);
        // The achievements button is optional in the layout; the list is shown through the
        // activity's support fragment manager.
        if (achievementsButton != null) {
            achievementsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AchievementDialogs.showAchievements(
                            getActivity().getSupportFragmentManager()
                    );
                }
            });
        }

        // Problem report
        View problemReportButton = rootView.findViewById(ResourceIds.problemReportButton);
        problemReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the activity and the fixed text Problem Report to AppUtils.sendEmail.
                AppUtils.sendEmail(getActivity(), "Problem Report");
            }
        });

        View twitterButton = rootView.findViewById(ResourceIds.twitterButton);
        if (twitterButton != null) {
            // Shown only when a Twitter screen name is configured; a tap opens the follow screen
            // through runIfNetworkAvailable.
            if (!TextUtils.isEmpty(ConfigManager.getInstance().getTwitterScreenName())) {
                twitterButton.setOnClickListener((v) -> AppUtils.runIfNetworkAvailable(getActivity(), () -> AppUtils.openTwitterFollow(getActivity())));
                twitterButton.setVisibility(View.VISIBLE);
            } else {
                twitterButton.setVisibility(View.GONE);
            }
        }

        loginManager = ((LoginPresenter.PresenterHolder) getActivity()).getPresenter();
        // Registered last and removed in onDestroyView; from here on, onAuthChanged can be called
        // on this dialog.
        loginManager.addListener(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregisters from the presenter, then clears the Facebook listener, dropping both
        // references this dialog handed out.
        loginManager.removeListener(this);
        onSettingsClosed();
    }

}
