// Stand-in for the Facebook SDK's LoginResult (com.facebook.android:facebook-login), under the obfuscated member name the code calls.
package com.facebook.login;

import com.facebook.AccessToken;

/** The result of a successful login; {@code a()} = getAccessToken(). */
public class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    /** getAccessToken(). */
    public AccessToken a() {
        return accessToken;
    }
}
