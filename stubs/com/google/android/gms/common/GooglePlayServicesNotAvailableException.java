// Stand-in for Google Play services' GooglePlayServicesNotAvailableException (com.google.android.gms:play-services-basement).
package com.google.android.gms.common;

/** Google Play services are missing on this device. */
public class GooglePlayServicesNotAvailableException extends Exception {
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services not available (" + errorCode + ")");
        this.errorCode = errorCode;
    }
}
