// Stand-in for Google Sign-In's GoogleSignInAccount (com.google.android.gms:play-services-auth): a signed-in Google account.
package com.google.android.gms.auth.api.signin;

/** A signed-in account; the app sends its ID token to the content server to sign in there. */
public class GoogleSignInAccount {
    private final String idToken;

    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    /**
     * Returns the token as stored; the real one is null unless an ID token was requested.
     */
    public String getIdToken() {
        return idToken;
    }
}
