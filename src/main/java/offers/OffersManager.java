/*
 * Builds and owns the offers for earning hints, keyed by integer code in insertion order, and
 * stores their claimed, completed and ad-click flags in the "ehopts" preferences. Offers call back
 * into it to award hints, recount, and notify change, claim and completion listeners and the event
 * bus. It also rebuilds purchase items on request and, as a cross-promo listener, completes
 * install offers whose ad was clicked and whose app is now installed.
 */
package offers;

import app.core2.AppEvent;
import app.core2.EventBus;

import billing.IapProduct;
import billing.IapProducts;

import ca.lanrator.crosspromote.data.EnterAd;
import ca.lanrator.crosspromote.data.EnterAdConfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.telvevel.logocore.models.LayoutConfig;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.user.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import promo.CrossPromo;

public class OffersManager implements CrossPromo.Listener {
	/**
	 * Static, so the seen flags outlive one manager; the shouldShow methods reset them whenever
	 * offer 25 is not completed.
	 */
	public static boolean firstOfferSeen;
	public static boolean secondOfferSeen;

	private final FragmentActivity activity;

	protected SharedPreferences prefs;
	protected SharedPreferences.Editor prefsEditor;
	/**
	 * Raw map from Integer code to Offer; insertion order is the base order getVisibleOffers
	 * starts from.
	 */
	protected LinkedHashMap offers;
	private final ArrayList completionListeners;
	private final ArrayList claimListeners;
	private final ArrayList changeListeners;
	private final ArrayList markers;
	/**
	 * Cached by updateCounts as the number of actionable, completed but unclaimed offers and the
	 * hints they would award.
	 */
	private int availableCount = 0;
	private int availableHints = 0;
	private ShowListener showListener;
	private final Object lock = new Object();

