// Stand-in for Google Play services' AdvertisingIdClient (com.google.android.gms:play-services-ads-identifier). There are no Play services here, so the lookup fails as it does on a device without them.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/** Reads the device's advertising id from Google Play services. */
public final class AdvertisingIdClient {
    /** The "service missing" code of Play services' ConnectionResult. */
    private static final int SERVICE_MISSING = 1;

    private AdvertisingIdClient() {
    }

    /** Always throws: Google Play services are not installed here. */
    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        throw new GooglePlayServicesNotAvailableException(SERVICE_MISSING);
    }

    /** An advertising id and its limit-tracking flag. */
    public static final class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
