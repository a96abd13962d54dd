/*
 * Login offer with id 50 that asks the activity's LoginPresenter to sign in with "store",
 * rewarding the login hints amount.
 */
package offers;

import app.context.DrawableIds;
import app.context.SecondaryResourceIds;

import app.core.LoginPresenter;

import app.core2.Strings;

import com.telvevel.logocore.models.config.ConfigManager;

public class FacebookLoginOffer extends Offer {

    public FacebookLoginOffer(OffersManager manager) {
        super(manager, 50, 1, DrawableIds.ic_facebook, Strings.get(SecondaryResourceIds.facebook_login_title), ConfigManager.getInstance().getHintsForLogin());
    }

    /**
     * The activity must implement LoginPresenter.PresenterHolder, or the cast throws
     * ClassCastException.
     */
    @Override
	public void performAction() {
    	((LoginPresenter.PresenterHolder)manager.getActivity()).getPresenter().requestSignIn("store");
    }
    
    @Override
    public void onClicked() {
        // Also marks the Google login offer (id 51) as completed and claimed
        manager.prefsEditor.putBoolean("51_comp", true);
        manager.prefsEditor.putBoolean("51_clm", true);
        manager.prefsEditor.apply();
		super.onClicked();
    }

}
