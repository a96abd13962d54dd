// Stand-in for Google Sign-In's GoogleSignInClient (com.google.android.gms:play-services-auth): signs in and out; see GoogleSignIn.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Signs an account in or out. */
public class GoogleSignInClient {

    GoogleSignInClient() {
    }

    /** Signs in: fails here, or gives the account a test named. */
    public Task<GoogleSignInAccount> silentSignIn() {
        if (GoogleSignIn.testAccount == null) {
            return Tasks.forException(new Exception("Google sign-in is not available"));
        }
        GoogleSignIn.signedIn = GoogleSignIn.testAccount;
        return Tasks.forResult(GoogleSignIn.signedIn);
    }

    /**
     * Returns nothing here; the real signOut returns a Task<Void>.
     */
    public void signOut() {
        GoogleSignIn.signedIn = null;
    }
}
