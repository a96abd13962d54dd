// Stand-in for Google Sign-In's GoogleSignIn (com.google.android.gms:play-services-auth). Google sign-in cannot happen here: every sign-in fails, unless a test's own call (src/test/java/com/google/android/gms/auth/api/signin/TestGoogle.java) names the account that signs in.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

/** Entry point of Google sign-in: the account signed in on this device, and sign-in clients. */
public final class GoogleSignIn {
    /** For tests only: the account a sign-in gives; null (the default) fails every sign-in. */
    static GoogleSignInAccount testAccount;

    /** The account signed in on this device, or null. */
    static GoogleSignInAccount signedIn;

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedIn;
    }

    public static GoogleSignInClient getClient(Activity activity) {
        return new GoogleSignInClient();
    }
}
