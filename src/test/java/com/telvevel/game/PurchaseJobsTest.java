package com.telvevel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import app.config.AppConfig;
import app.core2.ParseConfigWrapper;
import app.ui.BaseActivity;

import billing.IapManager;
import billing.IapProducts;
import billing.TestBilling;

import com.parse.ParseConfig;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.user.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Purchases on the billing stand-in: unpaid ones grant nothing, one the test sets as paid grants
 * its hints or the ad removal.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseJobsTest {

    @After
    public void tearDown() {
        // The paid flags outlast a test, so each is turned off for the next one.
        TestBilling.setPaid("remove_ads", false);
        TestBilling.setPaid("hints_150", false);
    }

    /** The home screen's remove-ads button buys ad removal only when billing says paid. */
    @Test
    public void removeAdsFromHome() throws Exception {
        AppLauncher.start();
        int hints = User.getInstance().getHints();

        AppLauncher.click(AppLauncher.find("remove_ads_button"));
        // The unpaid attempt must not remove ads.
        assertFalse(AppConfig.getInstance().isAdsRemoved());

        TestBilling.setPaid("remove_ads", true);
        AppLauncher.click(AppLauncher.find("remove_ads_button"));
        assertTrue(AppConfig.getInstance().isAdsRemoved());
        // Ad removal grants no hints.
        assertEquals(hints, User.getInstance().getHints());
    }

    /**
     * The play screen's banner close button offers ad removal; buying it there removes ads
     * only when billing says paid.
     */
    @Test
    public void bannerCloseButtonOffersAdRemoval() throws Exception {
        AppLauncher.start();
        PlayJobsTest.tap("play_button");
        PlayJobsTest.tap("removeAdsCloseButton");
        assertEquals("Remove ads", ((TextView) AppLauncher.find("dialogTitle")).getText().toString());

        PlayJobsTest.tap("positiveButton");
        assertFalse(AppConfig.getInstance().isAdsRemoved());

        TestBilling.setPaid("remove_ads", true);
        PlayJobsTest.tap("removeAdsCloseButton");
        PlayJobsTest.tap("positiveButton");
        assertTrue(AppConfig.getInstance().isAdsRemoved());
    }

    /**
     * When the remote config arrives on the home screen with a new sale, the discounted hint
     * packs are shown. (The config stand-in answers at once, before the home screen exists, so the
     * test hands the home screen the config as a later load would.)
     */
    @Test
    public void newSaleInTheConfigShowsTheSale() throws Exception {
        ConfigManager.getInstance().setBoolean("sales_enabled", true);
        ConfigManager.getInstance().setBoolean("new_sale", true);
        ConfigManager.getInstance().setDouble("sales_multiplier", 1.5);
        try {
            BaseActivity home = (BaseActivity) AppLauncher.start();
            // Hands the config over after the home screen exists, as a later load would.
            home.onRemoteConfigLoaded(new ParseConfigWrapper(ParseConfig.getCurrentConfig()));
            AppLauncher.settle(1000);
            assertNotNull(AppLauncher.find("Hints sale"));
            // 50 hints times the 1.5 multiplier is 75.
            assertNotNull(AppLauncher.find("75Hints")); // 50 hints + 50%
            // The 1.5 multiplier shows as +50%.
            assertNotNull(AppLauncher.find("+50%"));
        } finally {
            // The sale values set above go even if an assertion fails.
            AppLauncher.resetConfig();
        }
    }

    /** A hint pack adds its hints only once billing says paid. */
    @Test
    public void hintPackGrantsItsHintsOnlyWhenPaid() throws Exception {
        Activity activity = AppLauncher.start();
        // The started activity is an IapManager.PlayerListener, which holds the IAP manager.
        IapManager iap = ((IapManager.PlayerListener) activity).getIapManager();
        int hints = User.getInstance().getHints();

        iap.purchase(IapProducts.getProduct("hints_150"), "store");
        // Unpaid, the count stays as it was.
        assertEquals(hints, User.getInstance().getHints());

        TestBilling.setPaid("hints_150", true);
        iap.purchase(IapProducts.getProduct("hints_150"), "store");
        // Only the paid purchase counts: 150 hints, once.
        assertEquals(hints + 150, User.getInstance().getHints());
    }
}
