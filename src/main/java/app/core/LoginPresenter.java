/*
 * Connects the Facebook helper and the account manager to the screens that show login state.
 * onCreate registers this presenter with both and onDestroy removes it, so the two calls must be
 * paired. A session change refreshes the activity's A/B test manager and relays onAuthChanged to
 * LoginListeners on the UI thread. Sign-in runs a guest login whose result goes to a
 * LoginCallback.
 */
package app.core;

import app.auth.AuthManager;
import app.share.AccountManager;
import app.share.FacebookHelper;
import app.core2.AppState;
import app.core2.AppUtils;
import app.core2.Logger;

import app.core.AbTestManager;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class LoginPresenter implements FacebookHelper.SessionStateListener, AccountManager.AccountListener {

	ArrayList listeners = new ArrayList();
    FacebookHelper backend;

	/**
	 * Held weakly, so getActivity returns null once the activity is gone and most methods then do
	 * nothing.
	 */
	private WeakReference activityRef;
	AccountManager accounts;

	public interface PresenterHolder {
        LoginPresenter getPresenter();
    }
	
	public interface LoginListener {
		
		public void onAuthChanged( LoginPresenter presenter );
		
	}
	
	public LoginPresenter( Activity activity, FacebookHelper _backend, AccountManager _accounts ) {
		activityRef = new WeakReference(activity);
		backend = _backend;
		accounts = _accounts;
	}
	
	private Activity getActivity() {
		return ((activityRef != null) ? (Activity)activityRef.get() : null);
	}
	
	public static boolean isTokenEmpty() { return TextUtils.isEmpty(AppState.getAuthToken()); }
	public static boolean isFacebookLoggedIn() { return FacebookHelper.isTokenValid(); }
	public static boolean isGoogleLoggedIn() { return AccountManager.getInstance() == null ? false : AccountManager.getInstance().isSignedIn(); }
	/**
	 * isLoggedIn counts only Google, while isSignedIn accepts Facebook or Google; both need a
	 * non-empty stored auth token.
	 */
	public static boolean isLoggedIn() { return isGoogleLoggedIn() && !isTokenEmpty(); }

	public static boolean isSignedIn() {
		String tag = AuthTags.TAG;
		Logger.debug(tag, "Facebook logged in: "+ isFacebookLoggedIn());
		Logger.debug(tag, "Google logged in: "+ isGoogleLoggedIn());
		Logger.debug(tag, "Auth token empty : "+ isTokenEmpty());

		return (isFacebookLoggedIn() || isGoogleLoggedIn()) && !isTokenEmpty();
	}

	@Override
	public void onSessionStateChanged(boolean fbLoggedIn) {
		
		if (getActivity() == null) { return; }
		
		((AbTestManager.AbTestListener) getActivity()).getAbTestManager().refresh();
		
		// Listeners update views, and a resume reports the session from a background thread.
		getActivity().runOnUiThread(() -> {
		for (Iterator it = listeners.iterator(); it.hasNext();) {
			((LoginListener) it.next()).onAuthChanged( this );
		}
		});
	}
	
	public void addListener( LoginListener listener ) {
		listeners.add( listener );
	}
	
	public FacebookHelper getBackend() {
		return backend;
	}
	
	public AccountManager getAccounts() {
		return accounts;
	}
	
	public void requestSignIn(String token) {
		// Does nothing when already signed in.
		if (isSignedIn()) { return; }
		
        backend.reauthorize(token);
	}

	public void onAuthToken(String token) {
		accounts.authenticate(token);
	}
	
	public void signIn() {
		signInWithRefresh( true );
	}
	
	public void signInWithRefresh( boolean refreshProfile ) {
		Activity activity = getActivity();
		if (activity == null) { return; }

		LoginPresenter presenter = this;
		// The current token is stored as the previous one only when refreshProfile is true and a
		// token exists, before the guest login starts.
		AppUtils.runIfNetworkAvailable(activity, () -> {
			String token = AppState.getAuthToken();
			if (refreshProfile && !TextUtils.isEmpty(token)) AppState.setPreviousAuthToken(token);

			AuthManager.getInstance().loginAsGuest(activity, new LoginCallback(presenter, activity));
		});
	}
	
	/**
	 * Pair with onDestroy so the helpers stop calling back into this presenter.
	 */
	public void onCreate(Bundle savedInstanceState) {
		backend.addStateListener( this );
        accounts.addListener(this);
	}
	
	public void onDestroy() {
		backend.removeStateListener(this);
		accounts.removeListener(this);
	}

	public void removeListener( LoginListener listener ) {
		listeners.remove(listener);
	}

	/**
	 * Re-runs the session-changed path to refresh A/B tests and listeners.
	 */
	public void refresh() {
		onSessionStateChanged(false);
	}

	/**
	 * Signs out of Facebook and Google. The Facebook logout tells the session listeners, and with
	 * them this presenter's listeners.
	 */
	public void signOut() {
		accounts.signOut();
		backend.logout();
	}
}
