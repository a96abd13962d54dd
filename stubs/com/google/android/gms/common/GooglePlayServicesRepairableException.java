// Stand-in for Google Play services' GooglePlayServicesRepairableException (com.google.android.gms:play-services-basement); only caught by the app.
package com.google.android.gms.common;

/** Google Play services need an update or repair by the user. */
public class GooglePlayServicesRepairableException extends Exception {
    /**
     * Takes a message only; the real constructor also takes a status code and an Intent.
     */
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
