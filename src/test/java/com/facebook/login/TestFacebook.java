package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Arrays;
import java.util.HashSet;

/** Test helper: lets a test in another package name the account a Facebook stand-in login gives. */
public final class TestFacebook {

    private TestFacebook() {
    }

    /** Logins give this token, valid for an hour with the friends list; null: logins fail again. */
    public static void signInAs(String token) {
        signInAs(token, "public_profile", "user_friends");
    }

    /** As {@link #signInAs(String)}, with only these permissions granted (the rest declined). */
    public static void signInAs(String token, String... permissions) {
        // The token expires 3,600,000 ms, one hour, after this call. Its permissions are exactly
        // the ones passed.
        LoginManager.testAccount = token == null ? null : new AccessToken(token,
                new HashSet<>(Arrays.asList(permissions)), System.currentTimeMillis() + 3600000L);
        // The current token is also cleared, so a login from an earlier test does not stay signed
        // in.
        if (token == null) {
            AccessToken.setCurrentAccessToken(null);
        }
    }
}
