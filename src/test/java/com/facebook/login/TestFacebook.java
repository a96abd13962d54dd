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
        LoginManager.testAccount = token == null ? null : new AccessToken(token,
                new HashSet<>(Arrays.asList("public_profile", "user_friends")), System.currentTimeMillis() + 3600000L);
        if (token == null) {
            AccessToken.setCurrentAccessToken(null);
        }
    }
}
