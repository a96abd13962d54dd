package com.telvevel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.config.AppConfig;

import billing.IapManager;
import billing.IapProducts;
import billing.TestBilling;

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
        TestBilling.setPaid("remove_ads", false);
        TestBilling.setPaid("hints_150", false);
    }

    /** J90: the home screen's remove-ads button buys ad removal only when billing says paid. */
    @Test
    public void removeAdsFromHome() throws Exception {
        AppLauncher.start();
        int hints = User.getInstance().getHints();

        AppLauncher.click(AppLauncher.find("remove_ads_button"));
        assertFalse(AppConfig.getInstance().isAdsRemoved());

        TestBilling.setPaid("remove_ads", true);
        AppLauncher.click(AppLauncher.find("remove_ads_button"));
        assertTrue(AppConfig.getInstance().isAdsRemoved());
        assertEquals(hints, User.getInstance().getHints());
    }

    /** J88 rule: a hint pack adds its hints only once billing says paid. */
    @Test
    public void hintPackGrantsItsHintsOnlyWhenPaid() throws Exception {
        Activity activity = AppLauncher.start();
        IapManager iap = ((IapManager.PlayerListener) activity).getIapManager();
        int hints = User.getInstance().getHints();

        iap.purchase(IapProducts.getProduct("hints_150"), "store");
        assertEquals(hints, User.getInstance().getHints());

        TestBilling.setPaid("hints_150", true);
        iap.purchase(IapProducts.getProduct("hints_150"), "store");
        assertEquals(hints + 150, User.getInstance().getHints());
    }
}
