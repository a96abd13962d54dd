// Stand-in for the AppLovin SDK's AppLovinSdk (com.applovin:applovin-sdk): start-up completes at once, with no ad networks.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** The SDK entry point: reports initialisation once. */
public class AppLovinSdk {
    private static AppLovinSdk instance;

    /** Called once the SDK has started. */
    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    /** Chooses the mediation ("max"); with no ad networks here the choice changes nothing. */
    public void setMediationProvider(String provider) {
    }

    /** Calls the listener on the main thread, as the SDK does after its start-up. */
    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(
                    () -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
        }
    }
}