	public OffersManager(FragmentActivity activity) {
		this.activity = activity;
		prefs = activity.getSharedPreferences("ehopts", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		offers = new LinkedHashMap();

		completionListeners = new ArrayList();
		claimListeners = new ArrayList();
		changeListeners = new ArrayList();
		markers = new ArrayList();

		loadIapOffers();

		// Codes match the ids these offer classes pass to Offer; ConfigManager switches decide
		// which optional offers are added, and the install offers need
		// isGoogleMobileServicesEnabled.
		offers.put(25, new FreeHintItem(this));
		if (ConfigManager.getInstance().isRewardedVideoAdEnabled()) {
            offers.put(20, new WatchVideoOffer(this));
        }
		offers.put(31, new DailyPuzzleOffer(this));
		if (ConfigManager.getInstance().isFacebookLoginEnabled()) {
			offers.put(50, new FacebookLoginOffer(this));
		}
		if (ConfigManager.getInstance().isGoogleLoginEnabled()) {
			offers.put(51, new GoogleLoginOffer(this));
		}
		offers.put(40, new RateAppOffer(this));
		if (ConfigManager.getInstance().isOfferWallEnabled()) {
			offers.put(10, new OfferWallOffer(this));
		}
		if (!TextUtils.isEmpty(ConfigManager.getInstance().getTwitterScreenName())) {
			offers.put(45, new TwitterFollowOffer(this));
		}
		if (ConfigManager.getInstance().isGoogleMobileServicesEnabled()) {
			offers.put(71, new LogoQuizMOffer(this));
			offers.put(72, new FoodQuizMOffer(this));
			offers.put(73, new IconQuizMOffer(this));
			offers.put(67, new EmojiQuizOffer(this));
			offers.put(61, new LogoGameOffer(this));
			offers.put(65, new FoodQuizOffer(this));
			offers.put(68, new FourPicsOffer(this));
			offers.put(69, new TwoPicsOffer(this));
			offers.put(70, new TwoPicsOneSongOffer(this));
		}

		updateCounts();
	}

	private void notifyEarnHintsUpdated() {
		EventBus.post(AppEvent.EARN_HINTS_UPDATED);
	}

	private void loadIapOffers() {
		// Loaded only when IAP is enabled and iap_view is 2; product i gets code i + 100, so three
		// products take 100, 101 and 102.
		if (ConfigManager.getInstance().isIapEnabled() && LayoutConfig.iap_view == 2) {
			final ArrayList iapProducts = IapProducts.getProducts();
			for (int i = 0; i < iapProducts.size(); i++) {
				offers.put(i + 100, new PurchaseItem(this, (IapProduct) iapProducts.get(i), ((IapProduct) iapProducts.get(i)).getHintsAmount()));
			}
		}
	}

	public static void clearPreferences(Context ctx) {
		ctx.getSharedPreferences("ehopts", Context.MODE_PRIVATE).edit().clear().apply();
	}
	
	public void completeOffer(int code) {
		// Unknown codes are ignored, and complete writes the flag only the first time.
		if (offers.containsKey(code)) {
			((Offer)offers.get(code)).complete();
		}
	}
	
	public boolean shouldShowFirstOffer() {
		// Requires an offer under code 25, or the call throws NullPointerException. While it is
		// completed the result stays true until firstOfferSeen is set; otherwise the flag is
		// cleared so a later completion shows it again.
		if (((Offer)offers.get(25)).isCompleted()) {
			return !firstOfferSeen;
		} else {
			firstOfferSeen = false;
		}
		return false;
	}
	
	public boolean shouldShowSecondOffer() {
		if (((Offer)offers.get(25)).isCompleted()) {
			return !secondOfferSeen;
		} else {
			secondOfferSeen = false;
		}
		return false;
	}
	
	public void refreshInAppPurchases() {
		if (offers != null) {
			synchronized (lock) {
				// Removal goes through the iterator, which allows removing during iteration.
				// Reloaded items are appended at the end of the map order, but getVisibleOffers
				// still sorts purchase items first.
				final Iterator iterator = offers.values().iterator();
				while (iterator.hasNext()) {
					final Offer offer = (Offer)iterator.next();
					if (offer instanceof PurchaseItem) {
						iterator.remove();
					}
				}
				loadIapOffers();
			}
			EventBus.post(AppEvent.IN_APP_PURCHASE_ITEMS_UPDATED);
		}
	}

	@Override
	public void onAdClicked(String packageName) {
		// Records a click under "<code>_adclick" only for install offers whose target package
		// matches.
		for (int code : (Set<Integer>) offers.keySet()) {
			if (offers.get(code) instanceof AppInstallOffer) {
				if (((AppInstallOffer)offers.get(code)).getPackageName2().equals(packageName)) {
					prefsEditor.putBoolean(code + "_adclick",true).apply();
				}
			}
		}
	}

	@Override
	public void onAdConfigLoaded(EnterAdConfig adConfig) {
		for (EnterAd ad : (ArrayList<EnterAd>) adConfig.getAds()) {
			if (ad.isReward()) {
				for (int code : (Set<Integer>) offers.keySet()) {
					if (offers.get(code) instanceof AppInstallOffer) {
						if (((AppInstallOffer)offers.get(code)).getPackageName2().equals(ad.getApp().getPackageName())) {
							// Pays out only for a reward ad whose app was clicked earlier and is
							// now installed. The click flag is cleared first, so a later load
							// without a new click does not claim again; claim then markCompleted
							// awards the hints and stores completion.
							if (prefs.getBoolean(code + "_adclick", false) && ad.getApp().isInstalled()) {
								prefsEditor.putBoolean(code + "_adclick", false).apply();
								((Offer) offers.get(code)).claim();
								((Offer) offers.get(code)).markCompleted();
							}
						}
					}
				}
			}
		}
	}
	
	public void setShowListener(ShowListener showListener) {
		this.showListener = showListener;
	}
	public void addMarker(Marker marker) {
		markers.add(marker);
	}

	/**
	 * Adding the same listener twice calls it twice; remove drops one occurrence.
	 */
	public void addChangeListener(ChangeListener listener) {
		changeListeners.add(listener);
	}

	public void addClaimListener(ClaimListener listener) {
		claimListeners.add(listener);
	}

	public void addCompletionListener(CompletionListener listener) {
		completionListeners.add(listener);
	}

	protected void updateCounts() {
		int count = 0;
		int hints = 0;
		for (Offer offer : (Collection<Offer>)offers.values()) {
			// Example: two actionable offers that are completed but unclaimed, worth 5 and 3
			// hints, give a count of 2 and 8 hints; WatchVideoOffer always passes these checks,
			// and OfferWallOffer never does.
			if (offer.isActionable()) {
				if (offer.isCompleted() && !offer.isClaimed()) {
					count ++;
					hints += offer.getHintsAmount();
				}
			}
		}
		availableCount = count;
		availableHints = hints;
	}

	public void requestShow() {
		if (showListener != null) {
			showListener.onShow();
		}
	}

	public Offer getOffer(int code) {
		return (Offer)offers.get(code);
	}

	public ArrayList getVisibleOffers() {
		final ArrayList result = new ArrayList();

		final ArrayList tmp = new ArrayList(offers.values());
		for (Object obj : tmp) {
			if (((Offer)obj).isActionable()) {
				result.add(obj);
			}
		}

		// Purchase items first, then everything else with finished offers last
		Collections.sort(result, (o1, o2) -> {
			// Collections.sort is stable, so purchase items keep their map order, and so do other
			// offers with equal scores; a score of 1 marks an offer as completed and claimed.
			if (o1 instanceof PurchaseItem && o2 instanceof PurchaseItem) {
				return 0;
			}
			if (o1 instanceof PurchaseItem) {
				return -1;
			}
			if (o2 instanceof PurchaseItem) {
				return 1;
			}
			int score1 = (((Offer)o1).isCompleted() && ((Offer)o1).isClaimed() ? 1 : 0);
			int score2 = (((Offer)o2).isCompleted() && ((Offer)o2).isClaimed() ? 1 : 0);
			return Integer.compare(score1, score2);
		});
		return result;
	}

	public FragmentActivity getActivity() {
		return activity;
	}

	public int getAvailableCount() {
		return availableCount;
	}

	public int getAvailableHints() {
		return availableHints;
	}

	protected void awardHints(Offer offer) {
		// Reached from Offer.claim after the claimed flag is stored, so the recount in
		// notifyChanged no longer counts this offer.
		User.getInstance().awardHints(offer.getHintsAmount());
		notifyChanged(offer);
	}

	protected void onOfferClaimed(Offer offer) {
		updateCounts();
		notifyEarnHintsUpdated();
		if (claimListeners != null) {
			for (Object listener : claimListeners) {
				((ClaimListener)listener).onClaimed(offer);
			}
		}
	}

	public void notifyChanged(Offer offer) {
		updateCounts();
		notifyEarnHintsUpdated();
		if (changeListeners != null) {
			for (Object listener : changeListeners) {
				((ChangeListener)listener).onChanged(offer);
			}
		}
	}

	protected void notifyCompleted(Offer offer) {
		// Reached from the action listener after performAction; unlike the other notifiers it
		// neither recounts nor posts to the event bus.
		if (completionListeners != null) {
			for (Object listener : completionListeners) {
				((CompletionListener)listener).onCompleted(offer);
			}
		}
	}
	public void clearShowListener() {
	    showListener = null;
    }

	public void removeMarker(Marker marker) {
		markers.remove(marker);
	}

	public void removeChangeListener(ChangeListener listener) {
		changeListeners.remove(listener);
	}

	public void removeClaimListener(ClaimListener listener) {
		claimListeners.remove(listener);
	}

	public void removeCompletionListener(CompletionListener listener) {
		completionListeners.remove(listener);
	}

	public interface CompletionListener {
		void onCompleted(Offer offer);
	}

	public interface ClaimListener {
		void onClaimed(Offer offer);
	}

	public interface ChangeListener {
		void onChanged(Offer offer);
	}

	public interface ShowListener {
		void onShow();
	}

	public interface HasOffers {
        OffersManager getOffersManager();
    }

	public interface Marker {}
}
