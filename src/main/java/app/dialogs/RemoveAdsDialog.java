/*
 * Offers the remove-ads purchase. The positive label shows the product's price when IapProducts
 * knows a "remove_ads" product. A positive tap logs an analytics event with the caller's source
 * and starts the purchase through the activity's IapManager. A missing manager or product is
 * reported to Crashlytics, and the tap does nothing further.
 */
package app.dialogs;

import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.analytics.Analytics;

import app.context.SecondaryResourceIds;
import app.core2.Strings;

import billing.IapManager;
import billing.IapProduct;
import billing.IapProducts;

public class RemoveAdsDialog extends PromptDialog {
    public static RemoveAdsDialog newInstance(String source) {
        RemoveAdsDialog fragment = new RemoveAdsDialog();
        Bundle args = new Bundle();
        args.putString("source",source);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Filled from the arguments only on a positive tap, and used to tag both the analytics event
     * and the purchase.
     */
    public String source;

    @Override
    public String getPositiveText() {
        IapProduct product = IapProducts.getProduct("remove_ads");
        if(product != null)
        {
            return product.getPrice();
        }
        // Without a loaded product, the label falls back to PromptDialog's default.
        return super.getPositiveText();
    }

    @Override
    public String getBodyText() {
        return Strings.getString(SecondaryResourceIds.stringIdT4);
    }

    @Override
    public String getTitleText() {
        return Strings.getString(SecondaryResourceIds.stringIdS4);
    }

    @Override
    public void onPositiveClicked() {
        source = getArguments().getString("source");
        if(getActivity() != null)
        {
            Analytics.logEvent(getActivity(),"remove_ads_dialog_confirm","source",source);
            // The host must implement IapManager.PlayerListener. The analytics event is logged
            // before this point, so it is sent even when no purchase follows.
            IapManager iapManager =((IapManager.PlayerListener) getActivity()).getIapManager();
            if(iapManager != null)
            {
                IapProduct product = IapProducts.getProduct("remove_ads");
                if(product != null)
                {
                    iapManager.purchase(product, source);
                } else {
                    FirebaseCrashlytics.getInstance().recordException(new IllegalAccessException("Remove Ads Product is null"));
                }
            } else {
                FirebaseCrashlytics.getInstance().recordException(new IllegalAccessException("Billing Helper instance is null"));
            }
        }
    }
}
