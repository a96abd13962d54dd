/*
 * Applies the SDK configuration only when the mediation name is "applovin_max" and a configuration
 * is present.
 */
package app.ads;

import android.content.Context;

import com.applovin.sdk.AppLovinSdkConfiguration;

public class MediationInitializer {

    private Context context;

    public MediationInitializer(Context context) {
        this.context = context;
    }

    private void applyConfiguration(AppLovinSdkConfiguration appLovinSdkConfiguration) {

    }

    public void initializeIfMax(AppLovinSdkConfiguration appLovinSdkConfiguration, String shortMediation) {
        if (shortMediation.equals("applovin_max") && appLovinSdkConfiguration != null) {
            applyConfiguration(appLovinSdkConfiguration);
        }
    }
}
