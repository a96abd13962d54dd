/*
 * Login offer with id 51 that calls onAuthToken("store") on the activity's LoginPresenter,
 * rewarding the login hints amount.
 */
package offers;

import app.context.DrawableIds;
import app.context.SecondaryResourceIds;

import app.core.LoginPresenter;

import app.core2.Strings;

import com.telvevel.logocore.models.config.ConfigManager;

public class GoogleLoginOffer extends Offer {

    public GoogleLoginOffer(OffersManager manager) {
        super(manager, 51, 1, DrawableIds.ic_google, Strings.get(SecondaryResourceIds.google_login_title), ConfigManager.getInstance().getHintsForLogin());
    }

    /**
     * The activity must implement LoginPresenter.PresenterHolder, or the cast throws
     * ClassCastException.
     */
    @Override
	public void performAction() {
    	((LoginPresenter.PresenterHolder)manager.getActivity()).getPresenter().onAuthToken("store");
    }
    
    @Override
    public void onClicked() {
        // Also marks the Facebook login offer (id 50) as completed and claimed
        manager.prefsEditor.putBoolean("50_comp", true);
        manager.prefsEditor.putBoolean("50_clm", true);
        manager.prefsEditor.apply();
		super.onClicked();
    }

}
