/*
 * Builds and wires the settings dialog: sign-in state, ads and sound toggles, remove-ads purchase
 * and restore, offline mode, account reset, rating, store, image credits, achievements, privacy
 * policy, problem report, Twitter, language and help. onCreateView inflates the layout and binds
 * each control to the AppConfig, ConfigManager and AppState singletons or to helpers taken from
 * the host activity, which is cast to LoginPresenter.PresenterHolder, AdsManager.AdsHost and
 * RateUsController.Host, and on purchase to IapManager.PlayerListener. The sign-in section is
 * refreshed through onAuthChanged, both as a presenter listener and on a USER_UPDATED bus event.
 * onDestroyView undoes both registrations and disposes work started by the reset action.
 */
package app.dialogs;

import app.core.GameResetHelper;
import app.core.LocaleHelper;
import app.core.LanguageItem;
import app.core.LoginPresenter;

import app.context.DrawableIds;
import app.context.PrimaryResourceIds;
import app.context.ResourceIds;
import app.context.SecondaryResourceIds;

import app.core2.ApiUrls;
import app.core2.AppEvent;
import app.core2.AppState;
import app.core2.AppUtils;
import app.core2.EventBus;
import app.core2.Logger;
import app.core2.Strings;

import app.config.AppConfig;
import app.analytics.Analytics;
import ads.AdsManager;
import app.rating.RateUsController;
import billing.IapManager;
import billing.IapProduct;
import billing.IapProducts;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.views.LButton;
import com.telvevel.logocore.views.WikiActivity;

import java.util.ArrayList;

