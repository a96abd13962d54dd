package com.google.android.gms.auth.api.signin;

/** Test helper: lets a test in another package name the account a Google stand-in sign-in gives. */
public final class TestGoogle {

    private TestGoogle() {
    }

    /** Sign-ins give an account with this ID token; null: sign-ins fail again, and nobody is signed in. */
    public static void signInAs(String idToken) {
        GoogleSignIn.testAccount = idToken == null ? null : new GoogleSignInAccount(idToken);
        if (idToken == null) {
            // The signed-in account is dropped too, so no earlier sign-in carries over.
            GoogleSignIn.signedIn = null;
        }
    }
}