public class SettingsDialog extends BaseDialog
        implements LoginPresenter.LoginListener, OfflineModeDialog.OfflineModeListener {
    public static final String TAG = "z1";
    /**
     * Recreated in each onCreateView, handed to GameResetHelper.resetAccount, and disposed in
     * onDestroyView, so reset work does not outlive the view.
     */
    protected io.reactivex.disposables.CompositeDisposable disposables;

    private TextView userNameView;
    private TextView loginTitle;
    private ImageView profileImageView;
    private View loggedInView;
    private View loginButtonsContainer;

    private View googleLoginButton;
    private View facebookLoginButton;
    private View logoutButton;
    private TextView offlineModeText;
    /**
     * Presenter taken from the host activity at the end of onCreateView; it stays null until then,
     * even though bus events can already arrive.
     */
    private LoginPresenter session; 
    /**
     * Taps on the hidden ads-test trigger; set to 0 on each view creation and again each time it
     * reaches 10.
     */
    private int adsTestTapCount;
    private View helpView;

    /**
     * Work is posted to the UI thread because it touches views. Only USER_UPDATED is handled, and
     * only once session is set, since the bus registration in onCreateView happens before the
     * presenter is fetched.
     */
    private void onUserEvent(final AppEvent event) {
        getActivity().runOnUiThread(() -> {
            if (event == AppEvent.USER_UPDATED && session != null) {
                onAuthChanged(session);
                Logger.debug(EventBus.TAG, "Event: " + event + " -- SettingsDialog");
            }
        });
    }

    /**
     * Called only from onCreateView, and only when both containers were found, because it
     * dereferences both. The signed-in block shows only when signed in. The button container shows
     * when signed out and at least one provider is enabled. For example, signed out with Google on
     * and Facebook off, the container and the Google button show and the Facebook button is gone.
     */
    private void updateLoginViews() {
        loggedInView.setVisibility(LoginPresenter.isSignedIn() ? View.VISIBLE : View.GONE);
        loginButtonsContainer.setVisibility(!LoginPresenter.isSignedIn() && (ConfigManager.getInstance().isGoogleLoginEnabled() ||
                ConfigManager.getInstance().isFacebookLoginEnabled()) ? View.VISIBLE : View.GONE);

        googleLoginButton.setVisibility(ConfigManager.getInstance().isGoogleLoginEnabled() ? View.VISIBLE : View.GONE);
        facebookLoginButton.setVisibility(ConfigManager.getInstance().isFacebookLoginEnabled() ? View.VISIBLE : View.GONE);
        updateLoginButtons();

        // The "[login_service]" placeholder gets the localized Facebook name when Facebook is the
        // signed-in provider, otherwise the Google name.
        loginTitle.setText(Strings.getString(SecondaryResourceIds.loginServiceFormat)
                .replace("[login_service]", Strings.getString(LoginPresenter.isFacebookLoggedIn()
                        ? SecondaryResourceIds.facebookName : SecondaryResourceIds.googleName)));

        // Listeners are attached only while an activity exists; each click fetches the presenter
        // from the activity at that moment.
        if (getActivity() != null) {
            logoutButton.setOnClickListener(v ->
                    ((LoginPresenter.PresenterHolder) getActivity()).getPresenter().signIn());

            facebookLoginButton.setOnClickListener(v -> {
                ((LoginPresenter.PresenterHolder) getActivity()).getPresenter()
                        .requestSignIn("settings_screen");
            });

            googleLoginButton.setOnClickListener(v -> {
                ((LoginPresenter.PresenterHolder) getActivity()).getPresenter()
                        .onAuthToken("settings_screen");
            });
        }

        // Name and picture are filled only when signed in; a null name leaves the current text as
        // it is.
        if (LoginPresenter.isSignedIn()) {
            if (User.getInstance().getName() != null) {
                userNameView.setText(User.getInstance().getName());
            }
            AppUtils.loadPlayerImage(User.getInstance().getPicture(), profileImageView);
        }
    }

    /**
     * The label reflects the current AppConfig offline flag.
     */
    private void updateOfflineModeText() {
        offlineModeText.setText(Strings.getString(AppConfig.getInstance().isOfflineModeOn() ? SecondaryResourceIds.offlineOn
                : SecondaryResourceIds.offlineOff));
    }

    /**
     * OfflineModeDialog calls this after the mode changes, so the label follows the new state.
     */
    @Override
    public void onOfflineModeChanged() {
        updateOfflineModeText();
    }

    /**
     * The null check makes calls that arrive before the view exists do nothing. Unlike
     * updateLoginViews, this leaves the per-provider button visibility and the click listeners
     * untouched, fills the title with the literal names "Facebook" or "Google", and loads the name
     * and picture whatever the sign-in state.
     */
    @Override
    public void onAuthChanged(LoginPresenter session) {
        if (loggedInView == null) {
            return;
        }

        Logger.debug(TAG, "setSessionView called");
        final boolean loggedIn = LoginPresenter.isSignedIn();
        loggedInView.setVisibility(loggedIn ? View.VISIBLE : View.GONE);

        loginButtonsContainer.setVisibility(!loggedIn &&
        (ConfigManager.getInstance().isGoogleLoginEnabled() ||
        ConfigManager.getInstance().isFacebookLoginEnabled()) ? View.VISIBLE : View.GONE);

        updateLoginButtons();

        loginTitle.setText(Strings.getString(SecondaryResourceIds.loginServiceFormat)
                .replace("[login_service]", LoginPresenter.isFacebookLoggedIn()
                        ? "Facebook" : "Google"));

        if (User.getInstance().getName() != null) {
            userNameView.setText(User.getInstance().getName());
        }

        AppUtils.loadPlayerImage(User.getInstance().getPicture(), profileImageView);
    }

    /**
     * Both tapping outside and the menu key close the dialog. dismissAllowingStateLoss still works
     * after the state has been saved.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        super.onCreateView(layoutInflater, viewGroup, savedInstanceState);
        dialog = getDialog();
        dialog.setCanceledOnTouchOutside(true);
        // Returning true consumes the menu key; returning false for other keys keeps their default
        // handling, such as back cancelling the dialog.
        dialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                dismissAllowingStateLoss();
                return true;
            }

            return false;
        });
        setCancelable(true);

        EventBus.register(this, AppEvent.class, (event) -> {
            this.onUserEvent(event);
        });

        disposables = new io.reactivex.disposables.CompositeDisposable();

        View v = layoutInflater.inflate(PrimaryResourceIds.settingsDialog, viewGroup, false);
        loggedInView = v.findViewById(ResourceIds.loggedInContainer);
        loginButtonsContainer = v.findViewById(ResourceIds.loginButtonsContainer);
        logoutButton = v.findViewById(ResourceIds.logoutButton);
        profileImageView = (ImageView) v.findViewById(ResourceIds.profileImage);
        userNameView = (TextView) v.findViewById(ResourceIds.userName);
        loginTitle = (TextView) v.findViewById(ResourceIds.loginTitle);
        facebookLoginButton = v.findViewById(ResourceIds.facebookLoginButton);
        googleLoginButton = v.findViewById(ResourceIds.googleLoginButton);

        // When either container is missing from the layout, the full refresh is skipped and
        // whichever one exists is hidden.
        if (loggedInView != null && loginButtonsContainer != null) {
            updateLoginViews();
        } else {
            if (loggedInView != null) {
                loggedInView.setVisibility(View.GONE);
            }

            if (loginButtonsContainer != null) {
                loginButtonsContainer.setVisibility(View.GONE);
            }
        }

        // Ten taps flip the ads-testing flag, refresh ads, and toast the new state. The ninth tap
        // does nothing; the tenth toggles and resets the count, so the next toggle needs ten more
        // taps.
        adsTestTapCount = 0;
        View adsTest = v.findViewById(ResourceIds.adsTestTrigger);
        if (adsTest != null) {
            adsTest.setOnClickListener((view) -> {
                adsTestTapCount++;
                if (adsTestTapCount >= 10) {
                    adsTestTapCount = 0;
                    boolean enabled = AppState.isAdsTestingEnabled();
                    AppState.setAdsTestingEnabled(!enabled);
                    AppConfig.getInstance().refreshAds();
                    if (!enabled) {
                        Toast.makeText(getContext(), "Ads testing enabled", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getContext(), "Ads testing disabled", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        v.findViewById(ResourceIds.closeButton).setOnClickListener((view) -> dismissAllowingStateLoss());

        final ImageView adsImage = (ImageView) v.findViewById(ResourceIds.adsToggleImage);

        final TextView adsText = (TextView) v.findViewById(ResourceIds.adsToggleText);

        // The ids are resolved through TextView.setText(int), which loads the string resource for
        // that id.
        adsText.setText(AppConfig.getInstance().isAdsEnabled() ? SecondaryResourceIds.adsOn
                : SecondaryResourceIds.adsOff);

        adsImage.setImageResource(AppConfig.getInstance().isAdsEnabled() ? DrawableIds.adsOnIcon
                : DrawableIds.adsOffIcon);

        // The click flips the stored flag, then reads it back so the text and icon match what was
        // saved.
        v.findViewById(ResourceIds.adsToggleButton).setOnClickListener((view) -> {
            AppConfig.getInstance().setAdsEnabled(!AppConfig.getInstance().isAdsEnabled());
            adsText.setText(AppConfig.getInstance().isAdsEnabled()
                    ? SecondaryResourceIds.adsOn : SecondaryResourceIds.adsOff);
            adsImage.setImageResource(AppConfig.getInstance().isAdsEnabled() ? DrawableIds.adsOnIcon
                    : DrawableIds.adsOffIcon);
        });

        final ImageView soundImage = (ImageView) v.findViewById(ResourceIds.soundToggleImage);

        final TextView soundText = (TextView) v.findViewById(ResourceIds.soundToggleText);

        soundText.setText(AppConfig.getInstance().isSoundEnabled() ? SecondaryResourceIds.soundOn
                : SecondaryResourceIds.soundOff);

        soundImage.setImageResource(AppConfig.getInstance().isSoundEnabled() ? DrawableIds.soundOnIcon
                : DrawableIds.soundOffIcon);

        v.findViewById(ResourceIds.soundToggleButton).setOnClickListener((view) -> {
            AppConfig.getInstance().setSoundEnabled(!AppConfig.getInstance().isSoundEnabled());
            soundText.setText(AppConfig.getInstance().isSoundEnabled() ? SecondaryResourceIds.soundOn
                    : SecondaryResourceIds.soundOff);
            soundImage.setImageResource(AppConfig.getInstance().isSoundEnabled() ? DrawableIds.soundOnIcon
                    : DrawableIds.soundOffIcon);
        });

        // The button shows only when ads have not been removed and the config enables in-app
        // purchases. A click buys the "remove_ads" product through the activity's IapManager with
        // source "settings"; if the product is not found, nothing happens.
        View removeAdsButton = v.findViewById(ResourceIds.removeAdsButton);
        removeAdsButton.setVisibility(!AppConfig.getInstance().isAdsRemoved() &&
                ConfigManager.getInstance().isIapEnabled() ? View.VISIBLE : View.GONE);
        removeAdsButton.setOnClickListener((view) -> {
            IapProduct product = IapProducts.getProduct("remove_ads");
            if (product != null) {
                ((IapManager.PlayerListener) getActivity()).getIapManager()
                        .purchase(product, "settings");
            }
        });

        // The button is hidden unless the server enables offline mode. Offline mode is switched on
        // and the analytics event logged only when showOfflineModeDialog reports that the dialog
        // was shown.
        View offlineModeButton = v.findViewById(ResourceIds.offlineModeButton);
        offlineModeText = v.findViewById(ResourceIds.offlineModeText);
        if (!ConfigManager.getInstance().isOfflineModeEnabledByServer()) {
            offlineModeButton.setVisibility(View.GONE);
        } else {
            updateOfflineModeText();
            offlineModeButton.setOnClickListener((view) -> {
                if (getActivity() != null && AchievementDialogs.showOfflineModeDialog(getChildFragmentManager(), true)) {
                    AppState.setOfflineMode(true);
                    Analytics.logEvent(getActivity(), "offline_mode_dialog_show", "source", "settings");
                }
            });
        }

        // The restore button shows only while the ads manager reports remove-ads as available. A
        // click makes the request only if the "remove_ads" product exists.
        final AdsManager adsManager = ((AdsManager.AdsHost) getActivity()).getAdsManager();

        View restorePurchase = v.findViewById(ResourceIds.restorePurchaseButton);
        restorePurchase.setVisibility(!adsManager.isRemoveAdsAvailable() ? View.GONE : View.VISIBLE);
        restorePurchase.setOnClickListener((view) -> {
            IapProduct product = IapProducts.getProduct("remove_ads");
            if (product != null) {
                adsManager.requestRemoveAds();
            }
        });

        TextView buyRemoveAds = (TextView) v.findViewById(ResourceIds.removeAdsText);
        if (buyRemoveAds != null) {
            // The remove-ads label comes from a format string filled with the localized price
            // string.
            buyRemoveAds.setText(String.format(Strings.getString(SecondaryResourceIds.removeAdsFormat),
                    Strings.getString(SecondaryResourceIds.removeAdsPrice)));
        }

        v.findViewById(ResourceIds.resetButton).setOnClickListener((view) -> {
            GameResetHelper.resetAccount(getActivity(), disposables);
        });

        // The rate button shows only when the activity's rate controller is available and the
        // config enables rating from settings.
        final View rateUsButton = v.findViewById(ResourceIds.rateUsButton);
        if (((RateUsController.Host) getActivity()).getRateUsController().isAvailable() &&
                ConfigManager.getInstance().isSettingsRateUsEnabled()) {
            rateUsButton.setVisibility(View.VISIBLE);
        } else {
            rateUsButton.setVisibility(View.GONE);
        }

        rateUsButton.setOnClickListener((view) -> {
            ((RateUsController.Host) getActivity()).getRateUsController().showRateDialog("settings_dialog");
        });

        v.findViewById(ResourceIds.openStoreButton).setOnClickListener((view) -> AppUtils.openAppStore(view.getContext()));

        // Credits open the configured URL with ACTION_VIEW; FLAG_ACTIVITY_NEW_TASK lets the view's
        // context start it. Without credits the button is hidden.
        final View creditsButton = v.findViewById(ResourceIds.imageCreditsButton);
        if (ConfigManager.getInstance().hasImageCredits()) {
            creditsButton.setOnClickListener((view) -> {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ApiUrls.imageCreditsUrl));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);
            });
        } else {
            creditsButton.setVisibility(View.GONE);
        }

        View achievementsView = v.findViewById(ResourceIds.achievementsButton);
        if (achievementsView != null) {
            achievementsView.setOnClickListener((view) ->
                    AchievementDialogs.showAchievements(getActivity().getSupportFragmentManager()));
        }

        // The policy opens in WikiActivity, with the config URL as "link" and "wikipedia" set to
        // false.
        View privacyPolicyView = v.findViewById(ResourceIds.privacyPolicyButton);
        if (privacyPolicyView != null) {
            privacyPolicyView.setOnClickListener((v2) -> {
                Intent intent = new Intent(getContext().getApplicationContext(), WikiActivity.class);
                intent.putExtra("name", "Privacy Policy");
                intent.putExtra("link", ConfigManager.getInstance().getPrivacyPolicyUrl());
                intent.putExtra("wikipedia", false);
                getContext().startActivity(intent);
            });
        }

        v.findViewById(ResourceIds.reportProblemButton).setOnClickListener((view) -> {
            AppUtils.sendEmail(getActivity(), "Problem Report");
        });

        // The button shows only when a Twitter screen name is configured, and a tap opens the
        // follow page only while the network is available.
        View twitterButton = v.findViewById(ResourceIds.twitterButton);
        if (twitterButton != null) {
            if (!TextUtils.isEmpty(ConfigManager.getInstance().getTwitterScreenName())) {
                twitterButton.setOnClickListener((view) ->
                        AppUtils.runIfNetworkAvailable(getActivity(), () -> AppUtils.openTwitterFollow(getActivity())));
                twitterButton.setVisibility(View.VISIBLE);
            } else {
                twitterButton.setVisibility(View.GONE);
            }
        }

        // The preselected index is LocaleHelper.getLocalizationCount(). A Spinner reports the
        // initial selection through onItemSelected, so the equality check makes that first
        // callback a no-op; otherwise the activity would be recreated as soon as the dialog
        // opened.
        Spinner languageSpinner = v.findViewById(ResourceIds.languageSpinner);
        if (ConfigManager.getInstance().isLocalizationsEnabled()) {
            languageSpinner.setAdapter(new LanguageAdapter(getActivity(), ConfigManager.getInstance().getLocalizationLanguages()));
            languageSpinner.setSelection(LocaleHelper.getLocalizationCount());

            languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    if (position != LocaleHelper.getLocalizationCount()) {
                        android.app.Activity activity = getActivity();
                        // The raw language list is indexed by spinner position, and each entry is
                        // cast to LanguageItem to get its code.
                        LanguageItem item = (LanguageItem)
                                ConfigManager.getInstance().getLocalizationLanguages().get(position);
                        LocaleHelper.setLanguage(activity, item.getCode());
                        // Restarted so every screen is built again in the new language.
                        activity.recreate();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            languageSpinner.setVisibility(View.VISIBLE);
        } else {
            languageSpinner.setVisibility(View.GONE);
        }

        helpView = v.findViewById(ResourceIds.helpButton);
        if (helpView != null) {
            helpView.setOnClickListener((view) -> {
                AchievementDialogs.showHelp(getActivity().getSupportFragmentManager());
            });
        }

        // The listener added here is removed in onDestroyView, so callbacks stop once the view is
        // gone.
        session = ((LoginPresenter.PresenterHolder) getActivity()).getPresenter();
        session.addListener(this);

        return v;
    }

    /**
     * Removing the presenter listener and the bus registration stops callbacks into views that no
     * longer exist; disposing cancels any reset work still running.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        session.removeListener(this);
        EventBus.unregister(this);
        if (disposables != null) {
            Logger.debug("GameResetHelper", "SettingsDialog Total disposable instances: " + disposables.size());
            disposables.dispose();
        }
    }

    /**
     * Sets left-hand provider icons on both login buttons, which must be LButton views. Without an
     * activity there is no context to load them from, so it returns early. It is called from both
     * updateLoginViews and onAuthChanged.
     */
    public void updateLoginButtons() {
        if (getActivity() == null) {
            return;
        }

        AppUtils.setButtonIcon(getActivity().getApplicationContext(), DrawableIds.googleIcon,
                "left", (LButton) googleLoginButton);

        AppUtils.setButtonIcon(getActivity().getApplicationContext(), DrawableIds.facebookIcon,
                "left", (LButton) facebookLoginButton);
    }

    /**
     * The spinner's closed view and its dropdown rows share one layout, with title and subtitle
     * taken from each LanguageItem in the raw list.
     */
    public static class LanguageAdapter extends ArrayAdapter implements SpinnerAdapter {
        private Context context;
        private ArrayList languages;

        public static class ViewHolder {
            public TextView title;
            public TextView subtitle;
            public View flagContainer;
            public ImageView flagImage;
        }

        public LanguageAdapter(Context context, ArrayList languageList) {
            super(context, PrimaryResourceIds.languageSpinnerItem, languageList);
            this.context = context;
            this.languages = languageList;
        }

        @Override
        public View getDropDownView(int position, View cell, ViewGroup parent) {
            return getView(position, cell, parent);
        }

        /**
         * New cells are inflated once and keep their looked-up views in the tag; a recycled cell
         * reuses them and only gets new text.
         */
        @Override
        public View getView(int position, View cell, ViewGroup parent) {
            ViewHolder viewHolder;
            if (cell == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                cell = inflater.inflate(PrimaryResourceIds.languageSpinnerItem, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) cell.findViewById(android.R.id.text1);
                viewHolder.flagContainer = cell.findViewById(ResourceIds.flagContainer);
                viewHolder.flagImage = (ImageView) cell.findViewById(ResourceIds.flagImage);
                viewHolder.subtitle = (TextView) cell.findViewById(ResourceIds.languageSubtitle);
                cell.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) cell.getTag();
            }

            LanguageItem item = (LanguageItem) languages.get(position);
            viewHolder.title.setText(item.getName());
            viewHolder.subtitle.setText(item.getSubtitle());
            // There is no flag art, so the flag stays hidden.
            viewHolder.flagContainer.setVisibility(View.GONE);
            return cell;
        }
    }
}
